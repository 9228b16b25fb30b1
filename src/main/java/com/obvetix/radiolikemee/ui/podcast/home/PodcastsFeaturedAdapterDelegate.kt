/*
 * Draws the highlighted podcast card on the podcast home list. It is one of the delegates the
 * outer list picks from by item type. isForViewType claims positions that hold a
 * PodcastHome.Highlight, onCreateViewHolder inflates the featured layout and wires the taps, and
 * onBindViewHolder fills in the flag, title, description and a rounded image. withListener must
 * have been called before the first tap, because the click lambda reads the late-initialised
 * listener at that moment.
 */
package com.obvetix.radiolikemee.ui.podcast.home

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import de.antennemv.extra.R
import com.obvetix.radiolikemee.commons.image.ImageLoader
import com.obvetix.regiocastapi.model.PodcastHome
import com.obvetix.ui_controls.controls.fonts.CustomTextView

class PodcastsFeaturedAdapterDelegate : PodcastAdapterDelegate {

    /**
     * Set only through withListener. Reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mainListener: PodcastItemListener

    /**
     * This differs from the section-row delegate's value of 2, so the outer list can tell the two
     * kinds of holder apart.
     */
    override val viewType: Int = 1

    override fun isForViewType(items: List<Any?>, position: Int): Boolean {
        return items[position] is PodcastHome.Highlight
    }

    override fun onCreateViewHolder(parent: ViewGroup?): RecyclerView.ViewHolder {
        return FeaturedPodcastViewHolder(
                LayoutInflater.from(parent?.context).inflate(
                        de.antennemv.extra.R.layout.item_home_podcasts_featured,
                        parent,
                        false
                )
        ) {
            // The holder's outer list position goes first and 0 goes second. The nested items
            // adapter uses the opposite order: section index first, item position second.
            mainListener.onItemClicked(it, 0)
        }
    }

    override fun onBindViewHolder(items: List<Any?>, position: Int, holder: RecyclerView.ViewHolder?) {
        // Both casts assume the outer list passes this delegate only holders it created and
        // positions where isForViewType returned true. Any other pairing throws
        // ClassCastException.
        with(holder as FeaturedPodcastViewHolder) {
            val item = items[position] as PodcastHome.Highlight
            flagView.text = item.flag
            titleView.text = item.podcast.title
            descriptionView.text = item.description

            // Uses the featured image size instead of the small size used in the section rows. The
            // corner radius resource is the same as theirs.
            val imageSize = holder.itemView.context.resources
                    .getInteger(de.antennemv.extra.R.integer.featured_size_image)
            ImageLoader.getInstance().loadImage(
                    rootView.context, imageView,
                    item.podcast.image?.getUrl(rootView.context),
                    cropCenter = false,
                    roundCorners = true,
                    roundCornersRadiusRes = de.antennemv.extra.R.dimen.podcast_round_corner_radius,
                    size = imageSize
            )
        }
    }

    override fun withListener(listener: PodcastItemListener): PodcastAdapterDelegate {
        this.mainListener = listener
        return this
    }

    class FeaturedPodcastViewHolder(view: View, onClicked: (Int) -> Unit) : RecyclerView.ViewHolder(view) {

        val rootView = view

        val flagView: TextView = view.findViewById(R.id.textViewFlag)
        val titleView: TextView = rootView.findViewById(R.id.textViewTitle)
        val descriptionView: TextView = rootView.findViewById(R.id.textViewDescription)
        val imageView: ImageView = rootView.findViewById(R.id.imageViewFeatured)

        /**
         * The image, title and description all report the same tap, so most of the card acts as
         * one target. The flag text has no listener.
         */
        init {
            view.findViewById<ImageView>(R.id.imageViewFeatured).setOnClickListener {
                onClicked(adapterPosition)
            }
            view.findViewById<CustomTextView>(R.id.textViewTitle).setOnClickListener {
                onClicked(adapterPosition)
            }

            view.findViewById<CustomTextView>(R.id.textViewDescription).setOnClickListener {
                onClicked(adapterPosition)
            }
        }
    }
}
