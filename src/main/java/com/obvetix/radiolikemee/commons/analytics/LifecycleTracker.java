package com.obvetix.radiolikemee.commons.analytics;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.adjust.sdk.Adjust;

/**
 * Tells Adjust when the app is in the foreground, tracks an app open when the first activity
 * starts and flushes the listener events when the last one stops.
 */
class LifecycleTracker implements Application.ActivityLifecycleCallbacks {
    private int started;

    @Override
    public void onActivityStarted(Activity activity) {
        if (started++ == 0) {
            AnalyticsTracker.trackAppOpen(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--started == 0) {
            AnalyticsTracker.trackAnalyticsFlush(activity.getApplicationContext());
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Adjust.onResume();
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Adjust.onPause();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
