/*
 * Runs the player screen, which shows either a stream list with a programme guide or a podcast's
 * episodes, under a dock with a title, a blurred cover and favourite and info buttons. The
 * arguments set by newInstance choose podcast or stream mode and whether to show favourites only.
 * onActivityCreated builds a route, subscribes the view model to it, wires MediaListAdapter and
 * PlayerScrollListener, and then observes now-playing, playback state, playlist, favourite state
 * and the dock-enabled flag. The adapter and listener call back through PlayerView and
 * MediaActionsListener. onAttach must run first, because it stores the host and the density that
 * onCreateView uses.
 */
package com.obvetix.radiolikemee.ui.player

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.media.session.PlaybackStateCompat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.EpisodeProgressStore
import com.obvetix.radiolikemee.music.EpisodeProgressStore.ListenedState
import com.obvetix.radiolikemee.music.EpisodeProgressStore.QuartileState
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.music.RadioMusicSource.MediaType
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.model.PlaybackState
import com.obvetix.radiolikemee.ui.CustomLayoutManager
import com.obvetix.radiolikemee.ui.ItemSpacingDecoration
import com.obvetix.radiolikemee.ui.MediaActionsListener
import com.obvetix.radiolikemee.ui.PlayerScrollListener
import com.obvetix.radiolikemee.ui.PlayerView
import com.obvetix.radiolikemee.ui.dialogs.MessageDialog
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.fragments.alarm.setalarm.SetAlarmFragment
import com.obvetix.radiolikemee.ui.fragments.sleep.SleepTimerFragment
import com.obvetix.radiolikemee.ui.controls.BackStackListener
import com.obvetix.radiolikemee.ui.registration.RegisterActivity
import com.obvetix.radiolikemee.ui.views.ContextMenuFragment
import com.obvetix.radiolikemee.ui.views.PodcastsInfo
import com.obvetix.ui_controls.controls.fonts.CustomButton
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

/**
 * Acts as the PlayerView for the scroll listener, the MediaActionsListener for the adapter and
 * menus, and the click listener for the dock.
 */
class PlayerFragment : BaseMainFragment(), PlayerView, MediaActionsListener, View.OnClickListener {

    private lateinit var playerFragmentViewModel: PlayerViewModel
    /**
     * Stays -1 until onAttach sets it, which the fragment lifecycle does before onCreateView, so
     * ItemSpacingDecoration and PlayerScrollListener get the real display density.
     */
    private var density: Float = -1f

    private lateinit var userPreferences: UserPreferences
    private lateinit var episodeData: EpisodeProgressStore
    /**
     * Set in onAttach by casting the host context, so a host that does not implement
     * BackStackListener fails there with ClassCastException.
     */
    private lateinit var stickyPlayerInterface: BackStackListener

    private lateinit var mediaContentAdapter: MediaListAdapter
    private lateinit var playerScrollListener: PlayerScrollListener
    private lateinit var rvMediaContent: RecyclerView
    private lateinit var clDock: ConstraintLayout
    private lateinit var buttonPodcastFavoriteDock: CustomButton
    private lateinit var buttonStreamFavoriteDock: CustomButton
    private lateinit var buttonPodcastInfoDock: CustomButton
    private lateinit var tvRadioToolbarTitleDock: CustomTextView
    private lateinit var ivBackDock: ImageView
    private lateinit var ivContextMenuDock: ImageView
    private lateinit var ivBlurryBackgroundDock: ImageView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_player_new, container, false)

        rvMediaContent = view.findViewById(R.id.rvMediaContent)
        clDock = view.findViewById(R.id.clDock)
        tvRadioToolbarTitleDock = view.findViewById(R.id.tvRadioToolbarTitle)
        ivBackDock = view.findViewById(R.id.ivBack)
        ivContextMenuDock = view.findViewById(R.id.ivContextMenu)
        ivBlurryBackgroundDock = view.findViewById(R.id.ivBlurryBackgroundDock)
        buttonStreamFavoriteDock = view.findViewById(R.id.buttonStreamFavoriteDock)
        buttonPodcastFavoriteDock = view.findViewById(R.id.buttonPodcastFavoriteDock)
        buttonPodcastInfoDock = view.findViewById(R.id.buttonPodcastInfoDock)

        // Only back and context menu get listeners here; the dock buttons get theirs in
        // updateDockVisibility, and updateDockButtonsEnabled can clear them again.
        ivBackDock.setOnClickListener(this)
        ivContextMenuDock.setOnClickListener(this)

        rvMediaContent.setHasFixedSize(true)
        rvMediaContent.addItemDecoration(ItemSpacingDecoration(density))

        return view
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity as FragmentActivity

        userPreferences = UserPreferences.getInstance(activity)
        episodeData = EpisodeProgressStore(activity)

        playerFragmentViewModel = ViewModelProviders.of(this, ViewModelFactories.provideFactory(activity))
            .get(PlayerViewModel::class.java)

        // A var because the now-playing observer overwrites it in stream mode, and the lambdas
        // below capture the variable itself, so later callbacks read the updated id.
        var mediaId = arguments?.getString("extraMediaId")
        val section = arguments?.getString("extraSection")
        // Missing arguments fall back to false, which means stream mode with the full, unfiltered
        // list.
        val isPodcast = arguments?.getBoolean("extraIsPodCast") ?: false
        val isFavorite = arguments?.getBoolean("extraIsFavorite") ?: false

        playerScrollListener = PlayerScrollListener(this, isPodcast, density)
        rvMediaContent.addOnScrollListener(playerScrollListener)

        updateDockVisibility(isPodcast)

        // Stays false until the first non-empty media list arrives, so the now-playing observer
        // does not select a playlist row before a playlist exists.
        var isContentChanged = false
        // For example, section "news" in stream mode that is not a favourite gives
        // "streams_root/news", and any favourite screen gives "favorite_root/".
        val currentSection = buildFavoriteRoute(section, isPodcast, isFavorite)
        // The matching unsubscribe happens in updateMediaListContent once a non-empty list has
        // been applied.
        playerFragmentViewModel.subscribe(currentSection)

        val layoutManager = CustomLayoutManager(activity, RecyclerView.VERTICAL, false)
        // toggleChannelSelection is passed as a function reference, so a row tap in the adapter
        // can stop or start a stream through this fragment's view model.
        mediaContentAdapter = MediaListAdapter(activity, isPodcast, playerFragmentViewModel, layoutManager, episodeData,
            this, this::toggleChannelSelection)
        rvMediaContent.layoutManager = layoutManager
        rvMediaContent.adapter = mediaContentAdapter

        playerFragmentViewModel.getNowPlaying().observe(viewLifecycleOwner, object : Observer<MediaItemData> {
            override fun onChanged(item: MediaItemData) {
                val itemId = item.mediaId
                // Uses the id from before the update below, so it is true only for the item the
                // screen was opened with or the last stream seen; an empty id never matches.
                val isChosenItem = itemId.isNotEmpty() && mediaId == itemId
                // Worked out before onMediaItemChanged updates the adapter. For example, a
                // playlist position of 2 and a new item found at index 5 count as a new item.
                val isNewMediaItem = mediaContentAdapter.playlistPosition != mediaContentAdapter.findPlaylistIndex(itemId)
                mediaContentAdapter.onMediaItemChanged(item)
                if (!isPodcast) {
                    if (itemId.isNotEmpty()) {
                        mediaId = itemId
                    }
                    // A new item's channel is reported too, so its data is asked for.
                    val info = item.elementInfo
                    playerFragmentViewModel.onChannelChanged(info?.channelId)
                }
                // Auto-selection happens only in stream mode, only after content has arrived, and
                // only for an item that is not already chosen and sits at another playlist index.
                if (isContentChanged && !isChosenItem && isNewMediaItem && !isPodcast) {
                    mediaContentAdapter.selectPlaylistItem(item.mediaId)
                }
            }
        })

        playerFragmentViewModel.getPlaybackState().observe(viewLifecycleOwner, object : Observer<PlaybackState> {
            override fun onChanged(playbackState: PlaybackState) {
                updatePlayerState(playbackState)
            }
        })

        playerFragmentViewModel.getMediaItems().observe(viewLifecycleOwner, { list ->
            if (list.isNotEmpty()) {
                // Empty lists are ignored, so the flag stays false and the route stays subscribed
                // until real data arrives.
                isContentChanged = true
                // Passes mediaId as it is now, which may already have been replaced by the
                // now-playing observer.
                updateMediaListContent(list, isFavorite, isPodcast, currentSection, mediaId)
            }
        })

        // Repaints the dock favourite buttons, the title icon and the adapter's favourite flag.
        playerFragmentViewModel.getFavoriteState().observe(viewLifecycleOwner, { state ->
            updateFavoriteButtonsState(activity, state, isPodcast)
        })

        // Controls whether the dock buttons respond and how transparent they are.
        playerFragmentViewModel.getDockEnabled().observe(viewLifecycleOwner, { state ->
            updateDockButtonsEnabled(state) })

        // Adds the episode or programme guide observer, depending on mode.
        observeMediaList(isPodcast)

        // Has effect only in stream mode; podcasts are not started automatically.
        startPlayback(mediaId, isPodcast, isFavorite)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)

        stickyPlayerInterface = context as BackStackListener
        density = resources.displayMetrics.density
    }

    /**
     * Does nothing while the fragment is detached, because the title and blur need a context.
     */
    override fun refreshDock() {
        val context = activity

        if (context != null) {
            updateToolbarTitleAndBlur(context)

        }
    }

    /**
     * Rebinds every row, which is used after download state changes, when any row may be affected.
     */
    override fun notifyContentChanged() {
            mediaContentAdapter.notifyDataSetChanged()
    }

    override fun setDockVisible(visible: Boolean) {
        clDock.visibility = if (visible) View.VISIBLE else View.GONE
    }

    override fun setDockState(canRefreshData: Boolean, animate: Boolean) {
        // Shows the sticky player only when data can refresh and the player is not active. For
        // example, (true, inactive) shows it, while (true, active) and (false, anything) hide it.
        val showPlayer = canRefreshData && !playerFragmentViewModel.isPlayerActive()
        setStickyPlayerVisible(showPlayer, animate)
    }

    override fun isPlayerIdle(): Boolean {
        return !playerFragmentViewModel.isPlayerActive()
    }

    override fun updateItemAt(position: Int) {
        mediaContentAdapter.notifyItemChanged(position)
    }

    override fun setEpisodeStatus(episodeId: String?, state: ListenedState) {
        if (episodeId == null) return

        // SEMI_LISTENED is written only over NOT_LISTENED, so it never overwrites any other stored
        // status; every other state is written unconditionally. A null id is ignored before this
        // point.
        if (state == ListenedState.SEMI_LISTENED) {
            val currentState = episodeData.getListenStatus(episodeId)
            if (currentState == ListenedState.NOT_LISTENED) {
                episodeData.setListenStatus(episodeId, state)
            }
        } else {
            episodeData.setListenStatus(episodeId, state)
        }
        // Scrolls the list to the episode after each status change.
        mediaContentAdapter.scrollToEpisode(episodeId)
    }

    override fun onEpisodeOptionsClicked(position: Int) {
        val fm = childFragmentManager
        mediaContentAdapter.showEpisodeOptions(position, fm, "dialogEpisodeInfoTag")
    }

    override fun scrollToTop() {
        // Resets the listener before scrolling, so its tracked scroll state matches the top of the
        // list.
        playerScrollListener.reset()
        rvMediaContent.smoothScrollToPosition(0)
    }

    override fun toggleFavorite() {
        // Does nothing when the adapter has no playing item, so nothing is toggled before playback
        // data exists.
        val playingItem = mediaContentAdapter.playingItem
        if (playingItem != null) {
            playerFragmentViewModel.toggleFavorite(playingItem, userPreferences, this)
        }
    }

    override fun onContextMenuClicked() {
        val menuFactory = ContextMenuFragment.ContextMenuFactory
        val playingItem = mediaContentAdapter.playingItem
        if (playingItem != null) {
            // Passes the adapter's current favourite flag, so the menu can show add or remove, and
            // routes its actions back here.
            menuFactory.newInstance(playingItem,
                mediaContentAdapter.isFavourite).run {
                setMediaActionsListener(this@PlayerFragment)
                show(this@PlayerFragment.childFragmentManager, "dialogContextMenuTag")
            }
        }

    }

    override fun setAlarm(serviceUrl: String?) {
        val bundle = Bundle()
        // The value may be null; it is stored under the key that SetAlarmFragment is given.
        bundle.putString("selected_channel_flow_id", serviceUrl)
        val setAlarmFragment = SetAlarmFragment.newInstance(bundle)
        showFragment(setAlarmFragment, resources.getString(R.string.set_alarm), "SetAlarmFragment")
    }

    override fun startSleepTimer(item: MediaItemData?) {
        showFragment(SleepTimerFragment.newInstance(item))
    }

    override fun onFavoriteResult(item: MediaItemData, isFav: Boolean, isPodcast: Boolean) {
        val context = activity
        if (context != null) {
            hideLoading()
            var msg: String? = null
            val info = item.elementInfo
            // Sends the analytics event for both adding and removing, and for podcasts as well as
            // channels.
            AnalyticsTracker.setSeriesFollow(context,
                item.elementInfo?.title,
                info?.taxonomy,
                item.serviceUrl,
                isFav,
                isPodcast)
            // Picks one of four messages from the two flags. For example, isFav true with
            // isPodcast false gives the channel-added message.
            if (isFav && isPodcast) {
                msg = context.getString(R.string.podcast_added_to_favorites_message)
            } else if (!isFav && isPodcast) {
                msg = context.getString(R.string.podcast_remove_from_favorites_message)
            } else if (isFav && !isPodcast) {
                msg = context.getString(R.string.channel_added_to_favorites_message)
            } else if (!isFav && !isPodcast) {
                msg = context.getString(R.string.channel_remove_from_favorites_message)
            }
            if (msg != null) {
                // Adding the current time to the tag gives each dialog a distinct tag.
                MessageDialog.newInstance(2, msg).show(context.supportFragmentManager.beginTransaction(),
                    "dialogFavoritesTag" + System.currentTimeMillis())
            }
        }
    }

    /**
     * Observes only one source for the fragment's lifetime, because the mode comes from the
     * arguments. Each update also refreshes the favourite state, since the playing item may have
     * changed.
     */
    private fun observeMediaList(isPodcast: Boolean) {
        if (isPodcast) {
            playerFragmentViewModel.getEpisodes().observe(viewLifecycleOwner, { list ->
                mediaContentAdapter.setMediaItems(list.toList())
                refreshFavoriteState(isPodcast)
            })
        } else {
            playerFragmentViewModel.getEpgEntries().observe(viewLifecycleOwner, { list ->
                mediaContentAdapter.setEpgEntries(list)
                refreshFavoriteState(isPodcast)
            })
        }
    }

    /**
     * Starts login, and a successful result comes back through onActivityResult as REQUEST_LOGIN.
     */
    override fun requestLogin() {
        openRegistration()
    }

    override fun onQuartileReached(episode: MediaItemData, quartile: QuartileState) {
        val context = activity
        if (context != null) {
            // Skipped while detached; otherwise the view model records the quartile using the
            // store created in onActivityCreated.
            playerFragmentViewModel.updateQuartile(context, episode, episodeData, quartile)
        }
    }

    override fun onEpisodeClicked(position: Int) {
        mediaContentAdapter.onMediaItemClicked(position)
    }

    override fun onEpgEntryClicked(position: Int) {
        mediaContentAdapter.selectEpgEntry(position)
    }

    override fun onHeaderUpdated() {
        refreshDock()
    }

    override fun onDownloadStateChanged() {
        notifyContentChanged()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Ignores cancelled results; a successful login retries the favourite toggle that needed
        // it.
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_LOGIN -> toggleFavorite()
            }
        }
    }

    override fun onClick(view: View?) {
        // A null view or an unknown id matches no branch and is ignored.
        when (view?.id) {
            R.id.ivBack -> onBackClicked()
            R.id.ivContextMenu -> onContextMenuClicked()
            // Both favourite buttons do the same thing, because only one of them is visible in a
            // given mode.
            R.id.buttonStreamFavoriteDock, R.id.buttonPodcastFavoriteDock -> toggleFavorite()
            R.id.buttonPodcastInfoDock -> onPodcastInfoClicked()
        }
    }

    private fun refreshFavoriteState(isPodcast: Boolean) {
        val item = mediaContentAdapter.playingItem
        playerFragmentViewModel.refreshFavoriteState(item, userPreferences, isPodcast)
    }

    override fun onBackClicked() {
        activity?.onBackPressed()
    }

    /**
     * Shows only the current mode's buttons: the stream favourite for streams, and the podcast
     * favourite and info for podcasts.
     */
    private fun updateDockVisibility(isPodcast: Boolean) {
        buttonStreamFavoriteDock.visibility = if (isPodcast) View.GONE else View.VISIBLE
        buttonPodcastFavoriteDock.visibility = if (isPodcast) View.VISIBLE else View.GONE
        buttonPodcastInfoDock.visibility = if (isPodcast) View.VISIBLE else View.GONE

        buttonStreamFavoriteDock.setOnClickListener(this)
        buttonPodcastFavoriteDock.setOnClickListener(this)
        buttonPodcastInfoDock.setOnClickListener(this)
    }

    private fun updateDockButtonsEnabled(isDockEnabled: Boolean) {
        // Enabled buttons are fully opaque (1.0) and disabled ones are dimmed to 0.3.
        val alpha = if (isDockEnabled) ENABLED_DOCK_ALPHA else DISABLED_DOCK_ALPHA

        buttonPodcastFavoriteDock.isEnabled = isDockEnabled
        buttonPodcastFavoriteDock.alpha = alpha

        buttonPodcastInfoDock.isEnabled = isDockEnabled
        buttonPodcastInfoDock.alpha = alpha

        buttonStreamFavoriteDock.isEnabled = isDockEnabled
        buttonStreamFavoriteDock.alpha = alpha

        // Also removes the click listeners while disabled, so the buttons do nothing even if
        // isEnabled is ignored.
        val listener = if (isDockEnabled) this else null
        buttonStreamFavoriteDock.setOnClickListener(listener)
        buttonPodcastFavoriteDock.setOnClickListener(listener)
        buttonPodcastInfoDock.setOnClickListener(listener)
    }

    // Stops playback when the chosen stream is the one already playing, otherwise plays the chosen stream.
    private fun toggleChannelSelection(serviceUrl: String?, newServiceUrl: String): String? {
        // For example, playing "a" and tapping "a" stops and returns null, while tapping "b" plays
        // "b" and returns "b".
        return if (playerFragmentViewModel.isPlaying() && newServiceUrl == serviceUrl) {
            playerFragmentViewModel.stop()
            null
        } else {
            playerFragmentViewModel.playStream(newServiceUrl)
            newServiceUrl
        }
    }

    private fun updateMediaListContent(list: List<MediaItemData>, isFavorite: Boolean, isPodcast: Boolean, currentRoute: String, mediaId: String?) {
        // A favourites screen keeps only favourite podcasts or favourite streams of its mode; any
        // other screen shows the whole list.
        if (isFavorite) {
            if (isPodcast) {
                mediaContentAdapter.setPlaylist(list.filter { it.mediaType == MediaType.FAVOURITE_PODCAST })
            } else {
                mediaContentAdapter.setPlaylist(list.filter { it.mediaType == MediaType.FAVOURITE_STREAM })
            }
        } else {
            mediaContentAdapter.setPlaylist(list)
        }

        // The position is synced after the playlist is replaced and before the route is released.
        // selectPlaylistItem then selects the mediaId value current at the time of the call.
        mediaContentAdapter.syncPlaylistPosition()
        playerFragmentViewModel.unsubscribe(currentRoute)

        mediaContentAdapter.selectPlaylistItem(mediaId)
    }

    private fun startPlayback(
        mediaId: String?,
        isPodcast: Boolean,
        isFavorite: Boolean) {
        // Only streams start here, and only when the view model agrees for this id; it passes 1
        // together with the favourite flag.
        if (!isPodcast && playerFragmentViewModel.shouldStartPlayback(mediaId = mediaId)) {
            playerFragmentViewModel.playFromMediaId(mediaId, 1, isFavorite)
        }
    }

    private fun openRegistration() {
        activity?.run {
            val intent = RegisterActivity.createLoginIntent(this)
            // Started from the fragment rather than the activity, so the result reaches this
            // fragment's onActivityResult.
            this@PlayerFragment.startActivityForResult(intent, REQUEST_LOGIN)
        }
    }

    private fun updateFavoriteButtonsState(context: Context, isOn: Boolean, isPodcast: Boolean) {
        // Picks the on or off favourite text colour from the current state.
        val textColor = ContextCompat.getColor(context,
            if (isOn) R.color.favourite_color_on
            else R.color.favourite_color_off)

        if (isPodcast) {
            buttonPodcastFavoriteDock.run {
                setText(if (isOn) R.string.podcast_follow else R.string.podcast_unfollow)
                setTextColor(textColor)
                isSelected = isOn
            }
        } else {
            buttonStreamFavoriteDock.run {
                setText(if (isOn) R.string.player_channel_fav_on else R.string.player_channel_fav_off)
                setTextColor(textColor)
                isSelected = isOn
            }
        }

        // Sets only the end drawable from the favourite state; zero leaves the other three sides
        // without a drawable.
        tvRadioToolbarTitleDock.setCompoundDrawablesRelativeWithIntrinsicBounds(
            0,
            0,
            if (isOn) 2131231630 else 2131231634,
            0)

        // The adapter keeps this flag, which onContextMenuClicked later reads.
        mediaContentAdapter.setFavourite(isOn)
    }

    private fun updateToolbarTitleAndBlur(context: Context) {
        // Compares the shown title with the adapter's header; the scroll to the top and the
        // listener call happen only when the title really changes, and a null header keeps the old
        // text.
        val savedTitle = tvRadioToolbarTitleDock.text.toString()
        val radioToolbarTitle = mediaContentAdapter.headerTitle

        if (savedTitle != radioToolbarTitle && radioToolbarTitle != null) {
            tvRadioToolbarTitleDock.text = radioToolbarTitle
            rvMediaContent.smoothScrollToPosition(0)
            playerScrollListener.onTitleChanged()
        }

        // Loads the blurred cover using configured radius and downsample values; screenWidthDp
        // falls back to 0 when no configuration exists.
        try {
            val resources = context.resources
            val configuration = resources?.configuration
            val screenWidthDp = configuration?.screenWidthDp ?: 0
            val radiusScale: Int = resources.getInteger(R.integer.blurryImageBlurRadius)
            val downScale: Int = resources.getInteger(R.integer.blurryImageBlurDownsample)

            ImageLoader.getInstance()
                .loadBlurredImage(context,
                    ivBlurryBackgroundDock,
                    mediaContentAdapter.coverUrl,
                    radiusScale,
                    downScale,
                    2131231034,
                    screenWidthDp)
        } catch (ignored: IllegalArgumentException) {
        }
    }

    override fun pausePlayback() {
        playerFragmentViewModel.pause()
    }

    private fun updatePlayerState(playbackState: PlaybackState) {
        val state = playbackState.state
        // STATE_NONE hides the sticky player without animation; other states leave its visibility
        // unchanged and only update the adapter.
        if (state == PlaybackStateCompat.STATE_NONE) {
            setStickyPlayerVisible(false, false)
        }

        mediaContentAdapter.onPlaybackStateChanged(state)
    }

    /**
     * isFavorite is checked first, so a favourite podcast screen also uses the favourite route.
     */
    private fun buildFavoriteRoute(section: String?, isPodcast: Boolean, isFavorite: Boolean) = when {
        isFavorite -> "favorite_root/"
        isPodcast -> "podcast_root"
        else -> "streams_root/$section"
    }

    private fun setStickyPlayerVisible(visible: Boolean, animated: Boolean) {
        // Nothing happens when the host has no controls container; the slide animation runs only
        // when animated is true.
        stickyPlayerInterface.controlsContainer?.run {
            visibility = if (visible) View.VISIBLE else View.GONE
            if (animated) {
                val context = activity
                val animation = if (visible) R.anim.sticky_slide_up else R.anim.sticky_slide_down
                val slideAnimation = AnimationUtils.loadAnimation(context, animation)
                startAnimation(slideAnimation)
            }
        }
    }

    override fun onPodcastInfoClicked() {
        // Returns when there is no current podcast, and skips both the dialog and analytics when
        // the podcast has no elementInfo.
        val item = playerFragmentViewModel.getCurrentPodcast() ?: return
        item.elementInfo?.let { info ->
            val podcastsInfo = PodcastsInfo.newInstance(info.title,
                    info.channelId, info.description)
            podcastsInfo.show(childFragmentManager, "dialogSeriesInfoTag")

            val context = activity
            AnalyticsTracker.trackSeriesInfoViewed(context, item.title)
        }

    }

    companion object {

        /**
         * Matched in onActivityResult to retry the favourite toggle after login.
         */
        private const val REQUEST_LOGIN = 1001
        private const val ENABLED_DOCK_ALPHA = 1.0f
        private const val DISABLED_DOCK_ALPHA = 0.3f

        /**
         * The bundle keys must match the ones read in onActivityCreated; isPodcast and favorite
         * become the mode and filter flags there.
         */
        fun newInstance(
            extraMediaId: String?, extraSection: String?, isPodcast: Boolean, favorite: Boolean
        ): PlayerFragment {
            val bundle = Bundle()
            val fragment = PlayerFragment()
            bundle.putString("extraMediaId", extraMediaId)
            bundle.putString("extraSection", extraSection)
            bundle.putBoolean("extraIsPodCast", isPodcast)
            bundle.putBoolean("extraIsFavorite", favorite)
            fragment.arguments = bundle
            return fragment
        }
    }
}
