/*
 * Shows a full-screen dialog with one episode's details and lets the user mark it listened or
 * unlistened, download it, cancel the download or delete it. The episode arrives as a parcelable
 * argument and is read in onCreate, before onCreateView fills the views and onActivityCreated sets
 * up the stores, the window and the initial button labels. Downloads run in DownloadService, which
 * reports back through the receiver passed in the start intent, and onProgress swaps the progress
 * panel back to the action panel at 100. Listened-state changes and download changes are reported
 * to the MediaActionsListener, which must be set before any of them happen.
 */
package com.obvetix.radiolikemee.ui.views

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.text.HtmlCompat
import androidx.fragment.app.DialogFragment
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.JumpMarkerStore
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.parse.TimeFormatter
import com.obvetix.radiolikemee.receivers.EpisodeDownloadReceiver
import com.obvetix.radiolikemee.ui.podcast.series.DownloadService
import com.obvetix.ui_controls.controls.fonts.CustomButton
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import com.obvetix.radiolikemee.ui.MediaActionsListener
import de.antennemv.extra.R

class EpisodeInfoDialogFragment : DialogFragment(), View.OnClickListener, EpisodeDownloadReceiver.DownloadListener {

    private lateinit var episode: MediaItemData
    /**
     * Lateinit with no default, so setMediaActionsListener must be called before a download
     * finishes, a download is removed or the listened state is toggled; otherwise access throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mediaActionsListener: MediaActionsListener

    private lateinit var buttonMarkAsListened: CustomButton
    private lateinit var buttonEpisodeDownload: CustomButton
    private lateinit var ivDownload: ImageView
    private lateinit var clActions: ConstraintLayout
    private lateinit var clDownloadProgress: ConstraintLayout
    private lateinit var progressDownload: ProgressBar

    private lateinit var episodeData: EpisodeProgressStore
    private lateinit var jumpMarker: JumpMarkerStore
    /**
     * Built with the fragment and sent to DownloadService inside the start intent, so the service
     * can call onProgress back on this dialog through the Handler.
     */
    private val episodeDownloadReceiver = EpisodeDownloadReceiver(this, Handler())

    companion object {
        // Stores the episode under the same key that onCreate reads back, so the episode survives
        // fragment re-creation.
        fun newInstance(episode: MediaItemData): EpisodeInfoDialogFragment {
            val fragment = EpisodeInfoDialogFragment()
            val args = Bundle()
            args.putParcelable("extraEpisode", episode)
            fragment.arguments = args
            return fragment
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.episode_info_new, container, false)

        val tvSeriesTitle = view.findViewById<CustomTextView>(R.id.tvSeriesTitle)
        tvSeriesTitle.text = episode.seriesTitle
        val tvEpisodeTitle = view.findViewById<CustomTextView>(R.id.tvEpisodeTitle)
        tvEpisodeTitle.text = episode.title
        val tvEpisodeDuration = view.findViewById<CustomTextView>(R.id.tvEpisodeDuration)
        // Duration is in seconds and is turned into milliseconds for the formatter; for example,
        // 95 becomes 95000, and a null duration is shown as zero.
        tvEpisodeDuration.text = TimeFormatter.formatDuration((episode.duration ?: 0L) * 1000)

        view.findViewById<CustomTextView>(R.id.tvClose).setOnClickListener(this)
        view.findViewById<ImageView>(R.id.ivClose).setOnClickListener(this)
        view.findViewById<CustomButton>(R.id.buttonCancelDownload).setOnClickListener(this)

        progressDownload = view.findViewById(R.id.progressDownload)

        buttonMarkAsListened = view.findViewById<CustomButton>(R.id.buttonMarkAsListened).apply { setOnClickListener(this@EpisodeInfoDialogFragment) }
        buttonEpisodeDownload = view.findViewById<CustomButton>(R.id.buttonEpisodeDownload).apply { setOnClickListener(this@EpisodeInfoDialogFragment) }
        ivDownload = view.findViewById<ImageView>(R.id.ivDownload).apply { setOnClickListener(this@EpisodeInfoDialogFragment) }
        clActions = view.findViewById(R.id.clActions)
        clDownloadProgress = view.findViewById(R.id.clDownloadProgress)

        // The date line is filled only when element info is present; otherwise it keeps its layout
        // text.
        episode.elementInfo?.let {
            view.findViewById<CustomTextView>(R.id.tvEpisodeDate).text = TimeFormatter.formatMillis(it.date)
        }

        episode.description?.let {
            // The description is HTML, so it is parsed and flattened to plain text, then trimmed
            // of the whitespace left by block tags.
            val episodeDescription = HtmlCompat.fromHtml(it, HtmlCompat.FROM_HTML_MODE_LEGACY).toString().trim()

            view.findViewById<CustomTextView>(R.id.tvEpisodeInfo).text = episodeDescription
        }

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs only while an activity is attached; without one, the stores stay uninitialised and
        // the labels keep their layout text.
        activity?.let { act ->
            episodeData = EpisodeProgressStore(act)
            jumpMarker = JumpMarkerStore(act)

            // Download state is looked up by episode id, as the series list keeps it.
            val isDownloaded = DownloadService.getDownloadedFile(episode.mediaId, act) != null

            updateDownloadButton(isDownloaded)

            // Stretches the dialog window to fill the screen and adds the system-bar flags only on
            // API levels that define them.
            dialog?.window?.let { window ->
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
                window.attributes?.windowAnimations = R.style.ContextMenuAnimation
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                }
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
                }
            }

            // The label names the action the button will perform, so an episode that is not yet
            // listened offers "listened"; this matches how toggleListened sets the label.
            val listenedState = episodeData.getListenStatus(episode.mediaId)
            buttonMarkAsListened.text =
                    if (listenedState == EpisodeProgressStore.ListenedState.NOT_LISTENED) {
                        resources.getString(R.string.episode_listened)
                    } else {
                        resources.getString(R.string.episode_not_listened)
                    }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // onCreate runs before onCreateView, so the episode is set before the views read it; a
        // fragment created without the argument fails here.
        episode = arguments?.getParcelable("extraEpisode") ?: throw IllegalArgumentException("Episode must not be null")
        setStyle(STYLE_NORMAL, R.style.FullscreenDialog)
    }

    override fun onDownloadError() {

    }

    /**
     * Called by the download receiver with a percentage; values below 100 only move the bar.
     */
    override fun onProgress(progress: Int) {
        progressDownload.progress = progress
        // At 100 the download is done: the action panel returns, the button switches to delete,
        // listeners refresh and the download is tracked.
        if (progress == 100) {
            clActions.visibility = View.VISIBLE
            clDownloadProgress.visibility = View.GONE
            updateDownloadButton(true)
            mediaActionsListener.onDownloadStateChanged()
            val channelInfo = episode.elementInfo
            AnalyticsTracker.trackEpisodeDownloaded(activity, channelInfo?.name, episode.title, episode.seriesTitle, channelInfo?.taxonomy)
        }
    }

    /**
     * Text and icon controls share handlers, so each pair of ids maps to one action.
     */
    override fun onClick(view: View?) {
        view ?: return
        when (view.id) {
            R.id.buttonMarkAsListened -> {
                toggleListened()
            }
            R.id.tvClose, R.id.ivClose -> {
                closeOrCancel(view.context)
            }
            R.id.buttonCancelDownload -> {
                cancelDownload(view.context)
            }
            R.id.buttonEpisodeDownload, R.id.ivDownload -> {
                startDownload(view.context)
            }
        }
    }

    private fun closeOrCancel(context: Context) {
        // Progress between 1 and 99 means a download started from this dialog is still running.
        // Closing then stops the service and deletes the file before dismissing.
        if (progressDownload.progress in 1..99) {
            cancelDownload(context)
        }
        dismiss()
    }

    private fun cancelDownload(context: Context) {
        // Stops the whole DownloadService by class, then deletes the episode's file and restores
        // the action panel.
        context.stopService(Intent(context, DownloadService::class.java))
        removeDownload(context)
        clActions.visibility = View.VISIBLE
        clDownloadProgress.visibility = View.GONE
    }

    private fun startDownload(context: Context) {
        // The same button both downloads and deletes: if a file for this episode already exists,
        // the click removes it instead of starting a download.
        if (DownloadService.getDownloadedFile(episode.mediaId, context) != null) {
            removeDownload(context)
            return
        }
        // download
        clActions.visibility = View.GONE
        clDownloadProgress.visibility = View.VISIBLE
        val intent = Intent(context, DownloadService::class.java)
        intent.putExtra("extraEpisode", episode)
        // Passes the receiver so the service can report progress back to onProgress while this
        // dialog is shown.
        intent.putExtra("extraEpisodeDownloadReceiver", episodeDownloadReceiver)
        context.startService(intent)
    }

    /**
     * Deletes by media id, then resets the button to download and tells the listener so other
     * lists can refresh.
     */
    private fun removeDownload(context: Context) {
        DownloadService.deleteDownload(episode.mediaId, context)
        updateDownloadButton(false)
        mediaActionsListener.onDownloadStateChanged()
    }

    private fun toggleListened() {
        val episodeId = episode.mediaId
        // Any toggle clears the saved resume position to 0, whichever direction the state moves.
        jumpMarker.setMarker(episodeId, 0L)

        val listenedState = episodeData.getListenStatus(episodeId)

        // Full or partial listening becomes not listened; anything else becomes fully listened.
        // For example, SEMI_LISTENED turns into NOT_LISTENED.
        val newState =
            if (listenedState == EpisodeProgressStore.ListenedState.FULL_LISTENED || listenedState == EpisodeProgressStore.ListenedState.SEMI_LISTENED) {
                EpisodeProgressStore.ListenedState.NOT_LISTENED
            } else {
                EpisodeProgressStore.ListenedState.FULL_LISTENED
            }
        if (newState == EpisodeProgressStore.ListenedState.FULL_LISTENED) {
            buttonMarkAsListened.text = resources.getString(R.string.episode_not_listened)
            AnalyticsTracker.trackEpisodeMarkedListened(activity, episode.elementInfo?.name, episode.title, episode.seriesTitle)
        } else {
            buttonMarkAsListened.text = resources.getString(R.string.episode_listened)
        }
        // The new state is handed to the listener rather than written to episodeData here.
        mediaActionsListener.setEpisodeStatus(episodeId, newState)
    }

    private fun updateDownloadButton(isDownloaded: Boolean) {
        // Skipped when no activity is attached; the button text and icon then stay unchanged.
        activity?.resources?.let { res ->
            buttonEpisodeDownload.setText(if (isDownloaded) R.string.episode_delete else R.string.episode_download)
            // drawable resources for the downloaded / not downloaded icon
            ivDownload.setImageDrawable(res.getDrawable(if (isDownloaded) 2131231045 else 2131231053))
        }
    }

    fun setMediaActionsListener(mediaActionsListener: MediaActionsListener) {
        this.mediaActionsListener = mediaActionsListener
    }
}
