/*
 * Shows one podcast series: a collapsing header with title, episode-count subtitle, image and a
 * follow button, above a two-tab pager holding the episode list and the series info. onViewCreated
 * wires the listeners, builds the pager and tabs, then observes the view model's seriesInfo before
 * asking it to load the series whose id comes from the fragment arguments. When info arrives, the
 * header is filled and the title is kept in the toolbar's tag, so onToolbarCollapseChanged can
 * show it only while the header is collapsed. The info page reaches the same view model by using
 * this fragment as its scope.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.os.Bundle
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.content.res.Resources
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.viewpager.widget.ViewPager
import com.obvetix.radiolikemee.commons.FavouriteManager
import com.obvetix.radiolikemee.commons.UserPreferences
import com.obvetix.radiolikemee.commons.analytics.AnalyticsTracker
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.views.MyCollapsingToolbarLayout
import com.obvetix.regiocastapi.model.Taxonomy
import com.obvetix.ui_controls.controls.fonts.CustomButton
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import com.google.android.material.tabs.TabLayout
import de.antennemv.extra.R

class PodcastSeriesFragment : BaseMainFragment(), MyCollapsingToolbarLayout.OnCollapseListener {

    private lateinit var viewModel: PodcastSeriesViewModel
    private lateinit var favouriteManager: FavouriteManager
    /**
     * Read lazily from the arguments set in newInstance, so it is null when the fragment was built
     * without them.
     */
    private val seriesIdArg by lazy { arguments?.getString("ARG_PODCAST_SERIES") }
    /**
     * seriesTitle and taxonomy stay null until series info arrives, and the follow button passes
     * them on as they are.
     */
    private var seriesTitle: String? = null
    private var taxonomy: Taxonomy? = null

    companion object {
        @JvmStatic
        fun newInstance(seriesId: String): BaseMainFragment =
                PodcastSeriesFragment().apply {
                    // This key must match the one seriesIdArg reads back.
                    arguments = Bundle().apply {
                        putString("ARG_PODCAST_SERIES", seriesId)
                    }
                }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_podcast_series, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Scoped to this fragment, so PodcastSeriesInfoFragment gets the same instance through
        // parentFragment.
        viewModel = ViewModelProviders.of(this, ViewModelFactories.factory())
                .get(PodcastSeriesViewModel::class.java)
        favouriteManager = FavouriteManager(player)

        view.findViewById<MyCollapsingToolbarLayout>(R.id.collapsingToolbar).setOnCollapseListener(this)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationIcon(R.drawable.back_button)
        view.findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { activity?.onBackPressed() }
        view.findViewById<CustomButton>(R.id.buttonFavourite).setOnClickListener {
            // The requested state is the inverse of the current selection, and the button changes
            // and the player refreshes only when toggleFavourite returns true; on false the button
            // keeps its state.
            if (favouriteManager.toggleFavourite(this, getSeriesId(), !it.isSelected, seriesTitle, taxonomy)) {
                setFavouriteState(it as Button, !it.isSelected)
                onFavouritesChanged()
            }
        }

        view.findViewById<ViewPager>(R.id.viewPager).adapter = SeriesPagerAdapter(resources, childFragmentManager)
        view.findViewById<ViewPager>(R.id.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(state: Int) = Unit

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

            // Position 1 is the info page in SeriesPagerAdapter, and nothing is tracked while the
            // title is still unknown.
            override fun onPageSelected(position: Int) {
                if (position == 1) {
                    seriesTitle?.let { AnalyticsTracker.trackSeriesInfoViewed(activity, it) }
                }
            }
        })

        // setupWithViewPager builds the tabs from getPageTitle, so the custom tab views can only
        // be set after it; tabCount is 2 here.
        view.findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(view.findViewById(R.id.viewPager))
        view.findViewById<TabLayout>(R.id.tabLayout).run {
            for (i in 0 until tabCount) {
                getTabAt(i)?.setCustomView(R.layout.item_podcast_tab)
            }
        }

        // The observer is registered before loadSeries is called, and the lambda passed to
        // loadSeries navigates back.
        viewModel.seriesInfo.observe(this, Observer { onPodcastSeriesReceived(it) })
        viewModel.loadSeries(activity, getSeriesId()) { activity?.onBackPressed() }
    }

    private fun setFavouriteState(button: Button?, selected: Boolean) {
        if (button == null) {
            return
        }
        button.isSelected = selected
        button.setText(if (selected) R.string.player_channel_fav_on else R.string.follow)
    }

    private fun onPodcastSeriesReceived(info: PodcastSeriesInfo) {
        // Without an activity the fields and views are left as they were.
        val activity = activity ?: return

        seriesTitle = info.title
        taxonomy = info.taxonomy
        val subtitle = activity.getString(R.string.podcast_series_subtitle, info.count.toString())
        val imageUrl = info.imageUrl
        val favourite = UserPreferences.getInstance(activity).isFavorite(info.id)

        view!!.findViewById<CustomTextView>(R.id.textViewTitle).text = seriesTitle
        // The tag keeps the title for onToolbarCollapseChanged, which only fires when the
        // collapsed state changes.
        view!!.findViewById<Toolbar>(R.id.toolbar).setTag(R.id.podcast_title, seriesTitle)
        // If the header is already collapsed, no collapse event will follow, so the title is set
        // here directly.
        if (view!!.findViewById<MyCollapsingToolbarLayout>(R.id.collapsingToolbar).isCollapsed()) {
            view!!.findViewById<Toolbar>(R.id.toolbar).title = seriesTitle
        }
        view!!.findViewById<CustomTextView>(R.id.textViewSubtitle).text = subtitle
        // The screen width in dp is passed, and 0 when no context is available.
        ImageLoader.getInstance()
                .loadImage(activity,
                        view!!.findViewById(R.id.imageView),
                        imageUrl,
                        context?.resources?.configuration?.screenWidthDp ?: 0)

        setFavouriteState(view!!.findViewById(R.id.buttonFavourite), favourite)
        // The button is made visible only after its favourite state has been set from
        // UserPreferences.
        view!!.findViewById<CustomButton>(R.id.buttonFavourite).visibility = View.VISIBLE
        AnalyticsTracker.trackSeriesViewed(context, info.title, taxonomy)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The view may already be gone when the result comes back, so a null button is skipped by
        // setFavouriteState.
        favouriteManager.handleActivityResult(context, requestCode, resultCode, data) { isFav ->
            setFavouriteState(view?.findViewById(R.id.buttonFavourite), isFav)
        }
    }

    private fun getSeriesId() = seriesIdArg

    /** The server's favourites changed: the player's catalogue (favorite_root/) loads them again. */
    private fun onFavouritesChanged() {
        player?.refresh()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onToolbarCollapseChanged(collapsed: Boolean) {
        val savedTitle = view!!.findViewById<Toolbar>(R.id.toolbar).getTag(R.id.podcast_title) as? String
        // An expanded header, or a title not yet received, clears the toolbar title so it is shown
        // only in the collapsed bar.
        if (collapsed && savedTitle != null) {
            view!!.findViewById<Toolbar>(R.id.toolbar).title = savedTitle
        } else {
            view!!.findViewById<Toolbar>(R.id.toolbar).run {
                title = ""
            }
        }
    }

    /**
     * Position 0 gives the episode list and every other position the info page, which leaves
     * exactly two pages.
     */
    private class SeriesPagerAdapter(res: Resources, fm: FragmentManager) : FragmentPagerAdapter(fm) {

        /**
         * Both titles are resolved once, when the adapter is built.
         */
        private val episodeTitle = res.getString(R.string.podcast_tab_episode)
        private val infoTitle = res.getString(R.string.podcast_tab_series_info)

        override fun getPageTitle(position: Int) = when (position) {
            0 -> episodeTitle
            else -> infoTitle
        }

        override fun getItem(position: Int): Fragment = when (position) {
            0 -> PodcastSeriesListFragment.newInstance()
            else -> PodcastSeriesInfoFragment.Factory.create()
        }

        override fun getCount() = 2
    }
}
