/*
 * Adds a bottom gap to every row except adapter position 0, with the gap converted from dp using
 * the screen density.
 */
package com.obvetix.radiolikemee.ui

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** Space below every row after the header (8 dp). */
class ItemSpacingDecoration(density: Float) : RecyclerView.ItemDecoration() {

    /**
     * With density 2.0 this gives 16 px; toInt truncates any fraction.
     */
    private val spacing = (SPACING_DP * density).toInt()

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        if (parent.getChildAdapterPosition(view) > 0) {
            outRect.bottom = spacing
        }
    }

    companion object {
        private const val SPACING_DP = 8
    }
}
