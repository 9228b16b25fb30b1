/*
 * Publishes the playing episode's position once a second through a LiveData that ticks on the main
 * looper only while the tracker is active and the LiveData has observers. setActive and the
 * LiveData's own activation both go through restart. The position is extrapolated from the last
 * playback state, so it advances between the player's updates.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import androidx.lifecycle.LiveData
import com.obvetix.radiolikemee.music.MusicPlayer

/**
 * Follows the series list's episodes: which are downloaded, and, while active and observed, the
 * playing episode's position (ms) once a second.
 */
class SeriesHeardTracker(private val player: MusicPlayer, private val context: Context) {

    private var active = false
    private val handler = Handler(Looper.getMainLooper())

    private val positions = object : LiveData<List<Pair<String, Long>>>() {
        private val tick = object : Runnable {
            override fun run() {
                // Deactivation also ends the loop here, without rescheduling.
                if (!active) return
                val id = player.getCurrentMediaId()
                val state = player.playbackState.value
                if (id != null && state != null && state.state == PlaybackStateCompat.STATE_PLAYING) {
                    // For example, position 60000 ms, updated 1500 ms ago at speed 1.0, gives
                    // 61500.
                    val elapsed = SystemClock.elapsedRealtime() - state.lastPositionUpdateTime
                    value = listOf(Pair(id, state.position + (elapsed * state.playbackSpeed).toLong()))
                }
                // Rescheduled while paused as well, so playback that resumes is seen within a
                // second.
                handler.postDelayed(this, 1000)
            }
        }

        fun restart() {
            // Removed first so at most one tick is queued, whatever order setActive and onActive
            // run in.
            handler.removeCallbacks(tick)
            if (active && hasActiveObservers()) handler.post(tick)
        }

        override fun onActive() = restart()

        override fun onInactive() = handler.removeCallbacks(tick)
    }

    fun isDownloaded(id: String) = DownloadService.getDownloadedFile(id, context) != null

    fun setActive(active: Boolean) {
        this.active = active
        positions.restart()
    }

    fun savedPositions(): LiveData<List<Pair<String, Long>>> = positions

    /** Starts following the positions. */
    fun load() = setActive(true)
}
