/*
 * Checks in Robolectric that MainActivity's action bar title follows the top fragment as fragments
 * are shown and popped. Pages are minimal BaseMainFragment subclasses. A local backend server
 * answers the app's requests, and the music service is bound before the activity is built.
 */
package com.obvetix.radiolikemee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment;

import de.antennemv.extra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class BaseActivityTest {

    // A bare View is enough, because the test reads only the activity's title and never the page
    // content.
    public static class Page extends BaseMainFragment {
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return new View(inflater.getContext());
        }
    }

    /** A fragment shown, and one popped back to, reach onFragmentChanged: the top one's title is shown. */
    @Test
    public void fragmentSwitchesReachOnFragmentChanged() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        BackendServer server = BackendServer.start(0);
        try {
            // The URL is saved before the activity is built, so the app's requests go to the local
            // server from the start.
            ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
            TestSupport.bindMusicService(app);
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            TextView title = main.findViewById(R.id.actionBarTitle);

            main.showFragment(new Page(), "Eins", "eins");
            // Each assertion follows an idle of the main looper, so any work the switch posted to
            // it has run first.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Eins", title.getText().toString());
            main.showFragment(new Page(), "Zwei", "zwei");
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Zwei", title.getText().toString());

            // Popping the back stack returns to the first page, and the title must go back to that
            // page's title instead of staying on "Zwei".
            main.getSupportFragmentManager().popBackStack();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("Eins", title.getText().toString());
        } finally {
            server.stop();
        }
    }
}
