/*
 * Binds the player screen: a snapping, centre-zoomed carousel, a faded blurred background, and two
 * info panels, one for live streams and one for podcast episodes with a seek bar and elapsed and
 * total times. updateControls is the entry point. It enables or dims the controls for the current
 * kind of media and, for an enabled episode that is playing, starts a one-second timer. The timer
 * works out the position from the last playback state, moves the seek bar and reports quartile and
 * completion events. The timer is the only state that changes; starting a new one, resetting, or
 * switching to a stream cancels the old one.
 */
package com.obvetix.radiolikemee.ui.player

import android.os.CountDownTimer
import android.os.SystemClock
import android.support.v4.media.session.PlaybackStateCompat
import android.view.View
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import androidx.recyclerview.widget.LinearSnapHelper
import com.obvetix.radiolikemee.commons.CenterZoomLayoutManager
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.ui.MediaActionsListener
import com.obvetix.radiolikemee.ui.views.FadingImageView
import com.obvetix.radiolikemee.parse.DurationFormatter
import com.obvetix.ui_controls.controls.fonts.CustomButton
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R
import java.util.concurrent.TimeUnit

internal class PlayerViewHolder(
    view: View,
    carouselAdapter: CarouselAdapter,
    private val mediaActionsListener: MediaActionsListener,
    private val mediaContentAdapter: MediaListAdapter
) : RecyclerView.ViewHolder(view) {

    private val context = view.context
    private val carousel: RecyclerView = itemView.findViewById(R.id.rvCarousel)
    val blurryBackground: FadingImageView = itemView.findViewById(R.id.ivBlurryBackground)
    val radioToolbarTitle: CustomTextView = itemView.findViewById(R.id.tvRadioToolbarTitle)
    private val backButton: ImageView = itemView.findViewById(R.id.ivBack)
    private val contextMenuButton: ImageView = itemView.findViewById(R.id.ivContextMenu)

    val streamInfoLayout: ConstraintLayout = itemView.findViewById(R.id.clStreamInfo)
    val streamMediaTitle: CustomTextView = itemView.findViewById(R.id.tvStreamMediaTitle)
    val streamFavoriteButton: CustomButton = itemView.findViewById(R.id.buttonStreamFavorite)

    val podcastInfoLayout: ConstraintLayout = itemView.findViewById(R.id.clPodcastInfo)
    val podcastMediaTitle: CustomTextView = itemView.findViewById(R.id.tvPodcastMediaTitle)
    val podcastFavoriteButton: CustomButton = itemView.findViewById(R.id.buttonPodcastFavorite)
    private val podcastSeekBar: SeekBar = itemView.findViewById(R.id.sbPodcast)
    private val elapsedTimeView: CustomTextView = itemView.findViewById(R.id.tvElapsedTime)
    private val totalTimeView: CustomTextView = itemView.findViewById(R.id.tvTotalTime)
    private val podcastInfoButton: CustomButton = itemView.findViewById(R.id.buttonPodcastInfo)

    /**
     * selectedDuration is multiplied by 1000 to get milliseconds, and null counts as 0, so 125
     * gives 125000. Each read asks the adapter again.
     */
    private val durationMillis
        get() = (mediaContentAdapter.selectedDuration ?: 0L).times(1000)

    /**
     * Kept so the running timer can be cancelled before another starts; two live timers would both
     * write the same views.
     */
    private var countDownTimer: CountDownTimer? = null

    /**
     * One listener serves every button and picks the action by view id; any other id does nothing.
     * updateControls attaches it to, or removes it from, the favourite and info buttons to turn
     * their clicks on and off.
     */
    private val clickListener = View.OnClickListener { view ->
        when (view?.id) {
            R.id.ivBack -> mediaActionsListener.onBackClicked()
            R.id.ivContextMenu -> mediaActionsListener.onContextMenuClicked()
            R.id.buttonStreamFavorite, R.id.buttonPodcastFavorite -> mediaActionsListener.toggleFavorite()
            R.id.buttonPodcastInfo -> mediaActionsListener.onPodcastInfoClicked()
        }
    }

    init {
        val centerZoomLayoutManager = CenterZoomLayoutManager(view.context, RecyclerView.HORIZONTAL, false, true)

        carousel.layoutManager = centerZoomLayoutManager
        carousel.adapter = carouselAdapter
        carousel.setHasFixedSize(true)

        blurryBackground.setFadeDirection(FadingImageView.FadeDirection.BOTTOM)
        blurryBackground.setEdgeLength(context.resources.getInteger(R.integer.fadeEdgeLength))

        backButton.setOnClickListener(clickListener)
        contextMenuButton.setOnClickListener(clickListener)

        // The snap helper settles the carousel on one item. The listener below gets the same
        // layout manager and adapter that the carousel uses.
        val snapHelper: SnapHelper = LinearSnapHelper()
        snapHelper.attachToRecyclerView(carousel)
        carousel.addOnScrollListener(
            CarouselSnapListener(
                snapHelper,
                centerZoomLayoutManager,
                carouselAdapter
            )
        )

        podcastSeekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) = Unit

            override fun onStartTrackingTouch(seekBar: SeekBar?) = Unit

            // A seek is applied only when the thumb is released, not on every drag step. Progress
            // is in milliseconds because updateControls sets max to durationMillis. The elapsed
            // text is set at once rather than waiting for the next timer tick.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                seekBar?.let {
                    val progress = it.progress
                    elapsedTimeView.text = DurationFormatter.formatDuration(progress.toLong())
                    mediaContentAdapter.seekTo(progress)
                }
            }
        })
    }

    /**
     * Disabled controls are drawn at 30% opacity and lose their click listener, so a dimmed button
     * also stops responding.
     */
    fun updateControls(enabled: Boolean, isPodcast: Boolean) {
        val alpha = if (enabled) 1.0F else 0.3F
        val clickListener = if (enabled) clickListener else null

        if (isPodcast) {
            podcastSeekBar.isEnabled = enabled
            podcastSeekBar.alpha = alpha

            podcastFavoriteButton.isEnabled = enabled
            podcastFavoriteButton.alpha = alpha

            podcastInfoButton.isEnabled = enabled
            podcastInfoButton.alpha = alpha

            elapsedTimeView.alpha = alpha
            totalTimeView.alpha = alpha

            podcastFavoriteButton.setOnClickListener(clickListener)
            podcastInfoButton.setOnClickListener(clickListener)

            // A local copy reads the adapter's duration once for both the label and the seek bar.
            val durationMillis = durationMillis
            totalTimeView.text = DurationFormatter.formatDuration(durationMillis)

            val playbackSate = mediaContentAdapter.getCurrentPlaybackState()
            // max must be set before startCountdown, which reads it to compute the quartiles. With
            // no playback state, position and update time default to 0, and the null state falls
            // to the reset branch.
            if (enabled) {
                podcastSeekBar.max = durationMillis.toInt()
                val progressPositionMillis = playbackSate?.position ?: 0L
                val updateTime = playbackSate?.updateTime ?: 0L
                startCountdown(playbackSate?.state, progressPositionMillis, updateTime)
            } else {
                resetProgressView(true)
            }
        } else {
            // A stream has no progress: an episode's timer stops with it.
            countDownTimer?.cancel()
            streamFavoriteButton.isEnabled = enabled
            streamFavoriteButton.alpha = alpha
            streamFavoriteButton.setOnClickListener(clickListener)
        }
    }

    private fun startCountdown(
        state: Int?,
        positionMillis: Long,
        updateTime: Long
    ) {
        val mediaItem = mediaContentAdapter.getCurrentMediaItem()
        // Quartiles use integer division of max: max 10000 gives 2500, 5000 and 7500, while max 10
        // gives 2, 4 and 6.
        val max = podcastSeekBar.max.toLong()
        val firstQuartile   = (max / 4)
        val secondQuartile  = (max / 4) * 2
        val thirdQuartile   = (max / 4) * 3

        // The total label is captured once so each tick can compare formatted strings with it.
        val totalText = totalTimeView.text
        when (state) {
            // Paused or buffering only stops the timer and keeps the shown position; any other
            // non-playing state clears the progress.
            PlaybackStateCompat.STATE_PAUSED, PlaybackStateCompat.STATE_BUFFERING -> resetProgressView(false)
            PlaybackStateCompat.STATE_PLAYING -> {
                countDownTimer?.cancel()
                // A Long.MAX_VALUE length with a 1000 ms interval makes the timer tick until it is
                // cancelled, so onFinish never matters.
                countDownTimer = object : CountDownTimer(Long.MAX_VALUE, 1000) {
                    override fun onFinish() = Unit

                    override fun onTick(millisUntilFinished: Long) {
                        val currentTimeMillis = SystemClock.elapsedRealtime()
                        // Both clocks are cut to whole seconds before subtracting, so the time
                        // moves in full-second steps. An update at 5400 ms and a tick at 8100 ms
                        // give 8 - 5 = 3 s, that is 3000 ms, added to positionMillis.
                        val elapsedTime = 1000 * (TimeUnit.MILLISECONDS.toSeconds(currentTimeMillis) - TimeUnit.MILLISECONDS.toSeconds(updateTime))
                        val time = positionMillis + elapsedTime
                        val currentTimeStamp = DurationFormatter.formatDuration(time)
                        elapsedTimeView.text = currentTimeStamp
                        podcastSeekBar.progress = time.toInt()
                        // Elapsed time showing the total time counts as fully listened. Without a
                        // duration (max 0) there is nothing to measure, so nothing is reported.
                        if (max > 0) reportListenEvents(
                            mediaItem,
                            currentTimeStamp == totalText,
                            time,
                            firstQuartile,
                            secondQuartile,
                            thirdQuartile
                        )
                    }
                }.start()
            }
            else -> resetProgressView(true)
        }
    }

    /**
     * Called on every tick, so once a threshold is passed its quartile call repeats each second.
     * With max below 4, firstQuartile is 0 and is reported on the first tick.
     */
    private fun reportListenEvents(
        mediaItem: MediaItemData?,
        listenedFully: Boolean,
        time: Long,
        firstQuartile: Long,
        secondQuartile: Long,
        thirdQuartile: Long
    ) {
        if (mediaItem == null) return

        if (time >= firstQuartile) mediaActionsListener.onQuartileReached(mediaItem, EpisodeProgressStore.QuartileState.FIRST_QUARTILE)
        if (time >= secondQuartile) mediaActionsListener.onQuartileReached(mediaItem, EpisodeProgressStore.QuartileState.SECOND_QUARTILE)
        if (time >= thirdQuartile) mediaActionsListener.onQuartileReached(mediaItem, EpisodeProgressStore.QuartileState.THIRD_QUARTILE)
        // Completion is judged by the formatted text, so it triggers as soon as the elapsed label
        // matches the total label, at the label's resolution.
        if (listenedFully) {
            mediaActionsListener.setEpisodeStatus(mediaItem.mediaId, EpisodeProgressStore.ListenedState.FULL_LISTENED)
            AnalyticsTracker.trackEpisodeListened100(context, mediaItem.elementInfo?.name, mediaItem.title, mediaItem.subtitle)
        }
    }

    /**
     * false only stops the timer. true also clears the text and seek bar, and max 0 blocks
     * quartile reports until updateControls sets a duration again.
     */
    private fun resetProgressView(reset: Boolean) {
        countDownTimer?.cancel()
        if (reset) {
            elapsedTimeView.text = "00:00"
            podcastSeekBar.max = 0
            podcastSeekBar.progress = 0
        }
    }
}
