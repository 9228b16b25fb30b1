/*
 * Shows one section's podcasts as a scrolling row of cards, each with the podcast title and a
 * rounded image. Taps on a card's image go to the shared listener as two numbers: this adapter's
 * section index, then the tapped item's position.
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

/**
 * sectionIndex is the position of the owning section in the outer list. It is set once per adapter
 * and passed unchanged as the first argument of every click from this row.
 */
class PodcastItemsAdapter(
        private val sectionIndex: Int,
        val itemListener: PodcastItemListener,
        private val items: List<PodcastHome.SectionItem>
) : RecyclerView.Adapter<PodcastItemsAdapter.PodcastViewHolder>() {

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: PodcastViewHolder, position: Int) {
        holder.descriptionView.text = items[position].podcast.title

        // The size comes from the small station size integer and is read again on every bind. If
        // the podcast has no image, the URL is null and that null is passed to the loader as it
        // is.
        val imageSize = holder.itemView.context.resources
                .getInteger(de.antennemv.extra.R.integer.station_size_small)
        ImageLoader.getInstance().loadImage(
                holder.rootView.context, holder.imageView,
                items[position].podcast.image?.getUrl(holder.rootView.context),
                cropCenter = false,
                roundCorners = true,
                roundCornersRadiusRes = de.antennemv.extra.R.dimen.podcast_round_corner_radius,
                size = imageSize
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PodcastViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return PodcastViewHolder(
                inflater.inflate(
                        de.antennemv.extra.R.layout.item_home_podcasts_list_item,
                        parent,
                        false
                )
        ) {
            // The lambda gets the holder's adapter position when the image is tapped, not when the
            // holder is created. The item position goes second, after the section index.
            itemListener.onItemClicked(sectionIndex, it)
        }
    }

    class PodcastViewHolder(view: View, onClicked: (Int) -> Unit) : RecyclerView.ViewHolder(view) {

        val rootView = view

        val descriptionView: TextView = view.findViewById(R.id.textViewDescription)
        val imageView: ImageView = view.findViewById(R.id.imageViewPodcast)

        init {
            // Only the image reacts to taps; the title text has no click listener.
            view.findViewById<ImageView>(R.id.imageViewPodcast).setOnClickListener {
                onClicked(adapterPosition)
            }
        }
    }
}
