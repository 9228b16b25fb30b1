/*
 * Backs the episode dialog: loadEpisode fetches the episode's whole series from the backend and
 * publishes the matching episode as MediaItemData in episode. Playback commands go straight to a
 * MusicPlayer built on the given session connection, whose state comes back through nowPlaying and
 * playbackState. Stored positions are read and written per episode id through JumpMarkerStore,
 * apart from the live position that the SeriesHeardTracker created here emits. Only loadEpisode
 * uses the stored application context; the player, the marker store and the tracker get the
 * context that was passed in.
 */
package com.obvetix.radiolikemee.ui.podcast.episode

import android.content.Context
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.JumpMarkerStore
import com.obvetix.radiolikemee.music.MediaSessionConnection
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.ui.podcast.series.SeriesHeardTracker
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.Series

/**
 * The episode dialog's model: the episode from the backend, playback through the shared player,
 * the stored position (JumpMarkerStore, ms, where the player resumes) and the heard flag.
 */
class EpisodeViewModel(context: Context, connection: MediaSessionConnection) : ViewModel() {

    /**
     * One player per model: play, pause and seekTo all go to it, and nowPlaying and playbackState
     * relay its LiveData.
     */
    private val player = MusicPlayer(context, connection)
    private val markers = JumpMarkerStore(context)
    /**
     * Property initializers see the constructor parameter, not this property, so only code in
     * methods reaches the application context.
     */
    private val context = context.applicationContext

    /**
     * Written only in loadEpisode's success callback; it stays empty until a matching episode
     * arrives.
     */
    private val loaded = MutableLiveData<MediaItemData>()
    val episode: LiveData<MediaItemData> get() = loaded
    val nowPlaying: LiveData<MediaItemData> get() = player.mediaItemData
    val playbackState: LiveData<PlaybackStateCompat> get() = player.playbackState
    /** The playing episode's position while it plays. */
    val savedPositions: LiveData<List<Pair<String, Long>>> =
            SeriesHeardTracker(player, context).apply { load() }.savedPositions()

    val heardEpisodes = EpisodeProgressStore(context)

    val currentMediaId: String? get() = player.getCurrentMediaId()
    val isPlaying: Boolean get() = player.isPlaying

    /**
     * A null id is ignored, so nothing starts.
     */
    fun play(id: String?) {
        id?.let { player.play(it) }
    }

    fun pause() = player.pause()

    /**
     * Negative positions become 0 before the conversion, e.g. -500 seeks to 0.
     */
    fun seekTo(position: Long) = player.seekTo(position.coerceAtLeast(0).toInt())

    fun savePosition(id: String, position: Long) = markers.setMarker(id, position)

    /**
     * An episode without a stored marker starts at 0.
     */
    fun getPosition(id: String): Long = markers.getMarker(id) ?: 0L

    fun loadEpisode(parentId: String, episodeId: String) {
        ApiManager.obtain(context).loadSeries(parentId, object : ResponseCallback<Series?> {
            override fun onSuccess(response: Series?, error: ApiError?) {
                // A null series ends the load, and episode keeps its previous value.
                val series = response ?: return
                // When no episode has that id, nothing is published.
                series.episodes.orEmpty().firstOrNull { it.id == episodeId }?.let {
                    // The series title is passed in three places. The duration text becomes null
                    // when it isn't a number, e.g. "1800" gives 1800 and "30:00" gives null.
                    loaded.value = MediaItemData(it.id, it.title, series.title, series.description, series.title,
                            it.duration?.toLongOrNull(), RadioMusicSource.MediaType.PODCAST, parentId, it.audioUrl,
                            series.image?.url, MediaItemData.Station(series.id, series.image?.url))
                }
            }

            // Backend errors and failures leave episode unchanged.
            override fun onError(status: Int, message: String) {
            }

            override fun onFailure(message: String) {
            }
        })
    }
}
