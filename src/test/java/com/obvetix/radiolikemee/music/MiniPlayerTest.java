/*
 * Drives MainActivity with a MusicPlayer taken from the activity's own ViewModelStore, against a
 * BackendServer started per test and a bound MusicService, and checks that the controls container
 * follows playback. It starts hidden, shows with a filled title while a channel plays, and hides
 * on stop. A tap on it puts PlayerFragment in the content frame, where the controls stay hidden,
 * and back navigation returns to home with them shown again. The session shadows named in @Config
 * keep static state, so setUp resets them before binding the service.
 */
package com.obvetix.radiolikemee.music;

import static org.junit.Assert.assertEquals;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.ui.home.HomeFragment;
import com.obvetix.radiolikemee.ui.player.PlayerFragment;

import de.antennemv.extra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

/** The mini player of MainActivity (PlaybackControlsFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class MiniPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        // Clears the callback and controller list that SessionShadows keeps in statics, so a
        // session from an earlier test cannot receive this test's commands.
        SessionShadows.reset();
        server = BackendServer.start(0);
        // The URL is saved with a trailing slash before the service is bound, and it is read back
        // from the running server rather than built from the 0 passed to start.
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = TestSupport.bindMusicService(app);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void theMiniPlayerShowsWhileAChannelPlays_opensThePlayer_andHidesWhenItStops_backOnHomeItShows() {
        // setup() takes the activity through create, start and resume before the test looks at its
        // views.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        // The home fragment may be added after setup returns, so the first visibility check waits
        // for it.
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof HomeFragment);
        View controls = main.findViewById(R.id.controls_container);
        assertEquals(View.GONE, controls.getVisibility());

        // Scoped to main's ViewModelStore and built with the activity-based factory.
        MusicPlayer player = new ViewModelProvider(main, ViewModelFactories.provideFactory(main)).get(MusicPlayer.class);
        player.playChannel("80s");
        // Visibility alone is not enough: the title must also be filled, which needs the channel's
        // metadata to have reached the controls.
        runUntil(() -> controls.getVisibility() == View.VISIBLE
                && ((TextView) controls.findViewById(R.id.title)).getText().length() > 0);
        player.stop();
        runUntil(() -> controls.getVisibility() == View.GONE);

        // Playing again, a tap on it opens the player.
        player.playChannel("80s");
        runUntil(() -> controls.getVisibility() == View.VISIBLE);
        // The click goes to the controls fragment's view inside the container, not to the
        // container itself.
        controls.findViewById(R.id.fragment_playback_controls).performClick();
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof PlayerFragment);
        // Back on home, it shows again while the channel plays.
        runUntil(() -> controls.getVisibility() == View.GONE);
        // While PlayerFragment was in front, the controls had to be hidden; onBackPressed now pops
        // back to home, where they must reappear while the channel still plays.
        main.onBackPressed();
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof HomeFragment
                && controls.getVisibility() == View.VISIBLE);
    }

}
