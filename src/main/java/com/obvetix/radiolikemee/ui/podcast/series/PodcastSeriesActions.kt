package com.obvetix.radiolikemee.ui.podcast.series

/** What a tap on an episode row asks of the series list. */
interface PodcastSeriesActions {

    /** The saved playback position of the episode, in percent of its duration. */
    fun getEpisodeProgress(id: String): Int

    fun openEpisode(id: String)

    fun togglePlayback(mediaId: String)

    fun downloadEpisode(media: PodcastSeriesEpisode)

    fun cancelDownload(media: PodcastSeriesEpisode)

    fun showDeleteDialog(media: PodcastSeriesEpisode)
}
