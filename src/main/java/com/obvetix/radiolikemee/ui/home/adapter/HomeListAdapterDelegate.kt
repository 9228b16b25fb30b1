/*
 * Binds home sections that are not buttons as rows, each holding a horizontal RecyclerView of
 * channels whose layout is chosen by the section's view mode. Every bind makes a new
 * HomeItemAdapter. Adapters of sections that contain an audioplay channel are tracked, so the
 * playing URL and playback progress reach rows already on screen.
 */
package com.obvetix.radiolikemee.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.HighlightSpanSizeLookup
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.HomeSection
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

/**
 * onItemClicked and playingUrl are handed to every HomeItemAdapter this delegate builds.
 */
class HomeListAdapterDelegate(
    private val onItemClicked: (longClick: Boolean, channelItem: ChannelItem, homeSection: HomeSection) -> Unit,
    private var playingUrl: String?,
) : AdapterDelegate {
    /**
     * The adapters that the rows show now, of sections with an "audioplay" channel.
     */
    private val audioPlaySections = ArrayList<HomeItemAdapter>()

    override val viewType: Int
        get() = SectionViewType.LIST.value

    /**
     * Any section whose type is not "button", including one with a null type, is handled here.
     */
    override fun isForViewType(items: List<HomeSection>, position: Int): Boolean =
        !TextUtils.equals(items[position].type, "button")

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent?.context).inflate(R.layout.item_home_adapter_list, parent, false)
        return HomeListViewHolder(view)
    }

    override fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?) {
        val section = items[position] as HomeSection
        val viewHolder = holder as HomeListViewHolder

        // showTitle is a string flag. When the title is hidden, INVISIBLE, unlike GONE, keeps its
        // space.
        if (TextUtils.equals(section.showTitle, "true")) {
            viewHolder.titleView.visibility = View.VISIBLE
            viewHolder.titleView.text = section.title
        } else {
            viewHolder.titleView.visibility = View.INVISIBLE
        }

        viewHolder.recyclerView.setHasFixedSize(true)

        val channels = section.channels

        when {
            // Both of these modes use a horizontal grid with two rows.
            TextUtils.equals(section.viewMode, "two_rows") || TextUtils.equals(section.viewMode, "2cols_2_rows") -> {
                viewHolder.recyclerView.layoutManager =
                    GridLayoutManager(viewHolder.view.context, 2, LinearLayoutManager.HORIZONTAL, false)
            }
            // The two highlight modes differ only in the last argument passed to
            // HighlightSpanSizeLookup.
            TextUtils.equals(section.viewMode, "1_row_2_rows_1st_highlight") -> {
                val gridLayoutManager =
                    GridLayoutManager(viewHolder.view.context, 2, LinearLayoutManager.HORIZONTAL, false)
                viewHolder.recyclerView.layoutManager = gridLayoutManager
                gridLayoutManager.spanSizeLookup = HighlightSpanSizeLookup(3, 1, 2, true)

            }
            TextUtils.equals(section.viewMode, "1_row_2_rows_3rd_highlight") -> {
                val gridLayoutManager =
                    GridLayoutManager(viewHolder.view.context, 2, LinearLayoutManager.HORIZONTAL, false)
                viewHolder.recyclerView.layoutManager = gridLayoutManager
                gridLayoutManager.spanSizeLookup = HighlightSpanSizeLookup(3, 1, 2, false)

            }
            else -> {
                // Any other view mode, null included, gets a single horizontal row.
                viewHolder.recyclerView.layoutManager =
                    LinearLayoutManager(viewHolder.view.context, LinearLayoutManager.HORIZONTAL, false)
            }
        }

        // A new adapter is built on each bind and seeded with the channel id current at that
        // moment; the one this row showed before is dropped.
        audioPlaySections.remove(viewHolder.recyclerView.adapter)
        val recyclerAdapter = HomeItemAdapter(section, onItemClicked, section.viewMode, playingUrl)
        // Only these adapters are tracked. With null channels the comparison with true is false,
        // so nothing is added.
        if (channels?.any { TextUtils.equals(it.elementType, "audioplay") } == true) {
            audioPlaySections.add(recyclerAdapter)
        }
        viewHolder.recyclerView.adapter = recyclerAdapter
    }

    /**
     * Progress goes only to adapters whose playing URL equals this delegate's playingUrl.
     */
    fun updateProgress(duration: Long, currentProgress: Long) {
        // Checks each tracked adapter. Progress is passed as the current position first and the
        // duration second, the reverse of this method's own parameters.
        audioPlaySections.forEach {
            if (playingUrl == it.playingUrl) {
                it.updateProgress(currentProgress, duration)
            }
        }
    }

    fun setPlayingUrl(playingUrl: String?) {
        // The stored URL seeds adapters built on later binds, while the loop updates the adapters
        // already shown.
        this.playingUrl = playingUrl
        audioPlaySections.forEach {
            it.playingUrl = playingUrl
        }
    }

    /**
     * Holds the row's nested list and title, looked up once when the holder is created.
     */
    class HomeListViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val recyclerView: RecyclerView = view.findViewById(R.id.section_recycler_view_list)
        val titleView: TextView = view.findViewById<CustomTextView>(R.id.section_title)
    }
}
