// Stand-in for the Adjust SDK (com.adjust.sdk:adjust-android isn't served here): keeps the enabled
// switch and the config, and records the events tracked while enabled; nothing is sent anywhere.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.List;

public final class Adjust {
    private static boolean enabled = true;
    private static AdjustConfig config;
    private static final List<String> trackedEvents = new ArrayList<>();

    private Adjust() {
    }

    public static synchronized void setEnabled(boolean value) {
        enabled = value;
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (enabled && config != null) trackedEvents.add(event.getEventToken());
    }

    public static void onResume() {
    }

    public static void onPause() {
    }

    /** The event tokens tracked so far (what the real SDK would have sent). */
    public static synchronized List<String> getTrackedEvents() {
        return new ArrayList<>(trackedEvents);
    }
}
