/*
 * Drives DebugActivity in two tests. The first changes the base URL between two local backends and
 * checks that the next settings request reaches the new one. The second taps the warning start
 * button twice, sends an alert and checks that one dialog appears and that the screen's receiver
 * is removed with the screen.
 */
package com.obvetix.radiolikemee.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.widget.EditText;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.DebugActivity;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.notification2.AlertReceiverRegistry;
import com.obvetix.radiolikemee.notification2.WdwAlerts;
import com.obvetix.radiolikemee.ui.dialogs.WdwAlertDialog;
import com.obvetix.radiolikemee.preferences.AppSettings;
import com.obvetix.regiocastapi.ResponseCallback;
import com.obvetix.regiocastapi.model.ApiError;
import com.obvetix.regiocastapi.model.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import de.antennemv.extra.R;

@RunWith(RobolectricTestRunner.class)
public class DebugActivityTest {

    /** DebugActivity changes the base URL: the next request goes to the new backend, the old one is not asked. */
    @Test
    public void aNewBaseUrlTakesTheNextRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer old = BackendServer.start(0);
        BackendServer next = BackendServer.start(0);
        try {
            ApiManager.Companion.saveBaseUrl(app, old.getBaseUrl());
            // The old backend is stopped at once, so a request that still went there would end in
            // onFailure and fail the test.
            old.stop();
            DebugActivity debug = Robolectric.buildActivity(DebugActivity.class).setup().get();
            EditText url = debug.findViewById(R.id.editTextUrl);
            // Invalid text must leave the saved base URL unchanged.
            url.setText("not a url");
            debug.findViewById(R.id.buttonChangeUrl).performClick();
            assertEquals(old.getBaseUrl(), new AppSettings(app).getBaseUrl());

            url.setText(next.getBaseUrl() + "/");
            debug.findViewById(R.id.buttonChangeUrl).performClick();
            // Every callback stores something, so runUntil ends on any outcome, and only success
            // stores a Settings object.
            final Object[] answer = new Object[1];
            ApiManager.Companion.obtain(app).loadSettings(new ResponseCallback<Settings>() {
                @Override
                public void onSuccess(Settings response, ApiError error) {
                    answer[0] = response;
                }

                @Override
                public void onError(int status, String message) {
                    answer[0] = "error " + status;
                }

                @Override
                public void onFailure(String message) {
                    answer[0] = "failure";
                }
            });
            TestSupport.runUntil(() -> answer[0] != null);
            assertTrue("the new backend answered", answer[0] instanceof Settings);
        } finally {
            next.stop();
        }
    }

    /** The warning started twice: an alert shows one dialog; the screen's receiver goes with it. */
    @Test
    public void anAlertShowsOneDialog_theReceiverGoesWithTheScreen() {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<DebugActivity> screen = Robolectric.buildActivity(DebugActivity.class).setup();
        screen.get().findViewById(R.id.buttonStartWdw).performClick();
        // Starting the warning twice must not register two receivers, which would show two
        // dialogs.
        screen.get().findViewById(R.id.buttonStartWdw).performClick();
        AlertReceiverRegistry.send(app, WdwAlerts.ACTION_SELF_WRONG);
        // Idling runs the posted broadcast delivery, so the dialog exists before it is counted.
        ShadowLooper.idleMainLooper();
        assertEquals(1, screen.get().getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof WdwAlertDialog).count());
        screen.pause().stop().destroy();
        // After destroy, no registered receiver has this activity as its context.
        assertTrue(shadowOf(app).getRegisteredReceivers().stream().noneMatch(r -> r.context == screen.get()));
    }
}
