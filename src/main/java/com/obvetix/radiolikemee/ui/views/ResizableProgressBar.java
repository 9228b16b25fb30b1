/*
 * Stretches the progress drawable over the view's content area on every resize, so the track takes
 * the height the layout gives rather than the drawable's own.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A horizontal progress bar whose track fills the height the layout gives it. */
public class ResizableProgressBar extends ProgressBar {

    public ResizableProgressBar(Context context) {
        super(context);
    }

    public ResizableProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ResizableProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (getProgressDrawable() != null) {
            // Padding is left out, so a 200×20 view with 4 px padding on each side gives a 192×12
            // drawable.
            getProgressDrawable().setBounds(0, 0, w - getPaddingLeft() - getPaddingRight(), h - getPaddingTop() - getPaddingBottom());
        }
    }
}
