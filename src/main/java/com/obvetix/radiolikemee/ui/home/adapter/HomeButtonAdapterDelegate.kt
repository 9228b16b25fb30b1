/*
 * Renders a section of type "button" as a single tile. The section's first item supplies the image
 * and the title, and tapping the tile reports a short click for that item and section.
 */
package com.obvetix.radiolikemee.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.HomeSection
import com.obvetix.radiolikemee.music.FeatureFlags
import com.obvetix.radiolikemee.parse.NetworkUtils
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class HomeButtonAdapterDelegate(private val onItemClicked: (longClick: Boolean, item: ChannelItem, section: HomeSection) -> Unit) : AdapterDelegate {
    /**
     * Computed once in init from the channel-titles feature flag, so a change to the flag takes
     * effect only for a new delegate.
     */
    private val visibility: Int

    override fun isForViewType(items: List<HomeSection>, position: Int): Boolean {
        return TextUtils.equals(items[position].type, "button")
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        val layoutInflater = LayoutInflater.from(parent?.context)
        val view = layoutInflater.inflate(R.layout.item_home_adapter_button, parent, false)
        return HomeButtonViewHolder(view)
    }

    override fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?) {
        val buttonViewHolder = holder as HomeButtonViewHolder
        val section = items[position] as HomeSection
        // Only the first item is shown, so the section must hold at least one item.
        val item = section.allItemsInSection[0]

        val stationSize = buttonViewHolder.itemView.context.resources.getInteger(R.integer.station_size_button)
        ImageLoader.getInstance().loadImage(buttonViewHolder.view.context, buttonViewHolder.image, item.imageUrl, false, stationSize)
        if (TextUtils.equals(section.showTitle, "true")) {
            buttonViewHolder.sectionTitle.visibility = View.VISIBLE
            buttonViewHolder.sectionTitle.text = section.title
        } else {
            // INVISIBLE rather than GONE keeps the title's space in the layout.
            buttonViewHolder.sectionTitle.visibility = View.INVISIBLE
        }
        buttonViewHolder.itemTitle.visibility = visibility
        buttonViewHolder.itemTitle.text = item.name
        NetworkUtils.applyTextStyle(buttonViewHolder.itemTitle)

        // Only a short click is wired here; no long-click listener is set, unlike in
        // HomeItemAdapter.
        buttonViewHolder.view.setOnClickListener { onItemClicked(false, item, section) }
    }

    override val viewType: Int
        get() = SectionViewType.BUTTONS.value

    init {
        visibility = if (FeatureFlags.ChannelTitles.isEnabled()) View.VISIBLE else View.GONE
    }

    internal class HomeButtonViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val sectionTitle: TextView = view.findViewById<CustomTextView>(R.id.section_title_button_type)
        val itemTitle: TextView = view.findViewById<CustomTextView>(R.id.item_title)
        val image: ImageView = view.findViewById(R.id.win_image_home_screen)
    }

}
