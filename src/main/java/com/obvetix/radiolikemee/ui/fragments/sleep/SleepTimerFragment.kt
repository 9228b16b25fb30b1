/*
 * Lets the user pick a sleep sound or episode and a duration in minutes, then starts a countdown
 * screen with that choice. Sleep-aid entries from the activity-scoped SleepViewModel fill two
 * lists: "popup" entries go to the aids list, and a "list" entry fills the channel row and its
 * title. Selections flow back through the view model's selected-sleep LiveData into setSleepData,
 * which marks the sleep in both adapters and moves the minute wheel. An optional media item passed
 * to newInstance is applied once. It is selected directly as a stream, or for an episode its
 * channel's episodes are loaded and one is picked. The start button hands the chosen sleep and the
 * minute count to the countdown fragment.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.Toast
import androidx.lifecycle.ViewModelProviders
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.commons.CenterZoomLayoutManager
import com.obvetix.radiolikemee.commons.alarm.AlarmUtils
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.music.model.MediaItemData
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.ui.adapters.WheelAdapter
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.player.PlayerViewModel
import com.obvetix.regiocastapi.model.SleepAidsEntry
import com.obvetix.regiocastapi.model.SleepAidsEntryX
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R
import java.util.ArrayList
import java.util.HashMap

class SleepTimerFragment : BaseMainFragment(), SleepCallback, View.OnClickListener, WheelScrollListener.ScrollCallback {

    private var sleepViewModel: SleepViewModel? = null

    private var sleepChannelsAdapter: SleepChannelsAdapter? = null

    private var sleepData: SleepData? = null

    private var sleepAidsEntryAdapter: SleepAidsAdapter? = null

    private var wheelAdapter: WheelAdapter? = null

    /**
     * Stays -1 until onActivityCreated reads the display density, which is then passed to
     * SleepAidsAdapter and to the mapper for channel entries.
     */
    private var density: Float = -1f

    /**
     * Views keyed by id, filled lazily by getCachedView and cleared in onDestroyView so that a
     * recreated view is never served views from the old layout.
     */
    private var viewCache: HashMap<Int, View?>? = null

    /**
     * Minute count sent to the countdown. Both setters store the wheel position plus one, so the
     * default of 1 corresponds to position 0.
     */
    private var selectedMinute = 1

    /**
     * As a fragment field it outlives view recreation, unlike the view cache.
     */
    private var sleepItemApplied = false

    /**
     * The minute wheel, looked up through the cache on every access.
     */
    private val minuteSelector: RecyclerView
        get() = getCachedView(R.id.recyclerViewMinutes)

    // Looks up a view of the fragment's layout once and keeps it until the view is destroyed.
    @Suppress("UNCHECKED_CAST")
    private fun <T : View> getCachedView(id: Int): T {
        val cache = viewCache ?: HashMap<Int, View?>().also { viewCache = it }
        var cached = cache[id]
        if (cached == null) {
            val root = view
            // If the view does not exist yet, nothing is stored, so a later call looks the id up
            // again.
            if (root != null) {
                cached = root.findViewById<View>(id)
                cache[id] = cached
            }
        }
        return cached as T
    }

    // minute is a wheel position, whose label is one higher.
    private fun setSelectedMinute(minute: Int) {
        selectedMinute = minute + 1
        minuteSelector.visibility = View.VISIBLE
        // The scroll waits for the next layout pass so the wheel has items to scroll to. The
        // listener removes itself, so it runs once. For example, setSelectedMinute(29) stores 30
        // and scrolls to position 29.
        minuteSelector.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                minuteSelector.smoothScrollToPosition(minute)
                minuteSelector.viewTreeObserver.removeOnGlobalLayoutListener(this)
            }
        })
    }

    private fun startSleep() {
        // With no sleep chosen, only a toast is shown and no countdown starts.
        if (sleepData != null) {
            host?.onSleepStart()
            AnalyticsTracker.trackUserAction(context)
            // The countdown screen receives the chosen SleepData and the minute count under these
            // two keys.
            val params = Bundle().apply {
                putParcelable("extraSelectedSleep", sleepData)
                putInt("extraSleepDuration", selectedMinute)
            }
            showFragment(SleepCountdownFragment.newInstance(params), getString(R.string.sleep_countdown_timer),
                SleepCountdownFragment::class.java.simpleName)
        } else {
            Toast.makeText(context, R.string.no_sleep_type_selected, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onSleepsSelected(entries: List<SleepData>) {
        // Opens the sounds screen with the current selection and a copy of the given entries.
        showFragment(SleepSoundsFragment.newInstance(null, sleepData, ArrayList(entries)))
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        val activity = activity ?: return
        density = resources.displayMetrics.density
        // Scoped to the activity, so every fragment of that activity that obtains SleepViewModel
        // this way shares its state.
        sleepViewModel = ViewModelProviders.of(activity).get(SleepViewModel::class.java)
        getCachedView<RecyclerView>(R.id.recyclerViewSleepChannels).layoutManager = GridLayoutManager(activity, 1, GridLayoutManager.HORIZONTAL, false)
        getCachedView<RecyclerView>(R.id.recyclerViewSleepAids).layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        sleepChannelsAdapter = SleepChannelsAdapter(activity, sleepViewModel!!)
        getCachedView<RecyclerView>(R.id.recyclerViewSleepChannels).adapter = sleepChannelsAdapter
        sleepAidsEntryAdapter = SleepAidsAdapter(activity, density, this)
        getCachedView<RecyclerView>(R.id.recyclerViewSleepAids).adapter = sleepAidsEntryAdapter
        setupWheel(activity)
        // Null when newInstance was given no item.
        val item = arguments?.getParcelable<MediaItemData>("extraSleepItem")

        sleepViewModel!!.getSleepAidsEntries().observe(this, Observer { sleepAidsEntries ->
            val popups = ArrayList<SleepAidsEntry>()
            for (entry in sleepAidsEntries!!) {
                // Entries of any other type are ignored.
                when (entry.getType()) {
                    "popup" -> popups.add(entry)
                    "list" -> {
                        val title = getCachedView<CustomTextView>(R.id.textViewSleepChannelsTitle)
                        title.text = entry.getTitle()
                        // When the launch item maps to a "stream", the channel row shows only that
                        // item instead of these entries.
                        updateChannelList(sleepChannelsAdapter!!, item, entry.getEntries())
                    }
                }
            }
            if (!popups.isEmpty()) {
                getCachedView<RecyclerView>(R.id.recyclerViewSleepAids).visibility = View.VISIBLE
                sleepAidsEntryAdapter!!.setEntries(popups)
            } else {
                getCachedView<RecyclerView>(R.id.recyclerViewSleepAids).visibility = View.GONE
            }
            // Applied on the first emission only: when the view comes back from the sounds screen,
            // the sleep chosen there stays selected.
            if (!sleepItemApplied) {
                sleepItemApplied = true
                applySleepItem(item)
            }
        })

        // Null values and repeats of the current sleep are dropped inside setSleepData.
        sleepViewModel!!.getSelectedSleep().observe(this, Observer { sleepData -> setSleepData(sleepData) })
    }

    override fun onMinuteSelected(minute: Int) {
        // Reached through WheelScrollListener with a wheel position, stored as the minute label
        // one higher.
        selectedMinute = minute + 1
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            R.id.containerPodcastsButton -> showChannelView()
            R.id.buttonStartSleep -> startSleep()
        }
    }

    fun showChannelView() {
        // Opens the sounds screen at the "podcast_root" level with the current sleep and no entry
        // list.
        showFragment(SleepSoundsFragment.newInstance("podcast_root", sleepData, null))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Home navigates back, and the result still comes from the superclass.
            activity?.onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    private fun setupWheel(context: Context) {
        // The same layout manager and the snap helper below are both handed to
        // WheelScrollListener, which reports the selected position.
        val layoutManager = CenterZoomLayoutManager(context, RecyclerView.VERTICAL, false, false)
        minuteSelector.layoutManager = layoutManager
        minuteSelector.setHasFixedSize(true)

        val snapHelper: androidx.recyclerview.widget.SnapHelper = androidx.recyclerview.widget.LinearSnapHelper()
        snapHelper.attachToRecyclerView(minuteSelector)

        // The wheel's labels, taken from the alarm minute options.
        val alarmMinutesList = AlarmUtils.minuteOptionsFromOne()
        wheelAdapter = WheelAdapter(context, alarmMinutesList, false, false, object : WheelAdapter.HeightListener {
            override fun onHeightMeasured(height: Int) {
                // Pads the wheel so its first and last items can reach the middle. With a
                // wheel_view_height of 200 px and an item height of 40, the margin is 100 - 20 =
                // 80 px at top and bottom.
                val margin = (resources.getDimension(R.dimen.wheel_view_height) / 2).toInt() - height / 2
                minuteSelector.setPadding(0, margin, 0, margin)
            }
        })
        minuteSelector.adapter = wheelAdapter
        minuteSelector.addOnScrollListener(WheelScrollListener(snapHelper, layoutManager, this))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Only inflation and click wiring happen here; layout managers and adapters are set in
        // onActivityCreated.
        val view = inflater.inflate(R.layout.fragment_sleep_timer, container, false)
        view.findViewById<RecyclerView>(R.id.recyclerViewSleepChannels).setHasFixedSize(true)
        view.findViewById<RecyclerView>(R.id.recyclerViewSleepAids).setHasFixedSize(true)
        view.findViewById<View>(R.id.containerPodcastsButton).setOnClickListener(this)
        view.findViewById<View>(R.id.buttonStartSleep).setOnClickListener(this)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing after the superclass call leaves this screen with an empty options menu.
        menu.clear()
    }

    private fun setSleepData(sleepData: SleepData?) {
        // Skipping a sleep equal to the current one keeps repeated LiveData emissions from moving
        // the wheel back after the user has scrolled it.
        if (sleepData == null || this.sleepData == sleepData) {
            return
        }
        this.sleepData = sleepData
        val dataType = sleepData.getType()
        sleepAidsEntryAdapter!!.setSelectedSleep(sleepData)
        sleepChannelsAdapter!!.setSelectedSleep(sleepData)
        val textView = getCachedView<CustomTextView>(R.id.textViewButtonText)
        // The button shows the episode title for an episode and the generic "choose" text for
        // every other type.
        textView.text = if ("episode" == dataType) sleepData.getTitle() else getString(R.string.choose)

        if (dataType != null) {
            when (dataType) {
                "static", "stream" ->
                    if (selectedMinute == 30) {
                        return
                    } else {
                        setSelectedMinute(29)
                    }
                "episode" -> {
                    val duration = sleepData.getDuration() ?: return
                    // Duration is a count of seconds given as a string, shown as whole minutes
                    // from 1 to 59: "1500" gives 25, "4200" gives 70 and then 59. Text that is not
                    // a number makes parseInt throw.
                    val minute = Integer.parseInt(duration) / 60
                    setSelectedMinute(minute.coerceIn(1, 59) - 1)
                }
            }
        }
    }

    private fun loadEpisodes(forData: SleepData) {
        // Without an attached activity or a channel id, no episodes are loaded.
        val activity = activity ?: return

        val channelId = forData.getChannelId()
        if (channelId != null) {
            // This PlayerViewModel is scoped to this fragment and is subscribed to the channel
            // only until its media items arrive.
            val playerViewModel = ViewModelProviders.of(this, ViewModelFactories.provideFactory(activity)).get(PlayerViewModel::class.java)
            playerViewModel.subscribe(channelId)
            val episodeId = forData.getMediaId()

            playerViewModel.getMediaItems().observe(this, Observer { episodes ->
                if (episodes!!.isNotEmpty()) {
                    selectEpisode(episodeId, episodes)
                }
                playerViewModel.unsubscribe(channelId)
            })
        }
    }

    private fun applySleepItem(item: MediaItemData?) {
        // With no launch item, the selection is cleared and the wheel goes to 30 minutes.
        if (item == null) {
            sleepViewModel!!.selectSleep(null)
            setSelectedMinute(29)
            return
        }
        val sleepData = SleepDataMapper.toSleepData(item)
        // An episode needs its channel's episode list before it can be selected. A stream is
        // selected at once, and any other type changes nothing.
        when (sleepData.getType()) {
            "episode" -> loadEpisodes(sleepData)
            "stream" -> sleepViewModel!!.selectSleep(sleepData)
        }
    }

    private fun updateChannelList(adapter: SleepChannelsAdapter, audioItem: MediaItemData?, entries: List<SleepAidsEntryX>) {
        // A "stream" item is shown alone. Any other item, or none, falls through to the mapped
        // entries.
        if (audioItem != null) {
            val data = SleepDataMapper.toSleepData(audioItem)
            if (data.getType() == "stream") {
                adapter.setSleeps(listOf(data))
                return
            }
        }

        adapter.setSleeps(SleepDataMapper.toSleepDataList(entries, density))
    }

    private fun selectEpisode(episodeId: String?, episodes: List<MediaItemData>) {
        // Falls back to the last episode in the list. The caller only calls this with a non-empty
        // list, so the index is valid.
        val defaultSelected = SleepDataMapper.toSleepData(episodes[episodes.size - 1])
        if (episodeId == null) {
            sleepViewModel!!.selectSleep(defaultSelected)
        } else {
            // Matches on mediaId. For episodes A, B and C with an id that none of them has, C is
            // selected.
            val selectedItem = episodes.firstOrNull { it.mediaId == episodeId }
            if (selectedItem == null) {
                sleepViewModel!!.selectSleep(defaultSelected)
            } else {
                sleepViewModel!!.selectSleep(SleepDataMapper.toSleepData(selectedItem))
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The cached views belong to the destroyed layout, so they are dropped here and looked up
        // again in the next view.
        viewCache?.clear()
    }

    companion object {

        @JvmStatic
        fun newInstance(sleepItem: MediaItemData?): SleepTimerFragment {
            val fragment = SleepTimerFragment()
            val params = Bundle().apply {
                putParcelable("extraSleepItem", sleepItem)
            }
            fragment.arguments = params
            return fragment
        }
    }
}
