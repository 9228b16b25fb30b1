/*
 * Chooses which list SleepSoundsAdapter shows from the fragment arguments, then connects the
 * adapter to the player and sleep view models. newInstance writes the arguments, and
 * onActivityCreated binds the view models before reading the arguments back and calling setupList,
 * which needs both view models. As the adapter's SleepCallback, the fragment opens a child list
 * for a tapped series, toggles playback for a tapped sound, and pops one or two back-stack entries
 * after a selection.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.player.PlayerViewModel
import de.antennemv.extra.R

/**
 * Lists sleep sounds: podcast series, the episodes of a series, or static sleep entries.
 * Selecting an episode or a static entry stores it in the sleep view model and pops the back stack.
 */
class SleepSoundsFragment : BaseMainFragment(), SleepCallback {

    /**
     * Scoped to this fragment, so each list screen gets its own PlayerViewModel instance.
     */
    private lateinit var playerViewModel: PlayerViewModel
    /**
     * Scoped to the activity, so a selection stored here is still there for other fragments of the
     * same activity after the back stack is popped.
     */
    private lateinit var sleepViewModel: SleepViewModel
    /**
     * The entry marked with a check in the list. It is read from the arguments and passed on
     * unchanged to child lists.
     */
    private var selectedSleep: SleepData? = null

    override fun onDestroy() {
        super.onDestroy()
        // Stops any sound started from this list once the fragment goes away.
        playerViewModel.pause()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            activity?.onBackPressed()
        }
        // Home is handled as a back press but not consumed here; the return value comes from
        // super.
        return super.onOptionsItemSelected(item)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val ctx = activity as FragmentActivity
        // This must run before setupList, which hands sleepViewModel to the adapter and observes
        // playerViewModel.
        bindViewModels(ctx)

        // These keys must match the ones newInstance writes.
        val parentId = arguments?.getString("extraParentId")
        val sleepEntries = arguments?.getParcelableArrayList<SleepData>("extraSleepEntries")
        selectedSleep = arguments?.getParcelable("extraSelectedSleep")

        setupList(ctx, parentId, sleepEntries)
    }

    // ---------- SleepCallback ----------

    override fun onParentSelected(parentId: String) {
        // Opens a child list with the tapped series title as parentId and no entries, which
        // setupList turns into an "episode" list unless the title is "podcast_root". The current
        // selection is passed on so its check mark carries over.
        showFragment(newInstance(parentId, selectedSleep, null))
    }

    override fun onSoundSelected(soundUrl: String) {
        // Tapping the sound that is playing pauses it; a paused or other sound starts playing
        // instead.
        if (soundUrl == playerViewModel.getCurrentUrl() && playerViewModel.isPlaying()) {
            playerViewModel.pause()
        } else {
            playerViewModel.play(soundUrl)
        }
    }

    companion object Factory {
        /**
         * Any mix of arguments is accepted and setupList decides the list kind. For example,
         * ("podcast_root", sel, null) gives series, ("abc", sel, null) gives episodes and (null,
         * sel, list) gives static entries.
         */
        fun newInstance(parentId: String?, selectedSleep: SleepData?, sleepEntries: ArrayList<SleepData>?): SleepSoundsFragment {
            return SleepSoundsFragment().apply {
                arguments = Bundle().apply {
                    putString("extraParentId", parentId)
                    putParcelable("extraSelectedSleep", selectedSleep)
                    putParcelableArrayList("extraSleepEntries", sleepEntries)
                }
            }
        }
    }

    // ---------- Fragment plumbing ----------

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_sleep_sound, container, false)
        // Tells RecyclerView that changes to its content never change its own size.
        view.findViewById<RecyclerView>(R.id.recyclerViewSleepSounds).setHasFixedSize(true)
        return view
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Removes every menu item added earlier, so this screen shows no options menu entries.
        menu.clear()
    }

    override fun popBackStack(both : Boolean) {
        var fragmentManager = fragmentManager
        // A detached fragment has no manager, so the call is ignored in that case.
        if (fragmentManager == null) {
            return
        }
        // true comes from an episode pick and pops two entries; false comes from a static pick and
        // pops one.
        if (both)
        {
            fragmentManager.popBackStack()
            fragmentManager.popBackStack()
        }
        else
        {
            fragmentManager.popBackStack()
        }
    }


    private fun setupList(context: android.content.Context, parentId: String?, sleepEntries: List<SleepData>?) {
        // Examples: a null parentId with a list gives "static"; "podcast_root" without a list
        // gives "series"; any other parentId without a list gives "episode"; both present or both
        // absent give null, which leaves every row unbound.
        val listType = when {
            parentId == null && sleepEntries != null -> "static"
            parentId != null && sleepEntries == null -> if (parentId == "podcast_root") "series" else "episode"
            else -> null
        }

        val adapter = SleepSoundsAdapter(context, listType, selectedSleep, sleepViewModel, this)
        val recycler = requireView().findViewById<RecyclerView>(R.id.recyclerViewSleepSounds)
        recycler.layoutManager = LinearLayoutManager(activity, RecyclerView.VERTICAL, false)
        recycler.adapter = adapter

        // Only static lists are filled here, straight from the arguments; the two media kinds hand
        // the adapter to observePlayer instead.
        when (listType) {
            "episode" , "series" -> observePlayer(parentId, adapter)
            "static" -> {
                // A null or empty list is skipped, and the adapter keeps zero rows.
                if (sleepEntries != null && sleepEntries.isNotEmpty()) {
                    adapter.setSleepEntries(sleepEntries)
                }
            }
        }

        // Registered for every list kind. While a sound plays, its URL marks the matching row with
        // the pause icon; when playback stops, null resets every shown icon.
        playerViewModel.isPlayingLive.observe(this, Observer { isPlaying ->
            val url = if (isPlaying) playerViewModel.getCurrentUrl() else null
            adapter.setSelectedUrl(url)
        })
    }

    private fun bindViewModels(ctx: FragmentActivity) {
        playerViewModel = ViewModelProviders.of(this, ViewModelFactories.provideFactory(ctx))[PlayerViewModel::class.java]
        sleepViewModel = ViewModelProviders.of(ctx)[SleepViewModel::class.java]


    }

    private fun observePlayer(parentId: String?, adapter: SleepSoundsAdapter) {
        // Without a parent id there is nothing to tell the player, so no observers are registered.
        if (parentId == null)
            return;
        playerViewModel.setParentId(parentId)
        // Both observers receive the adapter and are tied to this fragment's lifecycle, so they
        // stop when the fragment is destroyed.
        playerViewModel.selectedUrl.observe(this, SelectedUrlObserver(adapter))
        playerViewModel.selectedEpisode.observe(this, SelectedEpisodeObserver(adapter))

    }

}
