/*
 * Shows a list of sleep channels, each with an image, an optional title, a favourite marker and a
 * selected marker. setSleeps supplies the rows and setSelectedSleep chooses which one is marked. A
 * tap on a row's image sends that row's SleepData to sleepViewModel.selectSleep; the marker moves
 * only after setSelectedSleep is then called. Favourite state comes from UserPreferences each time
 * a row is bound.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.FeatureFlags
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

internal class SleepChannelsAdapter(private val context: Context, private val sleepViewModel: SleepViewModel) : RecyclerView.Adapter<SleepChannelsAdapter.SleepChannelViewHolder>() {

    private val sleeps: MutableList<SleepData> = ArrayList()
    /**
     * Favourites are not cached per row, so a change in preferences shows only once that row is
     * bound again.
     */
    private val favoriteManager: UserPreferences = UserPreferences.getInstance(context)
    /**
     * Stays null until setSelectedSleep is first called; while it is null no row shows the
     * selected marker.
     */
    private var selectedSleep: SleepData? = null

    override fun getItemCount(): Int {
        return sleeps.size
    }

    override fun onBindViewHolder(holder: SleepChannelViewHolder, position: Int) {
        val sleepData = sleeps[position]
        // The title is shown only while the ChannelTitles feature flag is enabled.
        holder.titleView.visibility = if (FeatureFlags.ChannelTitles.isEnabled()) View.VISIBLE else View.GONE
        holder.titleView.text = sleepData.title
        holder.favouriteView.visibility = if (favoriteManager.isFavorite(sleepData.favoriteId)) {
            View.VISIBLE
        } else {
            View.GONE
        }

        // The size is read from an integer resource on every bind and passed to the loader by
        // name.
        val itemSize = holder.itemView.context.resources.getInteger(R.integer.alarm_image_size)

        // The parameter before the size keeps its default value
        ImageLoader.getInstance().loadImage(context, holder.imageView, sleepData.imageUrl, false, 2131231033, context.resources.getBoolean(R.bool.RoundedCorners),
                imageSize = itemSize)
        holder.selectedImageView.visibility = if (isSelected(sleepData)) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SleepChannelViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.single_recycler_item, parent, false)
        return SleepChannelViewHolder(itemView, this)
    }

    private fun isSelected(sleepData: SleepData): Boolean {
        // Only ids are compared, so another SleepData instance with the same id counts as
        // selected. A null id on selectedSleep matches nothing.
        return selectedSleep?.id?.let { it == sleepData.id } ?: false
    }

    /**
     * The selection is kept across list replacement, so the marker lands on the new list's item
     * with the same id, if there is one.
     */
    fun setSleeps(list: List<SleepData>) {
        this.sleeps.clear()
        this.sleeps.addAll(list)
        notifyDataSetChanged()
    }

    fun setSelectedSleep(selectedSleep: SleepData) {
        this.selectedSleep = selectedSleep
        // Every row is rebound because the position of the previously marked row is not tracked.
        notifyDataSetChanged()
    }

    private fun notifySelected(sleepData: SleepData) {
        // selectedSleep is not set here, so the tapped row is not marked until setSelectedSleep is
        // called.
        sleepViewModel.selectSleep(sleepData)
    }

    internal class SleepChannelViewHolder(view: View, sleepChannelsAdapter: SleepChannelsAdapter) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.single_item_image)
        val selectedImageView: ImageView = view.findViewById(R.id.stream_selected_image)
        val titleView: CustomTextView = view.findViewById(R.id.item_title)
        val favouriteView: ImageView = view.findViewById(R.id.item_favourite)

        init {
            // Only the image reacts to clicks, not the whole row. Between a data-set change and the
            // next layout the row has no position, and the tap is dropped.
            imageView.setOnClickListener {
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    sleepChannelsAdapter.notifySelected(sleepChannelsAdapter.sleeps[adapterPosition])
                }
            }
        }
    }
}
