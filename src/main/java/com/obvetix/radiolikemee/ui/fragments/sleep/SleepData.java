/*
 * An immutable carrier for one sleep choice, made of fourteen strings that may each be null.
 * equals, hashCode and writeToParcel all work on the array built by values(), and CREATOR rebuilds
 * an instance from that same array. Two instances are therefore equal exactly when they survive a
 * parcel round trip unchanged.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Arrays;

/**
 * One sleep choice: a channel ("stream"), a podcast episode ("episode") or a sound ("static").
 * id: the aid's id, or for an episode its series (the series list marks it by that); entryId: the
 * backend aid it came from; channelId: the channel to play, or for an episode the series to look it
 * up in; duration: seconds as text; url: what a sound or an episode plays.
 */
public class SleepData implements Parcelable {
    private final String type;
    private final String id;
    private final String entryId;
    private final String title;
    private final String subtitle;
    private final String duration;
    private final String channelId;
    private final String mediaId;
    private final String soundId;
    private final String episodeId;
    private final String parentId;
    private final String url;
    private final String imageUrl;
    private final String favoriteId;

    public SleepData(String type, String id, String entryId, String title, String subtitle, String duration,
                     String channelId, String mediaId, String soundId, String episodeId, String parentId,
                     String url, String imageUrl, String favoriteId) {
        this.type = type;
        this.id = id;
        this.entryId = entryId;
        this.title = title;
        this.subtitle = subtitle;
        this.duration = duration;
        this.channelId = channelId;
        this.mediaId = mediaId;
        this.soundId = soundId;
        this.episodeId = episodeId;
        this.parentId = parentId;
        this.url = url;
        this.imageUrl = imageUrl;
        this.favoriteId = favoriteId;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getEntryId() {
        return entryId;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDuration() {
        return duration;
    }

    public String getChannelId() {
        return channelId;
    }

    public String getMediaId() {
        return mediaId;
    }

    public String getSoundId() {
        return soundId;
    }

    public String getEpisodeId() {
        return episodeId;
    }

    public String getParentId() {
        return parentId;
    }

    public String getUrl() {
        return url;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFavoriteId() {
        return favoriteId;
    }

    /**
     * The array order is the constructor's parameter order, and createFromParcel reads index 0 to
     * 13 back into those same positions. A new field must be added here and to the constructor
     * call at the matching index, or parcelled values land in the wrong fields.
     */
    private String[] values() {
        return new String[]{type, id, entryId, title, subtitle, duration, channelId, mediaId, soundId, episodeId,
                parentId, url, imageUrl, favoriteId};
    }

    @Override
    public boolean equals(Object o) {
        // Arrays.equals compares element by element and treats two nulls at the same index as
        // equal. instanceof rejects null and non-SleepData arguments.
        return o instanceof SleepData && Arrays.equals(values(), ((SleepData) o).values());
    }

    @Override
    public int hashCode() {
        // This is built from the same array as equals, so equal instances always share a hash
        // code.
        return Arrays.hashCode(values());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All fourteen values go out as a single string array, so the reader needs no per-field
        // order beyond values().
        dest.writeStringArray(values());
    }

    @Override
    public int describeContents() {
        // Returns 0 because only strings are written and no special objects such as file
        // descriptors.
        return 0;
    }

    public static final Creator<SleepData> CREATOR = new Creator<SleepData>() {
        @Override
        public SleepData createFromParcel(Parcel in) {
            // The indices below follow the values() order. The array is expected to hold fourteen
            // entries, as writeToParcel always writes.
            String[] v = in.createStringArray();
            return new SleepData(v[0], v[1], v[2], v[3], v[4], v[5], v[6], v[7], v[8], v[9], v[10], v[11], v[12],
                    v[13]);
        }

        @Override
        public SleepData[] newArray(int size) {
            return new SleepData[size];
        }
    };
}
