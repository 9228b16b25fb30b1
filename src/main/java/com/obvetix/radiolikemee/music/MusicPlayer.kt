package com.obvetix.radiolikemee.music

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.PlaybackStateCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LiveData
import androidx.lifecycle.MediatorLiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.Player
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.ui.player.PlayerViewModel

/**
 * The screens' playback API over the media session (channels, media ids, plain URLs), plus a side
 * player for sleep sounds and messenger audio (playSound, play(path), getProgress,
 * getPlayingState), which plays next to the session without replacing its item.
 */
open class MusicPlayer(protected val context: Context, mediaSessionConnection: MediaSessionConnection) : ViewModel() {

    /** Subscribe / unsubscribe to browse ids. */
    val browser: MediaSessionConnection = mediaSessionConnection
    val connection: LiveData<Boolean> = mediaSessionConnection.isConnected

    class PlayerState(val status: Int)

    val playbackState: LiveData<PlaybackStateCompat> = mediaSessionConnection.playbackState
    val playerState: LiveData<PlayerState> = Transformations.map(playbackState) { PlayerState(it.state) }
    val mediaItemData: LiveData<MediaItemData> = Transformations.map(mediaSessionConnection.nowPlaying) { MediaItemData.from(it) }
    /** The same data as mediaItemData. */
    val currentItem: LiveData<MediaItemData> get() = mediaItemData

    private val sideUrl = MutableLiveData<String?>()
    private val sidePlaying = MutableLiveData<Boolean>().apply { value = false }
    private val sidePosition = MutableLiveData<PlaybackPosition>()

    /** True while the session or the side player plays. */
    val isPlayingLive: LiveData<Boolean> = MediatorLiveData<Boolean>().apply {
        val update = Observer<Any?> { value = isPlaying }
        addSource(playbackState, update)
        addSource(sidePlaying, update)
    }
    val positionLive: LiveData<PlaybackPosition> = MediatorLiveData<PlaybackPosition>().apply {
        addSource(playbackState) { state -> value = PlaybackPosition(state.position, sessionDuration()) }
        addSource(sidePosition) { value = it }
    }

    private val sessionConnection = mediaSessionConnection
    private val handler = Handler(Looper.getMainLooper())
    private val markers: JumpMarkerStore by lazy { JumpMarkerStore(context) }
    private var sidePlayer: ExoPlayer? = null

    /** The side player counts from its start, as the session's pause for it may be reported before it plays. */
    val isPlaying: Boolean
        get() = sidePlaying.value == true || sidePlayer?.let {
            it.playWhenReady && it.playbackState != Player.STATE_IDLE && it.playbackState != Player.STATE_ENDED
        } == true || playbackState.value?.state.let {
            it == PlaybackStateCompat.STATE_PLAYING || it == PlaybackStateCompat.STATE_BUFFERING
        }

    fun getCurrentMediaId(): String? =
            sessionConnection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_ID)?.takeIf { it.isNotEmpty() }

    /** The media id of the current item if it is a channel. */
    fun getCurrentChannelId(): String? {
        val type = sessionConnection.nowPlaying.value?.getString(MediaExtras.MEDIA_TYPE)
        return if (type == RadioMusicSource.MediaType.STREAM.name || type == RadioMusicSource.MediaType.FAVOURITE_STREAM.name) {
            getCurrentMediaId()
        } else null
    }

    /** The URL of the side player's item, else of the session's. */
    fun currentUrl(): String? = sideUrl.value
            ?: sessionConnection.nowPlaying.value?.getString(MediaMetadataCompat.METADATA_KEY_MEDIA_URI)

    fun playChannel(id: String) {
        releaseSound()
        sessionConnection.playFromMediaId(id)
    }

    /** Makes the channel the current item without starting it. */
    fun selectChannel(id: String) {
        sessionConnection.prepareFromMediaId(id)
    }

    fun clearChannel() {
        sessionConnection.transportControls?.stop()
    }

    fun stopStream() {
        sessionConnection.transportControls?.stop()
    }

    /**
     * A URL or file path plays in the side player; anything else is a media id for the session,
     * which resumes when it is the paused current item (an episode at its stored position).
     */
    fun play(mediaIdOrUrl: String) {
        if (isUrl(mediaIdOrUrl)) {
            playSound(mediaIdOrUrl)
            sessionConnection.transportControls?.pause()
        } else {
            releaseSound()
            if (mediaIdOrUrl == getCurrentMediaId() && playbackState.value?.state == PlaybackStateCompat.STATE_PAUSED) {
                // An episode's marker, kept at the pause, may since have been moved by the episode dialog.
                markers.getMarker(mediaIdOrUrl)?.let { sessionConnection.transportControls?.seekTo(it) }
                sessionConnection.transportControls?.play()
            } else {
                sessionConnection.playFromMediaId(mediaIdOrUrl)
            }
        }
    }

    fun pause() {
        sidePlayer?.pause()
        sessionConnection.transportControls?.pause()
    }

    fun stop() {
        stopSound()
        sessionConnection.transportControls?.stop()
    }

    /** Seeks the side player if it holds an item, else the session (ms). */
    fun seekTo(position: Int) {
        val side = sidePlayer
        if (side != null) side.seekTo(position.toLong()) else sessionConnection.transportControls?.seekTo(position.toLong())
    }

    fun togglePlayPause() {
        val side = sidePlayer
        when {
            side != null -> side.playWhenReady = !side.playWhenReady
            isPlaying -> sessionConnection.transportControls?.pause()
            else -> sessionConnection.transportControls?.play()
        }
    }

    /** Reloads the catalogue from the backend. */
    fun refresh() {
        sessionConnection.sendCommand(MusicService.COMMAND_REFRESH, null)
    }

    // ---- side player

    fun playSound(url: String) {
        val player = sidePlayer ?: ExoPlayer.Builder(context).build().also {
            it.addListener(SideEvents(it))
            sidePlayer = it
        }
        val uri = if (url.startsWith("/")) Uri.fromFile(java.io.File(url)) else Uri.parse(url)
        sideUrl.value = url
        player.setMediaItem(MediaItem.fromUri(uri))
        player.prepare()
        player.playWhenReady = true
        handler.removeCallbacks(progressTick)
        handler.post(progressTick)
    }

    fun stopSound() {
        sidePlayer?.stop()
        sidePlaying.value = false
    }

    fun releaseSound() {
        handler.removeCallbacks(progressTick)
        sidePlayer?.release()
        sidePlayer = null
        sideUrl.value = null
        sidePlaying.value = false
    }

    fun getSoundPosition(id: String): Int = (markers.getMarker(id) ?: 0L).toInt()

    fun saveSoundPosition(id: String, position: Int) {
        markers.setMarker(id, position.toLong())
    }

    /** The side player's position and duration (ms), updated while it plays. */
    fun getProgress(): LiveData<PlaybackPosition> = sidePosition

    fun getPlayingState(): LiveData<Boolean> = sidePlaying

    private val progressTick = object : Runnable {
        override fun run() {
            val player = sidePlayer ?: return
            sidePosition.value = PlaybackPosition(player.currentPosition, Math.max(player.duration, 0L))
            if (player.playbackState != Player.STATE_IDLE && player.playbackState != Player.STATE_ENDED) {
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    private inner class SideEvents(private val player: ExoPlayer) : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            sidePlaying.value = isPlaying
            if (isPlaying) {
                handler.removeCallbacks(progressTick)
                handler.post(progressTick)
            }
        }

        override fun onPlaybackStateChanged(playbackState: Int) {
            if (playbackState == Player.STATE_ENDED) {
                sidePosition.value = PlaybackPosition(player.duration, player.duration)
            }
        }
    }

    private fun sessionDuration(): Long =
            sessionConnection.nowPlaying.value?.getLong(MediaMetadataCompat.METADATA_KEY_DURATION) ?: 0L

    override fun onCleared() {
        super.onCleared()
        releaseSound()
    }

    companion object {
        private const val PROGRESS_INTERVAL_MS = 250L

        private fun isUrl(value: String) = value.contains("://") || value.startsWith("/")

        /** mode: 0 single item, 1 initial selection, 2 carousel. */
        @JvmStatic
        fun playMedia(viewModel: PlayerViewModel, mediaId: String, mode: Int, isFavouriteStream: Boolean) {
            viewModel.playFromMediaId(mediaId, mode, isFavouriteStream)
        }

        /** The tracking preference is read where events are sent; playback itself carries no tracker. */
        @JvmStatic
        fun applyTracking(fragment: Fragment) {
        }

        @JvmStatic
        fun applyTracking(activity: FragmentActivity) {
        }
    }
}
