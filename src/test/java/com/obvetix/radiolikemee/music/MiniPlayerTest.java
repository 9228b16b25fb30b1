package com.obvetix.radiolikemee.music;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;
import androidx.media.MediaBrowserServiceCompat;

import com.obvetix.backend.BackendServer;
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

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** The mini player of MainActivity (PlaybackControlsFragment). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class MiniPlayerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void theMiniPlayerShowsWhileAChannelPlays_opensThePlayer_andHidesWhenItStops() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof HomeFragment);
        View controls = main.findViewById(R.id.controls_container);
        assertEquals(View.GONE, controls.getVisibility());

        MusicPlayer player = new ViewModelProvider(main, FeatureFlags.ViewModelFactories.get(main)).get(MusicPlayer.class);
        player.playChannel("80s");
        runUntil(() -> controls.getVisibility() == View.VISIBLE
                && ((TextView) controls.findViewById(R.id.title)).getText().length() > 0);

        controls.findViewById(R.id.fragment_playback_controls).performClick();
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof PlayerFragment);
        main.onBackPressed();
        runUntil(() -> main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent) instanceof HomeFragment
                && controls.getVisibility() == View.VISIBLE);

        player.stop();
        runUntil(() -> controls.getVisibility() == View.GONE);
    }

    private static void runUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
