/*
 * Draws the view's vertical fading edge on one side only. The direction set by setFadeDirection
 * makes one strength override return full strength and the other zero.
 */
package com.obvetix.radiolikemee.ui.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An image that fades out towards one edge (the view's fading edge) over a given length in px. */
public class FadingImageView extends AppCompatImageView {

    public enum FadeDirection { TOP, BOTTOM }

    private FadeDirection fadeDirection = FadeDirection.BOTTOM;

    public FadingImageView(Context context) {
        super(context);
    }

    public FadingImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FadingImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Turns on vertical fading edges, which the strength overrides alone do not do. invalidate
     * then redraws the view with the new side.
     */
    public void setFadeDirection(FadeDirection direction) {
        fadeDirection = direction;
        setVerticalFadingEdgeEnabled(true);
        invalidate();
    }

    public void setEdgeLength(int length) {
        setFadingEdgeLength(length);
    }

    @Override
    protected float getTopFadingEdgeStrength() {
        return fadeDirection == FadeDirection.TOP ? 1f : 0f;
    }

    @Override
    protected float getBottomFadingEdgeStrength() {
        return fadeDirection == FadeDirection.BOTTOM ? 1f : 0f;
    }
}
