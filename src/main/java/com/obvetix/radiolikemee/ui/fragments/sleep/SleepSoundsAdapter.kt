/*
 * Binds one of three row kinds into a RecyclerView, picked by listType: "series" and "episode"
 * rows come from mediaItems, "static" rows come from sleepEntries, and any other value counts rows
 * from sleepEntries but binds nothing into them. The owner fills the lists through setMediaItems
 * or setSleepEntries and reports the playing URL through setSelectedUrl, and each of these calls
 * rebinds every row. A tap on the row body goes through ViewHolder.dispatchSelect to the adapter's
 * click handlers, which store the choice in SleepViewModel and ask the SleepCallback to pop the
 * back stack or open a child list. A tap on the image frame asks the callback to play the row's
 * sound.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.parse.NetworkUtils
import de.antennemv.extra.R

class SleepSoundsAdapter(
    private val context: Context,
    private val listType: String?,
    private val selectedSleep: SleepData?,
    private val sleepViewModel: SleepViewModel,
    private val selectionListener: SleepCallback
) : RecyclerView.Adapter<SleepSoundsAdapter.ViewHolder>() {

    /**
     * Holds the rows for "series" and "episode" lists; the view holder also reads it directly by
     * adapter position.
     */
    private val mediaItems = ArrayList<MediaItemData>()
    private val sleepEntries = ArrayList<SleepData>()
    /**
     * URL of the sound that is playing, or null. A row whose url equals it shows the pause icon
     * instead of the play icon.
     */
    private var selectedUrl: String? = null

    override fun getItemCount(): Int {
        // For any listType other than the two media kinds, including null, the count comes from
        // sleepEntries.
        return if (listType == "series" || listType == "episode") mediaItems.size else sleepEntries.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tone_adapter, parent, false)
        val holder = ViewHolder(view, listType, this)
        // Series rows have no play button, so the image frame is removed and the title gets a 40
        // dp tall row that takes the remaining width through weight 1.
        if (listType == "series") {
            holder.imageFrame.visibility = View.GONE

            val layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                NetworkUtils.dpToPx(context, 40),
                1.0f
            )
            layoutParams.setMargins(
                NetworkUtils.dpToPx(context, 20),
                holder.titleView.top,
                NetworkUtils.dpToPx(context, 10), 
                holder.titleView.bottom
            )
            holder.itemLayout.gravity = Gravity.CENTER_VERTICAL
            holder.titleView.gravity = Gravity.CENTER_VERTICAL
            holder.titleView.layoutParams = layoutParams
        }

        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        when {
            listType == "series" -> {
                val mediaItem = mediaItems[position]
                holder.titleView.text = mediaItem.title
                // The selected entry's id is compared with the row title, which is the same value
                // dispatchSelect passes on as the parent id.
                holder.checkView.visibility = if (isSelectedSeriesItem(mediaItem)) View.VISIBLE else View.GONE
            }
            listType == "episode" -> {
                val episode = mediaItems[position]
                holder.titleView.text = episode.title
                // Every episode whose parentId equals the selected entry's parentId gets the
                // check, so all episodes of the chosen series are marked, not just one.
                holder.checkView.visibility = if (isSelectedEpisode(episode)) View.VISIBLE else View.GONE
                holder.imageView.setImageResource(if (selectedUrl == episode.url) R.drawable.ic_pause else R.drawable.ic_tone_play)
            }
            listType == "static" -> {
                val sleep = sleepEntries[position]
                holder.titleView.text = sleep.title
                holder.checkView.visibility = if (isSelectedStatic(sleep)) View.VISIBLE else View.GONE
                holder.imageView.setImageResource(if (selectedUrl == sleep.url) R.drawable.ic_pause else R.drawable.ic_tone_play)
            }
        }
    }

    /**
     * Replaces the whole list and rebinds every row. An empty list leaves the adapter with zero
     * rows.
     */
    fun setSleepEntries(entries: List<SleepData>) {
        sleepEntries.clear()
        sleepEntries.addAll(entries)
        notifyDataSetChanged()
    }

    /**
     * Rebinds all rows so each play/pause icon is checked again against the new URL. Passing null
     * turns every icon back to play.
     */
    fun setSelectedUrl(url: String?) {
        selectedUrl = url
        notifyDataSetChanged()
    }

    fun setMediaItems(items: List<MediaItemData>) {
        mediaItems.clear()
        mediaItems.addAll(items)
        notifyDataSetChanged()
    }

    private fun isSelectedEpisode(episode: MediaItemData): Boolean {
        // Each of these checks needs a non-null value on the selected side, so two null ids never
        // count as a match.
        return selectedSleep?.parentId != null && selectedSleep.parentId == episode.parentId
    }

    private fun isSelectedSeriesItem(item: MediaItemData): Boolean {
        return selectedSleep?.id != null && selectedSleep.id == item.title
    }

    private fun isSelectedStatic(sleep: SleepData): Boolean {
        return selectedSleep?.id != null && selectedSleep.id == sleep.id
    }

    fun onParentClick(parentId: String) {
        selectionListener.onParentSelected(parentId)
    }

    /**
     * Converts the episode through SleepDataMapper before storing it, then passes true, for which
     * SleepSoundsFragment pops two back-stack entries instead of one.
     */
    fun onEpisodeClick(episode: MediaItemData) {
        sleepViewModel.selectSleep(SleepDataMapper.toSleepData(episode))
        selectionListener.popBackStack(true)
    }

    /**
     * A static entry is already SleepData, so it is stored as it is and only one back-stack entry
     * is popped.
     */
    fun onSleepClick(sleep: SleepData) {
        sleepViewModel.selectSleep(sleep)
        selectionListener.popBackStack(false)
    }

    fun onSoundClick(soundUrl: String) {
        selectionListener.onSoundSelected(soundUrl)
    }

    class ViewHolder(view: View, private val listType: String?, private val adapter: SleepSoundsAdapter) :
        RecyclerView.ViewHolder(view) {

        val imageView: ImageView = itemView.findViewById(R.id.tone_image)
        val titleView: TextView = itemView.findViewById(R.id.tone_title)
        val checkView: ImageView = itemView.findViewById(R.id.tone_check)
        val imageFrame: FrameLayout = itemView.findViewById(R.id.tone_frame_image)
        val itemLayout: LinearLayout = itemView.findViewById(R.id.tone_item_layout)

        /**
         * One listener serves both views and routes by view id: the row body selects, and the
         * image frame plays.
         */
        private val clickListener = View.OnClickListener { view ->
            when (view?.id) {
                R.id.tone_item_layout -> dispatchSelect()
                R.id.tone_frame_image -> dispatchSoundClick()
            }
        }

        /**
         * Reads the tapped row by adapterPosition at click time. A series row with a null title
         * does nothing; otherwise its title is sent on as the parent id.
         */
        private fun dispatchSelect() {
            when (listType) {
                "series" -> adapter.mediaItems[adapterPosition].title?.let { adapter.onParentClick(it) }
                "episode" -> adapter.onEpisodeClick(adapter.mediaItems[adapterPosition])
                "static" -> adapter.onSleepClick(adapter.sleepEntries[adapterPosition])
            }
        }

        /**
         * Series rows yield no URL and rows with a null url are skipped, so only episode and
         * static rows reach onSoundClick.
         */
        private fun dispatchSoundClick() {
            val url = when (listType) {
                "episode" -> adapter.mediaItems[adapterPosition].url
                "static" -> adapter.sleepEntries[adapterPosition].url
                else -> null
            }
            url?.let { adapter.onSoundClick(it) }
        }

        init {
            itemLayout.setOnClickListener(clickListener)
            imageFrame.setOnClickListener(clickListener)
        }
    }
}
