/*
 * Wraps one private SharedPreferences file in static getters and setters, opened through the
 * application context. Text values are stored as strings, and the flags and the accuracy use the
 * typed calls. Writes use apply, so they return before the file is written, but later reads in the
 * same process already see the new value. Content-type keys are a base plus a suffix: "weather" +
 * "_stream" gives "weather_stream", and "weather" + "_image" gives "weather_image".
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

/**
 * The app's general preferences: the stored alarms and the alarm-content defaults, the cached start
 * page, the content-type images and streams, the alarm migration and update prompt flags, location
 * and Krux values.
 */
public final class AlarmDefaults {

    /**
     * Name of the file that every key below lives in; renaming it would leave all stored values
     * behind.
     */
    private static final String PREFERENCES = "de.antennemv.extra.defaults";

    private static final String ALARMS_JSON = "alarms_json";
    private static final String ALARM_MIGRATION_DONE = "alarm_migration_done";
    private static final String DEFAULT_VIBRATE = "default_vibrate";
    private static final String DEFAULT_SNOOZE = "default_snooze";
    private static final String START_PAGE = "start_page";
    private static final String UPDATE_PROMPT_SUPPRESSED = "update_prompt_suppressed";
    private static final String KRUX_SEGMENTS = "krux_segments";
    private static final String LATITUDE = "latitude";
    private static final String LONGITUDE = "longitude";
    private static final String LOCATION_ACCURACY = "location_accuracy";
    private static final String PAGE_HEADLINE = "page_headline";
    private static final String USER_STATUS = "user_status";

    /**
     * Content-type bases; each forms a stream key and an image key with the two suffixes below.
     */
    private static final String WEATHER = "weather";
    private static final String TRAFFIC = "traffic";
    private static final String NEWS = "news";
    private static final String RADIO_NEWS = "radio_news";
    private static final String COMEDY = "comedy";
    private static final String STREAM_SUFFIX = "_stream";
    private static final String IMAGE_SUFFIX = "_image";

    private AlarmDefaults() {
    }

    /**
     * Each call fetches the preferences again; Android caches an opened file per process, so the
     * lookup stays cheap.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * A missing key gives null, so the string getters built on this return null before anything is
     * saved.
     */
    private static String getString(Context context, String key) {
        return prefs(context).getString(key, null);
    }

    /**
     * apply writes in the background and reports no failure; the new value is readable at once.
     */
    private static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    // Alarms

    public static String getAlarmsJson(Context context) {
        // Defaults to an empty JSON array, so a parser finds no alarms before the first save.
        return prefs(context).getString(ALARMS_JSON, "[]");
    }

    public static void setAlarmsJson(Context context, String json) {
        putString(context, ALARMS_JSON, json);
    }

    /**
     * Stays false until setAlarmMigrationDone(true); reset(null) leaves it in place.
     */
    public static boolean isAlarmMigrationDone(Context context) {
        return prefs(context).getBoolean(ALARM_MIGRATION_DONE, false);
    }

    public static void setAlarmMigrationDone(Context context, boolean done) {
        prefs(context).edit().putBoolean(ALARM_MIGRATION_DONE, done).apply();
    }

    /** Vibration for an alarm that has none of its own; on unless set otherwise. */
    public static Boolean defaultVibrate(Context context) {
        // The stored or default value is a primitive, so the boxed Boolean returned is never null.
        return prefs(context).getBoolean(DEFAULT_VIBRATE, true);
    }

    /** Snooze for an alarm that has none of its own; on unless set otherwise. */
    public static Boolean defaultSnooze(Context context) {
        return prefs(context).getBoolean(DEFAULT_SNOOZE, true);
    }

    // Start page

    public static String getStartPage(Context context) {
        return getString(context, START_PAGE);
    }

    public static void saveStartPage(Context context, String json) {
        putString(context, START_PAGE, json);
    }

    // Content types: stream URL and image URL per type

    public static void saveWeather(Context context, String url) {
        // Stored under "weather_stream"; the matching image URL goes under "weather_image".
        putString(context, WEATHER + STREAM_SUFFIX, url);
    }

    public static void saveTraffic(Context context, String url) {
        putString(context, TRAFFIC + STREAM_SUFFIX, url);
    }

    public static void saveNews(Context context, String url) {
        putString(context, NEWS + STREAM_SUFFIX, url);
    }

    public static void saveRadioNews(Context context, String url) {
        putString(context, RADIO_NEWS + STREAM_SUFFIX, url);
    }

    public static void saveComedy(Context context, String url) {
        putString(context, COMEDY + STREAM_SUFFIX, url);
    }

    public static void setWeatherImage(Context context, String url) {
        putString(context, WEATHER + IMAGE_SUFFIX, url);
    }

    public static void setTrafficImage(Context context, String url) {
        putString(context, TRAFFIC + IMAGE_SUFFIX, url);
    }

    public static void setNewsImage(Context context, String url) {
        putString(context, NEWS + IMAGE_SUFFIX, url);
    }

    public static void setRadioNewsImage(Context context, String url) {
        putString(context, RADIO_NEWS + IMAGE_SUFFIX, url);
    }

    public static void setComedyImage(Context context, String url) {
        putString(context, COMEDY + IMAGE_SUFFIX, url);
    }

    /**
     * Null until the matching image setter has run, and again after reset(null).
     */
    public static String getWeatherImageUrl(Context context) {
        return getString(context, WEATHER + IMAGE_SUFFIX);
    }

    public static String getTrafficImageUrl(Context context) {
        return getString(context, TRAFFIC + IMAGE_SUFFIX);
    }

    public static String getNewsImageUrl(Context context) {
        return getString(context, NEWS + IMAGE_SUFFIX);
    }

    public static String getRadioNewsImageUrl(Context context) {
        return getString(context, RADIO_NEWS + IMAGE_SUFFIX);
    }

    public static String getComedyImageUrl(Context context) {
        return getString(context, COMEDY + IMAGE_SUFFIX);
    }

    // Update prompt

    public static boolean isUpdatePromptSuppressed(Context context) {
        return prefs(context).getBoolean(UPDATE_PROMPT_SUPPRESSED, false);
    }

    public static void setUpdatePromptSuppressed(Context context, boolean suppressed) {
        prefs(context).edit().putBoolean(UPDATE_PROMPT_SUPPRESSED, suppressed).apply();
    }

    // Device, location and Krux

    public static String getDeviceId(Context context) {
        // Read from the system's secure settings, not from this file, so reset has no effect on
        // it.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static void setKruxSegments(Context context, String segments) {
        putString(context, KRUX_SEGMENTS, segments);
    }

    public static Double getLatitude(Context context) {
        // Coordinates are stored as strings and parsed here: a stored "53.63" gives 53.63, and a
        // missing key gives null rather than 0.
        String value = getString(context, LATITUDE);
        return value != null ? Double.valueOf(value) : null;
    }

    public static Double getLongitude(Context context) {
        String value = getString(context, LONGITUDE);
        return value != null ? Double.valueOf(value) : null;
    }

    public static int getLocationAccuracy(Context context) {
        // 0 when no accuracy was stored.
        return prefs(context).getInt(LOCATION_ACCURACY, 0);
    }

    public static String getPageHeadline(Context context) {
        return getString(context, PAGE_HEADLINE);
    }

    public static String getUserStatus(Context context) {
        return prefs(context).getString(USER_STATUS, "");
    }

    /**
     * Removes one key, or with a null key everything cached from the server (start page,
     * content-type streams and images). Alarms and flags stay.
     */
    public static void reset(Context context, String key) {
        // One editor collects every removal, so a full reset is written by a single apply.
        SharedPreferences.Editor editor = prefs(context).edit();
        // A given key is removed as it is; a name that isn't in the file changes nothing.
        if (key != null) {
            editor.remove(key);
        } else {
            editor.remove(START_PAGE);
            // Removes two keys for each of the five types, ten in all (for example "news_stream"
            // and "news_image"), plus the start page. Vibrate and snooze defaults, location,
            // headline and segments are not touched.
            for (String type : new String[]{WEATHER, TRAFFIC, NEWS, RADIO_NEWS, COMEDY}) {
                editor.remove(type + STREAM_SUFFIX).remove(type + IMAGE_SUFFIX);
            }
        }
        editor.apply();
    }
}
