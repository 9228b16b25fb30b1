/*
 * Shows the series description as the second page of the series pager. It takes the view model
 * from its parent fragment, so it reads the seriesInfo the parent loads instead of loading its
 * own. Without a parent fragment nothing is observed and the text stays as inflated.
 */
package com.obvetix.radiolikemee.ui.podcast.series

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvetix.radiolikemee.music.ViewModelFactories
import com.obvetix.ui_controls.controls.fonts.CustomTextView
import de.antennemv.extra.R

class PodcastSeriesInfoFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_series_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        parentFragment?.let {
            val model = ViewModelProviders.of(it, ViewModelFactories.factory())
                    .get(PodcastSeriesViewModel::class.java)
            // LiveData hands a new observer its latest value, so the description shows even if the
            // info arrived before this page was created.
            model.seriesInfo.observe(this, Observer { onPodcastSeriesReceived(it) })
        }
    }

    private fun onPodcastSeriesReceived(info: PodcastSeriesInfo) {
        view!!.findViewById<CustomTextView>(R.id.textViewInfo).text = info.description
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object Factory {

        fun create(): Fragment = PodcastSeriesInfoFragment()
    }
}
