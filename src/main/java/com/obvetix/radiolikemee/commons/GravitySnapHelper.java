/*
 * Snaps a RecyclerView driven by a LinearLayoutManager so that an item's start or end edge lines
 * up with the list's start or end, according to the chosen gravity. findSnapView chooses the item
 * from how much of the edge item is visible, and calculateDistanceToFinalSnap measures how far it
 * must move. A reverse layout swaps the start and end measurements. findSnapView and the scroll
 * listener share snapPending, so a listener hears about a snap once the scroll goes idle. It
 * receives the list's id tag and the completely visible target position.
 */
package com.obvetix.radiolikemee.commons;

import android.view.Gravity;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.OrientationHelper;

import de.antennemv.extra.R;

/**
 * Helper class that handles snap on start/end or top/bottom of the {@link RecyclerView}
 * This snap helper requires a {@link LinearLayoutManager}
 */
public class GravitySnapHelper extends LinearSnapHelper {
    /**
     * Must be exactly START, END, TOP or BOTTOM; the constructor rejects anything else.
     */
    private int gravity;
    /**
     * Controls what happens when the far-edge item is already completely visible. When true, the
     * helper still snaps to the edge child; when false, no snap view is returned.
     */
    private boolean snapLastItem;
    private OnSnapPositionChangeListener listener;
    /**
     * Both helpers are created on first use from the layout manager passed at that time, then
     * cached.
     */
    private OrientationHelper verticalHelper;
    private OrientationHelper horizontalHelper;
    /**
     * Set to true by findSnapView whenever it chooses a view. The scroll listener reads it and
     * clears it.
     */
    private boolean snapPending;
    /**
     * The layout manager's own, taken when the helper is attached. When true, start and end
     * measurements swap in the distance helpers and in the snap-view ratios.
     */
    private boolean reverseLayout;

    /**
     * Builds a helper with no snap to the last item and no listener.
     */
    public GravitySnapHelper(int gravity) {
        this(gravity, false, null);
    }

    public GravitySnapHelper(int gravity, boolean snapLastItem, OnSnapPositionChangeListener onSnapPositionChangeListener) {
        // Gravity is compared by equality, so combined flags such as START | TOP are rejected.
        if (gravity != Gravity.START
                && gravity != Gravity.END
                && gravity != Gravity.BOTTOM
                && gravity != Gravity.TOP) {
            throw new IllegalArgumentException("Invalid gravity value. Use START | END | BOTTOM | TOP " + "constants");
        }
        this.listener = onSnapPositionChangeListener;
        this.gravity = gravity;
        this.snapLastItem = snapLastItem;
    }

    @Override
    public void attachToRecyclerView(RecyclerView recyclerView) throws IllegalStateException {
        if (recyclerView != null) {
            // The reverse flag is read only here, so later changes to the layout manager are not
            // seen. A non-linear manager leaves the earlier value in place.
            if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                reverseLayout = ((LinearLayoutManager) recyclerView.getLayoutManager()).getReverseLayout();
            }
            // The snap position is reported from the list's scroll states.
            if (listener != null) {
                // The listener is added only if it was supplied to the constructor before
                // attaching.
                recyclerView.addOnScrollListener(mScrollListener);
            }
        }
        super.attachToRecyclerView(recyclerView);
    }

    @Override
    public int[] calculateDistanceToFinalSnap(RecyclerView.LayoutManager layoutManager, View targetView) {
        // out[0] is the x distance and out[1] the y distance. On the horizontal axis every gravity
        // other than START takes the end branch. On the vertical axis every gravity other than TOP
        // does.
        int[] out = new int[2];
        if (layoutManager.canScrollHorizontally()) {
            if (gravity == Gravity.START) {
                // Example: decorated start 120 with start padding 16 gives 104, a forward scroll
                // of 104 px.
                out[0] = distanceToStart(targetView, getHorizontalHelper(layoutManager), false);
            } else { // END
                // Example: decorated end 900 against an end-after-padding of 1064 gives -164, a
                // backward scroll.
                out[0] = distanceToEnd(targetView, getHorizontalHelper(layoutManager), false);
            }
        } else {
            out[0] = 0;
        }

        if (layoutManager.canScrollVertically()) {
            if (gravity == Gravity.TOP) {
                out[1] = distanceToStart(targetView, getVerticalHelper(layoutManager), false);
            } else { // BOTTOM
                out[1] = distanceToEnd(targetView, getVerticalHelper(layoutManager), false);
            }
        } else {
            out[1] = 0;
        }
        return out;
    }

    @Override
    public View findSnapView(RecyclerView.LayoutManager layoutManager) {
        View snapView = null;
        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.TOP) {
                snapView = findStartSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.BOTTOM) {
                snapView = findEndSnapView(layoutManager, getVerticalHelper(layoutManager));
            } else if (gravity == Gravity.START) {
                snapView = findStartSnapView(layoutManager, getHorizontalHelper(layoutManager));
            } else if (gravity == Gravity.END) {
                snapView = findEndSnapView(layoutManager, getHorizontalHelper(layoutManager));
            }
        }
        // Any successful pick marks a snap as pending, for the scroll listener to report when the
        // scroll reaches idle.
        snapPending = (snapView != null);
        return snapView;
    }

    /**
     * With reverseLayout set, this delegates to distanceToEnd with forceBackwardsDistance
     * true. The swap therefore happens once and the recursion stops.
     */
    private int distanceToStart(View targetView, OrientationHelper helper, boolean forceBackwardsDistance) {
        if (reverseLayout && !forceBackwardsDistance) {
            return distanceToEnd(targetView, helper, true);
        } else {
            return helper.getDecoratedStart(targetView) - helper.getStartAfterPadding();
        }
    }

    /**
     * This mirrors distanceToStart: with reverseLayout set it swaps to the start measurement once,
     * passing true to end the recursion.
     */
    private int distanceToEnd(View targetView, OrientationHelper helper, boolean forceBackwardsDistance) {
        if (reverseLayout && !forceBackwardsDistance) {
            return distanceToStart(targetView, helper, true);
        } else {
            return helper.getDecoratedEnd(targetView) - helper.getEndAfterPadding();
        }
    }

    private OrientationHelper getHorizontalHelper(RecyclerView.LayoutManager layoutManager) {
        if (horizontalHelper == null) {
            horizontalHelper = OrientationHelper.createHorizontalHelper(layoutManager);
        }
        return horizontalHelper;
    }

    private OrientationHelper getVerticalHelper(RecyclerView.LayoutManager layoutManager) {
        if (verticalHelper == null) {
            verticalHelper = OrientationHelper.createVerticalHelper(layoutManager);
        }
        return verticalHelper;
    }

    /**
     * Example without reverse: a 200 px item whose decorated end is at 120 gives a ratio of 0.6
     * and is chosen. At a ratio of 0.4 the next position is chosen instead. When the last item is
     * completely visible, the first child is chosen only with snapLastItem; otherwise the result
     * is null.
     */
    private View findStartSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int firstChild = linearLayoutManager.findFirstVisibleItemPosition();
            // Return null if invalid child
            if (firstChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(firstChild);
            float visibleRatio;
            if (this.reverseLayout) {
                visibleRatio = (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child);
            } else {
                // Without reverse, the ratio uses the raw decorated end, with no start padding
                // subtracted.
                visibleRatio = (helper.getDecoratedEnd(child)) / (float) helper.getDecoratedMeasurement(child);
            }

            View result;
            int lastChild = linearLayoutManager.findLastCompletelyVisibleItemPosition();
            // The list counts as at its end only when the adapter's final position is completely
            // visible.
            boolean isLastItem = lastChild == layoutManager.getItemCount() - 1;
            if (visibleRatio > 0.5f && !isLastItem) {
                result = child;
            } else if (snapLastItem && isLastItem) {
                result = child;
            } else if (isLastItem) {
                result = null;
            } else {
                result = layoutManager.findViewByPosition(firstChild + 1);
            }
            return result;
        }
        return null;
    }

    /**
     * Example without reverse: total space 1000, decorated start 880 and measurement 200 give a
     * ratio of 0.6, so this child is chosen. Below 0.5 the previous position is chosen instead.
     * When position 0 is completely visible, the last child is chosen only with snapLastItem;
     * otherwise the result is null.
     */
    private View findEndSnapView(RecyclerView.LayoutManager layoutManager, OrientationHelper helper) {
        if (layoutManager instanceof LinearLayoutManager) {
            LinearLayoutManager linearLayoutManager = (LinearLayoutManager) layoutManager;
            int lastChild = linearLayoutManager.findLastVisibleItemPosition();
            // Return null if invalid child
            if (lastChild == RecyclerView.NO_POSITION) {
                return null;
            }
            View child = layoutManager.findViewByPosition(lastChild);
            float visibleRatio;
            if (this.reverseLayout) {
                visibleRatio = helper.getDecoratedEnd(child) / (float) helper.getDecoratedMeasurement(child);
            } else {
                visibleRatio = (helper.getTotalSpace() - helper.getDecoratedStart(child)) / (float) helper.getDecoratedMeasurement(child);
            }

            View result;
            int firstChild = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
            // The same snapLastItem flag governs this, the start edge, when snapping to the end.
            boolean isFirstItem = firstChild == 0;
            if (visibleRatio > 0.5f && !isFirstItem) {
                result = child;
            } else if (snapLastItem && isFirstItem) {
                result = child;
            } else if (isFirstItem) {
                result = null;
            } else {
                result = layoutManager.findViewByPosition(lastChild - 1);
            }
            return result;
        }
        return null;
    }

    /**
     * recyclerViewId is the Integer tag that the list carries under R.id.recycler_view_id.
     */
    public interface OnSnapPositionChangeListener {
        void onSnapPositionChanged(int recyclerViewId, int position);
    }

    /**
     * START and TOP use findFirstCompletelyVisibleItemPosition(), END and BOTTOM use findLastCompletelyVisibleItemPosition(). Any other layout manager yields NO_POSITION.
     */
    private int findTargetPosition(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();

        if (layoutManager instanceof LinearLayoutManager) {
            if (gravity == Gravity.START || gravity == Gravity.TOP) {
                return ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
            } else if (gravity == Gravity.END || gravity == Gravity.BOTTOM) {
                return ((LinearLayoutManager) layoutManager).findLastCompletelyVisibleItemPosition();
            }
        }
        return RecyclerView.NO_POSITION;
    }

    /**
     * Created along with the helper, so attachToRecyclerView adds this same instance.
     */
    private RecyclerView.OnScrollListener mScrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // SETTLING clears the flag, so the listener fires only when findSnapView ran after the last
            // SETTLING state and before IDLE.
            if (newState == RecyclerView.SCROLL_STATE_SETTLING) {
                snapPending = false;
            }
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                if (snapPending && listener != null) {
                    final int itemPos = findTargetPosition(recyclerView);
                    if (itemPos != RecyclerView.NO_POSITION) {
                        // The list must carry an Integer tag under R.id.recycler_view_id, because
                        // the cast and unboxing need one.
                        listener.onSnapPositionChanged((Integer) recyclerView.getTag(R.id.recycler_view_id), itemPos);
                    }
                    // Cleared even when no position was found, so each pending snap is handled at
                    // most once.
                    snapPending = false;
                }
            }
        }

    };

}
