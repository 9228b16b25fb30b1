/*
 * Shows the items of one home section and sizes each tile from the viewType string and the item's
 * position. Binding also fills the title by section id, marks favorites, and records traffic,
 * weather and comedy images in AlarmDefaults. The row whose audio URL matches playingUrl keeps a
 * reference to its progress bar, and updateProgress writes the playback position into that bar.
 * Setting playingUrl rebinds every row, and setting it to null drops the reference.
 */
package com.obvetix.radiolikemee.ui.home.adapter

import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.AlarmDefaults
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.HomeSection
import com.obvetix.radiolikemee.music.FeatureFlags
import com.obvetix.radiolikemee.parse.NetworkUtils
import com.obvetix.radiolikemee.parse.PodcastsHelper
import com.obvetix.radiolikemee.ui.views.ResizableProgressBar
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

/**
 * This viewType is a layout name string and is unrelated to RecyclerView's integer view type,
 * which this adapter does not vary.
 */
class HomeItemAdapter(val section: HomeSection, val onItemClicked: (longClick: Boolean, item: ChannelItem, section: HomeSection) -> Unit, private val viewType: String, playingUrl: String?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Setting it rebinds all rows, because which row shows the play button and the bar depends on
     * this value.
     */
    var playingUrl: String? = playingUrl
        set(value) {
            field = value
            if (value == null) {
                progressBar = null
            }
            notifyDataSetChanged()
        }

    /**
     * The bar of the last bound row whose audioUrl equals playingUrl. It stays null until such a
     * row binds, and becomes null again when playingUrl is set to null.
     */
    private var progressBar: ResizableProgressBar? = null
    /**
     * Fixed at construction from the channel-titles flag and applied to whichever title view the
     * section shows.
     */
    private val visibility: Int

    init {
        visibility = if (FeatureFlags.ChannelTitles.isEnabled()) View.VISIBLE else View.GONE
    }

    override fun getItemCount(): Int {
        // "single" shows just the first item: 4 items give 1 and 0 items give 0, while every other
        // type shows all items.
        return if (TextUtils.equals(viewType, "single") && section.allItemsInSection.size > 0) 1 else section.allItemsInSection.size
    }

    private fun applySize(itemView: View, sizeRes: Int) {
        // The resource holds a size in dp, which is converted to pixels and used for both width
        // and height, with a 3 dp gap on the right and at the bottom.
        val size = NetworkUtils.dpToPx(itemView.context, itemView.context.resources.getInteger(sizeRes))
        val params = RelativeLayout.LayoutParams(size, size)
        params.setMargins(0, 0, NetworkUtils.dpToPx(itemView.context, 3), NetworkUtils.dpToPx(itemView.context, 3))
        itemView.layoutParams = params
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.single_recycler_item, parent, false)
        // Starts every tile at the small size; onBindViewHolder then sets the final size for its
        // position.
        applySize(view, R.integer.station_size_small)
        return ItemViewHolder(view)
    }

    fun updateProgress(progress: Long, duration: Long) {
        progressBar?.let {
            // Sets max before progress, so the new progress is measured against the new duration.
            it.max = duration.toInt()
            it.progress = progress.toInt()
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val itemViewHolder = holder as ItemViewHolder
        // Highlight layouts show every third item in the big size
        val imageSize: Int
        // Here positions 2, 5 and 8 are big. In Kotlin (0 - 2) % 3 is -2, so positions 0 and 1
        // stay small.
        if (TextUtils.equals(viewType, "1_row_2_rows_3rd_highlight")) {
            imageSize = if ((position - 2) % 3 == 0) {
                R.integer.station_size_big
            } else {
                R.integer.station_size_small
            }
        } else if (TextUtils.equals(viewType, "1_row_2_rows_1st_highlight")) {
            // Positions 0, 3 and 6 are big, and the rest are small.
            imageSize = if (position % 3 == 0) {
                R.integer.station_size_big
            } else {
                R.integer.station_size_small
            }
            applySize(itemViewHolder.view, imageSize)
        } else if (TextUtils.equals(viewType, "single")) {
            imageSize = R.integer.station_size_extra_big
        } else if (TextUtils.equals(viewType, "2cols_2_rows")) {
            imageSize = R.integer.station_size_medium
        } else {
            imageSize = R.integer.station_size_small
        }
        applySize(itemViewHolder.view, imageSize)
        val item = section.allItemsInSection[position]
        // Binding stores the image URL of traffic, weather and comedy items in AlarmDefaults, so
        // these stored values change whenever such a row is bound.
        if (TextUtils.equals(item.elementTag, holder.itemView.resources.getString(R.string.cont_traffic))) {
            AlarmDefaults.setTrafficImage(holder.itemView.context, item.imageUrl)
        }
        if (TextUtils.equals(item.elementTag, holder.itemView.resources.getString(R.string.cont_weather))) {
            AlarmDefaults.setWeatherImage(holder.itemView.context, item.imageUrl)
        }
        // The section id picks which title view is shown: the podcast title with its unseen-series
        // marker, the custom title, or the plain title.
        when (section.id) {
            "podcastlist" -> {
                itemViewHolder.title.visibility = View.GONE
                itemViewHolder.customTitle.visibility = View.GONE
                itemViewHolder.title.text = item.name
                itemViewHolder.podcastTitle.visibility = visibility
                itemViewHolder.podcastTitle.text = item.name
                // The status marker stays visible until PodcastsHelper reports the series as
                // viewed.
                itemViewHolder.statusView.visibility = if (PodcastsHelper.getSerieViewed(itemViewHolder.view.context, item.stationId)) View.GONE else View.VISIBLE
            }
            "gutenacht", "service" -> {
                itemViewHolder.title.visibility = View.GONE
                itemViewHolder.customTitle.visibility = visibility
                itemViewHolder.customTitle.text = item.name
                itemViewHolder.podcastTitle.visibility = View.GONE
                itemViewHolder.statusView.visibility = View.GONE
            }
            else -> {
                // Stream items hide their title only when the app's package name equals this
                // literal.
                if (itemViewHolder.view.context.packageName == "de.antennemv.extra" && TextUtils.equals(item.elementType, "streamplay")) {
                    itemViewHolder.title.visibility = View.GONE
                } else {
                    itemViewHolder.title.visibility = visibility
                }
                itemViewHolder.customTitle.visibility = View.GONE
                itemViewHolder.title.text = item.name
                itemViewHolder.podcastTitle.visibility = View.GONE
                itemViewHolder.podcastTitle.visibility = View.GONE
            }
        }

        if (TextUtils.equals(item.elementTag, itemViewHolder.view.resources.getString(R.string.cont_comedy))) {
            AlarmDefaults.setComedyImage(itemViewHolder.view.context, item.imageUrl)
        }
        NetworkUtils.applyTextStyle(itemViewHolder.title)
        ImageLoader.getInstance().loadImage(itemViewHolder.view.context, itemViewHolder.image, item.imageUrl, false,
                itemViewHolder.view.context.resources.getBoolean(R.bool.RoundedCorners), size = holder.itemView.context.resources.getInteger(imageSize))
        // Only an audio item whose audioUrl equals playingUrl shows the play button and
        // progress bar, and its bar becomes the one updateProgress drives. Every other row is
        // reset because holders are recycled.
        if (TextUtils.equals(item.elementType, "audioplay")) {
            if (TextUtils.equals(item.audioUrl, playingUrl)) {
                itemViewHolder.playButton.visibility = View.VISIBLE
                itemViewHolder.progressBar.visibility = View.VISIBLE
                itemViewHolder.progressBar.progress = 0
                progressBar = itemViewHolder.progressBar
            } else {
                itemViewHolder.playButton.visibility = View.GONE
                itemViewHolder.progressBar.visibility = View.GONE
                itemViewHolder.progressBar.progress = 0
            }
        } else {
            itemViewHolder.playButton.visibility = View.GONE
            itemViewHolder.progressBar.visibility = View.GONE
            itemViewHolder.progressBar.progress = 0
        }
        val preferences = UserPreferences.getInstance(itemViewHolder.view.context)
        // A row is marked as a favorite if either its station id or its element id is stored as
        // one.
        val isFavorite = preferences.isFavorite(item.stationId) || preferences.isFavorite(item.elementId)
        itemViewHolder.favouriteButton.visibility = if (isFavorite) View.VISIBLE else View.GONE
        itemViewHolder.view.setOnClickListener { onItemClicked(false, item, section) }
        // Returning true consumes the long press, so the click listener does not also fire.
        itemViewHolder.view.setOnLongClickListener {
            onItemClicked(true, item, section)
            true
        }
    }

    /**
     * Looks up every child view once per holder, so binding does not search the view hierarchy
     * again.
     */
    internal class ItemViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val image: ImageView = view.findViewById(R.id.single_item_image)
        val favouriteButton: ImageView = view.findViewById(R.id.item_favourite)
        val playButton: View = view.findViewById<ImageView>(R.id.single_item_play)
        val title: TextView = view.findViewById<CustomTextView>(R.id.item_title)
        val podcastTitle: TextView = view.findViewById<CustomTextView>(R.id.item_title_podcasts)
        val customTitle: CustomTextView = view.findViewById(R.id.custom_item_title)
        val progressBar: ResizableProgressBar = view.findViewById(R.id.progressBarSound)
        val statusView: View = view.findViewById(R.id.podcast_series_status)
    }

}
