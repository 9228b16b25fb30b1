package com.obvetix.radiolikemee.ui.podcast.home

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.PodcastHome

/** A value handed out once, e.g. a series to open. */
class Event<out T>(val content: T)

/** The podcasts home from the backend: its highlights followed by its sections, as one list. */
class PodcastsHomeViewModel(private val context: Context) : ViewModel() {

    private val featured = MutableLiveData<List<Any?>>()
    private val seriesId = MutableLiveData<Event<String>>()

    fun getFeaturedLiveData(): LiveData<List<Any?>> = featured

    /** A series to open directly. */
    fun getSeriesIdLiveData(): LiveData<Event<String>> = seriesId

    fun loadData() {
        ApiManager.obtain(context).loadPodcastHome(object : ResponseCallback<PodcastHome?> {
            override fun onSuccess(response: PodcastHome?, error: ApiError?) {
                featured.value = response?.highlights.orEmpty() + response?.sections.orEmpty()
            }

            override fun onError(status: Int, message: String) {
            }

            override fun onFailure(message: String) {
            }
        })
    }
}
