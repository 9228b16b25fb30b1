/*
 * Runs the splash ad and the in-app banner against a BackendServer started for each test, whose
 * display ad supplies the image and the link. Each test taps the ad image and checks that an
 * ACTION_VIEW intent for the ad's page was started, after openable registers an activity that
 * resolves it. setUp resets stored data, saves the server's base URL and binds MusicService;
 * tearDown destroys the service and stops the server.
 */
package com.obvetix.radiolikemee.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.ads.broadcast.AdsIntentParser;
import com.obvetix.radiolikemee.ads.broadcast.AdsReceiverRegistry;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.preferences.DataStore;
import com.obvetix.radiolikemee.ui.ForceUpdateActivity;
import com.obvetix.radiolikemee.ui.intro.IntroActivity;
import com.obvetix.radiolikemee.ui.intro.SplashFragment;
import com.obvetix.regiocastapi.RegiocastApi;
import com.obvetix.regiocastapi.model.Config;

import de.antennemv.extra.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.util.Collections;

/** The splash ad and the in-app banner, fed by the backend replacement's display ad. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        DataStore.AppInitializer.initialize();
        // A new server for every test, stopped in tearDown.
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = TestSupport.bindMusicService(app);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void splashShowsTheAd_aTapOpensItsUrl_theStartGoesOnOnceBack() {
        ActivityController<IntroActivity> screen = Robolectric.buildActivity(IntroActivity.class).setup();
        IntroActivity intro = screen.get();
        Fragment splash = intro.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
        assertEquals(SplashFragment.class, splash.getClass());
        ImageView image = splash.requireView().findViewById(R.id.ad_banner_image_splash);
        // Waits until the ad image has loaded and is visible.
        runUntil(() -> image.getDrawable() != null && image.isShown());
        // The splash stays while its ad is shown.
        TestSupport.runFor(3000);
        // peekNextStartedActivity leaves the queue as it is, so this only checks that nothing has
        // been started yet.
        assertNull(shadowOf(intro).peekNextStartedActivity());
        openable(server.getBaseUrl() + "/web/ad-1.html");
        image.performClick();
        assertOpened(intro, server.getBaseUrl() + "/web/ad-1.html");
        // On the ad's page the start waits; back from it, the start goes on (the backend recommends an update first).
        TestSupport.runFor(10000);
        assertNull(shadowOf(intro).peekNextStartedActivity());
        // Pausing, stopping and restarting the screen stands for coming back from the ad's page,
        // after which the start goes on.
        screen.pause().stop().restart().resume();
        runUntil(() -> shadowOf(intro).peekNextStartedActivity() != null);
        assertEquals(ForceUpdateActivity.class.getName(), shadowOf(intro).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aBannerShowsAndHidesAfterItsDuration() {
        // Capping 3 and frequency 2 are stored before MainActivity starts.
        new AdPolicy(app).storeConfig(Collections.singletonList(
                RegiocastApi.gson.fromJson("{\"displayAdCapping\":3,\"displayAdFrequency\":2}", Config.class)));
        // Launched by a link (to the sleep timer), so the home screen isn't in the way.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)
                .setData(Uri.parse("smartlink:sleep_aid"))).setup().get();
        // setPackage makes the broadcast explicit to the app's own package; the duration of 10
        // matches the steps below, still visible after 9000 ms and gone after 1000 ms more.
        app.sendBroadcast(new Intent(AdsReceiverRegistry.ACTION_BANNER).setPackage(app.getPackageName())
                .putExtra(AdsIntentParser.EXTRA_TYPE, "banner_type_iris")
                .putExtra(AdsIntentParser.EXTRA_IMAGE_URL, server.getBaseUrl() + "/img/ad-1.png")
                .putExtra(AdsIntentParser.EXTRA_LINK_URL, server.getBaseUrl() + "/web/ad-1.html")
                .putExtra(AdsIntentParser.EXTRA_DURATION, 10L));
        // Idles the main looper so that the broadcast is delivered before the visibility checks.
        shadowOf(Looper.getMainLooper()).idle();
        View banner = main.findViewById(R.id.ad_banner);
        ImageView image = main.findViewById(R.id.ad_banner_image);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.close_ad).getVisibility());
        TestSupport.runFor(9000);
        assertEquals(View.VISIBLE, banner.getVisibility());
        TestSupport.runFor(1000);
        assertEquals(View.GONE, banner.getVisibility());

        // performClick still works on the image although the banner is now gone.
        runUntil(() -> image.getDrawable() != null);
        openable(server.getBaseUrl() + "/web/ad-1.html");
        image.performClick();
        assertOpened(main, server.getBaseUrl() + "/web/ad-1.html");
    }

    /** A browser for the link, so that the app finds something to open it with. */
    private void openable(String url) {
        // A ResolveInfo for a package named browser, registered for exactly this ACTION_VIEW URL,
        // so that resolving the intent finds an activity.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
    }

    private static void assertOpened(android.app.Activity activity, String url) {
        Intent opened;
        // Skips started intents until an ACTION_VIEW one; when the queue runs out first,
        // assertNotNull fails.
        do {
            opened = shadowOf(activity).getNextStartedActivity();
            assertNotNull(opened);
        } while (!Intent.ACTION_VIEW.equals(opened.getAction()));
        assertEquals(url, opened.getDataString());
    }

}
