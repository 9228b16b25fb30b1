/*
 * Drives a RecyclerView whose first row is a player header and whose last row is a footer. The
 * rows between are podcast episodes when podcastMode is set, or programme guide entries otherwise.
 * A CarouselAdapter (playlistManager) holds the header's carousel and its selected and playing
 * indices. This adapter keeps the header state that bindHeader reads: cover, titles, favourite
 * flag, selected media and duration. Callers push data through setMediaItems, setEpgEntries,
 * setPlaylist and the playback callbacks; each updates that state and then notifies rows so they
 * rebind. Row clicks come back through MediaActionsListener with header-excluded positions that
 * index mediaItems or epgEntries directly.
 */
package com.obvetix.radiolikemee.ui.player

import android.content.Context
import android.os.Handler
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.RecyclerView.ViewHolder

import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.EpisodeProgressStore.ListenedState.FULL_LISTENED
import com.obvetix.radiolikemee.music.EpisodeProgressStore.ListenedState.NOT_LISTENED
import com.obvetix.radiolikemee.music.EpisodeProgressStore.ListenedState.SEMI_LISTENED
import com.obvetix.radiolikemee.music.RadioMusicSource.MediaType
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.playMedia
import com.obvetix.radiolikemee.parse.TimeFormatter
import com.obvetix.radiolikemee.ui.CustomLayoutManager
import com.obvetix.radiolikemee.ui.MediaActionsListener
import com.obvetix.radiolikemee.ui.views.EpisodeInfoDialogFragment
import com.obvetix.regiocastapi.model.EPGEntry

import de.antennemv.extra.R

class MediaListAdapter(
	private val context: Context,
	private val podcastMode: Boolean,
	private val playerFragmentViewModel: PlayerViewModel,
	private val customLayoutManager: CustomLayoutManager,
	private val episodeData: EpisodeProgressStore,
	private val mediaActionsListener: MediaActionsListener,
	private val epgClickCallback: (String?, String) -> String?
) : RecyclerView.Adapter<ViewHolder>() {

	val playlistPosition: Int get() = playlistManager.selectedIndex

	private val mediaItems = arrayListOf<MediaItemData>()

	/**
	 * Holds the guide entries shown as rows; setEpgEntries removes the "music" entry from this
	 * list and uses it for the header instead.
	 */
	private val epgEntries = arrayListOf<EPGEntry>()

	val playingItem get() = playlistManager.getSelectedItem()

	/**
	 * Taken from the selected episode's duration in updateSelectedDuration; the previous value is
	 * kept when that episode has no duration.
	 */
	var selectedDuration: Long? = null
		private set

	var selectedMediaId: String? = null
		private set

	/**
	 * The carousel receives this adapter so it can call back into it, and it shares the view model
	 * and listener with it.
	 */
	private val playlistManager = CarouselAdapter(context, this, playerFragmentViewModel, mediaActionsListener, podcastMode)

	var headerTitle: String? = null

	var coverUrl: String? = null
		/**
		 * Every assignment, even of the same value, pushes the cover to the carousel and calls
		 * onHeaderUpdated.
		 */
		private set(value) {
			field = value
			playlistManager.setSelectedCoverUrl(value)
			mediaActionsListener.onHeaderUpdated()
		}

	private var podcastName: String? = null

	var isFavourite = false
		private set

	private var epgTitle: String? = null

	private var selectedEpgId: String? = null

	private var favouriteEnabled = false

	//region Adapter

	override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
		super.onAttachedToRecyclerView(recyclerView)
	}

	/**
	 * With 3 episodes the count is 5, so position 0 is the header, 4 is the footer and 1 to 3 are
	 * content. With empty lists the count is 2, so position 1 is the footer.
	 */
	override fun getItemViewType(position: Int): Int {
		return when (position) {
			0 -> HEADER
			itemCount - 1 -> FOOTER
			else -> CONTENT
		}
	}

	/**
	 * Adds 2 to the active list's size to make room for the header and footer rows.
	 */
	override fun getItemCount() = (if (podcastMode) mediaItems.size else epgEntries.size) + 2

	/**
	 * Any unexpected view type falls back to a footer holder.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
		return when (viewType) {
			HEADER -> PlayerViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_media_header, parent, false), playlistManager, mediaActionsListener, this)
			CONTENT -> MediaContentViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_media_content, parent, false), mediaActionsListener)
			FOOTER -> FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_media_footer, parent, false))
			else -> FooterViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.adapter_media_footer, parent, false))
		}
	}

	override fun onBindViewHolder(holder: ViewHolder, position: Int) {
		bindItemViewHolder(holder, position)
	}

	/**
	 * Both branches end in bindItemViewHolder, so a notification with a payload still rebinds the
	 * whole row.
	 */
	override fun onBindViewHolder(holder: ViewHolder, position: Int, payloads: MutableList<Any>) {
		if (payloads.isEmpty()) onBindViewHolder(holder, position)
		else bindItemViewHolder(holder, position)
	}

	//endregion

	//region Listeners

	fun scrollToEpisode(episodeId: String) {
		scrollToMediaItem(episodeId)
	}

	/**
	 * Marks as playing the carousel item whose title equals the current media's parentId. If
	 * several match, the last one wins; if none match, playingIndex keeps its value.
	 */
	fun syncPlaylistPosition() {
		if (!podcastMode && !playerFragmentViewModel.hasQueue()) return

		val mediaItem = playerFragmentViewModel.currentMedia.value ?: return

		playlistManager.items.forEachIndexed { index, current ->
			if (mediaItem.parentId == current.title) {
				playlistManager.playingIndex = index
			}
		}
	}

	/**
	 * The position already excludes the header, so it indexes mediaItems directly.
	 */
	fun showEpisodeOptions(position: Int, childFragmentManager: FragmentManager, tag: String) {
		val item = mediaItems[position]
		val fragment = EpisodeInfoDialogFragment.newInstance(item).apply {
			setMediaActionsListener(mediaActionsListener)
		}
		fragment.show(childFragmentManager, tag)
		AnalyticsTracker.trackEpisodeInfoViewed(
			context,
			item.elementInfo?.episodeNumber,
			item.title,
			item.parentId
		)
	}
	//endregion

	//region Public playlistManager

	fun getCurrentMediaItem() = playerFragmentViewModel.currentMedia.value

	fun getCurrentPlaybackState() = playerFragmentViewModel.getPlaybackState().value

	/**
	 * Uses the first entry of the entry's first section, and a blank id is ignored. The callback
	 * receives the previous selection and the clicked id. Its result becomes the new selection,
	 * and null hides every pause icon after the full rebind.
	 */
	fun selectEpgEntry(position: Int) {
		val item = epgEntries[position].sections[0].entries[0]
		val id = item.id
		if (id.isNullOrBlank()) return

		selectedEpgId = epgClickCallback.invoke(selectedEpgId, id)
		this@MediaListAdapter.notifyListChanged()
	}

	/**
	 * In podcast mode only. The loop runs in a posted message on the calling thread's looper, and
	 * index + 1 turns a list index into an adapter position past the header.
	 */
	private fun scrollToMediaItem(mediaId: String?) {
		if (!podcastMode) return

		Handler().post {
			mediaItems.forEachIndexed { index, item ->
				if (item.mediaId == mediaId) notifyItemChanged(index + 1, PAYLOAD_IMAGES)
			}
		}
	}

	/**
	 * Replaces the episode list and updates the selected media.
	 */
	fun setMediaItems(episodesList: List<MediaItemData>) {
		// This runs against the incoming list before it replaces mediaItems. episodesList must not
		// be empty, because updateSelectedMedia reads its first element.
		updateSelectedMedia(episodesList)
		this.mediaItems.clear()
		this.mediaItems.addAll(episodesList)
		// Must come after the list replacement so the selected id is looked up in the new
		// episodes.
		updateSelectedDuration()
		notifyListChanged()
	}

	fun findPlaylistIndex(mediaId: String?): Int {
		return playlistManager.indexOfMediaId(mediaId)
	}

	fun selectPlaylistItem(mediaId: String?) {
		val index = playlistManager.indexOfMediaId(mediaId)
		// An id the carousel does not contain (-1) leaves the selection and header untouched.
		if (index != -1) {
			playlistManager.scrollToMediaId(mediaId!!)
			playlistManager.selectItem(index)
			// The header shows the selected station's title, also when the EPG came before the selection.
			notifyHeaderChanged()
		}
	}

	fun setPlaylist(mediaItems: List<MediaItemData>) {
		playlistManager.replaceItems(mediaItems)
	}

	fun onMediaItemChanged(newMedia: MediaItemData) {
		// when the selected item is the playing one, follow the new media
		if (isCurrentlyPlaying(newMedia)) {
			selectPodcast(newMedia)
			updateSelectedDuration()
			// mark the new episode as semi listened
			mediaActionsListener.setEpisodeStatus(newMedia.mediaId, SEMI_LISTENED)
		}
		// The carousel receives the new media whether or not the selection followed it.
		playlistManager.setCurrentMedia(newMedia)
	}

	fun setLoadingState(isLoading: Boolean) {
		// While loading, scrolling is disabled and the header expand state is turned off.
		customLayoutManager.setScrollEnabled(!isLoading)
		updateExpandState(isLoading)
	}

	fun onPlaybackStateChanged(state: Int) {
		if (state == PlaybackStateCompat.STATE_PLAYING) {
			// Once playback starts, the selected guide entry is cleared, so the rebind hides its
			// pause icon.
			selectedEpgId = null
		}
		this@MediaListAdapter.notifyListChanged()
		playlistManager.refreshAll()
	}

	fun seekTo(currentPosition: Int) {
		playerFragmentViewModel.seekTo(currentPosition)
	}

	//endregion

	//region Private playlistManager

	fun onMediaItemClicked(position: Int) {
		val item = mediaItems[position]
		val id = item.mediaId

		// Marking the selected carousel item as playing first makes isCurrentlyPlaying true for
		// the following onMediaItemChanged.
		playlistManager.playingIndex = playlistManager.selectedIndex
		startPlayback(id)
		selectPodcast(item)
		updateSelectedDuration()
	}

	fun updateExpandState(isLoading: Boolean) {
		// In podcast mode expansion only needs loading to be finished. In stream mode the selected
		// carousel item must also not be flagged; for example, not loading but flagged gives
		// false.
		val expand = if (podcastMode) !isLoading
		else !isLoading && !playlistManager.isSelectedItemFlagged()

		// Stored for bindHeader, which passes it to updateControls.
		favouriteEnabled = expand
		playerFragmentViewModel.setExpandEnabled(expand)
		notifyHeaderChanged()
	}

	private fun startPlayback(mediaId: String) {
		playerFragmentViewModel.playMedia(mediaId)
		mediaActionsListener.setEpisodeStatus(mediaId, SEMI_LISTENED)
	}

	private fun updateSelectedMedia(mediaItems: List<MediaItemData>) {
		val currentlyPlaying = playerFragmentViewModel.currentMedia.value
		// select the first item, then the playing one if the list contains it
		selectPodcast(mediaItems[0])
		if (currentlyPlaying != null) {
			val id = currentlyPlaying.mediaId
			// If the playing item is not in the list, the first item stays selected.
			val first = mediaItems.firstOrNull { it.mediaId == id } ?: return
			selectPodcast(first)
		}
	}

	private fun selectPodcast(selectedItem: MediaItemData) {
		// Items of other types leave the previous selection, name and cover unchanged.
		if (selectedItem.type == MediaType.PODCAST || selectedItem.type == MediaType.FAVOURITE_PODCAST) {
			podcastName = selectedItem.title
			selectedMediaId = selectedItem.mediaId
			// Assigning coverUrl runs its setter, which updates the carousel's selected cover and
			// calls onHeaderUpdated.
			coverUrl = selectedItem.elementInfo?.imageUrl
		}
	}

	private fun isCurrentlyPlaying(item: MediaItemData): Boolean {
		// True only in podcast mode, for media with a title, while the carousel's selected index
		// equals its playing index.
		return podcastMode
			&& !item.title.isNullOrEmpty()
			&& playlistManager.selectedIndex == playlistManager.playingIndex
	}

	fun clearPlayback() {
		playlistManager.syncPlayingIndex()
	}

	//endregion

	//region Bind ViewHolder

	private fun bindItemViewHolder(holder: ViewHolder, position: Int) {
		// Footer holders are never bound, and content positions are shifted down by one to skip
		// the header.
		when (holder.itemViewType) {
			HEADER -> bindHeader(holder as PlayerViewHolder)
			CONTENT -> bindContent(holder as MediaContentViewHolder, position - 1)
		}
	}

	private fun bindHeader(holder: PlayerViewHolder) {
		val resources = context.resources
		val favoriteColor = ContextCompat.getColor(
			context,
			if (isFavourite) R.color.favourite_color_on else R.color.favourite_color_off
		)

		// An IllegalArgumentException from the image loader is swallowed so the rest of the header
		// still binds.
		try {
			ImageLoader.getInstance().loadBlurredImage(
				context,
				holder.blurryBackground,
				coverUrl,
				resources.getInteger(R.integer.blurryImageBlurRadius),
				resources.getInteger(R.integer.blurryImageBlurDownsample),
				2131231034,
				0
			)
		} catch (ignored: IllegalArgumentException) {
		}

		// The title and its end drawable are only set when headerTitle is non-null; otherwise the
		// holder keeps its previous text.
		headerTitle?.let {
			with(holder.radioToolbarTitle) {
				text = it
				val drawable = if (isFavourite) 2131231630 else 2131231634
				setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, drawable, 0)
			}
		}

		// The mode decides which info layout and favourite button are shown; both buttons take
		// their text, color and selected state from isFavourite.
		if (podcastMode) {
			holder.podcastInfoLayout.visibility = View.VISIBLE
			holder.streamInfoLayout.visibility = View.GONE
			holder.podcastFavoriteButton.setText(if (isFavourite) R.string.podcast_follow else R.string.podcast_unfollow)
			holder.podcastFavoriteButton.setTextColor(favoriteColor)
			holder.podcastFavoriteButton.isSelected = isFavourite

			podcastName?.let {
				holder.podcastMediaTitle.text = it
			}
		} else {
			holder.streamInfoLayout.visibility = View.VISIBLE
			holder.podcastInfoLayout.visibility = View.GONE
			holder.streamFavoriteButton.setText(if (isFavourite) R.string.player_channel_fav_on else R.string.player_channel_fav_off)
			holder.streamFavoriteButton.setTextColor(favoriteColor)
			holder.streamFavoriteButton.isSelected = isFavourite

			epgTitle?.let {
				holder.streamMediaTitle.text = it
			}
		}

		holder.updateControls(favouriteEnabled, podcastMode)
	}

	private fun bindContent(holder: MediaContentViewHolder, position: Int) {
		when {
			podcastMode -> bindEpisode(holder, position)
			else -> bindEpgEntry(holder, position)
		}
	}

	private fun bindEpgEntry(holder: MediaContentViewHolder, position: Int) {
		with(holder) {
			podcastContainer.visibility = View.GONE
			streamContainer.visibility = View.VISIBLE
		}

		// Each guide entry is expected to have at least one section with at least one entry.
		val epgEntry = epgEntries[position]
		val current = epgEntry.sections[0].entries[0]
		val artistName = current.title


		with(holder.artistName) {
			visibility = if (artistName.isNullOrBlank()) View.GONE else View.VISIBLE
			text = artistName
		}

		holder.songName.text = current.subtitle
		holder.epgTime.text = TimeFormatter.formatTime(epgEntry.startTime)

		with(holder.pauseImage) {
			// The pause icon shows only on the row whose entry id equals selectedEpgId.
			visibility = if (selectedEpgId == null || selectedEpgId != current.id) View.GONE
			else View.VISIBLE
		}

		try {
			val epgSizeImage = holder.itemView.context.resources.getInteger(R.integer.epg_size_image)
			ImageLoader.getInstance().loadImage(
				context,
				holder.streamCover,
				current.imageUrl,
				false,
				2131231036,
				false,
				imageSize = epgSizeImage
			)
		} catch (ignored: IllegalArgumentException) {
		}
	}

	private fun bindEpisode(holder: MediaContentViewHolder, position: Int) {
		with(holder) {
			podcastContainer.visibility = View.VISIBLE
			streamContainer.visibility = View.GONE
		}

		val item = mediaItems[position]
		val info = item.elementInfo

		var imageUrl: String? = null

		holder.apply {
			episodeName.text = item.title

			// The duration is scaled by 1000 before formatting, so 90 becomes 90000, and a missing
			// duration shows as 0.
			val duration = TimeFormatter.formatDuration((item.duration ?: 0L) * 1000)
			podcastDuration.text = duration

			// Without elementInfo, the date and number text keep whatever the recycled holder
			// showed, and the image URL stays null.
			info?.let { elementInfo ->
				val episodeNumber = "Episode " + elementInfo.episodeNumber

				podcastDate.text = TimeFormatter.formatMillis(elementInfo.date)
				holder.episodeNumber.text = episodeNumber

				imageUrl = elementInfo.imageUrl
			}
		}


		try {
			ImageLoader.getInstance().loadImage(
				context,
				holder.podcastCover,
				imageUrl,
				false,
				2131231036,
				false,
				imageSize = 0
			)
		} catch (ignored: IllegalArgumentException) {
		}

		// Fully listened episodes make the indicator INVISIBLE, which keeps its space in the
		// layout. The other two states show their drawable.
		val episodeState = episodeData.getListenStatus(item.mediaId)
		val stateDrawable: Int? = when (episodeState) {
			FULL_LISTENED -> null
			SEMI_LISTENED -> 2131231493
			NOT_LISTENED -> 2131231461
		}

		stateDrawable?.let {
			holder.episodeIndicator.visibility = View.VISIBLE
			holder.episodeIndicator.setImageResource(stateDrawable)
		} ?: run {
			holder.episodeIndicator.visibility = View.INVISIBLE
		}
	}

	//endregion

	//region Listener invokes (and their setter)

	private fun notifyListChanged() {
		// Covers every row, header and footer included.
		notifyItemRangeChanged(0, itemCount, PAYLOAD_LAYOUT)
	}

	private fun notifyHeaderChanged() {
		notifyItemChanged(0, PAYLOAD_LAYOUT)
	}

	fun setEpgEntries(epgList: List<EPGEntry>) {
		// The first "music" entry supplies the header title and cover and is then dropped from the
		// rows. For example, [music, show A, show B] titles the header from music and lists A and
		// B.
		val epgContainer = epgList.firstOrNull { it.type == "music" }
		val current = epgContainer?.sections?.firstOrNull()?.entries?.firstOrNull()
		// The title is built as "title - subtitle", or is empty when there is no music entry with
		// a first section and entry.
		epgTitle = if (current != null) String.format(
			"%s - %s",
			current.title,
			current.subtitle
		) else ""


		// The cover is only replaced when a current music entry exists.
		current?.let {
			coverUrl = it.imageUrl
		}

		this.epgEntries.clear()
		this.epgEntries.addAll(epgList)

		if (epgContainer != null) this.epgEntries.remove(epgContainer)
		notifyListChanged()
	}

	fun setFavourite(isFavourite: Boolean) {
		this.isFavourite = isFavourite
		notifyHeaderChanged()
	}

	/**
	 * Nothing changes when the selected id is not in mediaItems or that item has no duration.
	 */
	private fun updateSelectedDuration() {
		val item = mediaItems.firstOrNull { it.mediaId == selectedMediaId } ?: return
		val duration = item.duration
		duration?.let {
			selectedDuration = it
			notifyHeaderChanged()
		}
	}
	//endregion

	companion object {
		/**
		 * View types returned by getItemViewType and matched in onCreateViewHolder and
		 * bindItemViewHolder.
		 */
		private const val HEADER = 0
		private const val CONTENT = 1
		private const val FOOTER = 2

		private const val PAYLOAD_LAYOUT = 1
		private const val PAYLOAD_IMAGES = 1
	}
}
