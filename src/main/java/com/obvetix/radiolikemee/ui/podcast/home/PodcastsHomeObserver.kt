/*
 * Receives the list of highlights and sections and hands it to a single adapter whose two
 * delegates draw the rows and report taps back to this class. onItemClicked resolves those taps
 * against the list received last and passes the podcast's series id to the view.
 */
package com.obvetix.radiolikemee.ui.podcast.home

import android.app.Activity
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.regiocastapi.model.PodcastHome
import de.antennemv.extra.R

/**
 * Shows the podcasts home (highlights, then sections) in the view's list, and turns a tap on a
 * podcast into onSeriesSelected with its series id.
 */
class PodcastsHomeObserver(private val activity: Activity, private val view: PodcastsHomeView)
    : Observer<List<Any?>>, PodcastItemListener {

    /**
     * Kept for onItemClicked, whose indices refer to this list.
     */
    private var items: List<Any?> = emptyList()
    private val adapter = PodcastsHomeAdapter(listOf(
            PodcastsFeaturedAdapterDelegate().withListener(this),
            PodcastsItemsAdapterDelegate().withListener(this)))

    /**
     * A finishing activity drops the update completely. A missing list view still updates items,
     * so taps resolve, but nothing is shown.
     */
    override fun onChanged(value: List<Any?>) {
        if (activity.isFinishing) return
        items = value
        val recyclerView = view.getView()?.findViewById<RecyclerView>(R.id.recyclerView) ?: return
        // Attached only once, so repeated updates don't set the adapter again.
        if (recyclerView.adapter !== adapter) recyclerView.adapter = adapter
        adapter.items = value
    }

    override fun onItemClicked(sectionIndex: Int, itemIndex: Int) {
        // A highlight has one podcast and ignores itemIndex; a sections entry picks its item by
        // itemIndex. Out-of-range indices give null, and nothing happens.
        val podcast = when (val item = items.getOrNull(sectionIndex)) {
            is PodcastHome.Highlight -> item.podcast
            is PodcastHome.Sections -> item.items.getOrNull(itemIndex)?.podcast
            else -> null
        }
        podcast?.id?.let { view.onSeriesSelected(it) }
    }
}
