/*
 * Runs MusicPlayer from a ViewModelStore the test owns, against a BackendServer and a MusicService
 * bound in-process. Results are read from two sources: MusicPlayer's playback-state LiveData, and
 * the now-playing LiveData of the MediaSessionConnection singleton, whose every emission setUp
 * collects into metadata. setUp waits for the player's connection flag, so no test sends a command
 * before the browser is connected. The tests cover a live channel with its EPG song and ad config,
 * pause and stop, the custom seek actions, and the browse tree's section and favourite listings.
 */
package com.obvetix.radiolikemee.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.obvetix.radiolikemee.TestSupport.runUntil;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStore;

import com.obvetix.backend.BackendServer;
import com.obvetix.radiolikemee.TestSupport;
import com.obvetix.radiolikemee.ads.AdPolicy;
import com.obvetix.radiolikemee.api.ApiManager;
import com.obvetix.radiolikemee.commons.UserPreferences;
import com.obvetix.radiolikemee.music.actions.SeekBackwardActionProvider;
import com.obvetix.radiolikemee.music.actions.SeekForwardActionProvider;
import com.obvetix.regiocastapi.RegiocastApi;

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
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Playback through MusicPlayer as the screens call it: the media service runs in-process, bound
 * through Robolectric, against the backend replacement; ExoPlayer plays its WAV streams into
 * the audio output's stand-in, ClockedAudioTrack (PCM needs no decoder).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SessionShadows.Session.class, SessionShadows.Controller.class, SessionShadows.Controls.class})
public class PlaybackTest {

    private final Application app = RuntimeEnvironment.getApplication();
    // Owning the store lets tearDown clear it, which clears the MusicPlayer created from it.
    private final ViewModelStore store = new ViewModelStore();
    // Every now-playing value in arrival order, so a check can look for an earlier emission that a
    // later one has since replaced.
    private final List<MediaMetadataCompat> metadata = new ArrayList<>();
    private BackendServer server;
    private ServiceController<MusicService> service;
    private MusicPlayer player;

    @Before
    public void setUp() throws Exception {
        SessionShadows.reset();
        server = BackendServer.start(0);
        ApiManager.Companion.saveBaseUrl(app, server.getBaseUrl());
        // Stored before the service binds; the browse test expects exactly one child, chill, under
        // the favourites root after this single call.
        UserPreferences.getInstance(app).addFavorite("1004");
        service = TestSupport.bindMusicService(app);
        player = new ViewModelProvider(store, ViewModelFactories.provideFactory(app)).get(MusicPlayer.class);
        // observeForever needs no lifecycle owner, and the observer is not removed, so the list
        // keeps growing for the whole test.
        MediaSessionConnection.getInstance(app).getNowPlaying().observeForever(metadata::add);
        // equals on Boolean.TRUE also treats a null value as not yet connected.
        runUntil(() -> Boolean.TRUE.equals(player.getConnection().getValue()));
    }

    @After
    public void tearDown() {
        store.clear();
        service.destroy();
        server.stop();
    }

    @Test
    public void playingAChannelShowsItsTitleArtworkAndTheEpgNowPlaying_andPlaysOn() {
        // The ad config is stored before the channel starts, so the display-ad check below runs
        // against capping 5 and frequency 2.
        AdPolicy ads = new AdPolicy(app);
        ads.storeConfig(Collections.singletonList(RegiocastApi.gson.fromJson("{\"displayAdCapping\":5,\"displayAdFrequency\":2}", com.obvetix.regiocastapi.model.Config.class)));
        player.playChannel("live");
        runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // One stream start: with frequency 2 no display ad now.
        assertFalse(ads.shouldShowDisplayAd());
        // Any emission may match, not only the latest, because the EPG song later replaces the
        // channel's own title; the artwork URL must be the server's base URL plus /img/live.png.
        assertTrue(metadata.stream().anyMatch(m -> "Example Live".equals(m.getString(MediaMetadataCompat.METADATA_KEY_TITLE))
                && (server.getBaseUrl() + "/img/live.png").equals(m.getString(MediaMetadataCompat.METADATA_KEY_ALBUM_ART_URI))));
        // The EPG's current song replaces artist and title, then its cover comes in as a bitmap.
        runUntil(() -> nowPlaying().getBitmap(MediaMetadataCompat.METADATA_KEY_ALBUM_ART) != null);
        // The current EPG song depends on when the test reads it, so the artist is checked against
        // the one paired with whichever of these titles is shown; a title not in the map gives
        // null and fails.
        Map<String, String> songs = new HashMap<>();
        songs.put("Morning Glow", "Sunny Lane");
        songs.put("Northern Light", "The Harbours");
        songs.put("Seaside", "Mira Sol");
        songs.put("Ferry Song", "Blue Avenue");
        String title = nowPlaying().getString(MediaMetadataCompat.METADATA_KEY_TITLE);
        assertEquals(songs.get(title), nowPlaying().getString(MediaMetadataCompat.METADATA_KEY_ARTIST));
        assertEquals("live", player.getCurrentChannelId());
        // A live stream: it plays on.
        TestSupport.runFor(30_000);
        assertEquals(PlaybackStateCompat.STATE_PLAYING, state());
    }

    @Test
    public void pauseAndStopChangeTheState() {
        // ms-3 is an episode id, played through the same play call that channels use via
        // playChannel.
        player.play("ms-3");
        runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        assertTrue(player.isPlaying());
        player.pause();
        runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED);
        assertFalse(player.isPlaying());
        player.play("ms-3");
        runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        player.stop();
        // Stop is accepted as any state other than playing or paused, so the test does not pin
        // which of the other states the service reports.
        runUntil(() -> state() != PlaybackStateCompat.STATE_PLAYING && state() != PlaybackStateCompat.STATE_PAUSED);
        assertFalse(player.isPlaying());
    }

    @Test
    public void seekActionsMoveAnEpisodeBy30sForwardAnd10sBack() {
        player.play("ms-3");
        runUntil(() -> state() == PlaybackStateCompat.STATE_PLAYING);
        // Paused, the position stays where the seeks put it.
        player.pause();
        // Both conditions are awaited together, so the check cannot pass on a state from before
        // the pause or from before the seek.
        player.seekTo(5_000);
        runUntil(() -> state() == PlaybackStateCompat.STATE_PAUSED && position() == 5_000);
        // Waiting for any change from 5,000 rather than for 35,000 lets the assert report a wrong
        // step: 5,000 + 30,000 = 35,000, then 35,000 − 10,000 = 25,000.
        customAction(SeekForwardActionProvider.ACTION_SEEK_FORWARD);
        runUntil(() -> position() != 5_000);
        assertEquals(35_000, position());
        customAction(SeekBackwardActionProvider.ACTION_SEEK_BACKWARD);
        runUntil(() -> position() != 35_000);
        assertEquals(25_000, position());
    }

    @Test
    public void browseTreeListsTheBackendsChannelsBySectionAndTheFavourites() {
        // assertEquals on lists compares element by element, so the section must list the channels
        // in exactly this order.
        assertEquals(List.of("live", "80s", "90s", "chill"), children("streams_root/Sender"));
        assertEquals(List.of("chill"), children("favorite_root/"));
    }

    // Subscribes to parentId on the player's browser and returns the media ids from the first
    // onChildrenLoaded once it has arrived.
    private List<String> children(String parentId) {
        List<String> ids = new ArrayList<>();
        // A one-element array, because the anonymous callback cannot assign a captured local.
        boolean[] loaded = {false};
        player.getBrowser().subscribe(parentId, new MediaBrowserCompat.SubscriptionCallback() {
            @Override
            public void onChildrenLoaded(String id, List<MediaBrowserCompat.MediaItem> children) {
                for (MediaBrowserCompat.MediaItem item : children) ids.add(item.getMediaId());
                loaded[0] = true;
            }
        });
        runUntil(() -> loaded[0]);
        return ids;
    }

    private void customAction(String action) {
        // Under SessionShadows.Controls this is posted to the session callback's onCustomAction,
        // with null args.
        MediaSessionConnection.getInstance(app).getTransportControls().sendCustomAction(action, null);
    }

    // The latest now-playing value; a null one fails here rather than as a NullPointerException in
    // the caller.
    private MediaMetadataCompat nowPlaying() {
        MediaMetadataCompat m = MediaSessionConnection.getInstance(app).getNowPlaying().getValue();
        assertNotNull(m);
        return m;
    }

    private int state() {
        PlaybackStateCompat s = player.getPlaybackState().getValue();
        // -1 stands for no state yet and cannot clash with a PlaybackStateCompat constant, since
        // those are all zero or above.
        return s == null ? -1 : s.getState();
    }

    private long position() {
        // No null check: callers wait on state() first, and where both appear in one condition,
        // the && evaluates state() before position().
        return player.getPlaybackState().getValue().getPosition();
    }

}
