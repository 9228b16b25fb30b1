package com.obvetix.radiolikemee.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import androidx.appcompat.app.AppCompatActivity;

import com.adjust.sdk.Adjust;
import com.obvetix.radiolikemee.RadioApplication;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker;
import com.obvetix.radiolikemee.commons.analytics.tracking.ListenerRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.List;

/** Tracking through the Application's trackers, with and without the user's consent. */
@RunWith(RobolectricTestRunner.class)
public class TrackingTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void noConsentNoPendingEvents() {
        // The preferences are process-wide: consents of an earlier test are taken back.
        AnalyticsTracker.setAdjustEnabled(app, false);
        UserPreferences.getInstance(app).setTrackingEnabled(false);
        ListenerRegistry.getInstance(app).flush(app);
    }

    @Test
    public void theApplicationStartsTheTrackersOnce_consentDecidesWhatReachesThem() {
        assertTrue(app instanceof RadioApplication);
        int adjustBefore = Adjust.getTrackedEvents().size();

        // No consent given: the app open and a screen's event reach no tracker.
        ActivityController<AppCompatActivity> first = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AnalyticsTracker.trackAlarmSet(app, "07:00");
        assertEquals(adjustBefore, Adjust.getTrackedEvents().size());
        assertTrue(ListenerRegistry.getInstance(app).getPendingEvents().isEmpty());
        first.pause().stop();

        // All consents on: the next app open reaches Adjust once, the screen's event the listener measurement.
        AnalyticsTracker.setAllTrackingEnabled(first.get());
        assertTrue(UserPreferences.getInstance(app).isTrackingEnabled());
        Robolectric.buildActivity(AppCompatActivity.class).setup();
        List<String> adjust = Adjust.getTrackedEvents();
        assertEquals(List.of(app.getString(de.antennemv.extra.R.string.token_open)), adjust.subList(adjustBefore, adjust.size()));
        AnalyticsTracker.trackAlarmSet(app, "07:00");
        assertEquals(List.of("alarm_set|07:00|null"), ListenerRegistry.getInstance(app).getPendingEvents());
    }
}
