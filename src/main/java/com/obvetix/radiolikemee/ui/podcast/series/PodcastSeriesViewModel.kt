/*
 * Loads one series by id and maps it to PodcastSeriesInfo: episodes are numbered, their durations
 * formatted, and their completed flag read from EpisodeProgressStore at load time. A missing id, a
 * null response, backend errors and failures all call onError. A success that arrives while the
 * activity finishes is dropped silently.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.app.Activity
import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.parse.DurationFormatter
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.Series

/** One podcast series from the backend, with its episodes marked completed when heard. */
class PodcastSeriesViewModel(private val context: Context) : ViewModel() {

    private val info = MutableLiveData<PodcastSeriesInfo>()
    val seriesInfo: LiveData<PodcastSeriesInfo> get() = info

    fun loadSeries(activity: Activity?, seriesId: String?, onError: () -> Unit) {
        val fail = onError
        if (seriesId == null) {
            fail()
            return
        }
        ApiManager.obtain(context).loadSeries(seriesId, object : ResponseCallback<Series?> {
            override fun onSuccess(response: Series?, error: ApiError?) {
                // Only the success path checks this, so onError and onFailure still call fail
                // while finishing.
                if (activity?.isFinishing == true) return
                if (response == null) fail() else info.value = toInfo(response)
            }

            override fun onError(status: Int, message: String) = fail()

            override fun onFailure(message: String) = fail()
        })
    }

    private fun toInfo(series: Series): PodcastSeriesInfo {
        // Read once per load, so episodes heard later are marked only after the series loads
        // again.
        val heard = EpisodeProgressStore(context)
        val episodes = series.episodes.orEmpty()
        return PodcastSeriesInfo(series.id, series.title, series.description, series.image?.url, series.taxonomy,
                episodes.mapIndexed { index, episode ->
                    val seconds = episode.duration?.toIntOrNull() ?: 0
                    // Newest first: the last episode is number 1.
                    PodcastSeriesEpisode(episode.id, episode.title, episodes.size - index,
                            DurationFormatter.formatDuration(seconds * 1000L), episode.date, seconds, episode.audioUrl).apply {
                        // isHeard may return null; only true marks the episode completed.
                        isCompleted = heard.isHeard(episode.id) == true
                    }
                })
    }
}
