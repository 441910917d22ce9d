/*
 * Keeps the scroll state as one pixel offset, counted in multiples of the first item's measured
 * size, and rebuilds all visible children from it on each layout and scroll; a position set by
 * scrollToPosition overrides that offset until the next layout.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Stand-in for the carousel layout manager library (not served by any registry; own code, the
 * members the app calls): lays the items out in a row with the item at the scroll position in
 * the centre, optionally circular, and scrolls by whole items.
 */
public class CarouselLayoutManager extends RecyclerView.LayoutManager {
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    private final int orientation;
    private final boolean circular;
    private CarouselZoomPostLayoutListener postLayoutListener;
    private int maxVisibleItems = 2;
    private int itemSize;
    private int scrollOffset;
    private int pendingPosition = -1;

    /**
     * Any orientation other than HORIZONTAL or VERTICAL is accepted in this stub, and then neither
     * canScroll method returns true; the library's constructor throws IllegalArgumentException for
     * it.
     */
    public CarouselLayoutManager(int orientation, boolean circleLayout) {
        this.orientation = orientation;
        this.circular = circleLayout;
    }

    public void setPostLayoutListener(CarouselZoomPostLayoutListener postLayoutListener) {
        this.postLayoutListener = postLayoutListener;
        requestLayout();
    }

    /** The items laid out on each side of the centre item. */
    public void setMaxVisibleItems(int maxVisibleItems) {
        // A negative count is accepted in this stub and makes fill lay out no item, while the
        // library throws IllegalArgumentException.
        this.maxVisibleItems = maxVisibleItems;
        requestLayout();
    }

    /** The scroll position in items (2.0 = the third item is centred; not whole while scrolling). */
    public float getCurrentScrollPosition() {
        if (pendingPosition >= 0) {
            return pendingPosition;
        }
        return itemSize == 0 ? 0 : 1.0f * scrollOffset / itemSize;
    }

    /** The adapter position of the item nearest the centre, -1 when there is none. */
    public int getCenterItemPosition() {
        int count = getItemCount();
        if (count == 0) {
            return -1;
        }
        int position = Math.round(getCurrentScrollPosition());
        return circular ? Math.floorMod(position, count) : position;
    }

    /** The pixels to scroll so that the nearest item sits exactly in the centre. */
    int getOffsetCenterView() {
        return Math.round(getCurrentScrollPosition()) * itemSize - scrollOffset;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    @Override
    public void scrollToPosition(int position) {
        // A negative position is stored here without error and is then ignored as no pending
        // position, while the library throws for it.
        pendingPosition = position;
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        int count = getItemCount();
        if (itemSize == 0 || count == 0) {
            scrollToPosition(position);
            return;
        }
        int target = position * itemSize;
        if (circular) {
            // the nearest way round to the item
            int turn = count * itemSize;
            target += Math.round((scrollOffset - target) / (float) turn) * turn;
        }
        int distance = target - scrollOffset;
        if (distance != 0) {
            recyclerView.smoothScrollBy(orientation == HORIZONTAL ? distance : 0, orientation == VERTICAL ? distance : 0);
        }
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dx, recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return scrollBy(dy, recycler);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        int size = orientation == HORIZONTAL ? getDecoratedMeasuredWidth(first) : getDecoratedMeasuredHeight(first);
        if (itemSize != 0 && size != itemSize) {
            scrollOffset = Math.round(scrollOffset * (float) size / itemSize);
        }
        itemSize = Math.max(size, 1);
        if (pendingPosition >= 0) {
            scrollOffset = pendingPosition * itemSize;
            pendingPosition = -1;
        }
        fill(recycler);
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        if (getChildCount() == 0 || delta == 0) {
            return 0;
        }
        int next = scrollOffset + delta;
        if (!circular) {
            next = Math.max(0, Math.min(next, (getItemCount() - 1) * itemSize));
        }
        int scrolled = next - scrollOffset;
        scrollOffset = next;
        fill(recycler);
        return scrolled;
    }

    /** Lays out the centre item and maxVisibleItems on each side of it. */
    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        int count = getItemCount();
        float position = getCurrentScrollPosition();
        int center = Math.round(position);
        for (int i = center - maxVisibleItems; i <= center + maxVisibleItems; i++) {
            if (!circular && (i < 0 || i >= count)) {
                continue;
            }
            View child = recycler.getViewForPosition(Math.floorMod(i, count));
            addView(child);
            measureChildWithMargins(child, 0, 0);
            int width = getDecoratedMeasuredWidth(child);
            int height = getDecoratedMeasuredHeight(child);
            float fromCenter = i - position;
            int left = (getWidth() - width) / 2 + (orientation == HORIZONTAL ? Math.round(fromCenter * itemSize) : 0);
            int top = (getHeight() - height) / 2 + (orientation == VERTICAL ? Math.round(fromCenter * itemSize) : 0);
            layoutDecoratedWithMargins(child, left, top, left + width, top + height);
            if (postLayoutListener != null) {
                postLayoutListener.transformChild(child, fromCenter);
            }
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
