package com.obvetix.radiolikemee.parse

import android.view.View

/** Views of which at most one is shown at a time. */
class VisibilityGroup(private val views: List<View>) {

    /** Shows the given view and hides the others; null hides all. */
    fun showOnly(view: View?) {
        views.forEach { it.visibility = if (it === view) View.VISIBLE else View.GONE }
    }
}
