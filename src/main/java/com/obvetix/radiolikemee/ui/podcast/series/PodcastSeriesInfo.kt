package com.obvetix.radiolikemee.ui.podcast.series

import com.obvetix.regiocastapi.model.Taxonomy

/** A podcast series as the series screens show it. */
class PodcastSeriesInfo(
        val id: String?,
        val title: String?,
        val description: String?,
        val imageUrl: String?,
        val taxonomy: Taxonomy?,
        val episodes: List<PodcastSeriesEpisode>
) {
    val count: Int get() = episodes.size
}
