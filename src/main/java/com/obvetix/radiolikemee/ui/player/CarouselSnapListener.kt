/*
 * When the scroll becomes idle, the child the snap helper aligns to is found. Its adapter position
 * is passed to the adapter as the selected station. Scroll states other than idle are ignored.
 */
package com.obvetix.radiolikemee.ui.player

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper
import com.obvetix.radiolikemee.commons.CenterZoomLayoutManager

/** Selects the station the carousel has snapped to once the scroll settles. */
internal class CarouselSnapListener(
    private val snapHelper: SnapHelper,
    private val layoutManager: CenterZoomLayoutManager,
    private val adapter: CarouselAdapter
) : RecyclerView.OnScrollListener() {

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState != RecyclerView.SCROLL_STATE_IDLE) return
        val snapView = snapHelper.findSnapView(layoutManager) ?: return
        val position = layoutManager.getPosition(snapView)
        // A snapped child that is not bound to an adapter position returns NO_POSITION. In that
        // case no station is selected.
        if (position != RecyclerView.NO_POSITION) {
            adapter.selectItem(position)
        }
    }
}
