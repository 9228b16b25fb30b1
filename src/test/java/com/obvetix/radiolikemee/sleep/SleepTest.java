/*
 * Runs the sleep timer, countdown and sleep-sounds screens inside MainActivity, which the
 * smartlink:sleep_aid link opens, against a local BackendServer and the bound MusicService. setUp
 * waits until SleepTimerFragment shows its channel row. Tests then pick a channel or an episode,
 * start the countdown and check what plays, the volume fade at the end, and what plays after
 * leaving. content(), list() and row() all look inside whatever fragment fills frameLayoutContent,
 * so they are called only after the screen under test is current.
 */
package com.obvetix.radiolikemee.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runFor;
import static com.obvetix.radiolikemee.TestSupport.runUntil;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.support.v4.media.session.PlaybackStateCompat;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.MainActivity;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.music.MusicPlayer;
import com.obvetix.radiolikemee.music.MusicService;
import com.obvetix.radiolikemee.music.SessionShadows;
import com.obvetix.radiolikemee.music.ViewModelFactories;
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepCountdownFragment;
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepSoundsFragment;
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment;
import com.obvetix.radiolikemee.ui.player.PlayerViewModel;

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

import java.util.ArrayList;
import java.util.List;

/** The sleep screens in the main activity, against the backend replacement and the media service. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class SleepTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private BackendServer server;
    private ServiceController<MusicService> service;
    private MainActivity main;
    private MusicPlayer player;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl() + "/");
        service = TestSupport.bindMusicService(app);
        // The intent is explicit for MainActivity and carries the link as its data, so the
        // activity opens on the sleep timer.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("smartlink:sleep_aid")).setClass(app, MainActivity.class);
        main = Robolectric.buildActivity(MainActivity.class, link).setup().get();
        player = ViewModelProviders.of(main, ViewModelFactories.provideFactory(main)).get(MusicPlayer.class);
        // Waits for laid-out channel rows, because row() needs bound view holders.
        runUntil(() -> content() instanceof SleepTimerFragment && list(R.id.recyclerViewSleepChannels).getChildCount() > 0);
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    @Test
    public void aChannelPlaysForTheChosenMinuteThenStopsAndTheEarlierChannelAndVolumeComeBack() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Volume 10 gives the fade steps checked later. The flags value 0 shows no volume UI.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 10, 0);
        // The backend's channel row and sleep aids entry.
        assertEquals("Einschlafen mit", ((TextView) main.findViewById(R.id.textViewSleepChannelsTitle)).getText().toString());
        // The backend serves two sleep channels and one sleep-aid entry.
        assertEquals(2, list(R.id.recyclerViewSleepChannels).getAdapter().getItemCount());
        assertEquals(1, list(R.id.recyclerViewSleepAids).getAdapter().getItemCount());

        // Position 0 of the minutes list is the one-minute choice, which the countdown wheel later
        // shows as "01".
        list(R.id.recyclerViewMinutes).smoothScrollToPosition(0);
        // Tapping the first channel's image chooses it. The three seconds let the lists redraw,
        // because taps made before the redraw are ignored.
        row(R.id.recyclerViewSleepChannels, 0).findViewById(R.id.single_item_image).performClick();
        runFor(3000);
        List<Integer> states = new ArrayList<>();
        // From here on every playback state is recorded.
        player.getPlaybackState().observeForever(s -> states.add(s.getState()));
        // The channel that played before.
        player.playChannel("80s");
        runUntil(() -> player.isPlaying() && "80s".equals(player.getCurrentChannelId()));
        // Clearing the list leaves only the states that follow the start of the countdown.
        states.clear();
        main.findViewById(R.id.buttonStartSleep).performClick();
        // The first sleep channel is "chill", and it must play in the countdown in place of "80s".
        runUntil(() -> content() instanceof SleepCountdownFragment && TestSupport.playing("chill"));
        // The wheel shows the minute, and rolls down when it has passed.
        assertEquals("01", wheelMinute());
        runFor(5_000);
        // With under a full minute left, the wheel reads "00".
        assertEquals("00", wheelMinute());
        // The last five seconds take 1/n of the volume each second (n: seconds left), then it is set back.
        runFor(45_000);
        List<Integer> volumes = new ArrayList<>();
        for (int i = 0; i < 15; i++) {
            runFor(1000);
            volumes.add(audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        }
        // The fade is located by its first sample of 8. From 10 with n seconds left: 10−10/5=8,
        // 8−8/4=6, 6−6/3=4, 4−4/2=2, 2−2/1=0.
        int fade = volumes.indexOf(8);
        assertEquals(List.of(8, 6, 4, 2, 0), volumes.subList(fade, fade + 5));
        // Stopped (a stream that ran out would show STATE_STOPPED), the volume back.
        runUntil(() -> states.get(states.size() - 1) == PlaybackStateCompat.STATE_NONE);
        // After the stop the volume is back at its level from before the fade.
        assertEquals(10, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        states.clear();
        main.onBackPressed();
        // Leaving the finished countdown restarts the channel that played before it.
        runUntil(() -> TestSupport.playing("80s"));
    }

    @Test
    public void leavingTheCountdownAtOnceLeavesTheEarlierChannelPlaying() {
        list(R.id.recyclerViewMinutes).smoothScrollToPosition(0);
        row(R.id.recyclerViewSleepChannels, 0).findViewById(R.id.single_item_image).performClick();
        runFor(3000);
        player.playChannel("80s");
        runUntil(() -> TestSupport.playing("80s"));
        main.findViewById(R.id.buttonStartSleep).performClick();
        runUntil(() -> content() instanceof SleepCountdownFragment && content().isResumed());
        // Back is pressed half a second into the countdown.
        runFor(500);
        main.onBackPressed();
        runUntil(() -> TestSupport.playing("80s"));
        // Past the minute that a countdown started after the screen had gone would run.
        runFor(65_000);
        // "80s" must still be playing after the 65 s.
        assertTrue(TestSupport.playing("80s"));
    }

    @Test
    public void tapsBeforeTheListsAreRedrawnAfterAChoiceAreIgnored() {
        // View references are taken before the first tap. The second channel and the aid are then
        // tapped on those old views within 500 ms, and neither may leave SleepTimerFragment.
        View second = row(R.id.recyclerViewSleepChannels, 1).findViewById(R.id.single_item_image);
        View aid = row(R.id.recyclerViewSleepAids, 0).findViewById(R.id.sleep_sounds_button_adapter);
        row(R.id.recyclerViewSleepChannels, 0).findViewById(R.id.single_item_image).performClick();
        second.performClick();
        aid.performClick();
        runFor(500);
        assertTrue(content() instanceof SleepTimerFragment);
    }

    @Test
    public void anEpisodeChosenInThePodcastListPlaysInTheCountdown() {
        openEpisodes();
        // Position 2 in the opened series is the episode "Wednesday highlights", which becomes the
        // timer's button label.
        row(R.id.recyclerViewSleepSounds, 2).findViewById(R.id.tone_item_layout).performClick();
        runUntil(() -> content() instanceof SleepTimerFragment && content().isResumed());
        assertEquals("Wednesday highlights", ((TextView) main.findViewById(R.id.textViewButtonText)).getText().toString());
        main.findViewById(R.id.buttonStartSleep).performClick();
        runUntil(() -> content() instanceof SleepCountdownFragment && Boolean.TRUE.equals(player.getPlayingState().getValue()));
        // The countdown must play that episode's own audio URL.
        assertEquals(server.getBaseUrl() + "/audio/episode/ms-3.wav", player.currentUrl());
    }

    @Test
    public void aPreviewPlaysPausesAndPlaysAgain() {
        openEpisodes();
        // This PlayerViewModel belongs to SleepSoundsFragment, apart from main's MusicPlayer, and
        // drives the preview only.
        PlayerViewModel preview = ViewModelProviders.of(content(), ViewModelFactories.provideFactory(main)).get(PlayerViewModel.class);
        // Each tap on the episode's frame image toggles the preview: play, pause, then play again.
        row(R.id.recyclerViewSleepSounds, 2).findViewById(R.id.tone_frame_image).performClick();
        runUntil(preview::isPlaying);
        assertEquals(server.getBaseUrl() + "/audio/episode/ms-3.wav", preview.getCurrentUrl());
        row(R.id.recyclerViewSleepSounds, 2).findViewById(R.id.tone_frame_image).performClick();
        runUntil(() -> !preview.isPlaying());
        row(R.id.recyclerViewSleepSounds, 2).findViewById(R.id.tone_frame_image).performClick();
        runUntil(preview::isPlaying);
    }

    /** The podcasts button, then the first series: its episodes. */
    private void openEpisodes() {
        main.findViewById(R.id.containerPodcastsButton).performClick();
        // The first load lists series. Opening one must give more than two rows, so that position
        // 2 exists.
        runUntil(() -> content() instanceof SleepSoundsFragment && list(R.id.recyclerViewSleepSounds).getChildCount() > 0);
        row(R.id.recyclerViewSleepSounds, 0).findViewById(R.id.tone_item_layout).performClick();
        runUntil(() -> content() instanceof SleepSoundsFragment && list(R.id.recyclerViewSleepSounds).getChildCount() > 2);
    }

    /** The minute in the centre of the countdown's wheel. */
    private String wheelMinute() {
        RecyclerView wheel = list(R.id.countdown_minutes);
        // The wheel child at the list's centre is the minute the countdown shows.
        View centre = wheel.findChildViewUnder(wheel.getWidth() / 2f, wheel.getHeight() / 2f);
        return ((TextView) centre.findViewById(R.id.wheel_item_text_view)).getText().toString();
    }

    private View row(int listId, int position) {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so only
        // visible rows can be used.
        return list(listId).findViewHolderForAdapterPosition(position).itemView;
    }

    private Fragment content() {
        return main.getSupportFragmentManager().findFragmentById(R.id.frameLayoutContent);
    }

    private RecyclerView list(int id) {
        // requireView throws if the current fragment has no view, so callers wait for the screen
        // first.
        return content().requireView().findViewById(id);
    }

}
