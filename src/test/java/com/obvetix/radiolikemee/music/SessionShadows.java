/*
 * Robolectric shadows that join MediaController and MediaSession through static state. The Session
 * shadow records the callback and its handler, and the Controller shadow registers each controller
 * it constructs. The controller's sendCommand and every TransportControls method are posted to the
 * matching callback method on the recorded handler. In the other direction, setMetadata on a
 * session pushes the metadata into every registered controller's shadow and fires its metadata
 * callbacks. Because the state is static, reset must run before each test, and setCallback must
 * have run before a command is sent, or post drops the command.
 */
package com.obvetix.radiolikemee.music;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * Test stand-in for the system's media session service, which Robolectric doesn't run: a
 * controller's commands and transport controls reach the session's callback, and the session's
 * metadata reaches the controllers' callbacks (playback state already travels in-process).
 */
public final class SessionShadows {

    /**
     * One callback serves every controller; a later setCallback replaces it, so commands reach
     * only the most recently set callback.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;
    /**
     * Controllers constructed since the last reset, in creation order.
     */
    private static final List<MediaController> controllers = new ArrayList<>();

    public static void reset() {
        // handler is left as it is, but with callback null, post sends nothing to it.
        callback = null;
        controllers.clear();
    }

    private static void post(Consumer<MediaSession.Callback> call) {
        // Captured when the call is sent, so the posted call goes to the callback set at that
        // moment even if setCallback runs again before the handler executes it.
        MediaSession.Callback target = callback;
        if (target != null) handler.post(() -> call.accept(target));
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        @Implementation
        protected void setCallback(MediaSession.Callback cb, Handler h) {
            callback = cb;
            // With no handler given, posted calls run on the main looper.
            handler = h != null ? h : new Handler(Looper.getMainLooper());
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // Iterates over a copy, so a controller constructed from inside a metadata callback
            // does not change the list being walked.
            for (MediaController controller : new ArrayList<>(controllers)) {
                ShadowMediaController shadow = Shadow.extract(controller);
                // setMetadata makes the controller's getMetadata return the new value before
                // executeOnMetadataChanged notifies its registered callbacks.
                shadow.setMetadata(metadata);
                shadow.executeOnMetadataChanged(metadata);
            }
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject private MediaController real;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The inherited constructor shadow runs first; only then is the real controller
            // registered to receive session metadata.
            super.__constructor__(context, token);
            controllers.add(real);
        }

        @Implementation
        protected void sendCommand(String command, Bundle args, ResultReceiver cb) {
            // The result receiver is passed on unchanged, so only the session callback can answer
            // it.
            post(c -> c.onCommand(command, args, cb));
        }
    }

    /**
     * Each transport method is replaced by a post to the session callback, so none of these calls
     * reaches the real transport controls.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Controls {
        @Implementation protected void play() { post(MediaSession.Callback::onPlay); }
        @Implementation protected void pause() { post(MediaSession.Callback::onPause); }
        @Implementation protected void stop() { post(MediaSession.Callback::onStop); }
        @Implementation protected void seekTo(long pos) { post(c -> c.onSeekTo(pos)); }
        @Implementation protected void playFromMediaId(String id, Bundle extras) { post(c -> c.onPlayFromMediaId(id, extras)); }
        @Implementation protected void prepareFromMediaId(String id, Bundle extras) { post(c -> c.onPrepareFromMediaId(id, extras)); }
        @Implementation protected void sendCustomAction(String action, Bundle args) { post(c -> c.onCustomAction(action, args)); }
    }
}
