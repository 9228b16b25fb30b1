/*
 * Sends app events to the shared Logger in several shapes: a plain message, several values joined
 * by spaces, or a Bundle printed under the tag plus a suffix.
 */
package com.obvetix.radiolikemee.logging;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.obvetix.radiolikemee.parse.Logger;

/**
 * Logs an event of the app's own work (e.g. an alarm that could not be found).
 */
public class EventLogger {

    public static void log(Context context, String tag, String message) {
        Logger.log(tag, message);
    }

    public static void log(Context context, String tag, String... values) {
        Logger.log(tag, TextUtils.join(" ", values));
    }

    public static void log(Context context, String tag, Bundle data, String suffix) {
        // A null Bundle logs nothing.
        if (data != null) Logger.log(tag + suffix, data.toString());
    }

    public static void log(Context context, String tag, Bundle data, String suffix, String page) {
        // The page name is written before the Bundle text, as in "home: Bundle[...]".
        if (data != null) Logger.log(tag + suffix, page + ": " + data);
    }
}
