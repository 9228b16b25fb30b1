package com.obvetix.radiolikemee.ui.player

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.obvetix.radiolikemee.music.MediaSessionConnection
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.model.PlaybackState

/**
 * The player screen's view over the media session: the children of one subscribed browse id, the
 * now-playing item and the playback state, and playback of an item of that list.
 */
class PlayerViewModel(context: Context, mediaSessionConnection: MediaSessionConnection) : ViewModel() {

    private val player = MusicPlayer(context, mediaSessionConnection)
    private val connection = mediaSessionConnection
    private val mediaItems = MutableLiveData<List<MediaItemData>>()
    private var parentId: String? = null

    private val subscriptionCallback = object : MediaBrowserCompat.SubscriptionCallback() {
        override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>) {
            mediaItems.value = children.map { MediaItemData.from(it, parentId) }
        }

        override fun onChildrenLoaded(parentId: String, children: MutableList<MediaBrowserCompat.MediaItem>, options: Bundle) {
            onChildrenLoaded(parentId, children)
        }
    }

    private val nowPlaying: LiveData<MediaItemData> = player.mediaItemData
    private val playbackState: LiveData<PlaybackState> = Transformations.map(player.playbackState) {
        PlaybackState(it.state, it.position, it.lastPositionUpdateTime)
    }

    fun subscribe(route: String) = connection.subscribe(route, subscriptionCallback)
    fun unsubscribe(route: String) = connection.unsubscribe(route, subscriptionCallback)

    fun setParentId(parentId: String) {
        this.parentId?.let { unsubscribe(it) }
        this.parentId = parentId
        subscribe(parentId)
    }

    fun getMediaItems(): LiveData<List<MediaItemData>> = mediaItems
    fun getEpisodes(): LiveData<List<MediaItemData>> = mediaItems
    fun getNowPlaying(): LiveData<MediaItemData> = nowPlaying
    fun getPlaybackState(): LiveData<PlaybackState> = playbackState
    val currentMedia: LiveData<MediaItemData> get() = nowPlaying
    val currentMediaId: String? get() = player.getCurrentMediaId()

    fun isPlaying(): Boolean = player.isPlaying
    fun getCurrentUrl(): String? = player.currentUrl()

    /** mode: 0 single item, 1 initial selection (not started), 2 carousel. */
    fun playFromMediaId(mediaId: String?, mode: Int, isFavorite: Boolean) {
        if (mediaId == null) return
        if (mode == 1) connection.prepareFromMediaId(mediaId) else player.play(mediaId)
    }

    fun playStream(url: String) = player.play(url)
    fun play(url: String) = player.play(url)
    fun pause() = player.pause()
    fun stop() = player.stop()
    fun seekTo(position: Int) = player.seekTo(position)

    val isPlayingLive: LiveData<Boolean> get() = player.isPlayingLive

    /** The sleep sounds list: the URL that plays now (null when nothing plays) and the parent id's children. */
    val selectedUrl: LiveData<String?> = Transformations.map(player.isPlayingLive) { if (it) player.currentUrl() else null }
    val selectedEpisode: LiveData<List<MediaItemData>> get() = mediaItems

    override fun onCleared() {
        super.onCleared()
        parentId?.let { unsubscribe(it) }
        player.releaseSound()
    }
}
