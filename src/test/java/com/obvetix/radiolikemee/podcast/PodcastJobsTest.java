/*
 * Opens MainActivity with podcast commands on a screen configured 1000dp tall and drives the
 * podcast screens as a user would. It runs against a BackendServer, a bound MusicService, and an
 * in-process DownloadService whose binder is handed to the app's bindService. Helpers find the
 * content fragment, the series' episode-list child fragment, an episode row by its tag, and the
 * resumed episode dialog; each waits through runUntil, because fragments and adapters fill later.
 * The tests cover going from home to a series, playing and seeking an episode with resume and the
 * heard flag, recreation after a turn, downloading with progress broadcasts and deletion, and
 * following a series while logged in.
 */
package com.obvetix.radiolikemee.podcast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.api.ApiService;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.model.CommandNew;
import com.obvetix.radiolikemee.music.MediaSessionConnection;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.ui.podcast.episode.PodcastEpisodeFragment;
import com.obvetix.radiolikemee.ui.podcast.home.PodcastsHomeFragment;
import com.obvetix.radiolikemee.ui.podcast.series.DeletePodcastDialog;
import com.obvetix.radiolikemee.ui.podcast.series.DownloadService;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesFragment;
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesListFragment;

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
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The podcast jobs in the app as MainActivity opens them, against the backend replacement and the media service. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp", shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class PodcastJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> music;
    private ServiceController<DownloadService> downloads;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        // Cleared so that favourites stored by an earlier test, such as a followed series, do not
        // carry over.
        UserPreferences.getInstance(app).clear();
        music = TestSupport.bindMusicService(app);
        // Only created, never started; the app reaches this instance through the bind registration
        // below.
        downloads = Robolectric.buildService(DownloadService.class).create();
        Intent bind = new Intent(app, DownloadService.class);
        // Maps this intent's component to the binder from onBind, so the app's bindService for
        // DownloadService connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, bind.getComponent(), downloads.get().onBind(bind));
        runUntil(() -> Boolean.TRUE.equals(MediaSessionConnection.getInstance(app).isConnected().getValue()));
    }

    @After
    public void tearDown() {
        // Logs out only if a test logged in, so the next test starts signed out.
        if (ApiService.obtain(app).isLoggedIn()) ApiService.logout(app);
        music.destroy();
        server.stop();
    }

    @Test
    public void homeListsTheSeries_aTapOpensTheSeriesWithItsEpisodes() {
        // A PODCAST command with no value opens the podcast home.
        MainActivity main = open(new CommandNew(CommandNew.CommandType.PODCAST, null, null, null, null));
        runUntil(() -> content(main) instanceof PodcastsHomeFragment && texts(content(main).getView()).contains("The Morning Show"));
        // Below the highlight, the sections list both series.
        RecyclerView home = content(main).requireView().findViewById(R.id.recyclerView);
        // Scrolling to the last item makes the RecyclerView bind the lower sections; texts sees
        // only views that are attached.
        home.scrollToPosition(home.getAdapter().getItemCount() - 1);
        runUntil(() -> texts(home).containsAll(List.of("Podcasts", "Sleep Stories")));
        // Back to the top, so the featured image at the start is bound again.
        home.scrollToPosition(0);

        runUntil(() -> home.findViewById(R.id.imageViewFeatured) != null);
        home.findViewById(R.id.imageViewFeatured).performClick();
        runUntil(() -> content(main) instanceof PodcastSeriesFragment);
        View episodes = list(main).requireView();
        runUntil(() -> texts(episodes).contains("Wednesday highlights"));
        assertTrue(texts(episodes).containsAll(List.of("Monday highlights", "Tuesday highlights")));
        assertTrue(texts(content(main).getView()).contains("The Morning Show"));
    }

    @Test
    public void playSeekAndResumeAnEpisode_heardIsKept() {
        MainActivity main = open(series());
        View row = row(main, "ms-3");
        // The list takes a tap 400 ms after it was made or took the last one.
        TestSupport.runFor(500);
        row.performClick();
        PodcastEpisodeFragment dialog = episodeDialog(main);
        SeekBar bar = dialog.requireView().findViewById(R.id.seekBarEpisode);
        // The bar's maximum is expected to be ms-3's length in milliseconds, 45 s.
        assertEquals(45_000, bar.getMax());
        List<Long> positions = new ArrayList<>();
        // Records the position of every playback-state emission from here on; the observer is not
        // removed.
        MediaSessionConnection.getInstance(app).getPlaybackState().observeForever(state -> positions.add(state.getPosition()));
        // Playing, its bar advances with the clock, and +30 s moves it by 30 s.
        dialog.requireView().findViewById(R.id.imageViewPlay).performClick();
        // Waits for ms-3 to play and the bar to reach 2 s, which gives the seek below a known
        // base.
        runUntil(() -> TestSupport.playing("ms-3") && bar.getProgress() >= 2_000);
        long playedTo = bar.getProgress();
        // Below 3 s shows the bar was read within a second of passing 2 s, so it advanced with the
        // clock rather than jumping.
        assertTrue(playedTo < 3_000);
        dialog.requireView().findViewById(R.id.imageViewSeek).performClick();
        runUntil(() -> bar.getProgress() != playedTo);
        // The 30–32 s window allows for up to 2 s of playing between the read and the seek; from
        // 2,100 the bar must land between 32,100 and 34,099.
        assertTrue(bar.getProgress() >= playedTo + 30_000 && bar.getProgress() < playedTo + 32_000);
        // The play button toggles, so the same view now pauses.
        dialog.requireView().findViewById(R.id.imageViewPlay).performClick();
        runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);

        // Paused, the dialog moves the stored position (-10 s); left and reopened, the episode resumes there.
        dialog.requireView().findViewById(R.id.imageViewRewind).performClick();
        // Read without a wait: while paused, the rewind is expected to change the bar on the click
        // itself.
        long stored = bar.getProgress();
        dialog.requireView().findViewById(R.id.imageViewClose).performClick();
        runUntil(() -> dialog.getView() == null);
        // Another 500 ms, so the row takes the next tap.
        TestSupport.runFor(500);
        row.performClick();
        PodcastEpisodeFragment again = episodeDialog(main);
        assertEquals(stored, ((SeekBar) again.requireView().findViewById(R.id.seekBarEpisode)).getProgress());
        // Cleared so that only states after the new play can match.
        positions.clear();
        again.requireView().findViewById(R.id.imageViewPlay).performClick();
        // Resume is accepted within the first second after stored; for example, stored 22,000
        // needs some reported position from 22,000 to 22,999.
        runUntil(() -> positions.stream().anyMatch(p -> p >= stored && p < stored + 1_000));

        // Heard: kept across a restart of the screen and shown as completed in the list.
        CheckBox heard = again.requireView().findViewById(R.id.checkBoxHeard);
        heard.performClick();
        // The first activity is finished before a new one is opened, so the heard flag must come
        // from stored state, not from the old screen.
        main.finish();
        MainActivity restarted = open(series());
        View completed = row(restarted, "ms-3");
        // A completed row shows its title at half opacity; delta 0 requires exactly 0.5.
        assertEquals(0.5f, completed.findViewById(R.id.textViewEpisodeTitle).getAlpha(), 0);
    }

    @Test
    public void aTurnedPhoneShowsTheSeriesOnceWithTheEpisodeDialogFilled() {
        // Built from a controller rather than open(), so the same activity can be recreated below.
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class,
                MainActivity.createIntent(app, false).putExtra("command_new", series())).setup();
        View row = row(screen.get(), "ms-3");
        TestSupport.runFor(500);
        row.performClick();
        episodeDialog(screen.get());
        // recreate() destroys the activity and rebuilds it with its saved fragments, as a turn of
        // the phone does.
        MainActivity turned = screen.recreate().get();
        episodeDialog(turned);
        // Exactly one series fragment: the restored state and the command in the intent must not
        // both add one.
        assertEquals(1, turned.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof PodcastSeriesFragment).count());
    }

    @Test
    public void downloadStoresTheAudioWithProgress_itPlaysWithoutTheBackend_deleteRemovesIt() throws Exception {
        List<Integer> progress = new ArrayList<>();
        // The extra "progress" is read with a default of -1, so a broadcast without it shows up as
        // -1 in the list.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(app).registerReceiver(new android.content.BroadcastReceiver() {
            @Override
            public void onReceive(android.content.Context context, Intent intent) {
                progress.add(intent.getIntExtra("progress", -1));
            }
        }, new android.content.IntentFilter("download_podcast"));
        MainActivity main = open(series());
        View row = row(main, "ms-3");
        row.findViewById(R.id.imageViewDownload).performClick();
        // The row is looked up again on every poll, since the RecyclerView may rebind or replace
        // the view.
        runUntil(() -> row(main, "ms-3").findViewById(R.id.imageViewRemoveDownload).getVisibility() == View.VISIBLE);
        // More than two broadcasts, the last being 100, show that progress came in steps up to
        // completion.
        assertTrue(progress.size() > 2);
        assertEquals(100, (int) progress.get(progress.size() - 1));
        File file = DownloadService.getDownloadedFile("ms-3", app);
        try (InputStream in = new URL(server.getBaseUrl() + "/audio/episode/ms-3.wav").openStream()) {
            // Byte-for-byte comparison with what the server serves at the episode's WAV URL.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(file.toPath()));
        }
        // With the backend gone, the episode plays from its file.
        server.stop();
        row(main, "ms-3").findViewById(R.id.imageViewPlay).performClick();
        runUntil(() -> TestSupport.playing("ms-3"));

        row(main, "ms-3").findViewById(R.id.imageViewRemoveDownload).performClick();
        // The delete dialog is a child of the list fragment, not of the activity.
        FragmentManager children = list(main).getChildFragmentManager();
        runUntil(() -> children.getFragments().stream().anyMatch(f -> f instanceof DeletePodcastDialog && f.getView() != null));
        children.getFragments().stream().filter(f -> f instanceof DeletePodcastDialog).findFirst().get()
                .requireView().findViewById(R.id.textViewyes).performClick();
        runUntil(() -> row(main, "ms-3").findViewById(R.id.imageViewDownload).getVisibility() == View.VISIBLE);
        assertFalse(file.exists());
        assertNull(DownloadService.getDownloadedFile("ms-3", app));
    }

    @Test
    public void followStoresTheSeriesAsAFavouriteOnTheServer() throws Exception {
        String email = "fan@example.org", password = "secret-123";
        post("auth/register", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\",\"firstName\":\"Ann\"}");
        // The server keeps the mails sent to each address; the last one carries the verification
        // code.
        List<JsonObject> mail = server.mailbox(email);
        post("auth/email/verify", "{\"email\":\"" + email + "\",\"code\":\"" + mail.get(mail.size() - 1).get("code").getAsString() + "\"}");
        ApiService.obtain(app).login(app, email, password, (result, error) -> assertNull(error));
        // login reports through its callback, so the wait ensures the user is signed in before the
        // series screen opens.
        runUntil(() -> ApiService.obtain(app).isLoggedIn());

        MainActivity main = open(series());
        TextView follow = content(main).requireView().findViewById(R.id.buttonFavourite);
        runUntil(() -> follow.getVisibility() == View.VISIBLE);
        follow.performClick();
        // Success is checked on the server: each poll logs in again and reads the profile's
        // subscriptions.
        runUntil(() -> subscriptions(email, password).has("morning-show"));
        assertTrue(UserPreferences.getInstance(app).isFavorite("morning-show"));
        // Besides the server, the follow is checked in local preferences and in the button's
        // selected state.
        assertTrue(follow.isSelected());
    }

    // Logs in fresh and returns profile.subscriptions; any failure is rethrown as an
    // AssertionError, so the method has no throws clause and can be called from the runUntil
    // condition.
    private JsonObject subscriptions(String email, String password) {
        try {
            String login = post("auth/login", "{\"email\":\"" + email + "\",\"password\":\"" + password + "\"}");
            return JsonParser.parseString(login).getAsJsonObject().getAsJsonObject("profile").getAsJsonObject("subscriptions");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static CommandNew series() {
        // A PODCAST_SERIE command for the morning-show series, which the row, dialog and follow
        // tests open.
        return new CommandNew(CommandNew.CommandType.PODCAST_SERIE, "morning-show", null, null, null);
    }

    private MainActivity open(CommandNew command) {
        Intent intent = MainActivity.createIntent(app, false).putExtra("command_new", command);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static Fragment content(FragmentActivity activity) {
        // The fragment currently shown in the content frame, or null when the frame is empty.
        return activity.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    private static PodcastSeriesListFragment list(MainActivity main) {
        // Waits until the series fragment is shown and has a list child with a view, since the
        // list is added after the series screen.
        runUntil(() -> content(main) instanceof PodcastSeriesFragment && listOrNull(main) != null);
        return listOrNull(main);
    }

    private static PodcastSeriesListFragment listOrNull(MainActivity main) {
        // Returns the first list child that has a view, or null when there is none yet.
        for (Fragment f : content(main).getChildFragmentManager().getFragments()) {
            if (f instanceof PodcastSeriesListFragment && f.getView() != null) return (PodcastSeriesListFragment) f;
        }
        return null;
    }

    /** The episode's row in the series list, once it is shown (scrolled to the last one). */
    private static View row(MainActivity main, String id) {
        // A one-element array, so the runUntil lambda can hand the found view back.
        View[] row = {null};
        RecyclerView episodes = list(main).requireView().findViewById(R.id.recyclerView);
        // Waits for episodes before scrolling, since scrolling an empty adapter to position −1 is
        // meaningless.
        runUntil(() -> episodes.getAdapter().getItemCount() > 0);
        episodes.scrollToPosition(episodes.getAdapter().getItemCount() - 1);
        // Rows are found by their tag, the episode id; the list is looked up afresh on each poll,
        // and isShown requires the row and all its ancestors to be visible.
        runUntil(() -> (row[0] = list(main).requireView().findViewWithTag(id)) != null && row[0].isShown());
        return row[0];
    }

    // Waits for a resumed PodcastEpisodeFragment among the list's children whose title shows
    // "Wednesday highlights", the title every test here expects for ms-3's dialog.
    private static PodcastEpisodeFragment episodeDialog(MainActivity main) {
        FragmentManager children = list(main).getChildFragmentManager();
        PodcastEpisodeFragment[] dialog = {null};
        runUntil(() -> {
            for (Fragment f : children.getFragments()) {
                // If several match, the last one in the manager's list is kept.
                if (f instanceof PodcastEpisodeFragment && f.isResumed()) dialog[0] = (PodcastEpisodeFragment) f;
            }
            return dialog[0] != null && "Wednesday highlights".equals(
                    ((TextView) dialog[0].requireView().findViewById(R.id.textViewTitle)).getText().toString());
        });
        return dialog[0];
    }

    // Depth-first collection of the text of this view and of every descendant TextView, buttons
    // included; a null view gives an empty list, because both instanceof checks fail.
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) out.addAll(texts(((ViewGroup) view).getChildAt(i)));
        }
        return out;
    }

    private int state() {
        PlaybackStateCompat s = MediaSessionConnection.getInstance(app).getPlaybackState().getValue();
        // -1 means no playback state has arrived yet.
        return s == null ? -1 : s.getState();
    }

    private String post(String path, String json) throws Exception {
        // Joins the base URL and the path with a slash; the base URL read from the server is used
        // here as is.
        return TestSupport.post(server.getBaseUrl() + "/" + path, json);
    }
}
