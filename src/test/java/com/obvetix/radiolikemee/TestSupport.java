package com.obvetix.radiolikemee;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import androidx.media.MediaBrowserServiceCompat;

import com.obvetix.radiolikemee.music.MediaSessionConnection;
import com.obvetix.radiolikemee.music.MusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * What the app's tests share: the media service bound as the system binds it, what it plays, the main looper run until
 * a condition holds or for a while, and a JSON POST to the backend replacement.
 */
public final class TestSupport {

    private TestSupport() {
    }

    /** Creates the media browser service and lets the app bind to it, as the system would. */
    public static ServiceController<MusicService> bindMusicService(Application app) {
        ServiceController<MusicService> service = Robolectric.buildService(MusicService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.get().onBind(new Intent(MediaBrowserServiceCompat.SERVICE_INTERFACE)));
        return service;
    }

    /** Runs the main looper (and Robolectric's clock) until the condition holds; the app's other threads run on their own. */
    public static void runUntil(BooleanSupplier condition) {
        runUntil(condition, 2);
    }

    /**
     * The same, waiting the given real milliseconds for each 10 ms of the app's clock. It gives up once the app's clock
     * has gone on by five minutes, far past the app's own delays. The cap counts the app's clock, not real time: on a
     * loaded machine the main looper's work takes longer without moving that clock, and as every step waits, the
     * backend's answers on their threads still get at least a minute of real time.
     */
    public static void runUntil(BooleanSupplier condition, long realMillisPerStep) {
        long end = SystemClock.uptimeMillis() + 300_000;
        while (!condition.getAsBoolean()) {
            if (SystemClock.uptimeMillis() > end) throw new AssertionError("not reached in five minutes of the app's clock");
            step(10, realMillisPerStep);
        }
    }

    /** Whether the media session plays this item now. */
    public static boolean playing(String mediaId) {
        return sessionState() == PlaybackStateCompat.STATE_PLAYING && mediaId.equals(MediaSessionConnection.getInstance(
                RuntimeEnvironment.getApplication()).getNowPlaying().getValue().getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID));
    }

    /** The media session's playback state (PlaybackStateCompat.STATE_*). */
    public static int sessionState() {
        return MediaSessionConnection.getInstance(RuntimeEnvironment.getApplication()).getPlaybackState().getValue().getState();
    }

    /** Runs the main looper while the app's clock moves on by the given milliseconds, as AppStart runs it. */
    public static void runFor(long clockMillis) {
        for (long ms = 0; ms < clockMillis; ms += 100) {
            step(100, 5);
        }
    }

    /** Moves the app's clock on, running the main looper, then gives the app's other threads real time. */
    private static void step(long clockMillis, long realMillis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(clockMillis));
        try {
            Thread.sleep(realMillis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** POSTs the JSON to the URL and returns the answer, which must be 200 OK. */
    public static String post(String url, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
