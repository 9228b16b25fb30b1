/*
 * Feeds PushMessagingService a RemoteMessage whose "deeplink" data carries a stream command, then
 * checks what the UI does. With MainActivity already set up, the command shows a confirmation
 * dialog; accepting it opens PlayerFragment on the channel and posts no notification. With no
 * activity running, the command posts notifications, and tapping one goes through IntroActivity to
 * MainActivity and the player. setUp starts a local BackendServer, points ApiManager at it, binds
 * MusicService and connects the media session before each test. tearDown destroys the service and
 * then stops the server.
 */
package com.obvetix.radiolikemee.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.messaging.RemoteMessage;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.commons.AlarmDefaults;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.music.MediaSessionConnection;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.notification.PushMessagingService;
import com.obvetix.radiolikemee.ui.intro.IntroActivity;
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
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** A push message with a deep link to a channel, delivered to the app's push service with the app open or closed. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class PushCommandTest {

    // The query values are percent-encoded. message decodes to "Example Live now", which is
    // matched against the notification text, and confirm decodes to "Play Example Live?", which is
    // the dialog message. The command's id is "flow-live", but awaitPlayer expects the player
    // under media id "live".
    private static final String DEEPLINK = "http://localhost/app/stream?id=flow-live&message=Example%20Live%20now&confirm=Play%20Example%20Live%3F";

    private final Application app = RuntimeEnvironment.getApplication();
    private MediaSessionConnection connection;
    private BackendServer server;
    private ServiceController<MusicService> music;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        music = TestSupport.bindMusicService(app);
        connection = MediaSessionConnection.getInstance(app);
        // Each test starts only once the shared MediaSessionConnection reports connected, because
        // the playback asserted later goes through it.
        runUntil(() -> Boolean.TRUE.equals(connection.isConnected().getValue()));
    }

    @After
    public void tearDown() {
        music.destroy();
        server.stop();
    }

    @Test
    public void withTheAppOpenThePushAsksThenPlaysTheChannel() {
        // The activity is fully set up before the push arrives, which is what makes this the
        // open-app case.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, MainActivity.createIntent(app, false)).setup().get();
        push();
        // push idles the main looper, so the dialog the command showed is already the latest one.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Play Example Live?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitPlayer(main);
        // In the open-app case the command plays without posting anything to the notification
        // manager.
        assertTrue(notifications().isEmpty());
        // Home's sections load again (a refresh): the command stays opened once, one player.
        RecyclerView sections = main.findViewById(R.id.recycler_view_home);
        // The current adapter instance is kept so that the refresh can be detected: refreshContent
        // counts as done once the recycler holds a different adapter object.
        Object loaded = sections.getAdapter();
        main.refreshContent();
        runUntil(() -> sections.getAdapter() != loaded);
        // Idling runs any pending fragment transactions, so a second PlayerFragment added by the
        // reload would be counted below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, main.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PlayerFragment).count());
    }

    @Test
    public void withTheAppClosedThePushPostsANotificationWhoseTapPlaysTheChannel() throws Exception {
        UserPreferences preferences = UserPreferences.getInstance(app);
        // These preferences are set before any push. The later assertions expect IntroActivity to
        // hand straight on to MainActivity.
        preferences.setWelcomeInfo(true);
        preferences.setDataPrivacy(true);
        preferences.markIntroShown();
        AlarmDefaults.setUpdatePromptSuppressed(app, true);
        // An earlier "chill" push, then one second, then the "live" push leaves two notifications.
        // The test must find the later one by its text and prove its tap carries "live", not
        // "chill".
        push("http://localhost/app/stream?id=chill&message=Example%20Chill%20now");
        TestSupport.runFor(1000);
        push(DEEPLINK);
        List<Notification> posted = notifications();
        assertEquals(2, posted.size());
        // Chosen by content text, so the order of getAllNotifications does not matter.
        Notification live = posted.stream().filter(n -> "Example Live now".equals(shadowOf(n).getContentText().toString())).findFirst().get();

        // The later post's tap carries its own command.
        live.contentIntent.send();
        // The tap lands on IntroActivity, not MainActivity. The launch is read from the
        // application's shadow because the PendingIntent was sent outside any activity.
        Intent tap = shadowOf(app).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), tap.getComponent().getClassName());
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class, tap).setup().get();
        // A one-element array lets the lambda store the intent it finds, since a lambda can only
        // capture effectively final locals.
        Intent[] toMain = new Intent[1];
        runUntil(() -> (toMain[0] = shadowOf(intro).getNextStartedActivity()) != null);
        assertEquals(MainActivity.class.getName(), toMain[0].getComponent().getClassName());
        // Building MainActivity from the forwarded intent must by itself open the player on
        // "live".
        awaitPlayer(Robolectric.buildActivity(MainActivity.class, toMain[0]).setup().get());
    }

    private void push() {
        push(DEEPLINK);
    }

    private void push(String deeplink) {
        // A new service instance is created for each push. The message id and "id" are the same on
        // every call ("m1", "p1"), so only the deeplink tells two pushes apart.
        PushMessagingService service = Robolectric.buildService(PushMessagingService.class).create().get();
        service.onMessageReceived(new RemoteMessage.Builder("station@push").setMessageId("m1").addData("id", "p1").addData("deeplink", deeplink).build());
        // Runs the main-looper work the service posted, so the dialog or notification exists when
        // push returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<Notification> notifications() {
        return shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getAllNotifications();
    }

    /** A stream command opens the player on its channel, which plays. */
    private void awaitPlayer(MainActivity main) {
        // The player is found by the tag "PlayerFragment", and its "extraMediaId" argument must
        // name the channel before playback of "live" is awaited.
        runUntil(() -> main.getSupportFragmentManager().findFragmentByTag("PlayerFragment") != null);
        assertEquals("live", main.getSupportFragmentManager().findFragmentByTag("PlayerFragment").requireArguments().getString("extraMediaId"));
        runUntil(() -> TestSupport.playing("live"));
    }

}
