package com.obvetix.radiolikemee.logging;

import android.content.Context;

import com.obvetix.radiolikemee.parse.Logger;

/**
 * Logs an event of the app's own work (e.g. an alarm that could not be found).
 */
public class EventLogger {

    public static void log(Context context, String tag, String message) {
        Logger.log(tag, message);
    }
}
