/*
 * Watches the parent AppBarLayout's offset while attached and reports only changes of a collapsed
 * flag, judged by how much of this layout still shows against the scrim trigger height. The
 * listener is added on attach and removed on detach, so nothing is reported when the parent is not
 * an AppBarLayout.
 */
package com.obvetix.radiolikemee.ui.views

import android.content.Context
import android.util.AttributeSet
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.appbar.CollapsingToolbarLayout

/**
 * A CollapsingToolbarLayout that tells its listener when it becomes collapsed (the scrim is shown)
 * or expanded again.
 */
class MyCollapsingToolbarLayout @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CollapsingToolbarLayout(context, attrs, defStyleAttr) {

    interface OnCollapseListener {
        fun onToolbarCollapseChanged(collapsed: Boolean)
    }

    private var listener: OnCollapseListener? = null
    /**
     * Starts false and changes only in the offset listener, so isCollapsed reports false before
     * the first offset arrives.
     */
    private var collapsed = false

    /**
     * verticalOffset is zero when fully expanded and negative when scrolled up. With a height of
     * 300 and a trigger of 150, an offset of -160 leaves 140 showing, which counts as collapsed.
     */
    private val offsetListener = AppBarLayout.OnOffsetChangedListener { _, verticalOffset ->
        val isCollapsed = height + verticalOffset <= scrimVisibleHeightTrigger
        if (isCollapsed != collapsed) {
            collapsed = isCollapsed
            listener?.onToolbarCollapseChanged(isCollapsed)
        }
    }

    fun setOnCollapseListener(listener: OnCollapseListener?) {
        this.listener = listener
    }

    fun isCollapsed() = collapsed

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (parent as? AppBarLayout)?.addOnOffsetChangedListener(offsetListener)
    }

    override fun onDetachedFromWindow() {
        (parent as? AppBarLayout)?.removeOnOffsetChangedListener(offsetListener)
        super.onDetachedFromWindow()
    }
}
