package com.obvetix.radiolikemee.commons.alarm;

import android.content.Context;
import android.text.TextUtils;

import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.model.Alarm;
import com.obvetix.radiolikemee.model.response.AlarmOptions;
import com.obvetix.radiolikemee.logging.EventLogger;
import com.obvetix.radiolikemee.parse.Logger;
import com.obvetix.radiolikemee.services.AlarmService;
import com.obvetix.regiocastapi.model.AlarmBody;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import de.antennemv.extra.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AlarmUtils {

    /**
     * Serialises with a default Gson, the same setup loadAlarms uses to read the list back.
     */
    public static String alarmToJson(Alarm alarm) {
        return new Gson().toJson(alarm);
    }

    public static AlarmBody toAlarmBody(Alarm alarm) {
        return new AlarmBody(alarm.getHour(), alarm.getMinute(), alarm.getStationId(),
                alarm.getStreamName(), alarm.getPersonalName(), alarm.getStreamUrl(), alarm.getImageUrl(),
                alarm.getKey(), alarm.getSoundName(), alarm.getVolume());
    }

    /**
     * Values "0" to "23" as plain strings without zero padding, 24 entries.
     */
    public static ArrayList<String> hourOptions() {
        ArrayList<String> hoursList = new ArrayList<>();
        for (int i = 0; i < 24; i++) {
            hoursList.add(i + "");
        }
        return hoursList;
    }

    /**
     * Values "0" to "59", 60 entries, no padding.
     */
    public static ArrayList<String> minuteOptions() {
        ArrayList<String> minutesList = new ArrayList<>();
        for (int i = 0; i < 60; i++) {
            minutesList.add(i + "");
        }
        return minutesList;
    }

    /**
     * Starts at "1", so there are 59 entries and index 0 is minute 1, not minute 0.
     */
    public static ArrayList<String> minuteOptionsFromOne() {
        ArrayList<String> minutesList = new ArrayList<>();
        for (int i = 1; i < 60; i++) {
            minutesList.add(i + "");
        }
        return minutesList;
    }

    /**
     * Assigns a new id from the clock and copies the station and sound fields that options give.
     * It derives one request code per repeat day, appends the alarm and rewrites the whole stored
     * list. Returns the new id and schedules nothing.
     */
    public static int saveAlarm(Context context, Alarm alarm, AlarmOptions options) {
        Gson gson = new Gson();
        ArrayList<Alarm> alarms = loadAlarms(context);
        int id = (int) System.currentTimeMillis();
        alarm.setId(id);

        // With null options, or a value the options lack, the alarm keeps the image, stream,
        // station and sound values it already had.
        if (options != null) {
            alarm.setImageUrl(options.imageUrl != null ? options.imageUrl : alarm.getImageUrl());
            alarm.setStreamUrl(options.streamUrl != null ? options.streamUrl : alarm.getStreamUrl());
            alarm.setStreamName(options.streamName != null ? options.streamName : alarm.getStreamName());
            alarm.setStationId(options.stationId != null ? options.stationId : alarm.getStationId());
            alarm.setSoundName(options.soundName != null ? options.soundName : alarm.getSoundName());
        }

        ArrayList<Integer> requestCodes = new ArrayList<>();

        // One request code per repeat day: alarm id plus the day value
        for (int i = 0; i < alarm.getWeekdays().size(); i++) {
            // Each repeat day must be a numeric string, or parseInt throws and nothing is saved.
            // Example: id 1000 with days "2" and "5" gives codes 1002 and 1005. An alarm with no
            // repeat days gets an empty list.
            requestCodes.add(alarm.getId() + Integer.parseInt(alarm.getWeekdays().get(i)));
        }

        alarm.setRequestCodes(requestCodes);

        alarms.add(alarm);
        JsonElement jsonArray = gson.toJsonTree(alarms).getAsJsonArray();

        Logger.log("JSON ARRAY FOR STORING", jsonArray.toString());

        // The stored JSON is replaced as a whole, so the list loaded above must hold every
        // existing alarm.
        AlarmDefaults.setAlarmsJson(context, jsonArray.toString());
        return alarm.getId();
    }

    /**
     * requestCode is matched against request codes, not alarm ids, and the same value is handed to
     * AlarmService. An unknown code is only logged.
     */
    public static void cancelAlarm(Context context, int requestCode) {
        Alarm alarm = findAlarmByRequestCode(context, requestCode);
        if (alarm != null) {
            AlarmService.handleAlarm(context, requestCode);
        } else {
            EventLogger.log(context, AlarmUtils.class.getSimpleName(), "Alarm not found for id=" + requestCode);
        }
    }

    /**
     * Builds a new list from the stored JSON on every call, so changes to the result persist only
     * when a writer stores it. Only IncompatibleClassChangeError is caught, and it yields an empty
     * list.
     */
    public static ArrayList<Alarm> loadAlarms(Context context) {
        ArrayList<Alarm> alarms = null;

        try {
            Logger.log(AlarmDefaults.getAlarmsJson(context));
            Gson gson = new Gson();
            Type listType = new TypeToken<List<Alarm>>() {
            }.getType();
            alarms = gson.fromJson(AlarmDefaults.getAlarmsJson(context), listType);
        } catch (IncompatibleClassChangeError icce) {
            icce.printStackTrace();
            alarms = new ArrayList<>();
        }

        return alarms;

    }

    /**
     * Replaces each stored alarm with the same id and writes after each replacement. Alarms are
     * rescheduled through AlarmCalendar with replace even when no id matched.
     */
    public static void updateAlarm(Context context, Alarm alarm, Boolean replace) {

        ArrayList<Alarm> alarmsList = loadAlarms(context);
        Logger.log("JSON ARRAY BEFORE UPDATE", alarmsList.toString());
        for (int i = 0; i < alarmsList.size(); i++) {
            if (alarmsList.get(i).getId() == alarm.getId()) {
                alarmsList.remove(i);
                alarmsList.add(i, alarm);
                Gson gson = new Gson();
                JsonElement jsonArray = gson.toJsonTree(alarmsList).getAsJsonArray();
                AlarmDefaults.setAlarmsJson(context, jsonArray.toString());
                Logger.log("JSON ARRAY AFTER UPDATE", jsonArray.toString());
            }
        }

        AlarmCalendar.scheduleAlarms(context, replace);
    }

    /**
     * Writes the list back even when no alarm matched.
     */
    public static void removeAlarm(Context context, Alarm alarm) {
        ArrayList<Alarm> alarmsList = loadAlarms(context);

        for (int i = 0; i < alarmsList.size(); i++) {
            if (alarmsList.get(i).getId() == alarm.getId()) {
                alarmsList.remove(i);
            }
        }

        Gson gson = new Gson();
        JsonElement jsonArray = gson.toJsonTree(alarmsList).getAsJsonArray();
        AlarmDefaults.setAlarmsJson(context, jsonArray.toString());

        Logger.log("Alarm removed");
    }

    /**
     * Locale.US affects only locale rules of the calendar. Minute and hour come from the default
     * time zone.
     */
    public static int currentMinute() {
        return Calendar.getInstance(Locale.US).get(Calendar.MINUTE);
    }

    public static int currentHour() {
        return Calendar.getInstance(Locale.US).get(Calendar.HOUR_OF_DAY);
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a null key matches the first stored alarm
     * without a key. Returns the first match or null.
     */
    public static Alarm findAlarmByKey(Context context, String key) {
        ArrayList<Alarm> alarms = loadAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            if (TextUtils.equals(alarms.get(i).getKey(), key)) {
                return alarms.get(i);
            }
        }
        return null;
    }

    public static Alarm findAlarmById(Context context, Integer id) {
        ArrayList<Alarm> alarms = loadAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            if (alarms.get(i).getId() == id) {
                return alarms.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first alarm whose request codes contain requestCode, or null.
     */
    public static Alarm findAlarmByRequestCode(Context context, int requestCode) {
        ArrayList<Alarm> alarms = loadAlarms(context);
        for (int i = 0; i < alarms.size(); i++) {
            for (int y = 0; y < alarms.get(i).getRequestCodes().size(); y++) {
                if (alarms.get(i).getRequestCodes().get(y) == requestCode) {
                    return alarms.get(i);
                }
            }
        }
        return null;
    }

    /**
     * Builds the alarm notification title from the greeting for the current
     * time of day and the alarm's label, if it has one.
     */
    public static String buildNotificationTitle(Context context, Alarm alarm) {
        String dayPeriod = currentDayPeriodGreeting(context);
        // A null alarm gives an empty label, which nonBlankPrefix turns into "".
        String label = alarm != null ? alarm.getPersonalName() : "";
        return context.getString(R.string.alarm_notification_title,
                dayPeriod,
                nonBlankPrefix(label));
    }

    private static String currentDayPeriodGreeting(Context context) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        int hour = calendar.get(Calendar.HOUR_OF_DAY);
        return pickDayPeriod(hour,
                context.getString(R.string.day_period_morning),
                context.getString(R.string.day_period_midday),
                context.getString(R.string.day_period_evening));
    }

    /**
     * Returns the trimmed label with a leading space, or an empty string
     * when the label is null or blank.
     */
    static String nonBlankPrefix(String label) {
        // Example: "  Work " becomes " Work"; "   " and null become "".
        return label != null && !label.trim().isEmpty() ? " " + label.trim() : "";
    }

    /**
     * Picks the greeting for the given hour: midday for 12..17,
     * evening for 18..23, morning otherwise.
     */
    static String pickDayPeriod(int hour,
                                String morning,
                                String midday,
                                String evening) {
        // Example: 11 gives morning, 12 and 17 give midday, 18 and 23 give evening. Values outside
        // 0..23 also give morning.
        if (hour >= 12 && hour < 18) return midday;
        if (hour >= 18 && hour <= 23) return evening;
        return morning;
    }
}
