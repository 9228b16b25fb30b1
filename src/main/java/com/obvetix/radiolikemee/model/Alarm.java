/*
 * Keeps one alarm as a mutable bean with no logic beyond accessors and serialization. Gson reads
 * and writes every field by reflection, so toString, writeToParcel and CREATOR share one JSON
 * form, with the nested Tone, Narrator and narrator list included. Gson leaves null fields out
 * when writing, and the no-argument constructor runs again when reading. So a list field set to
 * null comes back from a parcel as its initial empty list, while a null Boolean or Integer stays
 * null.
 */
package com.obvetix.radiolikemee.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * A local alarm: the choices made on the set-alarm screen and the server fields copied from the
 * set-alarm answer. Stored as JSON (Gson) and passed between screens as a Parcelable (its JSON).
 * Weekdays are Calendar.DAY_OF_WEEK numbers as strings ("1" Sunday ... "7" Saturday); alarmType 0
 * is a radio alarm, 1 a tone alarm.
 */
public class Alarm implements Parcelable {

    private int id;
    private int hour;
    private int minute;
    /**
     * Starts empty, so a fresh alarm has no weekdays; getWeekdays returns this same list, not a
     * copy.
     */
    private ArrayList<String> weekdays = new ArrayList<>();
    /**
     * getRequestCodes hands out the live list, so adding to it changes this alarm without a setter
     * call.
     */
    private ArrayList<Integer> requestCodes = new ArrayList<>();
    private int alarmType;
    private boolean enabled;
    /**
     * Boxed so that null (never chosen) differs from false; unboxing a null snoozeEnabled, vibrate
     * or volume into a primitive throws NullPointerException.
     */
    private Boolean snoozeEnabled;
    private Boolean vibrate;
    /**
     * setVolume takes an int, so once set through it the volume can't go back to null except by
     * reading JSON that lacks it.
     */
    private Integer volume;
    private Tone tone;
    private Narrator narrator;
    /**
     * Held beside narrator; neither setter updates the other.
     */
    private String narratorId;
    /**
     * Has no setter: it changes only through the list getNarrators returns or when Gson fills it.
     */
    private List<Narrator> narrators = new ArrayList<>();
    private String channelFlowId;
    private ArrayList<String> contentTypes = new ArrayList<>();
    private String personalName;
    private String title;
    private String description;
    private String creationDate;
    private String repeating;
    private String remoteId;
    private String postalCode;
    private int status;
    private String key;
    private String token;
    private String sequenceId;
    private String stationId;
    private String streamName;
    private String streamUrl;
    private String imageUrl;
    private String soundName;

    public Alarm() {
    }

    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public int getHour() { return hour; }
    public void setHour(int hour) { this.hour = hour; }
    public int getMinute() { return minute; }
    public void setMinute(int minute) { this.minute = minute; }
    public ArrayList<String> getWeekdays() { return weekdays; }
    public void setWeekdays(ArrayList<String> weekdays) { this.weekdays = weekdays; }
    public List<Integer> getRequestCodes() { return requestCodes; }
    public void setRequestCodes(ArrayList<Integer> requestCodes) { this.requestCodes = requestCodes; }
    public int getAlarmType() { return alarmType; }
    public void setAlarmType(int alarmType) { this.alarmType = alarmType; }
    public boolean isEnabled() { return enabled; }
    public void setEnabled(boolean enabled) { this.enabled = enabled; }
    public Boolean getSnoozeEnabled() { return snoozeEnabled; }
    public void setSnoozeEnabled(Boolean snoozeEnabled) { this.snoozeEnabled = snoozeEnabled; }
    public Boolean getVibrate() { return vibrate; }
    public void setVibrate(Boolean vibrate) { this.vibrate = vibrate; }
    public Integer getVolume() { return volume; }
    public void setVolume(int volume) { this.volume = volume; }
    public Tone getTone() { return tone; }
    public void setTone(Tone tone) { this.tone = tone; }
    public Narrator getNarrator() { return narrator; }
    public void setNarrator(Narrator narrator) { this.narrator = narrator; }
    public String getNarratorId() { return narratorId; }
    public void setNarratorId(String narratorId) { this.narratorId = narratorId; }
    public List<Narrator> getNarrators() { return narrators; }
    public String getChannelFlowId() { return channelFlowId; }
    public void setChannelFlowId(String channelFlowId) { this.channelFlowId = channelFlowId; }
    public ArrayList<String> getContentTypes() { return contentTypes; }
    public void setContentTypes(ArrayList<String> contentTypes) { this.contentTypes = contentTypes; }
    public String getPersonalName() { return personalName; }
    public void setPersonalName(String personalName) { this.personalName = personalName; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getCreationDate() { return creationDate; }
    public void setCreationDate(String creationDate) { this.creationDate = creationDate; }
    public String getRepeating() { return repeating; }
    public void setRepeating(String repeating) { this.repeating = repeating; }
    public String getRemoteId() { return remoteId; }
    public void setRemoteId(String remoteId) { this.remoteId = remoteId; }
    public String getPostalCode() { return postalCode; }
    public void setPostalCode(String postalCode) { this.postalCode = postalCode; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public String getSequenceId() { return sequenceId; }
    public void setSequenceId(String sequenceId) { this.sequenceId = sequenceId; }
    public String getStationId() { return stationId; }
    public void setStationId(String stationId) { this.stationId = stationId; }
    public String getStreamName() { return streamName; }
    public void setStreamName(String streamName) { this.streamName = streamName; }
    public String getStreamUrl() { return streamUrl; }
    public void setStreamUrl(String streamUrl) { this.streamUrl = streamUrl; }
    public String getImageUrl() { return imageUrl; }
    public void setImageUrl(String imageUrl) { this.imageUrl = imageUrl; }
    public String getSoundName() { return soundName; }
    public void setSoundName(String soundName) { this.soundName = soundName; }

    @Override
    public String toString() {
        // Builds a fresh Gson on each call and prints every non-null field, the same text
        // writeToParcel sends.
        return new Gson().toJson(this);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds only a string, no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole alarm as one JSON string and ignores flags; Tone and Narrator go in
        // through Gson reflection, not through their own writeToParcel.
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<Alarm> CREATOR = new Creator<Alarm>() {
        @Override
        public Alarm createFromParcel(Parcel in) {
            // Reads back the string written above; Gson returns null for a null string, so that
            // case yields a null alarm rather than an exception.
            return new Gson().fromJson(in.readString(), Alarm.class);
        }

        @Override
        public Alarm[] newArray(int size) {
            // Only allocates; the entries stay null.
            return new Alarm[size];
        }
    };
}
