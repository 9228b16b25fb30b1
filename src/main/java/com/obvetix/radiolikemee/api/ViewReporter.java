package com.obvetix.radiolikemee.api;

import android.app.Activity;

import com.obvetix.radiolikemee.logging.EventLogger;

/**
 * Reports a screen view when the screen goes away: the host activity, and how long the view lived
 * since its creation timestamp (milliseconds, as a string).
 */
public class ViewReporter {

    private final Activity activity;

    private ViewReporter(Activity activity) {
        this.activity = activity;
    }

    public static ViewReporter getInstance(Activity activity) {
        return new ViewReporter(activity);
    }

    /** A missing activity or timestamp (the view was never created) reports nothing. */
    public void report(String timestamp) {
        if (activity == null || timestamp == null) {
            return;
        }
        long shownMs = System.currentTimeMillis() - Long.parseLong(timestamp);
        EventLogger.log(activity, "ViewReporter", activity.getClass().getSimpleName() + " view shown for " + shownMs + " ms");
    }
}
