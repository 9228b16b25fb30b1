package com.obvetix.radiolikemee;

import android.app.Application;

import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;

/**
 * The app: starts the trackers once per process, with the user's stored consents.
 */
public class RadioApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        AnalyticsTracker.initAnalytics(this);
    }
}
