/*
 * Shows the home screen as a vertical list of sections and sends each tapped channel to a player,
 * podcast, web or in-app screen according to its element type. The view model's sections LiveData
 * rebuilds the adapter on every emission. Player LiveData keeps the adapter's playing marker and
 * progress current. Channels that need a login first go through the login activity, and its result
 * is dispatched again in onActivityResult. An optional command argument is opened once, on the
 * first sections emission. While the fragment is resumed, a timer reloads the sections.
 */
package com.obvetix.radiolikemee.ui.home

import android.app.AlertDialog
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.regiocastapi.ResponseCallback
import com.obvetix.radiolikemee.api.ApiManager
import com.obvetix.radiolikemee.api.ApiService
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.model.ChannelItem
import com.obvetix.radiolikemee.model.CommandNew
import com.obvetix.radiolikemee.model.HomeSection
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.music.PlaybackPosition
import com.obvetix.radiolikemee.music.RadioMusicSource
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.parse.NetworkUtils
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.fragments.WebViewFragment
import com.obvetix.radiolikemee.ui.fragments.settings.WdwSettingsFragment
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment
import com.obvetix.radiolikemee.ui.home.adapter.HomeSectionAdapter
import com.obvetix.radiolikemee.ui.player.PlayerFragment
import com.obvetix.radiolikemee.ui.podcast.episode.PodcastEpisodeFragment
import com.obvetix.radiolikemee.ui.podcast.home.PodcastsHomeFragment
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesFragment
import com.obvetix.radiolikemee.ui.registration.RegisterActivity
import com.obvetix.regiocastapi.model.ApiError
import com.obvetix.regiocastapi.model.PodcastLibrary
import de.antennemv.extra.R
import kotlinx.android.synthetic.main.fragment_home.*

class HomeFragment : BaseMainFragment() {

    // Assigned in onActivityCreated. Every use goes through ?., so calls made before that point do
    // nothing.
    private var viewModel: HomeViewModel? = null
    // Replaced by a new adapter on each sections emission and stays null until the first one, so
    // setPlayingUrl and setProgress calls made before then are dropped.
    private var adapter: HomeSectionAdapter? = null
    // Holds the most recently emitted section list. openCommand searches it for the channel the
    // command refers to.
    private var homeSections: List<HomeSection>? = null
    // A fresh timer is created in each onResume and cancelled in onPause.
    private var reloadTimer: CountDownTimer? = null
    // Null when the fragment was built by newEmptyInstance, which sets no arguments, or when
    // newInstance received null.
    private val commandArg: CommandNew? by lazy { arguments?.getParcelable<CommandNew>(ARG_COMMAND) }
    // Set on the first emission that opens the command. Later reloads then rebuild the list
    // without opening the command again.
    private var commandOpened = false

    override fun onResume() {
        super.onResume()
        // Reloads the home sections every 15 minutes while the fragment is resumed.
        reloadTimer = object : CountDownTimer(900000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            // Asks the view model for fresh sections, then restarts the same timer. The 900000 ms
            // cycle therefore repeats until onPause cancels it, and onTick has nothing to do.
            override fun onFinish() {
                viewModel?.showFavoriteRoot()
                reloadTimer?.start()
            }
        }.start()
    }

    override fun onPause() {
        super.onPause()
        // Stops reloads while the fragment is not visible. The next onResume starts a new timer.
        reloadTimer?.cancel()
    }

    override fun onRefresh() {
        // Triggers the same reload as the timer. The resulting emission replaces the adapter but
        // does not reopen the command.
        viewModel?.showFavoriteRoot()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // Called for each message the view model emits. It shows the dialog and then redraws the list
    // and refreshes the player state.
    fun showMessage(message: String?) {
        showDialog(1, message, null)
        adapter?.notifyDataSetChanged()
        player.refresh()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // On API levels below 21, TLS 1.2 is enabled before the view model starts loading
        // sections.
        if (Build.VERSION.SDK_INT < 21 && activity != null) {
            NetworkUtils.enableTls12(activity)
        }

        recycler_view_home.setHasFixedSize(true)

        val layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler_view_home.layoutManager = layoutManager

        // The factory is null when the fragment has no context.
        val factory = context?.applicationContext?.let { ViewModelFactories.provideFactory(it) }
        viewModel = ViewModelProviders.of(this, factory).get(HomeViewModel::class.java)

        // Any change of the current item redraws every row, so playing indicators follow the
        // player.
        player.currentItem.observe(this, Observer<MediaItemData> { mediaItemData -> adapter?.notifyDataSetChanged() })

        // Only an explicit false clears the playing marker. True or null leaves it as it is.
        player.isPlayingLive.observe(this, Observer<Boolean> { isPlaying ->
            if (isPlaying != null) {
                if (!isPlaying) {
                    adapter?.setPlayingUrl(null)
                }
            }
        })

        player.positionLive.observe(this, Observer<PlaybackPosition> { playbackPosition: PlaybackPosition ->
            adapter?.setProgress(playbackPosition.position, playbackPosition.duration)
        })
        // A new adapter wraps each emitted list, with openChannel as its click callback.
        viewModel?.sections?.observe(this, Observer<List<HomeSection>> { homeSections: List<HomeSection> ->
            this@HomeFragment.homeSections = homeSections
            adapter = HomeSectionAdapter(homeSections, ::openChannel)
            // The command is opened once, on the first sections emission (not on the timed reloads
            // or onRefresh).
            if (commandArg != null && !commandOpened) {
                commandOpened = true
                openCommand()
            }
            recycler_view_home.adapter = adapter
            // When the player reports live playback, the list is stacked from the end.
            if (player.isPlayingLive.value == true) {
                (recycler_view_home.layoutManager as LinearLayoutManager).stackFromEnd = true
            }
            // The new adapter starts without a playing marker, so the player's current URL is
            // applied to it again here.
            if (player.isPlaying) {
                adapter?.setPlayingUrl(player.currentUrl())
            }
        })
        // The first load is requested after the sections observer is attached.
        viewModel?.showFavoriteRoot()

        viewModel?.message?.observe(this, Observer<String> { s -> this@HomeFragment.showMessage(s) })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.fragment_home, container, false)
    }

    // Channels flagged isMustLogin are dispatched only when logged in. Otherwise the channel and
    // section are put into the login intent under "channel" and "section", and onActivityResult
    // reads them back under the same keys.
    private fun openChannel(longClick: Boolean, channel: ChannelItem, section: HomeSection?) {
        val activity = activity
        if (activity != null) {
            // Long clicks are ignored here.
            if (!longClick) {
                if (channel.isMustLogin) {
                    if (ApiService.obtain(activity).isLoggedIn()) {
                        dispatchChannelItem(channel, section)
                    } else {
                        val intent = RegisterActivity.createLoginIntent(activity)
                        intent.putExtra("channel", channel)
                        intent.putExtra("section", section)
                        startActivityForResult(intent, REQUEST_CHANNEL)
                    }
                } else {
                    dispatchChannelItem(channel, section)
                }
            }
        }
    }

    // Only RESULT_OK is handled. Cancelled logins and other result codes do nothing.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CHANNEL) {
                if (data != null) {
                    val channel = data.getParcelableExtra<ChannelItem>("channel")
                    val section = data.getParcelableExtra<HomeSection>("section")
                    if (channel != null) {
                        // The section extra may be missing, in which case dispatch continues with
                        // a null section.
                        dispatchChannelItem(channel, section)
                    }
                }
            } else if (requestCode == REQUEST_FAVORITE) {
                if (data != null) {
                    val channel = data.getParcelableExtra<ChannelItem>("channel_favorite")
                    // The podcast flag is true only when the channel's element type is
                    // "podcast_series".
                    viewModel?.toggleFavorite(channel, TextUtils.equals(FAVORITES_TYPE_PODCAST, channel?.elementType))
                }
            }
        }
    }

    private fun dispatchChannelItem(channel: ChannelItem, section: HomeSection?) {
        // When offline, the dialog's positive button runs the whole dispatch again. Each retry
        // that is still offline shows another dialog.
        if (!NetworkUtils.isConnected(activity)) {
            val builder = AlertDialog.Builder(activity)
            builder.setTitle(R.string.not_connected)
            builder.setMessage(R.string.verify_connection)
            builder.setPositiveButton(R.string.try_again) { dialog, which -> dispatchChannelItem(channel, section) }
            builder.create().show()
        } else {
            val type = channel.elementType
            // Streams and favourite streams open the player. The last argument is true only when
            // the section id is "foryou".
            if (TYPE_RADIO_PLAY == type || type == RadioMusicSource.MediaType.FAVOURITE_STREAM.toString()) {
                val fragment = PlayerFragment.newInstance(channel.elementId, section?.title, false, TextUtils.equals(section?.id, SECTION_FOR_YOU))
                showFragment(fragment, null, "PlayerFragment")
            } else if (TYPE_PODCAST_SERIES == type || type == RadioMusicSource.MediaType.FAVOURITE_PODCAST.toString()) {
                val fragment = PodcastSeriesFragment.newInstance(channel.elementId)
                showFragment(fragment, null)
            } else if (TYPE_PODCASTS_HOME == type) {
                val fragment = PodcastsHomeFragment.newInstance()
                showFragment(fragment, null)
            } else if (TYPE_AUDIO_PLAY == type) {
                // Audio items toggle playback in place rather than opening a screen.
                playAudio(channel, section?.tag)
            } else if (TYPE_WEBVIEW == type) {
                openWebLink(channel)
            } else if (TYPE_APP_LINK == type) {
                // App links are routed by linkTarget. A target not listed here does nothing.
                when (channel.linkTarget) {
                    "smartlink:messenger" -> openMessengerChat(channel.elementId, channel.linkTargetTopic, channel.linkTargetCopy, channel.chatAgentType, channel.chatAgentId, channel.chatKey, channel.chatKeyValue)
                    "smartlink:alarm_overview" -> showAlarm()
                    "smartlink:sleep_aid" -> {
                        val sleepFragment = SleepTimerFragment.newInstance(null)
                        showFragment(sleepFragment, getString(R.string.sleep), "SleepTimerFragment")
                    }
                    "smartlink:bosch-wdw" -> {
                        val wdwSettings = WdwSettingsFragment.newInstance()
                        showFragment(wdwSettings, getString(R.string.wdw_settings_title), "WwdSettingsFragment")
                    }
                }
            }
        }
    }

    // Tapping the item that is already playing stops it. Any other tap starts the new URL and
    // marks it. For example, tapping item A plays A, and tapping A again stops it. Tapping B while
    // A plays switches to B and tracks B.
    private fun playAudio(channel: ChannelItem, tag: String?) {
        val playUrl = channel.audioUrl
        val isPlaying = player.isPlaying
        val currentUrl = player.currentUrl()
        if (isPlaying && TextUtils.equals(currentUrl, playUrl)) {
            player.stop()
            adapter?.setPlayingUrl(null)
        } else {
            player.play(playUrl)
            adapter?.setPlayingUrl(playUrl)
            AnalyticsTracker.trackAudioPlay(activity, channel, tag)
        }
    }

    private fun openWebLink(currentChannel: ChannelItem) {
        // This throws if the fragment is not attached to a context.
        val apiService = ApiService.obtain(context!!)
        val linkTarget = apiService.resolveUrl(currentChannel.linkTarget)
        // A target of "browser" opens an external ACTION_VIEW intent. Any other target opens the
        // in-app web view, titled with the channel name. Tracking runs in both cases.
        if (TextUtils.equals(currentChannel.target, TARGET_BROWSER)) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(linkTarget))
            startActivity(intent)
        } else {
            val fragment = WebViewFragment.newInstance(linkTarget)
            showFragment(fragment, currentChannel.name, WebViewFragment.TAG)
        }
        AnalyticsTracker.trackStreamInfo(activity, currentChannel.name)
    }

    // Routes by command type. STREAM matches flowId within the "channellist" and "foryou"
    // sections. WEB and AUDIO match elementId across all sections. Any other type, including null,
    // searches the podcast library for an episode id. Every match is dispatched, so duplicates
    // open more than once.
    private fun openCommand() {
        val commandType = commandArg?.type
        // The empty string is never compared, because type is only read inside the STREAM branch.
        val type = if (commandType == CommandNew.CommandType.STREAM) SECTION_CHANNEL_LIST else ""
        if (commandType == CommandNew.CommandType.STREAM) {
            for (section in homeSections.orEmpty()) {
                if (section.id == type || section.id == SECTION_FOR_YOU) {
                    for (c in section.channels.orEmpty()) {
                        if (c.flowId == commandArg?.value) {
                            dispatchChannelItem(c, section)
                        }
                    }
                }
            }
            return
        }
        if (commandType == CommandNew.CommandType.WEB || commandType == CommandNew.CommandType.AUDIO) {
            for (section in homeSections.orEmpty()) {
                for (channel in section.channels.orEmpty()) {
                    if (channel.elementId == commandArg?.value) {
                        dispatchChannelItem(channel, section)
                    }
                }
            }
            return
        }
        context?.let {
            val apiManager = ApiManager.obtain(it)
            // The podcast library is loaded asynchronously. On error or failure the command is
            // silently dropped.
            apiManager.loadPodcastLibrary(object : ResponseCallback<PodcastLibrary?> {
                override fun onSuccess(response: PodcastLibrary?, error: ApiError?) {
                    for (feed in response?.feeds.orEmpty()) {
                        for (episode in feed.episodes) {
                            if (episode.id == commandArg?.value) {
                                // The episode is shown through this fragment's child fragment
                                // manager.
                                PodcastEpisodeFragment.show(childFragmentManager, feed.id, episode.id, PodcastEpisodeFragment::class.simpleName)
                            }
                        }
                    }
                }

                override fun onError(code: Int, message: String) {
                }

                override fun onFailure(message: String?) {
                }
            })
        }
    }

    companion object {
        private const val ARG_COMMAND = "ARG_COMMAND"
        /**
         * These codes tell the two activity results apart in onActivityResult.
         */
        private const val REQUEST_CHANNEL = 1001
        private const val REQUEST_FAVORITE = 1004
        /**
         * Compared against HomeSection.id when opening commands and choosing the player's section
         * flag.
         */
        private const val SECTION_CHANNEL_LIST = "channellist"
        private const val SECTION_FOR_YOU = "foryou"
        /**
         * The TYPE_ values are compared against ChannelItem.elementType in dispatchChannelItem.
         */
        private const val TYPE_RADIO_PLAY = "streamplay"
        private const val TYPE_PODCAST_SERIES = "podcast_series"
        private const val TYPE_PODCASTS_HOME = "podcast_home"
        private const val TYPE_AUDIO_PLAY = "audioplay"
        private const val TYPE_WEBVIEW = "webview"
        private const val TYPE_APP_LINK = "app_link"
        private const val TARGET_BROWSER = "browser"
        /**
         * This holds the same string as TYPE_PODCAST_SERIES, but is used only for the favourite
         * toggle.
         */
        private const val FAVORITES_TYPE_PODCAST = "podcast_series"

        @JvmStatic
        fun newEmptyInstance(): BaseMainFragment {
            return HomeFragment()
        }

        @JvmStatic
        fun newInstance(cn: CommandNew?): BaseMainFragment {
            val fragment = HomeFragment()
            val args = Bundle()
            args.putParcelable(ARG_COMMAND, cn)
            fragment.arguments = args
            return fragment
        }
    }
}
