// Stand-in for the maker's UI-controls library (com.obvetix.ui_controls), which can't be had:
// a RecyclerView that snaps the item nearest its centre into the centre and reports that view.
package com.obvetix.ui_controls.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

public class SnappingRecyclerView extends RecyclerView {

    public enum Orientation { HORIZONTAL, VERTICAL }

    /** Told which view settled in the centre after a scroll or a layout. */
    public interface OnViewSelectedListener {
        void onViewSelected(View view, int position);

        /** Called when the user starts moving the list away from the selected view. */
        default void onSelectionCleared() {
        }
    }

    /** A selection listener that is also told when scrolling starts. */
    public interface OnSnapListener extends OnViewSelectedListener {
        void onItemSnapped(View view, int position);

        void onScrolling();

        @Override
        default void onViewSelected(View view, int position) {
            onItemSnapped(view, position);
        }
    }

    private final LinearSnapHelper snapHelper = new LinearSnapHelper();
    private Orientation orientation = Orientation.VERTICAL;
    private OnViewSelectedListener listener;
    private int selectedPosition = NO_POSITION;

    public SnappingRecyclerView(@NonNull Context context) {
        this(context, null);
    }

    public SnappingRecyclerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        snapHelper.attachToRecyclerView(this);
    }

    public void setOrientation(Orientation orientation) {
        this.orientation = orientation;
    }

    public void setOnViewSelectedListener(OnViewSelectedListener listener) {
        this.listener = listener;
    }

    /** Scrolls smoothly by the given pixels along the orientation. */
    public void scrollByPixels(int pixels) {
        if (orientation == Orientation.VERTICAL) {
            smoothScrollBy(0, pixels);
        } else {
            smoothScrollBy(pixels, 0);
        }
    }

    /** Marks the position as selected without telling the listener. */
    public void setSelectedPosition(int position) {
        selectedPosition = position;
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_DRAGGING) {
            selectedPosition = NO_POSITION;
            if (listener != null) {
                listener.onSelectionCleared();
                if (listener instanceof OnSnapListener) {
                    ((OnSnapListener) listener).onScrolling();
                }
            }
        } else if (state == SCROLL_STATE_IDLE) {
            reportCentre();
        }
    }

    /** A position that the code sets (a first layout, scrollToPosition) is reported as a settled scroll is. */
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (getScrollState() == SCROLL_STATE_IDLE) {
            reportCentre();
        }
    }

    private void reportCentre() {
        View snapped = getLayoutManager() == null ? null : snapHelper.findSnapView(getLayoutManager());
        if (snapped == null) {
            return;
        }
        int position = getChildAdapterPosition(snapped);
        if (position != NO_POSITION && position != selectedPosition) {
            selectedPosition = position;
            if (listener != null) {
                listener.onViewSelected(snapped, position);
            }
        }
    }
}
