package com.obvetix.radiolikemee.ui.home.adapter

import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.HomeSection

/**
 * The home list: each section is a row, drawn by the first delegate that takes it ("button"
 * sections as one tile, the others as a list of tiles). The playing audio URL and its progress go
 * to the list rows.
 */
class HomeSectionAdapter(
    private val sections: List<HomeSection>,
    onItemClicked: (Boolean, ChannelItem, HomeSection?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val listDelegate = HomeListAdapterDelegate(onItemClicked, null)
    private val delegates: List<AdapterDelegate> = listOf(HomeButtonAdapterDelegate(onItemClicked), listDelegate)

    override fun getItemCount() = sections.size

    override fun getItemViewType(position: Int): Int =
        delegates.first { it.isForViewType(sections, position) }.viewType

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        delegates.first { it.viewType == viewType }.onCreateViewHolder(parent)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        delegates.first { it.viewType == holder.itemViewType }.onBindViewHolder(sections, position, holder)
    }

    fun setPlayingUrl(url: String?) {
        listDelegate.setPlayingUrl(url)
    }

    fun setProgress(position: Long, duration: Long) {
        listDelegate.updateProgress(duration, position)
    }
}
