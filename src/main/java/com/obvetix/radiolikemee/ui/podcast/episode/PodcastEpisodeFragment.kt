/*
 * Shows one podcast episode in a dialog: title, artwork, description, a position bar, play and
 * seek controls, a heard checkbox, and sleep-timer and share actions that are handed to the parent
 * fragment. Data arrives through three EpisodeViewModel LiveData feeds (episode, nowPlaying,
 * playbackState), and bindEpisode fills the views and wires the listeners whenever a different
 * mediaId arrives. The handlers share the bound episode, elapsedTime in milliseconds,
 * isAutoPlayPending and isFirstLoad. When this episode is the one playing, the seek controls move
 * the player; otherwise they move elapsedTime and store it with savePosition. Heard changes also
 * arrive as a local broadcast, registered with the view and unregistered when it is destroyed.
 */
package com.obvetix.radiolikemee.ui.podcast.episode

import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.SeekBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.parse.DurationFormatter
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

/**
 * Must be shown from a fragment that implements EpisodeCallback, because onCreate casts
 * parentFragment to it.
 */
class PodcastEpisodeFragment : DialogFragment() {

    interface EpisodeCallback {

        fun onSleepTimerClick(episode: MediaItemData)

        fun onShareClick(mediaId: String?, title: String?)

    }

    companion object {

        @JvmStatic
        fun show(fragmentManager: FragmentManager, parentId: String?, episodeId: String?, tag: String?) {
            PodcastEpisodeFragment().apply {
                arguments = Bundle().apply {
                    parentId?.let { putString("ARG_PODCAST_EPISODE_PARENT_ID", it) }
                    episodeId?.let { putString("ARG_PODCAST_EPISODE_ID", it) }
                }
                // Keeps this instance and its fields alive across configuration changes, which is
                // why onDestroyView clears episode.
                retainInstance = true
                show(fragmentManager, tag)
            }
        }

    }

    private val parentId by lazy { arguments?.getString("ARG_PODCAST_EPISODE_PARENT_ID") }

    private val episodeId by lazy { arguments?.getString("ARG_PODCAST_EPISODE_ID") }

    private lateinit var episodeViewModel: EpisodeViewModel

    private lateinit var episodeCallback: EpisodeCallback

    /**
     * The episode currently shown; null before the first bind and after the view is destroyed, and
     * compared by mediaId to skip rebinding.
     */
    private var episode: MediaItemData? = null

    /**
     * Set once playback switches to another podcast after an episode is bound; updatePlayButton
     * then keeps the pause image even though the playing id differs from episodeId.
     */
    private var isAutoPlayPending = false

    /**
     * Position in milliseconds that is used while this episode is not playing; the seek buttons
     * shift it by 30000 or 10000.
     */
    private var elapsedTime = 0L

    /**
     * Lets the first nowPlaying emission be ignored when an episodeId was passed, so the requested
     * episode is shown instead of the playing one.
     */
    private var isFirstLoad = true

    private val heardPodcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            val isHeard = intent.getBooleanExtra("episode_heard", false)
            // Runs only while the view exists, since the receiver is registered after the view is
            // created and removed in onDestroyView.
            requireView().findViewById<CheckBox>(R.id.checkBoxHeard).isChecked = isHeard
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.PodcastEpisodeDialog)
        // Throws if there is no parent fragment or it does not implement EpisodeCallback.
        episodeCallback = parentFragment as EpisodeCallback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podcast_episode, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.attributes?.windowAnimations = R.style.ContextMenuAnimation

        activity?.let {
            val viewModelFactory = ViewModelFactories.provideFactory(it)
            // The view model is scoped to this fragment, so the retained instance keeps it across
            // rotation.
            episodeViewModel = ViewModelProviders.of(this, viewModelFactory).get(EpisodeViewModel::class.java)
            episodeViewModel.episode.observe(this, Observer {
                // Skips emissions for the episode that is already bound.
                if (episode?.mediaId != it.mediaId) {
                    bindEpisode(it)
                }
            })

            episodeViewModel.nowPlaying.observe(this, Observer {
                // Only podcast items count; other media types leave the dialog unchanged.
                if (it.mediaId.isNotEmpty() && episodeViewModel.nowPlaying.value?.type == RadioMusicSource.MediaType.PODCAST) {
                    if (episode != null && it.mediaId != episode?.mediaId) {
                        isAutoPlayPending = true
                    }

                    if (episodeId != null) {
                        // Example: opened for episode A while B plays. The first emission is
                        // ignored; a later emission for B binds B.
                        if (episodeId != it.mediaId && !isFirstLoad) {
                            bindEpisode(it)
                        }
                        // Do not load episode again
                    } else {
                        bindEpisode(it)
                    }
                    isFirstLoad = false
                }
            })

            // Saved positions drive the bar only when playback starts for the item shown: any
            // playing item when no episodeId was given, otherwise only that id.
            episodeViewModel.playbackState.observe(this, Observer {
                if (it.state == PlaybackStateCompat.STATE_PLAYING) {
                    if (episodeId == null) {
                        observeSavedPositions()
                    } else if (episodeViewModel.currentMediaId == episodeId) {
                        observeSavedPositions()
                    }
                }
                updatePlayButton()
            })

            // Called after the observers are attached, so the loaded episode reaches the episode
            // observer above.
            loadEpisode()

            context?.let { context ->
                LocalBroadcastManager.getInstance(context).registerReceiver(
                    heardPodcastReceiver,
                    IntentFilter("episode_podcast_heard")
                )
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The instance is retained: a new view (a turned phone) binds the episode again.
        episode = null
        context?.let { context ->
            LocalBroadcastManager.getInstance(context).unregisterReceiver(heardPodcastReceiver)
        }
    }

    /**
     * Pauses only when this episode is the one playing. Otherwise it plays this episode's id,
     * which covers both a paused episode and a different playing item.
     */
    private fun togglePlaybackState() {
        val episodeId = episode?.mediaId
        if (episodeViewModel.isPlaying && episodeViewModel.currentMediaId == episodeId) {
            episodeViewModel.pause()
            updatePlayButton()
        } else {
            episodeViewModel.play(episodeId)
            updatePlayButton()
        }
    }

    /**
     * Uses the last pair in the list, whose second value is a position in milliseconds, and copies
     * it to elapsedTime, the bar and the label. An empty list changes nothing.
     */
    private fun observeSavedPositions() {
        episodeViewModel.savedPositions.observe(this, Observer { positions ->
            positions.takeIf { it.isNotEmpty() }?.lastOrNull()?.let {
                elapsedTime = it.second
                view?.findViewById<SeekBar>(R.id.seekBarEpisode)?.progress = it.second.toInt()
                requireView().findViewById<CustomTextView>(R.id.textViewElapsedTime).text =
                    DurationFormatter.formatDuration(it.second)
            }
        })
    }

    /**
     * Starts from the pause image, then switches to play when nothing is playing, or when another
     * id plays and no auto-play is pending. With no episodeId and playback running, the pause
     * image stays.
     */
    private fun updatePlayButton() {
        if (episodeViewModel.nowPlaying.value?.type != RadioMusicSource.MediaType.PODCAST) return
        var playButtonResource = R.drawable.play_button_episode
        requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(R.drawable.pause_button_episode)

        if (episodeViewModel.isPlaying) {
            episodeId?.let { episodeId ->
                if (episodeViewModel.currentMediaId != episodeId && !isAutoPlayPending) {
                    requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(playButtonResource)
                }
            }
        } else {
            requireView().findViewById<ImageView>(R.id.imageViewPlay).setImageResource(playButtonResource)
        }
    }

    /**
     * Both ids are needed; without them the episode comes only from nowPlaying.
     */
    private fun loadEpisode() {
        if (parentId != null && episodeId != null) {
            episodeViewModel.loadEpisode(parentId!!, episodeId!!)
        }
    }

    /**
     * Called on every bind. Each setter replaces the previous listener, so handlers do not pile
     * up.
     */
    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.imageViewPlay).setOnClickListener {
            togglePlaybackState()
        }

        // Forward 30 seconds. When not playing, the value is clamped to the duration in seconds
        // times 1000. Example: 590000 plus 30000 with a 600-second duration gives 600000.
        requireView().findViewById<ImageView>(R.id.imageViewSeek).setOnClickListener {
            if (episodeViewModel.isPlaying && episode?.mediaId == episodeViewModel.currentMediaId) {
                episodeViewModel.seekTo(elapsedTime + 30000)
            } else {
                elapsedTime += 30000
                episode?.duration?.let {
                    val duration = it.toLong() * 1000
                    if (elapsedTime > duration) {
                        elapsedTime = duration
                    }
                }
                refreshElapsedTime()
            }
        }

        // Back 10 seconds, clamped at zero when not playing. Example: 4000 becomes -6000, then 0.
        requireView().findViewById<ImageView>(R.id.imageViewRewind).setOnClickListener {
            if (episodeViewModel.isPlaying && episode?.mediaId == episodeViewModel.currentMediaId) {
                episodeViewModel.seekTo(elapsedTime - 10000)
            } else {
                elapsedTime -= 10000
                if (elapsedTime < 0) {
                    elapsedTime = 0
                }
                refreshElapsedTime()
            }
        }

        requireView().findViewById<SeekBar>(R.id.seekBarEpisode).setOnSeekBarChangeListener(
            object : SeekBar.OnSeekBarChangeListener {
                override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                    // No-op
                }

                override fun onStartTrackingTouch(seekBar: SeekBar?) {
                    // No-op
                }

                // On release, either moves the player to the bar's millisecond position or stores
                // it as the saved position for this episode. The label is updated in both cases.
                override fun onStopTrackingTouch(seekBar: SeekBar?) {
                    seekBar?.progress?.let { progress ->
                        if (episodeViewModel.isPlaying && episode?.mediaId == episodeViewModel.currentMediaId) {
                            episodeViewModel.seekTo(progress.toLong())
                        } else {
                            episode?.mediaId?.let { id ->
                                episodeViewModel.savePosition(id, progress.toLong())
                                elapsedTime = progress.toLong()
                            }
                        }
                        requireView().findViewById<CustomTextView>(R.id.textViewElapsedTime).text =
                            DurationFormatter.formatDuration(progress.toLong())
                    }
                }
            })

        requireView().findViewById<ImageView>(R.id.imageViewClose).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<CustomTextView>(R.id.textViewClose).setOnClickListener {
            dismiss()
        }

        // The sleep action closes the dialog after the callback; the share action below leaves it
        // open.
        requireView().findViewById<ConstraintLayout>(R.id.textViewSleep).setOnClickListener {
            episode?.let {
                episodeCallback.onSleepTimerClick(it)
            }
            dismiss()
        }

        requireView().findViewById<ConstraintLayout>(R.id.textViewShare).setOnClickListener {
            episode?.let {
                episodeCallback.onShareClick(it.mediaId, it.title)
            }
        }

        // By the time the listener runs, the click has already toggled the box, so isChecked is
        // the new value; analytics record only marking as heard.
        requireView().findViewById<CheckBox>(R.id.checkBoxHeard).setOnClickListener {
            episode?.let {
                it.mediaId?.let { episodeId ->
                    episodeViewModel.heardEpisodes.setHeard(episodeId, requireView().findViewById<CheckBox>(R.id.checkBoxHeard).isChecked)
                }
            }

            if (requireView().findViewById<CheckBox>(R.id.checkBoxHeard).isChecked) AnalyticsTracker.trackEpisodeMarkedListened(
                context,
                episode?.elementInfo?.title,
                episode?.title,
                episode?.mediaUri
            )
        }
    }

    /**
     * Converts the duration from seconds to milliseconds for the bar. Example: 1800 gives a max of
     * 1800000, and a null duration gives 0. Also restores the saved position and heard state.
     */
    @SuppressLint("SetTextI18n")
    private fun bindEpisode(episode: MediaItemData) {
        if (episode.mediaId == this.episode?.mediaId) {
            return
        }

        this.episode = episode
        val episodeDetails = episode.elementInfo
        requireView().findViewById<CustomTextView>(R.id.textViewTitle).text = episode.title
        requireView().findViewById<CustomTextView>(R.id.textViewDescription).text =
            "${episodeDetails?.title}/${episodeDetails?.subtitle}"

        // Stays 0 when there is no context.
        var episodeSizeImage = 0
        context?.let {
            episodeSizeImage = it.resources.getInteger(R.integer.episode_size_image)
        }

        activity?.let {
            ImageLoader.getInstance().loadImage(
                it,
                requireView().findViewById<ImageView>(R.id.imageViewEpisode),
                episode.elementInfo?.imageUrl,
                episodeSizeImage
            )
        }

        requireView().findViewById<SeekBar>(R.id.seekBarEpisode).max = episode.duration?.toLong()?.times(1000)?.toInt() ?: 0
        requireView().findViewById<CustomTextView>(R.id.textViewDuration).text = DurationFormatter.formatDuration(episode.duration?.toLong()?.times(1000) ?: 0)
        requireView().findViewById<SeekBar>(R.id.seekBarEpisode).progress = episodeViewModel.getPosition(episode.mediaId).toInt()
        elapsedTime = episodeViewModel.getPosition(episode.mediaId)
        requireView().findViewById<CustomTextView>(R.id.textViewElapsedTime).text =
            DurationFormatter.formatDuration(episodeViewModel.getPosition(episode.mediaId))
        // Lets links in the HTML description be tapped.
        requireView().findViewById<CustomTextView>(R.id.textViewContent).movementMethod = LinkMovementMethod.getInstance()
        requireView().findViewById<CustomTextView>(R.id.textViewContent).text =
            episode.description?.let { HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY) }

        // A null result counts as not heard.
        requireView().findViewById<CheckBox>(R.id.checkBoxHeard).isChecked = episodeViewModel.heardEpisodes.isHeard(episode.mediaId) == true

        AnalyticsTracker.trackEpisodeInfoViewed(
            context,
            episode.elementInfo?.title,
            episode.title,
            episode.mediaUri
        )

        updatePlayButton()
        // Listeners are wired only after the first bind, so the controls do nothing before an
        // episode is shown.
        bindClickListeners()
    }

    /**
     * Pushes elapsedTime to the bar, saves it for the bound episode, and updates the label; the
     * seek buttons use it when this episode is not playing.
     */
    private fun refreshElapsedTime() {
        requireView().findViewById<SeekBar>(R.id.seekBarEpisode).progress = elapsedTime.toInt()
        episode?.mediaId?.let { episodeViewModel.savePosition(it, elapsedTime) }
        requireView().findViewById<CustomTextView>(R.id.textViewElapsedTime).text =
            DurationFormatter.formatDuration(elapsedTime)
    }

}
