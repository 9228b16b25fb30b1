package com.obvetix.radiolikemee.ui.podcast.home

/** A tap on a podcast of the home list: the row (section) and the item within it. */
interface PodcastItemListener {
    fun onItemClicked(sectionIndex: Int, itemIndex: Int)
}
