package com.obvetix.radiolikemee.ui.player

import android.content.Context
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import android.support.v4.media.MediaMetadataCompat
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.MediaExtras
import com.obvetix.radiolikemee.music.MediaSessionConnection
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.ui.PlayerView
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.EPG
import com.obvetix.regiocastapi.model.EPGEntry
import com.obvetix.regiocastapi.model.auth.ContentResponse
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.model.PlaybackState

/**
 * The player screen's view over the media session: the children of one subscribed browse id, the
 * now-playing item and the playback state, and playback of an item of that list.
 */
class PlayerViewModel(private val context: Context, mediaSessionConnection: MediaSessionConnection) : ViewModel() {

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

    /** mode: 0 single item, 1 the player screen's start, 2 carousel. */
    fun playFromMediaId(mediaId: String?, mode: Int, isFavorite: Boolean) {
        if (mediaId == null) return
        requestedMediaId = mediaId
        player.play(mediaId)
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

    // ---- the player screen: EPG, favourite state, dock, carousel selection, quartiles

    private val epgEntries = MutableLiveData<List<EPGEntry>>()
    private val favoriteState = MutableLiveData<Boolean>()
    private val dockEnabled = MutableLiveData<Boolean>()
    private var requestedMediaId: String? = null

    /** Taps on the selected station toggle playback. */
    val isPlaybackToggleDisabled: Boolean get() = false
    /** Single mode starts an item on every tap instead of toggling. */
    val isAutoPlayEnabled: Boolean get() = false

    fun getEpgEntries(): LiveData<List<EPGEntry>> = epgEntries
    fun getFavoriteState(): LiveData<Boolean> = favoriteState
    fun getDockEnabled(): LiveData<Boolean> = dockEnabled

    fun isPlayerActive(): Boolean = player.isPlaying
    fun hasQueue(): Boolean = !mediaItems.value.isNullOrEmpty()
    fun setExpandEnabled(enabled: Boolean) {
        dockEnabled.value = enabled
    }

    /** False when this item is already the one playing (or just asked for). */
    fun shouldStartPlayback(mediaId: String?): Boolean =
            mediaId != null && !(player.isPlaying && mediaId == currentMediaId)

    fun getCurrentPodcast(): MediaItemData? = nowPlaying.value?.takeIf {
        it.mediaType == RadioMusicSource.MediaType.PODCAST || it.mediaType == RadioMusicSource.MediaType.FAVOURITE_PODCAST
    }

    /** A station snapped in the carousel plays, unless it is the one playing or asked for. */
    fun selectMediaItem(item: MediaItemData) {
        if (item.mediaId != currentMediaId && item.mediaId != requestedMediaId) {
            playFromMediaId(item.mediaId, 2, item.mediaType == RadioMusicSource.MediaType.FAVOURITE_STREAM)
        }
    }

    /** Single mode: the snapped item becomes the session's item without playing; a tap plays it. */
    fun selectMediaId(mediaId: String) {
        if (!player.isPlaying) connection.prepareFromMediaId(mediaId)
    }

    /** Loads the EPG of the channel that now plays (its EPG and flow id from the session). */
    fun onChannelChanged(channelId: String?) {
        val metadata: MediaMetadataCompat = connection.nowPlaying.value ?: return
        val epgId = metadata.getString(MediaExtras.EPG_ID) ?: return
        val flowId = metadata.getString(MediaExtras.FLOW_ID) ?: channelId ?: return
        ApiManager.obtain(context).loadEpg(epgId, flowId, object : ResponseCallback<EPG?> {
            override fun onSuccess(response: EPG?, error: ApiError?) {
                epgEntries.value = response?.responseEpg()?.flowElements()?.entries().orEmpty()
            }

            override fun onError(status: Int, message: String) {
                epgEntries.value = emptyList()
            }

            override fun onFailure(message: String?) {
                epgEntries.value = emptyList()
            }
        })
    }

    /** Streams are followed by station id, podcast series by series id. */
    private fun favouriteId(item: MediaItemData?): String? = item?.station?.id

    fun refreshFavoriteState(item: MediaItemData?, preferences: UserPreferences, isPodcast: Boolean) {
        favoriteState.value = preferences.isFavorite(favouriteId(item))
    }

    /**
     * Flips the item's favourite locally and on the server (reverted when refused) and reports the
     * new state to the view; a logged-out user is sent to the login instead.
     */
    fun toggleFavorite(item: MediaItemData, preferences: UserPreferences, view: PlayerView) {
        val id = favouriteId(item) ?: return
        val api = ApiService.obtain(context)
        if (!api.isLoggedIn()) {
            view.requestLogin()
            return
        }
        val isPodcast = item.mediaType == RadioMusicSource.MediaType.PODCAST || item.mediaType == RadioMusicSource.MediaType.FAVOURITE_PODCAST
        val favourite = !preferences.isFavorite(id)
        if (favourite) preferences.addFavorite(id) else preferences.removeFavorite(id)
        favoriteState.value = favourite
        api.setFavoriteStation(context, favourite, id, object : ApiService.Callback<ContentResponse> {
            override fun onResult(result: ContentResponse?, error: com.obvetix.regiocastapi.model.auth.ApiError?) {
                if (result == null) {
                    if (favourite) preferences.removeFavorite(id) else preferences.addFavorite(id)
                    favoriteState.value = !favourite
                } else {
                    view.onFavoriteResult(item, favourite, isPodcast)
                }
                player.refresh()
            }
        })
    }

    /** Stores a quartile once it is passed (later ticks repeat it) and reports it once. */
    fun updateQuartile(context: Context, episode: MediaItemData, store: EpisodeProgressStore, quartile: EpisodeProgressStore.QuartileState) {
        val stored = store.getQuartile(episode.mediaId)
        if (stored != null && stored.ordinal >= quartile.ordinal) return
        store.setQuartile(episode.mediaId, quartile)
        val date = episode.elementInfo?.date?.toString()
        when (quartile) {
            EpisodeProgressStore.QuartileState.FIRST_QUARTILE -> AnalyticsTracker.trackEpisodeListened1st(context, date, episode.title, episode.seriesTitle)
            EpisodeProgressStore.QuartileState.SECOND_QUARTILE -> AnalyticsTracker.trackEpisodeListened50(context, date, episode.title, episode.seriesTitle)
            EpisodeProgressStore.QuartileState.THIRD_QUARTILE -> AnalyticsTracker.trackEpisodeListened75(context, date, episode.title, episode.seriesTitle)
            EpisodeProgressStore.QuartileState.FOURTH_QUARTILE -> AnalyticsTracker.trackEpisodeListened100(context, date, episode.title, episode.seriesTitle)
        }
    }
}
