/*
 * Shows each PodcastHome.Sections entry of the podcast home list as a titled row with its own
 * horizontal RecyclerView of items. On bind, the row's layout manager is chosen from the section's
 * layout string. The row also gets a new PodcastItemsAdapter that carries the section's outer
 * position and the shared listener, so taps inside it report which section they came from.
 * withListener must be called before the first bind.
 */
package com.obvetix.radiolikemee.ui.podcast.home

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.regiocastapi.model.PodcastHome
import de.antennemv.extra.R

class PodcastsItemsAdapterDelegate : PodcastAdapterDelegate {

    /**
     * Assigned only by withListener. Binding before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainListener: PodcastItemListener

    override val viewType = 2

    override fun isForViewType(items: List<Any?>, position: Int): Boolean {
        return items[position] is PodcastHome.Sections
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return ItemPodcastViewHolder(
                LayoutInflater.from(parent?.context)
                        .inflate(R.layout.item_home_podcasts_list, parent, false)
        )
    }

    override fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?) {
        with(holder as ItemPodcastViewHolder) {
            val item = items[position] as PodcastHome.Sections
            titleView.text = item.title

            // "two_rows" sections scroll horizontally in a grid of two rows
            if (TextUtils.equals(item.layout, "two_rows")) {
                // For example, eight items fill four columns of two rows each and scroll sideways.
                recyclerView.layoutManager = GridLayoutManager(recyclerView.context, 2, LinearLayoutManager.HORIZONTAL, false)

            } else {
                // Any other layout value, including null, gives a single horizontal row.
                recyclerView.layoutManager = LinearLayoutManager(recyclerView.context, LinearLayoutManager.HORIZONTAL, false)
            }

            // A new adapter is made on every bind, because a recycled holder may have shown a
            // different section. position becomes the section index sent with every tap from this
            // row.
            recyclerView.adapter = PodcastItemsAdapter(position, mainListener, item.items)
        }
    }

    class ItemPodcastViewHolder(view: View) : RecyclerView.ViewHolder(view) {

        private val rootView = view
        val titleView: TextView = view.findViewById(R.id.textViewTitle)

        /**
         * This nested list is replaced on every bind, never reused as it is across sections.
         */
        val recyclerView: RecyclerView = rootView.findViewById(R.id.recyclerViewHomePodcastsItems)

    }

    override fun withListener(listener: PodcastItemListener): PodcastAdapterDelegate {
        this.mainListener = listener
        return this
    }
}
