package com.obvetix.radiolikemee.ui.podcast.series

/** One row of the series' episode list; duration in seconds. The flags change as the list is used. */
class PodcastSeriesEpisode(
        val id: String,
        val title: String?,
        val episodeNumber: Int,
        val length: String,
        val date: String?,
        val duration: Int,
        val url: String?
) {
    var isPlaying = false
    var isDownloaded = false
    var isDownloading = false
    var isCompleted = false
    var downloadProgress = 0
}
