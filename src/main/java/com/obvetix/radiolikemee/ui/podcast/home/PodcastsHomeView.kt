package com.obvetix.radiolikemee.ui.podcast.home

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import de.antennemv.extra.R

/** The podcasts home screen as its observer sees it. */
interface PodcastsHomeView {

    /** The screen's root view (a fragment's getView()). */
    fun getView(): View?

    fun onSeriesSelected(id: String)

    /** Gives the list its layout manager; PodcastsHomeObserver fills it. */
    fun setUpViews() {
        getView()?.findViewById<RecyclerView>(R.id.recyclerView)?.layoutManager = LinearLayoutManager(getView()?.context)
    }
}
