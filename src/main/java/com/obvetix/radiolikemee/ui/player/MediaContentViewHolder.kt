/*
 * Represents one list row that can show either a stream programme entry or a podcast episode. It
 * looks up both sets of views once so the adapter can switch containers and fill them on each
 * bind. Clicks on the stream container, the podcast container and the options icon all go through
 * one listener. That listener forwards them to MediaActionsListener according to the id of the
 * view that was tapped.
 */
package com.obvetix.radiolikemee.ui.player

import android.view.View
import android.widget.ImageView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import com.obvetix.radiolikemee.ui.MediaActionsListener
import com.obvetix.ui_controls.controls.fonts.CustomTextView

import de.antennemv.extra.R

class MediaContentViewHolder(
	view: View,
	mediaActionsListener: MediaActionsListener
) : RecyclerView.ViewHolder(view) {

	val streamContainer: ConstraintLayout = view.findViewById(R.id.clStreamContainer)
	val streamCover: ImageView = view.findViewById(R.id.ivStreamCover)
	val epgTime: CustomTextView = view.findViewById(R.id.tvEpgTime)
	val artistName: CustomTextView = view.findViewById(R.id.tvArtistName)
	val songName: CustomTextView = view.findViewById(R.id.tvSongName)
	val pauseImage: ImageView = view.findViewById(R.id.imageViewPause)

	val podcastContainer: ConstraintLayout = view.findViewById(R.id.clPodcastContainer)
	val podcastCover: ImageView = view.findViewById(R.id.ivPodcastCover)
	val podcastDate: CustomTextView = view.findViewById(R.id.tvPodcastDate)
	val podcastDuration: CustomTextView = view.findViewById(R.id.tvPodcastDuration)
	val episodeNumber: CustomTextView = view.findViewById(R.id.tvEpisodeNumber)
	val episodeName: CustomTextView = view.findViewById(R.id.tvEpisodeName)
	val episodeIndicator: ImageView = view.findViewById(R.id.ivEpisodeIndicator)

	/**
	 * Kept private because it is only used to attach the click listener, unlike the fields above,
	 * which the adapter fills during binding.
	 */
	private val contextDots: ImageView = view.findViewById(R.id.ivContextDots)

	// positions passed on exclude the header row
	private val clickListener = View.OnClickListener { v: View? ->
		val position = adapterPosition - 1
		// The listener dispatches on view id; a null view or any other id falls through and
		// nothing is called.
		when (v?.id) {
			R.id.ivContextDots -> {
				mediaActionsListener.onEpisodeOptionsClicked(position)
			}
			R.id.clPodcastContainer -> {
				mediaActionsListener.onEpisodeClicked(position)
			}
			R.id.clStreamContainer -> {
				mediaActionsListener.onEpgEntryClicked(position)
			}
		}
	}

	/**
	 * The same listener instance serves all three views, and the id check above tells them apart.
	 */
	init {
		contextDots.setOnClickListener(clickListener)
		podcastContainer.setOnClickListener(clickListener)
		streamContainer.setOnClickListener(clickListener)
	}
}
