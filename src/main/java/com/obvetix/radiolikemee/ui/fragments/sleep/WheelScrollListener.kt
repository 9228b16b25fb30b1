/*
 * Each time scrolling comes to rest, the snapped child's layout position is passed on as the
 * minute. For example, the child at position 0 reports 0.
 */
package com.obvetix.radiolikemee.ui.fragments.sleep

import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SnapHelper

/** Reports the wheel position that the snap helper settles on once the wheel stops. */
class WheelScrollListener(private val snapHelper: SnapHelper, private val layoutManager: RecyclerView.LayoutManager,
                          private val callback: ScrollCallback) : RecyclerView.OnScrollListener() {

    interface ScrollCallback {
        fun onMinuteSelected(minute: Int)
    }

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
            // With no child to snap to, such as an empty wheel, nothing is reported.
            val view = snapHelper.findSnapView(layoutManager) ?: return
            callback.onMinuteSelected(layoutManager.getPosition(view))
        }
    }
}
