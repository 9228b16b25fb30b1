package com.obvetix.radiolikemee.ui.podcast.home

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/** One row type of the podcasts home list; PodcastsHomeAdapter asks each delegate in turn. */
interface PodcastAdapterDelegate {

    val viewType: Int

    fun isForViewType(items: List<Any?>, position: Int): Boolean

    fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder

    fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?)

    fun withListener(listener: PodcastItemListener): PodcastAdapterDelegate
}

/** The podcasts home list: highlights and sections, each drawn by the delegate that takes it. */
class PodcastsHomeAdapter(private val delegates: List<PodcastAdapterDelegate>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var items: List<Any?> = emptyList()
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun getItemCount() = items.size

    override fun getItemViewType(position: Int) = delegates.first { it.isForViewType(items, position) }.viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            delegates.first { it.viewType == viewType }.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.first { it.viewType == holder.itemViewType }.onBindViewHolder(items, position, holder)
    }
}
