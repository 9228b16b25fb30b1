/*
 * Binds the player's station carousel rows and turns taps into selecting, scrolling, playing or
 * pausing. replaceItems fills items, selectItem sets selectedIndex and hands the choice to the
 * media content adapter and the PlayerViewModel, and the view model's current media id and
 * playback state decide whether a row shows progress, pause, play or its name. Most state changes
 * redraw every row with notifyItemRangeChanged and payload 1, which lands in the payload
 * onBindViewHolder. isSingleMode switches between selecting and playing by media id with a tracked
 * playingIndex and selecting whole media items. The RecyclerView captured on attach is the target
 * of every scroll.
 */
package com.obvetix.radiolikemee.ui.player

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.FeatureFlags
import com.obvetix.radiolikemee.music.MusicPlayer
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.model.PlaybackState
import com.obvetix.radiolikemee.parse.VisibilityGroup
import com.obvetix.radiolikemee.ui.MediaActionsListener
import de.antennemv.extra.R

// Adapter for the player's station carousel
internal class CarouselAdapter(
    private val context: Context,
    private val mediaContentAdapter: MediaListAdapter,
    private val playerViewModel: PlayerViewModel,
    private val mediaActionsListener: MediaActionsListener,
    private val isSingleMode: Boolean
) : RecyclerView.Adapter<CarouselAdapter.CarouselViewHolder>() {
    /**
     * Keeps a reference to the adapter so its click handler can read items and selectedIndex and
     * call back into scrolling or playing.
     */
    class CarouselViewHolder(
        itemView: View,
        private val adapter: CarouselAdapter
    ) : RecyclerView.ViewHolder(itemView) {

        val pauseImage: ImageView = itemView.findViewById(R.id.imagePause)
        val playImage: ImageView = itemView.findViewById(R.id.imagePlay)
        val coverImage: ImageView = itemView.findViewById(R.id.cover)
        val nameText: TextView = itemView.findViewById(R.id.station_name)
        val progressBar: ProgressBar = itemView.findViewById(R.id.progressBar)
        /**
         * Groups the four overlay views so the bind code switches between them through showOnly.
         */
        val visibilityGroup: VisibilityGroup = VisibilityGroup(
            listOf(pauseImage, playImage, progressBar, nameText)
        )

        init {
            itemView.setOnClickListener {
                // A row tapped before the next layout pass after a list change has no position yet.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                val item = adapter.items[adapterPosition]
                if (adapterPosition != adapter.selectedIndex) {
                    // This should only take care of switching the selected station.
                    adapter.scrollToPosition(adapterPosition)
                } else {
                    // Click on the selected item, it can be any state. The click can either pause
                    // or play the selected station.
                    adapter.playItem(item, adapterPosition)
                }
            }
        }
    }

    companion object {
        /**
         * Shared main-thread handler used by scrollCarousel to make the carousel visible again
         * after a delay.
         */
        private val mainHandler = Handler(Looper.getMainLooper())
    }

    val items = mutableListOf<MediaItemData>()
    private var currentMedia: MediaItemData? = null
    private var carousel: RecyclerView? = null
    /**
     * While true, playItem always starts playback and bindItem never shows a row as playing or
     * buffering; recomputed in setCurrentMedia.
     */
    private var autoPlay: Boolean = shouldAutoPlay()
    private var expanded: Boolean = false
    /**
     * -1 means nothing is selected; set by selectItem and reset by replaceItems.
     */
    var selectedIndex: Int = -1
        private set
    /**
     * Written here only by playStation in single mode; syncPlayingIndex and isItemActive read it.
     */
    var playingIndex: Int = -1
    private var selectedCoverUrl: String? = null

    override fun getItemCount() = items.size

    /**
     * The position must lie within items, or items[selectedIndex] throws
     * IndexOutOfBoundsException. Repeating the current selection does nothing, so the view model
     * is not notified twice.
     */
    fun selectItem(position: Int) {
        if (selectedIndex == position) {
            return
        }
        selectedIndex = position

        val mediaItem = items[selectedIndex]
        val trackName = mediaItem.title
        val station = mediaItem.elementInfo
        // This holds the selected station's image URL, which resolveCoverUrl uses for the selected
        // cover.
        selectedCoverUrl = station?.imageUrl

        mediaContentAdapter.headerTitle = trackName

        // Every row is redrawn, not just the new one, so the previously selected row also loses
        // its selected cover and buttons.
        notifyItemRangeChanged(0, itemCount, 1)

        if (isSingleMode) {
            playerViewModel.selectMediaId(mediaItem.mediaId)
            AnalyticsTracker.trackSeriesViewed(context, trackName, station?.taxonomy)
        } else {
            playerViewModel.selectMediaItem(items[selectedIndex])
        }
    }

    fun getSelectedItem(): MediaItemData? {
        return if (selectedIndex == -1) null else items[selectedIndex]
    }

    /**
     * Only multi-station mode can report a flagged selection; single mode and no selection always
     * give false.
     */
    fun isSelectedItemFlagged(): Boolean {
        return if (isSingleMode || selectedIndex == -1) {
            false
        } else {
            getSelectedItem()?.elementInfo?.flagged == true
        }
    }

    /**
     * Starts a station or toggles the current one. Example: a row whose id is not the current
     * media and whose position is not playingIndex, or any row while autoPlay is on, starts
     * playing; otherwise a playing or buffering state pauses and any other state plays again. With
     * toggling disabled or no playback state known, nothing happens.
     */
    private fun playItem(mediaItem: MediaItemData, position: Int) {
        val mediaId = mediaItem.mediaId
        val playbackState: PlaybackState? = playerViewModel.getPlaybackState().value
        // The media type is converted through its name, so a name with no
        // RadioMusicSource.MediaType constant makes valueOf throw IllegalArgumentException.
        val isFavoriteStream = RadioMusicSource.MediaType.valueOf(mediaItem.mediaType.toString()) == RadioMusicSource.MediaType.FAVOURITE_STREAM

        // In single mode the id picked in the media content list, when set, takes precedence over
        // the row's id.
        if ((mediaId != playerViewModel.currentMediaId && position != playingIndex) || autoPlay) {
            playStation(
                if (isSingleMode) mediaContentAdapter.selectedMediaId ?: mediaId else mediaId,
                position,
                isFavoriteStream
            )
        } else {
            if (playerViewModel.isPlaybackToggleDisabled) {
                return
            }

            if (playbackState != null) {
                when (playbackState.state) {
                    PlaybackStateCompat.STATE_PLAYING,
                    PlaybackStateCompat.STATE_BUFFERING
                    -> playerViewModel.pause()

                    else -> {
                        // In single mode the id to resume is the current media's id if non-empty,
                        // then the content list's selected id, then the row's own id.
                        val id = if (!isSingleMode) {
                            mediaId
                        } else {
                            val mediaIdFromCurrentMedia = currentMedia?.mediaId

                            if (mediaIdFromCurrentMedia.isNullOrEmpty()) {
                                mediaContentAdapter.selectedMediaId ?: mediaId
                            } else {
                                mediaIdFromCurrentMedia
                            }
                        }
                        playStation(id, position, isFavoriteStream)
                    }
                }
            }
        }
    }

    /**
     * Hands the id to MusicPlayer with 0 as the third argument in single mode and 2 otherwise;
     * single mode also records the row as playing and marks the episode as semi-listened.
     */
    private fun playStation(mediaId: String, position: Int, isFavoriteStream: Boolean) {
        MusicPlayer.playMedia(
            playerViewModel,
            mediaId,
            if (isSingleMode) {
                0
            } else {
                2
            },
            isFavoriteStream
        )
        if (isSingleMode) {
            playingIndex = position
            mediaActionsListener.setEpisodeStatus(
                mediaId,
                EpisodeProgressStore.ListenedState.SEMI_LISTENED
            )
        }
    }

    fun shouldAutoPlay() = isSingleMode && playerViewModel.isAutoPlayEnabled

    fun refreshAll() {
        notifyItemRangeChanged(0, itemCount, 1)
    }

    /**
     * Target row is -1 without current media, playingIndex in single mode, and otherwise the row
     * holding the current media id; -1 is ignored by scrollToPosition.
     */
    fun syncPlayingIndex() {
        val scrollIndex: Int = when {
            currentMedia == null -> -1

            isSingleMode -> playingIndex

            else -> indexOfMediaId(currentMedia?.mediaId)
        }
        // Scroll only when the index differs from the selected one
        if (scrollIndex != selectedIndex) {
            scrollToPosition(scrollIndex)
        }
    }

    /**
     * Returns null when the view model has no media list yet or the current id is not in it.
     */
    private fun getCurrentStationImageUrl(): String? {
        val currentMediaID = playerViewModel.currentMediaId
        val mediaItems: List<MediaItemData>? = playerViewModel.getMediaItems().value
        return mediaItems?.firstOrNull {
            currentMediaID == it.mediaId
        }?.elementInfo?.imageUrl
    }

    /**
     * Does nothing for -1 or before a RecyclerView is attached; onAttachedToRecyclerView retries
     * with selectedIndex. An invisible carousel is scrolled through scrollCarousel, which also
     * makes it visible again.
     */
    private fun scrollToPosition(position: Int) {
        if (position == -1) return
        carousel?.let { carouselView ->
            if (carouselView.visibility == View.INVISIBLE) {
                scrollCarousel(carouselView, position)
            } else {
                carouselView.scrollToPosition(position)
            }
        } ?: Unit
    }

    /**
     * Linear scan returning the first row with a matching id, or -1 when the id is null or not
     * found.
     */
    fun indexOfMediaId(mediaId: String?): Int {
        if (mediaId == null || items.isEmpty()) return -1
        items.forEachIndexed { itemIndex, item ->
            if (mediaId == item.mediaId) return itemIndex
        }
        return -1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CarouselViewHolder {
        val context = parent.context
        val item = LayoutInflater.from(context)
            .inflate(R.layout.item_station, parent, false)
        return CarouselViewHolder(item, this)
    }

    private fun showPlayButton(holder: CarouselViewHolder) {
        holder.visibilityGroup.showOnly(holder.playImage)
    }

    private fun showPauseButton(holder: CarouselViewHolder) {
        holder.visibilityGroup.showOnly(holder.pauseImage)
    }

    /**
     * All binding happens in this overload; the payloads are not inspected, so a payload update
     * rebinds the row in full.
     */
    override fun onBindViewHolder(
        holder: CarouselViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val mediaItem = items[position]

        holder.nameText.text = mediaItem.title

        bindItem(mediaItem, position, holder)
    }

    /**
     * Only stored here and passed on; setCurrentMedia passes the stored value on again.
     */
    fun setExpanded(expanded: Boolean) {
        this.expanded = expanded
        mediaContentAdapter.updateExpandState(expanded)
    }

    fun scrollToMediaId(mediaId: String) {
        scrollToPosition(indexOfMediaId(mediaId))
    }

    /**
     * RecyclerView binds through the payload overload above, which does not call this one.
     */
    override fun onBindViewHolder(holder: CarouselViewHolder, position: Int) {
    }

    /**
     * With the ChannelTitles flag off, null is passed, so none of the four views is the one to
     * show.
     */
    private fun setTextVisibility(holder: CarouselViewHolder) {
        val feature = FeatureFlags.ChannelTitles.isEnabled()
        holder.visibilityGroup.showOnly(if (feature) holder.nameText else null)
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        carousel = recyclerView
        // A station selected before the carousel was laid out is scrolled to now.
        scrollToPosition(selectedIndex)
    }

    fun replaceItems(carouselItems: List<MediaItemData>) {
        items.clear()
        items.addAll(carouselItems)
        // The old index may be past the new list's end or name another station: nothing is selected until the
        // next selectItem.
        selectedIndex = -1
        notifyDataSetChanged()
    }

    /**
     * autoPlay is recomputed from the view model's auto-play setting each time the current media
     * changes, then every row is redrawn with the new playing state.
     */
    fun setCurrentMedia(newMedia: MediaItemData) {
        this.currentMedia = newMedia
        autoPlay = shouldAutoPlay()
        mediaContentAdapter.updateExpandState(expanded)
        notifyItemRangeChanged(0, itemCount, 1)
    }

    fun setSelectedCoverUrl(url: String?) {
        selectedCoverUrl = url
        notifyItemRangeChanged(0, itemCount, 1)
    }

    /**
     * Example: position 0 first smooth-scrolls toward 1, position 5 toward 4, then jumps to the
     * target; the carousel becomes visible 800 ms later.
     */
    private fun scrollCarousel(
        carousel: RecyclerView,
        position: Int
    ) {
        val neighbourPosition =
            if (position == 0) {
                position + 1
            } else {
                position - 1
            }

        carousel.smoothScrollToPosition(neighbourPosition)
        carousel.scrollToPosition(position)
        mainHandler.postDelayed({ carousel.visibility = View.VISIBLE }, 800)
    }

    private fun bindItem(
        mediaItem: MediaItemData,
        position: Int,
        holder: CarouselViewHolder
    ) {
        val item = holder.itemView
        val context = item.context
        // selected decides the cover source and the overlay set; activity decides whether playback
        // state is read at all.
        val selected: Boolean = selectedIndex == position
        val coverUrl: String? = resolveCoverUrl(selected, mediaItem)

        var playing = false
        var buffering = false

        // A row counts as active if it is the tracked playingIndex or holds the view model's
        // current media id.
        if (isItemActive(position, mediaItem)) {
            val playbackState: PlaybackState? = playerViewModel.getPlaybackState().value

            val state = playbackState?.state

            // Set the item's state, to manage the recycled views properly.
            playing = state == PlaybackStateCompat.STATE_PLAYING && !autoPlay
            buffering = state == PlaybackStateCompat.STATE_BUFFERING && !autoPlay
        }

        // A selected item shows progress, pause or play. An unselected one shows pause only while
        // playing. Otherwise it shows the name when the ChannelTitles flag is on, or nothing.
        if (selected) {
            when {
                buffering -> showProgress(holder)
                playing -> showPauseButton(holder)
                else -> showPlayButton(holder)
            }
        } else {
            if (playing) showPauseButton(holder) else setTextVisibility(holder)
        }

        try {
            ImageLoader.getInstance().loadImage(
                context,
                holder.coverImage,
                coverUrl,
                false,
                R.drawable.ic_radio,
                context.resources.getBoolean(R.bool.RoundedCorners),
                imageSize = context.resources.getDimension(R.dimen.station_cover_width).toInt()
            )
        } catch (e: IllegalArgumentException) {
            // Rejected image requests are ignored
        }
    }

    private fun showProgress(holder: CarouselViewHolder) {
        holder.visibilityGroup.showOnly(holder.progressBar)
    }

    /**
     * An unselected row shows its own station image. A selected row uses selectedCoverUrl, which
     * selectItem or setSelectedCoverUrl sets; in single mode the current station's image from the
     * view model comes first when found.
     */
    private fun resolveCoverUrl(selected: Boolean, mediaItem: MediaItemData): String? {
        return if (!selected) {
            mediaItem.elementInfo?.imageUrl
        } else if (isSingleMode) {
            getCurrentStationImageUrl() ?: selectedCoverUrl
        } else {
            selectedCoverUrl
        }
    }

    private fun isItemActive(position: Int, mediaItem: MediaItemData): Boolean =
        playingIndex == position || playerViewModel.currentMediaId == mediaItem.mediaId
}
