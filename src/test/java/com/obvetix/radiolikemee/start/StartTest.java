/*
 * Drives the app's start-up screens end to end under Robolectric against a local backend
 * replacement, with each test starting as a fresh install. setUp resets the session shadows,
 * starts the backend, points the app's base URL at it, empties the user preferences and binds the
 * music service. tearDown logs out when a session exists, then destroys the service and stops the
 * server. Each test builds real activities, hands them results through their shadows, and uses
 * runUntil to let the app's clock run until a condition holds. awaitStarted consumes started
 * screens one at a time in launch order, so each test's sequence of awaits must follow the order
 * in which the app opens screens.
 */
package com.obvetix.radiolikemee.start;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v4.media.MediaBrowserCompat;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.model.Command;
import com.obvetix.radiolikemee.music.MediaSessionConnection;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.ui.ForceUpdateActivity;
import com.obvetix.radiolikemee.ui.NewsLetterActivity;
import com.obvetix.radiolikemee.ui.fragments.alarm.alarmlist.AlarmFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.PrivacyFragment;
import com.obvetix.radiolikemee.ui.fragments.settings.SettingsFragment;
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment;
import com.obvetix.radiolikemee.ui.home.HomeFragment;
import com.obvetix.radiolikemee.ui.intro.IntroActivity;
import com.obvetix.radiolikemee.ui.intro.PrivacyActivity;
import com.obvetix.radiolikemee.ui.registration.RegisterActivity;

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
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.net.ServerSocket;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The app's start: the intro, the main screen's tabs and back, launch commands and deep links, the newsletter. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /**
     * Shared by the tests and the helpers as the context for preferences, the API and the service.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    /**
     * Kept so tearDown can destroy the service bound in setUp.
     */
    private ServiceController<MusicService> service;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        // Port 0 is passed and the real address is read back from getBaseUrl, so nothing here
        // depends on a fixed port.
        server = BackendServer.start(0);
        // The stored base URL gets a trailing slash, while post below joins paths to the server's
        // URL with its own slash.
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        // The stores are process-wide: each test starts as a fresh install.
        UserPreferences preferences = UserPreferences.getInstance(app);
        preferences.setWelcomeInfo(null);
        preferences.setDataPrivacy(null);
        preferences.setLocationFirstTime(null);
        preferences.clear();
        // Bound last, once the base URL and the preferences are in place.
        service = TestSupport.bindMusicService(app);
    }

    @After
    public void tearDown() {
        // Logging out only when a session exists, since some tests leave a logged-in account
        // behind and others never log in.
        if (ApiService.obtain(app).isLoggedIn()) {
            ApiService.logout(app);
        }
        service.destroy();
        server.stop();
    }

    @Test
    public void firstStartWalksTheIntroToHome_secondStartGoesStraightHome() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The backend recommends an update: "don't show again", then the cancel link.
        ShadowActivity.IntentForResult update = awaitStarted(intro, ForceUpdateActivity.class);
        // The default of true makes a missing extra fail the check, so the extra must be present
        // and false: a soft update.
        assertFalse(update.intent.getBooleanExtra("keyHardUpdate", true));
        // The update screen is built from the very intent the intro started, so it sees the same
        // extras.
        ForceUpdateActivity updateScreen = Robolectric.buildActivity(ForceUpdateActivity.class, update.intent).setup().get();
        ((CheckBox) updateScreen.findViewById(R.id.checkBox)).setChecked(true);
        updateScreen.findViewById(R.id.forceUpdateCancelText).performClick();
        assertTrue(updateScreen.isFinishing());
        // The result is handed to the intro by hand so it goes on to its pages.
        shadowOf(intro).receiveResult(update.intent, Activity.RESULT_OK, null);

        // Each step waits for its named page to be resumed before clicking, so the clicks follow
        // the intro's own page order.
        click(intro, "WELCOME", R.id.textViewNext);
        click(intro, "DATA_PRIVACY", R.id.textViewOK);
        click(intro, "LOCATION", R.id.textViewAgree);
        // Agreeing on the location page must have asked for fine location and nothing else.
        ShadowActivity.PermissionsRequest request = shadowOf(intro).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, request.requestedPermissions);
        shadowOf(intro).getNextStartedActivityForResult(); // the system's permission dialog, answered here
        // Calling the permission callback directly with a grant is what lets the intro continue to
        // the main screen.
        intro.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});

        // The main screen is built from the intent the intro started, and by then the intro must
        // be finishing.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, awaitStarted(intro, MainActivity.class).intent).setup().get();
        assertTrue(intro.isFinishing());
        runUntil(() -> content(main) instanceof HomeFragment);

        // The preferences written earlier in this test persist, so a second intro opens the main
        // screen as its first started screen, with no pages and no update prompt.
        IntroActivity second = Robolectric.buildActivity(IntroActivity.class).setup().get();
        awaitStarted(second, MainActivity.class);
    }

    @Test
    public void thePrivacyScreenAfterATurnGoesBackAPageAtATimeThenCloses_itsDoneButtonClosesIt() {
        // recreate() rebuilds the activity as after a rotation, so the back handling is checked on
        // the rebuilt instance.
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().recreate().get();
        privacy.showFragment(PrivacyFragment.newInstance(), null, "more");
        // Idling the main looper commits the fragment transaction before back is pressed.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        privacy.onBackPressed();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // One back press pops only the added page: one entry stays and the activity stays open,
        // and the next press finishes it.
        assertEquals(1, privacy.getSupportFragmentManager().getBackStackEntryCount());
        assertFalse(privacy.isFinishing());
        privacy.onBackPressed();
        assertTrue(privacy.isFinishing());

        // A fresh screen that was not rotated closes through its done button.
        PrivacyActivity again = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        again.findViewById(R.id.privacy_done).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void aPendingRegistrationIsConfirmedBeforeHome_aCompleteProfileLoggedInGoesStraightHome() throws Exception {
        UserPreferences preferences = UserPreferences.getInstance(app);
        // The intro's pages are marked as seen, so the only step left before home is the pending
        // e-mail confirmation.
        preferences.setWelcomeInfo(true);
        preferences.setDataPrivacy(true);
        preferences.markIntroShown();
        // Without suppression, the backend's recommended update would be the first screen started,
        // and the RegisterActivity check below would fail.
        AlarmDefaults.setUpdatePromptSuppressed(app, true);
        preferences.setVerificationEmail("new@example.org");

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.IntentForResult confirm = awaitStarted(intro, RegisterActivity.class);
        // A successful confirmation result sends the intro on to the main screen.
        shadowOf(intro).receiveResult(confirm.intent, Activity.RESULT_OK, null);
        awaitStarted(intro, MainActivity.class);

        // The backend's fields require a password too, which no profile holds.
        loggedIn("listener@example.org", "secret-123");
        // With a logged-in account, the same start opens the main screen first, with no
        // confirmation step.
        awaitStarted(Robolectric.buildActivity(IntroActivity.class).setup().get(), MainActivity.class);
    }

    @Test
    public void aRequiredUpdateCantBeSkipped() throws Exception {
        // The backend's private data method is reached by reflection so its config can be edited
        // in place.
        Method data = BackendServer.class.getDeclaredMethod("data", String.class);
        data.setAccessible(true);
        JsonObject main = ((JsonObject) data.invoke(server, "config")).getAsJsonObject("main");
        // A required versionCode of 300, above the installed version, turns the offer into a hard
        // update; this works only because the edit changes the object the server answers from.
        main.getAsJsonObject("forceUpdate").getAsJsonObject("requiredVersion").addProperty("versionCode", 300);

        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ShadowActivity.IntentForResult update = awaitStarted(intro, ForceUpdateActivity.class);
        // Here the default of false makes a missing extra fail, so the extra must be present and
        // true.
        assertTrue(update.intent.getBooleanExtra("keyHardUpdate", false));
        ForceUpdateActivity updateScreen = Robolectric.buildActivity(ForceUpdateActivity.class, update.intent).setup().get();
        // On a hard update, back is ignored and the cancel link is hidden.
        updateScreen.onBackPressed();
        assertFalse(updateScreen.isFinishing());
        assertFalse(updateScreen.findViewById(R.id.forceUpdateCancelText).isShown());
        // Coming back anyway shows it again.
        shadowOf(intro).receiveResult(update.intent, Activity.RESULT_OK, null);
        awaitStarted(intro, ForceUpdateActivity.class);
    }

    @Test
    public void anUnreachableBackendShowsTheErrorAndTheSplashStopsItsSpinner() throws Exception {
        int port;
        // Binding port 0 takes a free port, and closing the socket at once leaves nothing
        // listening there, so the app's requests are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            port = closed.getLocalPort();
        }
        ApiManager.Companion.saveBaseUrl(app, "http://localhost:" + port + "/");
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        // The error dialog is found by its fragment tag once the failed request has been handled.
        runUntil(() -> intro.getSupportFragmentManager().findFragmentByTag("intro_error_dialog") != null);
        assertFalse(intro.findViewById(R.id.progressbar_splash).isShown());
    }

    @Test
    public void eachTabOpensItsScreen_backReturnsHome_backAtHomeCloses() {
        // The false flag starts no newsletter offer, which matters because awaitStarted later
        // takes the first screen started.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        runUntil(() -> content(main) instanceof HomeFragment);
        main.findViewById(R.id.bottom_navigation_alarm).performClick();
        runUntil(() -> content(main) instanceof AlarmFragment);
        // The alarm tab shows its own title.
        assertEquals(app.getString(R.string.alarm), ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
        main.onBackPressed();
        runUntil(() -> content(main) instanceof HomeFragment);
        // Home has no title of its own: the bar's own, the app's name.
        assertEquals(app.getString(R.string.app_name), ((TextView) main.findViewById(R.id.actionBarTitle)).getText().toString());
        main.findViewById(R.id.bottom_navigation_settings).performClick();
        runUntil(() -> content(main) instanceof SettingsFragment);
        // Logged out, the messenger asks for a login first.
        main.findViewById(R.id.bottom_navigation_messenger).performClick();
        // The messenger tab starts registration for a result with request code 1001 and leaves the
        // settings screen shown, so the next back goes home.
        assertEquals(1001, awaitStarted(main, RegisterActivity.class).requestCode);
        main.onBackPressed();
        runUntil(() -> content(main) instanceof HomeFragment);
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    /**
     * The media session, its controller and its transport controls are replaced by the test's
     * shadows for this test only.
     */
    @Test
    @Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
    public void aChannelCommandPlaysThatChannel() {
        // The session is connected and has the catalogue, as after the intro.
        MediaSessionConnection connection = MediaSessionConnection.getInstance(app);
        // The connection's value may still be null before the first connect, hence the comparison
        // with Boolean.TRUE.
        runUntil(() -> Boolean.TRUE.equals(connection.isConnected().getValue()));
        // A one-element array lets the callback set a flag that the runUntil lambda can read.
        boolean[] catalogue = {false};
        // Subscribing to the root id "/" and waiting for its children ensures the catalogue has
        // loaded before the command arrives.
        connection.subscribe("/", new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String parentId, List<MediaBrowserCompat.MediaItem> children) {
                catalogue[0] = true;
            }
        });
        runUntil(() -> catalogue[0]);
        // The command travels as the launch intent's "command" extra, a CHANNEL command for the
        // channel id live.
        Intent launch = MainActivity.createIntent(app, false).putExtra("command", new Command(Command.Type.CHANNEL, "live", ""));
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        runUntil(() -> TestSupport.playing("live"));
    }

    @Test
    public void aDeepLinkOpensItsScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartlink:sleep_aid"));
        // First checks that the app's manifest routes the smartlink URI to MainActivity, then
        // builds that activity with the same action and data.
        assertEquals(MainActivity.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, link.setClass(app, MainActivity.class)).setup().get();
        runUntil(() -> content(main) instanceof SleepTimerFragment);
    }

    @Test
    public void aLoginFromSettingsHandsBackTheRegistrationsNewsletterStep() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        main.findViewById(R.id.bottom_navigation_settings).performClick();
        // Waiting for the fragment to be resumed, not just present, ensures its view exists for
        // requireView.
        runUntil(() -> content(main) instanceof SettingsFragment && content(main).isResumed());
        content(main).requireView().findViewById(R.id.settings_login_logout).performClick();
        Intent login = awaitStarted(main, RegisterActivity.class).intent;
        // The result data copies the login intent and adds ARG_NEWSLETTER set to true, and with
        // that the main screen must start the newsletter screen next.
        shadowOf(main).receiveResult(login, Activity.RESULT_OK, new Intent(login).putExtra("ARG_NEWSLETTER", true));
        assertEquals(NewsLetterActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theNewslettersAcceptIsStoredOnTheServer() throws Exception {
        String email = "listener@example.org", password = "secret-123";
        // The account must exist and be logged in before the main screen is built with the
        // newsletter flag set to true.
        loggedIn(email, password);

        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, true)).setup().get();
        // Building the main screen with true must start the newsletter offer, and only once.
        Intent offer = shadowOf(main).getNextStartedActivity();
        assertEquals(NewsLetterActivity.class.getName(), offer.getComponent().getClassName());
        assertNull("asked once", shadowOf(main).getNextStartedActivity());
        NewsLetterActivity newsletter = Robolectric.buildActivity(NewsLetterActivity.class, offer).setup().get();
        newsletter.findViewById(R.id.buttonAccept).performClick();
        runUntil(newsletter::isFinishing);

        // A fresh login returns the stored profile, so the flag is read from the server's state
        // rather than from the app's.
        JsonObject session = JsonParser.parseString(post("auth/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}")).getAsJsonObject();
        assertTrue(session.getAsJsonObject("profile").getAsJsonObject("newsletterFlag").get("enabled").getAsBoolean());
    }

    /** A registered, confirmed and logged-in account of the backend replacement. */
    private void loggedIn(String email, String password) throws Exception {
        // Registers, then confirms with the code from the newest mail in the account's mailbox,
        // then logs in through the app and waits for the session.
        post("auth/register", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"firstName\":\"Ann\"}");
        List<JsonObject> mail = server.mailbox(email);
        // The last mail is taken, so an earlier code sent to the same address is never used.
        post("auth/email/verify", "{\"email\":\"" + email + "\",\"code\":\"" + mail.get(mail.size() - 1).get("code").getAsString() + "\"}");
        // The login runs through the app's ApiService so the app itself holds the session, and the
        // callback asserts that no error came back.
        ApiService.obtain(app).login(app, email, password, (result, error) -> assertNull(error));
        runUntil(() -> ApiService.obtain(app).isLoggedIn());
    }

    /** Waits for the page of the given step, then clicks its button. */
    private static void click(IntroActivity intro, String step, int button) {
        // The current page must be resumed and carry the step's name in its type argument, so a
        // page that is not yet resumed, or the previous step's page, does not count.
        runUntil(() -> {
            Fragment page = intro.getCurrentFragment();
            return page != null && page.isResumed() && step.equals(page.requireArguments().getString("type"));
        });
        intro.getCurrentFragment().requireView().findViewById(button).performClick();
    }

    private static Fragment content(FragmentActivity activity) {
        // The fragment in the main content frame, or null while none is there.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    /** Waits until the activity starts a screen, which must be the given one; returns its intent and request code. */
    private static ShadowActivity.IntentForResult awaitStarted(Activity activity, Class<? extends Activity> screen) {
        // A one-element array carries the polled intent out of the lambda.
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        // getNextStartedActivityForResult removes what it returns, so each call consumes one
        // start, and every earlier start must already have been taken.
        runUntil(() -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        // Comparing the component's class name checks that the first screen started since the last
        // call is the expected one.
        assertEquals(screen.getName(), started[0].intent.getComponent().getClassName());
        return started[0];
    }

    private String post(String path, String json) throws Exception {
        // Calls made by the test itself, outside the app, join the path to the server's URL with a
        // single slash.
        return TestSupport.post(server.getBaseUrl() + "/" + path, json);
    }

    /** The app's clock runs at real speed, so its delays and the backend's answers keep their order. */
    private static void runUntil(BooleanSupplier condition) {
        TestSupport.runUntil(condition, 10);
    }
}
