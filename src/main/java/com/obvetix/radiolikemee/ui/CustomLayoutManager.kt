package com.obvetix.radiolikemee.ui

import android.content.Context
import androidx.recyclerview.widget.LinearLayoutManager

/** A linear layout whose scrolling can be switched off (while the player loads). */
class CustomLayoutManager(context: Context, orientation: Int, reverseLayout: Boolean) :
    LinearLayoutManager(context, orientation, reverseLayout) {

    private var scrollEnabled = true

    fun setScrollEnabled(enabled: Boolean) {
        scrollEnabled = enabled
    }

    override fun canScrollVertically() = scrollEnabled && super.canScrollVertically()

    override fun canScrollHorizontally() = scrollEnabled && super.canScrollHorizontally()
}
