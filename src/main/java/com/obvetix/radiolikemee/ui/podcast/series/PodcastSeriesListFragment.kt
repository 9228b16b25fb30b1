/*
 * Lists the episodes of one podcast series and ties each row to playback, downloading and heard
 * state. Series data comes from a PodcastSeriesViewModel scoped to the parent fragment.
 * onPodcastSeriesReceived marks playing and downloaded episodes before passing them to the
 * adapter. Row actions come back through the PodcastSeriesActions methods, which call the player
 * or the bound DownloadService. The local broadcasts "download_podcast" and
 * "episode_podcast_heard" push progress and heard flags into the adapter. Receivers and the
 * service binding are set up in onCreate and released in onDestroy, so they span the view's whole
 * lifetime.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.ServiceConnection
import android.os.Bundle
import android.os.IBinder
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.parse.ShareHelper
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment
import com.obvetix.radiolikemee.ui.fragments.BaseMediaFragment
import com.obvetix.radiolikemee.ui.podcast.episode.PodcastEpisodeFragment
import de.antennemv.extra.R

class PodcastSeriesListFragment : BaseMediaFragment(), DeletePodcastDialog.OnDialogFinish, PodcastSeriesActions,
    PodcastEpisodeFragment.EpisodeCallback {

    /**
     * Built lazily because player comes from BaseMainFragment and is only read on first
     * use.
     */
    private val tracker: SeriesHeardTracker by lazy {
        SeriesHeardTracker(player, requireContext().applicationContext)
    }
    /**
     * Created with the fragment and given this fragment as its action callback. It therefore
     * exists before any view or broadcast arrives.
     */
    private val adapter = PodcastEpisodeAdapter(this)

    /**
     * Stays null until onServiceConnected runs. Until then, download, cancel and delete calls are
     * skipped through safe calls, and delete reports failure.
     */
    private var downloadService: DownloadService? = null
    /**
     * Holds the most recent series from the ViewModel. It is used for analytics lookups, durations
     * and opening episodes, and stays null until the first emission.
     */
    private var seriesInfo: PodcastSeriesInfo? = null
    /**
     * Set by the scroll listener: true while the list is dragging or settling.
     */
    private var isScrolling = false

    private val downloadPodcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // The progress value is -1 when the extra is absent.
            val progress = intent.getIntExtra("progress", -1)
            val id = intent.getStringExtra("id") ?: return
            // Any error extra clears the row's download state, whatever the progress value.
            if (intent.getStringExtra("error") != null) {
                adapter.clearEpisodeState(id)
            } else {
                // A value of 100 counts as finished: the download is tracked and the player
                // refreshed. If the episode isn't found, its number becomes the string "null" and
                // its title is null.
                if (progress == 100) {
                    val episode = seriesInfo?.episodes?.firstOrNull { it.id == id }
                    AnalyticsTracker.trackEpisodeDownloaded(
                        activity,
                        episode?.episodeNumber.toString(),
                        episode?.title,
                        seriesInfo?.id,
                        seriesInfo?.taxonomy
                    )
                    player.refresh()
                }
                // Progress updates are dropped while scrolling. The row catches up on the next
                // broadcast after scrolling stops, but completion tracking above still runs.
                if (!isScrolling) {
                    adapter.updateDownloadProgress(progress, id)
                }
            }
        }
    }

    private val heardPodcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent) {
            // A missing flag counts as not heard.
            val isHeard = intent.getBooleanExtra("episode_heard", false)
            val heardId = intent.getStringExtra("episode_heard_id")
            adapter.setEpisodeHeard(heardId!!, isHeard)
        }
    }

    private val serviceConnection = object : ServiceConnection {

        override fun onServiceDisconnected(name: ComponentName) {
        }

        override fun onServiceConnected(name: ComponentName, service: IBinder) {
            // The cast requires the bound service to return its LocalBinder, as an in-process
            // binding does.
            val binder = service as DownloadService.LocalBinder
            downloadService = binder.getService()
        }
    }

    private fun bindDownloadService() {
        // BIND_AUTO_CREATE starts the service if it isn't running. The connection is unbound in
        // onDestroy.
        val intent = Intent(context, DownloadService::class.java)
        context?.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE)
    }

    private fun isEpisodeDownloaded(id: String): Boolean {
        return tracker.isDownloaded(id)
    }

    override fun onStop() {
        super.onStop()
        tracker.setActive(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors the registrations made in onCreate. If the context is already gone, all three
        // releases are skipped.
        context?.run {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(downloadPodcastReceiver)
            LocalBroadcastManager.getInstance(this).unregisterReceiver(heardPodcastReceiver)
            unbindService(serviceConnection)
        }
    }

    override fun onSleepTimerClick(episode: MediaItemData) {
        showFragment(SleepTimerFragment.newInstance(episode))
    }

    override fun onShareClick(mediaId: String?, title: String?) {
        context?.let { ShareHelper.shareContent(it, title, RadioMusicSource.MediaType.PODCAST, mediaId) }
    }

    /**
     * Does nothing until series info has arrived, because the episode view needs the series id.
     */
    override fun openEpisode(id: String) {
        seriesInfo?.id?.let {
            PodcastEpisodeFragment.show(childFragmentManager, it, id, screenName())
        }
    }

    override fun deleteEpisode(episodeId: String) {
        // The result is false when there is no context, the service isn't bound yet, or delete
        // fails. Only a success clears the row and refreshes the player.
        val isSuccess = context?.applicationContext?.let { downloadService?.delete(episodeId, it) } ?: false
        if (isSuccess) {
            adapter.clearEpisodeState(episodeId)
            player.refresh()
        }
    }

    override fun togglePlayback(mediaId: String) {
        // Only a tap on the episode that is currently playing pauses. Every other case, including
        // the current episode while it is paused, calls play.
        if (player.isPlaying && player.getCurrentMediaId() == mediaId) {
            player.pause()
        } else {
            player.play(mediaId)
        }
    }

    override fun getEpisodeProgress(id: String): Int {
        // durationOf gives milliseconds. For example, a duration of 120 passes 120000 as the total
        // to Progress.toPercent.
        return Progress.toPercent(player.getSoundPosition(id).toLong(), durationOf(id))
    }

    override fun showDeleteDialog(media: PodcastSeriesEpisode) {
        // Uses childFragmentManager so the dialog's parentFragment is this fragment and its
        // deleteEpisode callback lands here.
        DeletePodcastDialog.show(childFragmentManager, media.id, screenName())
    }

    override fun downloadEpisode(media: PodcastSeriesEpisode) {
        context?.let { downloadService?.download(it.applicationContext, media.id, media.url) }
    }

    override fun cancelDownload(media: PodcastSeriesEpisode) {
        // Cancelling is skipped while the fragment has no context.
        context ?: return
        downloadService?.cancel(media.id)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Registered in onCreate rather than with the view. Broadcasts therefore reach the adapter
        // field even while no view exists.
        context?.run {
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(downloadPodcastReceiver, IntentFilter("download_podcast"))
            LocalBroadcastManager.getInstance(this)
                .registerReceiver(heardPodcastReceiver, IntentFilter("episode_podcast_heard"))
        }
        bindDownloadService()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_podcast_series_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.setHasFixedSize(true)
        val layoutManager = LinearLayoutManager(activity)
        recyclerView.layoutManager = layoutManager

        // The ViewModel is scoped to the parent fragment, so the series is shared with it. Without
        // a parent, no data is observed and the list stays empty.
        parentFragment?.run {
            val viewModel = ViewModelProviders
                .of(this, ViewModelFactories.factory())
                .get(PodcastSeriesViewModel::class.java)
            viewModel.seriesInfo.observe(this@PodcastSeriesListFragment, Observer<PodcastSeriesInfo> {
                onPodcastSeriesReceived(it)
            })
        }

        recyclerView.adapter = adapter

        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                isScrolling = newState != RecyclerView.SCROLL_STATE_IDLE
            }
        })

        // When a media id is loaded, its row is highlighted with the current play state. STOPPED
        // with no media clears the highlight. Other states with no media id leave the adapter
        // unchanged.
        player.playbackState.observe(this, Observer {
            val isPlaying = player.isPlaying
            val mediaId = player.getCurrentMediaId()
            if (mediaId != null) {
                adapter.setSelectedEpisode(mediaId, isPlaying)
            } else if (it.state == PlaybackStateCompat.STATE_STOPPED) {
                adapter.clearPlayingEpisode()
            }
        })

        tracker.savedPositions().observe(this, Observer { savedPositions ->
            savedPositions.takeIf { it.isNotEmpty() }?.firstOrNull()?.let {
                updateProgressBar(it.first, it.second)
            }
        })
        // Loading starts after the observer is attached, so the first emission is not missed.
        tracker.load()
    }

    private fun updateProgressBar(episodeId: String, progress: Long) {
        // indexOf returns null for episodes not in the adapter, and then nothing is updated.
        adapter.indexOf(episodeId)?.run {
            // Skipped when nothing is loaded in the player or the row is already heard.
            if (player.getCurrentMediaId() != null && !adapter.isItemHeard(this)) {
                val recyclerView = requireView().findViewById<RecyclerView>(R.id.recyclerView)
                // findViewByPosition returns null for rows that are off screen, so only a visible
                // row's bar is written. The write goes directly to the view, not through the
                // adapter.
                val rowView = (recyclerView.layoutManager as LinearLayoutManager).findViewByPosition(this)
                rowView?.findViewById<ProgressBar>(R.id.progressBarPosition)?.progress = Progress.toPercent(progress, durationOf(episodeId))
            }
        }
    }

    private fun onPodcastSeriesReceived(info: PodcastSeriesInfo) {
        // The playing flag is set only while the player reports STATE_PLAYING, and only on the
        // matching episode.
        if (player.playbackState.value?.state == PlaybackStateCompat.STATE_PLAYING) {
            player.getCurrentMediaId()?.let { currentId ->
                info.episodes.firstOrNull { it.id == currentId }?.isPlaying = true
            }
        }

        // Here the downloaded flag is only ever set to true, never cleared.
        info.episodes.forEach {
            if (isEpisodeDownloaded(it.id)) {
                it.isDownloaded = true
            }
        }

        // Stored before the adapter update, so later lookups by id see the same episodes the list
        // shows.
        seriesInfo = info
        adapter.setEpisodes(info.episodes)
    }

    /** The episode's duration in ms, 0 when unknown. */
    private fun durationOf(id: String) = (seriesInfo?.episodes?.firstOrNull { it.id == id }?.duration ?: 0) * 1000L

    companion object {
        /**
         * Takes no arguments; all data comes from the parent's ViewModel.
         */
        fun newInstance(): Fragment {
            return PodcastSeriesListFragment()
        }
    }
}
