/*
 * Robolectric tests of the messenger screen for a newly registered, logged-in user, against a
 * server started on a free local port. setUp points the API at that server, binds the music
 * service, registers and verifies a unique account and grants camera, storage and microphone
 * permissions. Each test opens the messenger through a smartlink intent, acts on its views and
 * checks both the rows shown and what the server received through server.messages(). tearDown logs
 * out, clears the chat preferences, stops the service and server and restores the default time
 * zone.
 */
package com.obvetix.radiolikemee.messenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.chat.ChatBroadcastRegistry;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.ui.fragments.PhotoFragment;
import com.obvetix.radiolikemee.ui.fragments.messenger.MessengerFragment;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** The messenger tab of a logged-in user against the backend replacement: text, image, voice, resend, history, badge. */
@RunWith(RobolectricTestRunner.class)
public class MessengerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;
    /**
     * Replaced by every openMessenger call; the shadow activity lookups read the newest one.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = TestSupport.bindMusicService(app);
        // nanoTime makes the address unique, so each test registers a fresh account.
        String email = "chat" + System.nanoTime() + "@example.org";
        post("auth/register", "{\"email\":\"" + email + "\",\"password\":\"secret-123\",\"firstName\":\"Ann\"}");
        List<JsonObject> mail = server.mailbox(email);
        // The verification code comes from the newest mail sent to that address.
        post("auth/email/verify", "{\"email\":\"" + email + "\",\"code\":\"" + mail.get(mail.size() - 1).get("code").getAsString() + "\"}");
        ApiService.obtain(app).login(app, email, "secret-123", (result, error) -> { });
        runUntil(() -> ApiService.obtain(app).isLoggedIn());
        // Granted up front, so the camera, gallery and microphone flows run without permission
        // prompts.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
    }

    @After
    public void tearDown() {
        ApiService.logout(app);
        // Clears the chat preferences file, so the next test starts without what this one left
        // there.
        app.getSharedPreferences("de.antennemv.extra.chat", 0).edit().clear().commit();
        service.destroy();
        server.stop();
        // Passing null restores the JVM's own default zone after the voice test changed it.
        TimeZone.setDefault(null);
    }

    @Test
    public void aTextGetsTheReplyRowAndStaysAfterARestart() {
        MessengerFragment messenger = openMessenger();
        send(messenger, "Hello studio");
        runUntil(() -> rowTexts(messenger).contains(app.getString(R.string.messenger_response_ok)));
        // The server's first recorded message must carry the typed text as its request.
        assertEquals("Hello studio", server.messages().get(0).get("request").getAsString());
        // The unread badge is fetched a second after a chat broadcast.
        ChatBroadcastRegistry.broadcast(app);
        // Two seconds of Robolectric time let that delayed fetch run before the activity is torn
        // down.
        TestSupport.runFor(2000);

        // Ends the activity fully; a new one is then built, and its rows must still show the
        // message and its reply.
        main.pause().stop().destroy();
        MessengerFragment again = openMessenger();
        runUntil(() -> rowTexts(again).contains("Hello studio") && rowTexts(again).contains(app.getString(R.string.messenger_response_ok)));
    }

    @Test
    public void aGalleryImageIsSentWithItsFileAndOpensFullScreen() {
        MessengerFragment messenger = openMessenger();
        messenger.requireView().findViewById(R.id.imageViewCamera).performClick();
        TestSupport.runFor(400);
        // Item 1 of the camera dialog picks from the gallery, which must start an ACTION_PICK
        // request.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        ShadowActivity.IntentForResult pick = shadowOf(main.get()).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        Uri photo = Uri.parse("content://media/external/images/1");
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The content resolver returns these seven bytes for the picked URI.
        shadowOf(app.getContentResolver()).registerInputStream(photo, new ByteArrayInputStream(png));
        // Delivering the pick result loads the image, which the preview then shows.
        shadowOf(main.get()).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
        assertEquals(View.VISIBLE, messenger.requireView().findViewById(R.id.imageViewPreview).getVisibility());

        send(messenger, "My view");
        runUntil(() -> server.messages().size() == 1 && rowTexts(messenger).contains(app.getString(R.string.messenger_response_ok)));
        JsonObject sent = server.messages().get(0);
        assertEquals("My view", sent.get("request").getAsString());
        // The attachment the server stored under the sent name holds all seven bytes.
        assertEquals(png.length, server.attachment(sent.get("attachmentName").getAsString()).length);

        rowView(messenger, R.id.imageViewUserImage).performClick();
        // Idling the main looper lets the full-screen photo fragment attach before it is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(messenger.getChildFragmentManager().findFragmentByTag("PhotoFullscreen") instanceof PhotoFragment);
    }

    @Test
    public void aRecordedVoiceMessageIsSent() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata")); // half an hour off: the times shown are lengths
        MessengerFragment messenger = openMessenger();
        View root = messenger.requireView();
        root.findViewById(R.id.imageViewMic).performClick();
        assertEquals(View.VISIBLE, root.findViewById(R.id.recordingView).getVisibility());
        // The timer starts at zero when recording begins.
        assertEquals("00:00", ((TextView) root.findViewById(R.id.textViewRecTime)).getText().toString());
        TestSupport.runFor(3000);
        root.findViewById(R.id.buttonAction).performClick();
        // After three seconds, the action button ends the recording and shows its player.
        assertEquals(View.VISIBLE, root.findViewById(R.id.playerView).getVisibility());
        // ButterKnife takes one click per frame.
        shadowOf(Looper.getMainLooper()).idle();
        root.findViewById(R.id.buttonSendRec).performClick();
        runUntil(() -> server.messages().size() == 1 && rowTexts(messenger).contains(app.getString(R.string.messenger_response_ok)));
        JsonObject sent = server.messages().get(0);
        // A voice message is sent with "Audio" as its text and an .m4a attachment.
        assertEquals("Audio", sent.get("request").getAsString());
        assertTrue(sent.get("attachmentName").getAsString().endsWith(".m4a"));
        assertEquals("00:00", ((TextView) rowView(messenger, R.id.textViewPlayTime)).getText().toString());
    }

    @Test
    public void aMessageThatFailedIsResentOnceTheBackendIsBack() throws Exception {
        MessengerFragment messenger = openMessenger();
        // The port is kept, so the restarted server listens at the base URL already saved.
        int port = server.getPort();
        server.stop();
        send(messenger, "Are you there?");
        // With the server down, the sent row shows its failure indicator.
        runUntil(() -> rowView(messenger, R.id.failIndicatorView) != null && rowView(messenger, R.id.failIndicatorView).isShown());

        server = BackendServer.start(port);
        rowView(messenger, R.id.failIndicatorView).performClick();
        // Item 0 of the indicator's dialog resends the message.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The restarted server starts with no messages, so exactly one means the resend arrived.
        runUntil(() -> server.messages().size() == 1 && rowTexts(messenger).contains(app.getString(R.string.messenger_response_ok)));
        assertEquals("Are you there?", server.messages().get(0).get("request").getAsString());
        // The failure's reply row is replaced by the new one.
        assertEquals(List.of(app.getString(R.string.messenger_header), "Are you there?", app.getString(R.string.messenger_response_ok)),
                rowTexts(messenger));
        // After a successful resend the failure indicator is hidden again.
        assertEquals(View.GONE, rowView(messenger, R.id.failIndicatorView).getVisibility());
    }

    private MessengerFragment openMessenger() {
        // The smartlink:messenger link makes MainActivity open the messenger tab directly.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartlink:messenger")).setClass(app, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, link).setup();
        // Waits until the messenger fragment is not only shown but resumed.
        runUntil(() -> content(main.get()) instanceof MessengerFragment && content(main.get()).isResumed());
        return (MessengerFragment) content(main.get());
    }

    private static void send(MessengerFragment messenger, String text) {
        ((EditText) messenger.requireView().findViewById(R.id.editText)).setText(text);
        // The text is set first, so the send click picks it up.
        messenger.requireView().findViewById(R.id.imageViewSend).performClick();
    }

    /** The texts of the chat's rows as shown (their main text view), top to bottom. */
    private static List<String> rowTexts(MessengerFragment messenger) {
        // Only rows currently laid out are read; rows scrolled off screen are left out.
        RecyclerView list = messenger.requireView().findViewById(R.id.recyclerView);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Each row adds the text of every one of these four views it has, in this order.
            for (int id : new int[]{R.id.textViewTitle, R.id.textViewUserMessage, R.id.textView, R.id.textViewContent}) {
                TextView view = list.getChildAt(i).findViewById(id);
                if (view != null) texts.add(view.getText().toString());
            }
        }
        return texts;
    }

    private static View rowView(MessengerFragment messenger, int id) {
        ViewGroup list = messenger.requireView().findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View view = list.getChildAt(i).findViewById(id);
            // Returns the view from the first laid-out row that has it, or null if none does.
            if (view != null) return view;
        }
        return null;
    }

    private static Fragment content(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    private void post(String path, String json) throws Exception {
        // The server's response is discarded; a failed call throws to the caller.
        TestSupport.post(server.getBaseUrl() + "/" + path, json);
    }

}
