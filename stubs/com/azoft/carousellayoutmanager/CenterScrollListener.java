package com.azoft.carousellayoutmanager;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the carousel library's snapping (not served by any registry; own code): when the
 * carousel stops, it scrolls the nearest item into the centre.
 */
public class CenterScrollListener extends RecyclerView.OnScrollListener {

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager instanceof CarouselLayoutManager) {
            int offset = ((CarouselLayoutManager) layoutManager).getOffsetCenterView();
            if (offset != 0) {
                boolean horizontal = layoutManager.canScrollHorizontally();
                recyclerView.smoothScrollBy(horizontal ? offset : 0, horizontal ? 0 : offset);
            }
        }
    }
}
