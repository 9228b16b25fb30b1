/*
 * Connects to MusicService through a MediaBrowserCompat as soon as an instance is built, and on
 * connection creates a MediaControllerCompat from the session token. Controller callbacks copy the
 * playback state and metadata into LiveData, using the empty placeholders when the session sends
 * null, and isConnected follows connect, suspend and failure. Playback commands go through the
 * controller and are dropped while no controller exists. getInstance keeps one instance tied to
 * the application context.
 */
package com.obvetix.radiolikemee.music

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaControllerCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.MutableLiveData

/**
 * The app's side of the media session: a MediaBrowserCompat connected to MusicService, its
 * controller, and the session's state as LiveData. One per process.
 */
class MediaSessionConnection private constructor(private val context: Context, serviceComponent: ComponentName) {

    /**
     * Seeded with false and the placeholder objects, so observers get a value before the browser
     * has connected.
     */
    val isConnected = MutableLiveData<Boolean>().apply { value = false }
    val playbackState = MutableLiveData<PlaybackStateCompat>().apply { value = EMPTY_PLAYBACK_STATE }
    val nowPlaying = MutableLiveData<MediaMetadataCompat>().apply { value = NOTHING_PLAYING }

    var mediaController: MediaControllerCompat? = null
        private set

    private val controllerCallback: MediaControllerCompat.Callback = object : MediaControllerCompat.Callback() {
        override fun onPlaybackStateChanged(state: PlaybackStateCompat?) {
            playbackState.value = state ?: EMPTY_PLAYBACK_STATE
        }

        override fun onMetadataChanged(metadata: MediaMetadataCompat?) {
            nowPlaying.value = metadata ?: NOTHING_PLAYING
        }

        // A destroyed session is reported to observers the same way as a suspended connection.
        override fun onSessionDestroyed() {
            connectionCallback.onConnectionSuspended()
        }
    }

    private val connectionCallback: MediaBrowserCompat.ConnectionCallback = object : MediaBrowserCompat.ConnectionCallback() {
        override fun onConnected() {
            // The session token is only usable once connect() has succeeded, so the controller is
            // built here rather than in the constructor.
            val controller = MediaControllerCompat(context, mediaBrowser.sessionToken)
            controller.registerCallback(controllerCallback)
            mediaController = controller
            // The current state and metadata are copied at once because the callback only reports
            // later changes; a null here leaves the previous value in place.
            controller.playbackState?.let { playbackState.value = it }
            controller.metadata?.let { nowPlaying.value = it }
            isConnected.value = true
        }

        override fun onConnectionSuspended() {
            isConnected.value = false
        }

        override fun onConnectionFailed() {
            isConnected.value = false
        }
    }

    /**
     * Declared after connectionCallback because property initialisers run in order and this one
     * needs the callback; connect() starts right away, and onConnected later reaches mediaBrowser
     * for its token.
     */
    private val mediaBrowser: MediaBrowserCompat = MediaBrowserCompat(context, serviceComponent, connectionCallback, null).apply { connect() }

    val transportControls: MediaControllerCompat.TransportControls?
        get() = mediaController?.transportControls

    fun subscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.subscribe(parentId, callback)
    }

    fun unsubscribe(parentId: String, callback: MediaBrowserCompat.SubscriptionCallback) {
        mediaBrowser.unsubscribe(parentId, callback)
    }

    /**
     * Does nothing before connection; the result receiver is null, so the service's reply is not
     * read.
     */
    fun sendCommand(command: String, parameters: Bundle?) {
        mediaController?.sendCommand(command, parameters, null)
    }

    /**
     * Each of these returns null and sends nothing while no controller exists.
     */
    fun playFromMediaId(mediaId: String) = transportControls?.playFromMediaId(mediaId, null)
    fun prepareFromMediaId(mediaId: String) = transportControls?.prepareFromMediaId(mediaId, null)
    fun playFromUri(uri: Uri) = transportControls?.playFromUri(uri, null)

    companion object {
        val EMPTY_PLAYBACK_STATE: PlaybackStateCompat = PlaybackStateCompat.Builder()
                .setState(PlaybackStateCompat.STATE_NONE, 0, 0f).build()
        val NOTHING_PLAYING: MediaMetadataCompat = MediaMetadataCompat.Builder()
                .putString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID, "")
                .putLong(MediaMetadataCompat.METADATA_KEY_DURATION, 0).build()

        @Volatile
        private var instance: MediaSessionConnection? = null

        @JvmStatic
        fun getInstance(context: Context): MediaSessionConnection = synchronized(this) {
            // A cached instance is reused only when it was built for the same application context,
            // otherwise a new one replaces it; an activity and a service in one process both map
            // to that context and share one connection.
            instance?.takeIf { it.context === context.applicationContext } ?: MediaSessionConnection(context.applicationContext,
                    ComponentName(context.applicationContext, MusicService::class.java)).also { instance = it }
        }
    }
}
