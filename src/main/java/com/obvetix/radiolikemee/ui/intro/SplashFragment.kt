/*
 * Shows the splash layout while the intro loads, and shows an ad banner when IntroViewModel
 * provides one. It reads the activity-scoped IntroViewModel, so it sees the same ad and error
 * events as IntroActivity. On an unhandled error it hides its progress spinner.
 */
package com.obvetix.radiolikemee.ui.intro

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.radiolikemee.music.ViewModelFactories
import de.antennemv.extra.R

class SplashFragment : Fragment() {
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        // Scoping to the activity returns the instance IntroActivity created, not a new one for
        // this fragment.
        val viewModel = ViewModelProviders.of(activity, ViewModelFactories.provideFactory(activity)).get(IntroViewModel::class.java)
        viewModel.adLiveData().observe(this, Observer {
            // The banner image is loaded and the banner shown on each ad emission; the click
            // listener keeps that emission's ad.
            ImageLoader.getInstance().loadImage(activity, requireView().findViewById<ImageView>(R.id.ad_banner_image_splash), it.imageUrl, 0)
            
            requireView().findViewById<RelativeLayout>(R.id.ad_banner).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.ad_banner_image_splash).setOnClickListener { view ->
                val context = view.context
                // A blank click URL leaves the banner visible but inert: no click is reported and
                // no browser is opened.
                if (!it.clickUrl.isBlank()) {
                    viewModel.onAdClicked()
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(it.clickUrl)))
                }
            }
        })

        viewModel.errorLiveData().observe(this, Observer {
            // Events already handled are skipped, so a re-delivered error does not touch the
            // spinner again.
            if (it.isHandled()) return@Observer
            requireView().findViewById<ProgressBar>(R.id.progressbar_splash).visibility = View.GONE
        })
    }
}
