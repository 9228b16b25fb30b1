/*
 * Extends LinearLayoutManager so that, after each scroll along its own axis, every attached child
 * is scaled by how far its centre lies from the list's centre. Items at the centre stay at full
 * size. Scale falls linearly to 1 - shrinkAmount at the edge of the zoom zone and stays there
 * beyond it. The vertical variant also dims each child's wheel_item_text_view once it is scaled to
 * half size or less. shrinkAmount comes from a string resource chosen by isCarousel, with a
 * built-in fallback.
 */
package com.obvetix.radiolikemee.commons;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import de.antennemv.extra.R;

public class CenterZoomLayoutManager extends LinearLayoutManager {

    /**
     * The zoom zone reaches 80% of the half-length from the centre. Children beyond it all get the
     * smallest scale.
     */
    private float zoomZoneRatio = 0.80f;
    private float shrinkAmount;

    /**
     * Creates a LinearLayoutManager.
     *
     * @param context       Current context, will be used to access resources.
     * @param orientation   Layout orientation. Should be {@link #HORIZONTAL} or {@link #VERTICAL}.
     * @param reverseLayout When set to true, layouts from end to start.
     * @param isCarousel    Whether the carousel shrink amount is used instead of the clock one.
     */
    public CenterZoomLayoutManager(Context context, int orientation, boolean reverseLayout, boolean isCarousel) {
        super(context, orientation, reverseLayout);
        try {
            String shrinkAmountRatioString = isCarousel
                    ? context.getResources().getString(R.string.carousel_shrink_amount)
                    : context.getResources().getString(R.string.clock_shrink_amount);
            // A resource that is missing or cannot be parsed as a float drops into the catch.
            this.shrinkAmount = Float.parseFloat(shrinkAmountRatioString);
        } catch (Exception e) {
            // Fallbacks: 0.3 for the carousel and 0.7 for the clock, so the smallest scale is 0.7
            // or 0.3.
            this.shrinkAmount = isCarousel ? 0.3f : 0.7f;
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == HORIZONTAL) {
            // The scroll runs before scaling, so the scales use the children's positions after the
            // scroll.
            int scrolled = super.scrollHorizontallyBy(dx, recycler, state);
            float midpoint = getWidth() / 2.f;
            float d0 = midpoint * zoomZoneRatio;
            float d1 = 1.f - shrinkAmount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidPoint = (getDecoratedRight(child) + getDecoratedLeft(child)) / 2.f;
                float d = Math.min(d0, Math.abs(midpoint - childMidPoint));
                // Example: width 1000 gives midpoint 500 and d0 400. A carousel shrink of 0.3
                // gives d1 0.7. A child centred at 300 has d = 200 and scale 1 - 0.3 * 0.5 = 0.85.
                // A child centred at 50 is capped at d = 400 and gets scale 0.7.
                float scale = 1.f + (d1 - 1.f) * (d - 0.f) / (d0 - 0.f);
                child.setScaleX(scale);
                child.setScaleY(scale);
            }
            return scrolled;
        }
        // Returning 0 consumes no scroll on the axis this manager does not lay out.
        return 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getOrientation() == VERTICAL) {
            int scrolled = super.scrollVerticallyBy(dy, recycler, state);
            float midpoint = getHeight() / 2.f;
            float d0 = midpoint * zoomZoneRatio;
            float d1 = 1.f - shrinkAmount;
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                float childMidPoint = (getDecoratedBottom(child) + getDecoratedTop(child)) / 2.f;
                float d = Math.min(d0, Math.abs(midpoint - childMidPoint));
                final float scale = 1.f + (d1 - 1.f) * (d - 0.f) / (d0 - 0.f);

                    // With the clock fallback, d1 is 0.3. The scale reaches 0.5 once d is about
                    // 71% of d0, and from there the text is drawn at 55% alpha.
                    if (scale <= 0.5) {
                        child.findViewById(R.id.wheel_item_text_view).setAlpha(0.55f);
                    } else {
                        child.findViewById(R.id.wheel_item_text_view).setAlpha(1.f);
                    }
                    child.setScaleX(scale);
                    child.setScaleY(scale);

            }
            return scrolled;
        }
        return 0;
    }
}
