/*
 * Exercises the settings page and its subpages inside MainActivity against a local BackendServer.
 * The qualifiers fix the screen at 360x640dp xhdpi, and native graphics let shot() render the real
 * window to PNG files. setUp starts the backend, points ApiManager at it, binds MusicService,
 * launches MainActivity and taps the settings tab. Each test then moves from SettingsFragment to a
 * page with open() and reads the current page with content(). Firebase instance-id requests fail
 * through InstanceIdShadow, whose Firebase package is listed as instrumented.
 */
package com.obvetix.radiolikemee.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.media.MediaMetadataCompat;
import android.view.View;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.DebugActivity;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.music.MediaSessionConnection;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.push.InstanceIdShadow;
import com.obvetix.radiolikemee.services.WdwLocationService;
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog;
import com.obvetix.radiolikemee.ui.fragments.settings.ContactFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.PrivacyFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.SelectIssueFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.SettingsFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.StreamQualityFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.TextFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.WdwSettingsFragment;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The settings screen and its pages in MainActivity, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi", instrumentedPackages = "com.google.firebase.iid",
        shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class, InstanceIdShadow.class})
public class SettingsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;
    // A new activity is built in each setUp, so no test sees another's screen state.
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = TestSupport.bindMusicService(app);
        // Launched by a link (to the sleep timer), so the home screen isn't in the way.
        main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)
                .setData(Uri.parse("smartlink:sleep_aid"))).setup().get();
        main.findViewById(R.id.bottom_navigation_settings).performClick();
        // setUp returns only once SettingsFragment is both current and resumed, which is the state
        // open() starts from.
        runUntil(() -> content() instanceof SettingsFragment && content().isResumed());
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void aDebugBuildShowsTheVersionCodeAndOpensTheBaseUrlScreen_aReleaseBuildNeither() {
        // The build type is the build's (mvn -Dbuild.type=debug ...; release without it).
        boolean debug = "debug".equals(System.getProperty("build.type"));
        View settings = content().requireView();
        // The version name is "3.6.4" in both build types. Only a debug build appends the version
        // code, as in "3.6.4 (226)", and only a debug build shows the dev-mode button.
        assertEquals(debug ? "Version: 3.6.4 (226)" : "Version: 3.6.4", ((TextView) settings.findViewById(R.id.textViewVersion)).getText().toString());
        assertEquals(debug, settings.findViewById(R.id.buttonDevMode).isShown());
        if (debug) {
            settings.findViewById(R.id.buttonDevMode).performClick();
            // Robolectric does not launch the activity. It records the intent, and its target must
            // be DebugActivity.
            assertEquals(DebugActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void lowQualityRestartsThePlayingChannelOnItsLqUrl() {
        // This is the MusicPlayer view model scoped to main, built through the app's factory.
        MusicPlayer player = ViewModelProviders.of(main, ViewModelFactories.provideFactory(main)).get(MusicPlayer.class);
        runUntil(() -> Boolean.TRUE.equals(player.getConnection().getValue()));
        player.playChannel("live");
        List<String> urls = new ArrayList<>();
        // Every now-playing update records its media URI, so both the medium and the low quality
        // URLs can be found in the list later.
        MediaSessionConnection.getInstance(app).getNowPlaying().observeForever(m -> urls.add(m.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)));
        // The channel first plays its medium-quality "-mq" URL. Choosing low quality must restart
        // the same channel on "live-lq.wav".
        runUntil(() -> urls.contains(server.getBaseUrl() + "/audio/stream/live-mq.wav"));

        open(R.id.settings_stream_quality, StreamQualityFragment.class);
        shot("stream-quality");
        // Selecting low quality opens an AlertDialog, and the quality change is expected only
        // after its positive button.
        content().requireView().findViewById(R.id.low_quality_select).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        runUntil(() -> urls.contains(server.getBaseUrl() + "/audio/stream/live-lq.wav"));
    }

    @Test
    public void imprintShowsTheBackendsImprintText_alsoInAViewMadeAgain() {
        open(R.id.settings_imprint, TextFragment.class);
        WebView web = content().requireView().findViewById(R.id.webview);
        // The text arrives through loadDataWithBaseURL, which the WebView shadow records.
        runUntil(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Example Radio, Example Street 1"));
        Fragment text = content();
        // Detaching and re-attaching destroys and rebuilds the fragment's view. The assertion
        // after it does not wait, so the new WebView must get its text during the attach.
        main.getSupportFragmentManager().beginTransaction().detach(text).commitNow();
        main.getSupportFragmentManager().beginTransaction().attach(text).commitNow();
        assertNotNull(shadowOf((WebView) text.requireView().findViewById(R.id.webview)).getLastLoadDataWithBaseURL());
    }

    @Test
    public void contactWithAnIssueReachesTheBackend_anEmptyOneIsRefused() {
        open(R.id.settings_contact, ContactFragment.class);
        View form = content().requireView();
        form.findViewById(R.id.contact_send).performClick();
        // Sending the empty form must only show the contact_missing_field toast.
        assertEquals(app.getString(R.string.contact_missing_field), ShadowToast.getTextOfLatestToast());

        form.findViewById(R.id.contact_issue).performClick();
        runUntil(() -> content() instanceof SelectIssueFragment && content().isResumed());
        TextView technical = content().requireView().findViewById(R.id.select_technical);
        technical.performClick();
        runUntil(() -> content() instanceof ContactFragment && content().isResumed());
        // The form is looked up again because returning from SelectIssueFragment can give
        // ContactFragment a new view.
        form = content().requireView();
        assertEquals(technical.getText().toString(), ((TextView) form.findViewById(R.id.contact_issue)).getText().toString());
        ((EditText) form.findViewById(R.id.contact_message)).setText("The stream stops at night.");
        shot("contact");
        form.findViewById(R.id.contact_send).performClick();
        // First the message must reach the backend, then the contact_sent toast must appear. Its
        // "request" field carries the typed text, and the chosen issue label appears somewhere in
        // the JSON.
        runUntil(() -> !server.messages().isEmpty());
        List<JsonObject> messages = server.messages();
        runUntil(() -> app.getString(R.string.contact_sent).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("The stream stops at night.", messages.get(0).get("request").getAsString());
        assertTrue(messages.get(0).toString().contains(technical.getText().toString()));
    }

    @Test
    public void privacyChoicesAreKeptAndApplied() {
        open(R.id.settings_privacy, PrivacyFragment.class);
        CompoundButton analytics = content().requireView().findViewById(R.id.privacy_analytics);
        // setChecked fires the switch's listener at once, so the analytics collection state can be
        // asserted without idling.
        analytics.setChecked(true);
        assertTrue(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        analytics.setChecked(false);
        assertFalse(UserPreferences.getInstance(app).isFirebaseAnalyticsEnabled());
        assertFalse(FirebaseAnalytics.getInstance(app).isAnalyticsCollectionEnabled());
        shot("privacy");
        // Going back and reopening the page builds it anew, so the unchecked switch must come from
        // the kept preference.
        main.onBackPressed();
        open(R.id.settings_privacy, PrivacyFragment.class);
        assertFalse(((CompoundButton) content().requireView().findViewById(R.id.privacy_analytics)).isChecked());
    }

    @Test
    public void clearingTheCacheShowsItsMessage() {
        shot("settings");
        // The clear-cache entry shows a MessageDialog whose message must be clear_cache_message.
        content().requireView().findViewById(R.id.settings_clear_cache).performClick();
        runUntil(() -> dialog() != null);
        TextView message = dialog().requireView().findViewById(R.id.custom_dialog_message);
        assertEquals(app.getString(R.string.clear_cache_message), message.getText().toString());
    }

    @Test
    public void wdwToggleStartsTheServiceWithLocation_staysOffWithout() {
        open(R.id.settings_enable_wwd, WdwSettingsFragment.class);
        ToggleButton toggle = content().requireView().findViewById(R.id.wdwToggleButton);
        // Without location permission the toggle is disabled and off.
        assertFalse(toggle.isEnabled());
        assertFalse(toggle.isChecked());
        shot("wdw-no-location");
        main.onBackPressed();

        // The permission is granted before the page is reopened, because the page checks it when
        // it opens.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        open(R.id.settings_enable_wwd, WdwSettingsFragment.class);
        toggle = content().requireView().findViewById(R.id.wdwToggleButton);
        assertTrue(toggle.isEnabled());
        toggle.performClick();
        Intent started;
        // Started services are skipped until WdwLocationService is found, since others, such as
        // the music service, can be in the queue first.
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!WdwLocationService.class.getName().equals(started.getComponent().getClassName()));
        assertTrue(UserPreferences.getInstance(app).getWdwEnabled());
        // Robolectric does not run started services, so the service is built from the recorded
        // intent to check its foreground notification.
        WdwLocationService wdw = Robolectric.buildService(WdwLocationService.class, started).create().get();
        assertNotNull(shadowOf(wdw).getLastForegroundNotification());
        toggle.performClick();
        // The second click must stop the service and clear the preference.
        assertEquals(WdwLocationService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertFalse(UserPreferences.getInstance(app).getWdwEnabled());
    }

    private void open(int entry, Class<? extends Fragment> page) {
        // Waits for settings to be current first, because the entry views exist only in
        // SettingsFragment's view.
        runUntil(() -> content() instanceof SettingsFragment && content().isResumed());
        content().requireView().findViewById(entry).performClick();
        runUntil(() -> page.isInstance(content()) && content().isResumed());
    }

    private MessageDialog dialog() {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // A MessageDialog counts only once it has a view. Until the dialog is shown this
            // returns null, which is what the runUntil calls wait on.
            if (f instanceof MessageDialog && f.getView() != null) return (MessageDialog) f;
        }
        return null;
    }

    private Fragment content() {
        // frameLayoutContent holds whichever page is current, so the result changes as the user
        // navigates.
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    /** Draws the screen to target/screens/settings-NAME.png. */
    private void shot(String name) {
        // Idling first finishes pending transactions and layout before the window is drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, and createBitmap rejects a width or
        // height of 0.
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "settings-" + name + ".png"))) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            // Any write failure fails the test.
            throw new AssertionError(e);
        }
    }

}
