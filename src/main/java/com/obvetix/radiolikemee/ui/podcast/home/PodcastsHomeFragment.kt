/*
 * Hosts the podcast home screen. It inflates the layout, wires the back button and connects to a
 * PodcastsHomeViewModel. Featured data is passed to a PodcastsHomeObserver, which gets the
 * activity and this fragment as its view. Series ids are emitted in a wrapper, and their content
 * opens a PodcastSeriesFragment. loadData is requested only after both observers are attached.
 */
package com.obvetix.radiolikemee.ui.podcast.home

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import de.antennemv.extra.R
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.radiolikemee.ui.fragments.BaseMainFragment
import com.obvetix.radiolikemee.ui.podcast.series.PodcastSeriesFragment

class PodcastsHomeFragment : BaseMainFragment(), PodcastsHomeView {

    companion object {

        @JvmStatic fun newInstance(): PodcastsHomeFragment {
            return PodcastsHomeFragment()
        }
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(de.antennemv.extra.R.layout.fragment_podcasts_home, container, false)
    }

    /**
     * The ViewModel is scoped to this fragment, and observers live as long as its view.
     * Nothing is wired if the fragment has no activity.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // setUpViews runs before any observer is registered, so it has already finished when the
        // first data arrives.
        setUpViews()

        activity?.let { activity ->
            val factory = ViewModelFactories.provideFactory(activity.applicationContext)
            val viewModel = ViewModelProviders.of(this, factory)
                    .get(PodcastsHomeViewModel::class.java)

            viewModel.getFeaturedLiveData()
                    .observe(viewLifecycleOwner, PodcastsHomeObserver(activity, this))

            viewModel.getSeriesIdLiveData().observe(viewLifecycleOwner, Observer { id ->
                onSeriesSelected(id.content)
            })

            // Called last, so anything the view model emits after it is picked up by the observers
            // above.
            viewModel.loadData()
        }
    }

    override fun onSeriesSelected(id: String) {
        // Replaces the screen through the base fragment's showFragment, using the id taken from
        // the wrapped event.
        showFragment(PodcastSeriesFragment.newInstance(id))
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The back image hands off to the activity's back handling. If the fragment has no
        // activity, the tap does nothing.
        requireView().findViewById<ImageView>(R.id.imageViewBack).setOnClickListener {
            activity?.onBackPressed()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
