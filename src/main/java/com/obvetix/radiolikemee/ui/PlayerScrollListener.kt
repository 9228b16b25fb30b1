package com.obvetix.radiolikemee.ui

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

/**
 * Shows the player's dock once the header has scrolled up under it, and hides it when the header
 * comes back; the dock is refreshed (title, blurred cover) each time it appears.
 */
class PlayerScrollListener(private val playerView: PlayerView, isPodcast: Boolean, density: Float) :
    RecyclerView.OnScrollListener() {

    /** The dock's height: the back row plus the button row. */
    private val dockHeight = (DOCK_HEIGHT_DP * density).toInt()
    private var dockVisible = false

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        val layoutManager = recyclerView.layoutManager as? LinearLayoutManager ?: return
        val header = layoutManager.findViewByPosition(0)
        val show = header == null || header.bottom < dockHeight
        if (show != dockVisible) {
            dockVisible = show
            if (show) playerView.refreshDock()
            playerView.setDockVisible(show)
        }
    }

    fun reset() {
        dockVisible = false
        playerView.setDockVisible(false)
    }

    /** A new title scrolls the list back to the header, which hides the dock. */
    fun onTitleChanged() {
        reset()
    }

    companion object {
        private const val DOCK_HEIGHT_DP = 104
    }
}
