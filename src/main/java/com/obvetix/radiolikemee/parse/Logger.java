/*
 * Thin wrapper over android.util.Log. log writes at info level, debug at debug level, and logError
 * at error level with the throwable; the one-argument forms use the fixed tag.
 */
package com.obvetix.radiolikemee.parse;

import android.util.Log;

/** The app's debug log (logcat), with a default tag for untagged messages. */
public final class Logger {

    private static final String TAG = "radiolikemee";

    private Logger() {
    }

    public static String tagFor(Class<?> cls) {
        return cls.getSimpleName();
    }

    public static void log(String message) {
        log(TAG, message);
    }

    public static void log(String tag, String message) {
        // String.valueOf turns a null message into the text null before it reaches Log.
        Log.i(tag, String.valueOf(message));
    }

    public static void debug(String message) {
        debug(TAG, message);
    }

    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message, Throwable error) {
        Log.e(tag, String.valueOf(message), error);
    }
}
