/*
 * Routes each tap on an attached child by comparing its layout position with the manager's centre
 * position: a match goes to the given listener, and any other tap scrolls that child to the
 * centre.
 */
package com.azoft.carousellayoutmanager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Stand-in for the carousel library's item taps (not served by any registry; own code): a tap on
 * the centre item is handed to the listener, a tap on a side item scrolls it to the centre.
 */
public class DefaultChildSelectionListener {

    public interface OnCenterItemClickListener {
        void onCenterItemClicked(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager carouselLayoutManager, @NonNull View v);
    }

    private final OnCenterItemClickListener onCenterItemClickListener;

    protected DefaultChildSelectionListener(@NonNull OnCenterItemClickListener onCenterItemClickListener,
                                            @NonNull final RecyclerView recyclerView,
                                            @NonNull final CarouselLayoutManager carouselLayoutManager) {
        this.onCenterItemClickListener = onCenterItemClickListener;
        final View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (recyclerView.getChildLayoutPosition(v) == carouselLayoutManager.getCenterItemPosition()) {
                    onCenterItemClicked(recyclerView, carouselLayoutManager, v);
                } else {
                    onBackItemClicked(recyclerView, carouselLayoutManager, v);
                }
            }
        };
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(@NonNull View view) {
                view.setOnClickListener(onClick);
            }

            @Override
            public void onChildViewDetachedFromWindow(@NonNull View view) {
                view.setOnClickListener(null);
            }
        });
    }

    protected void onCenterItemClicked(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager carouselLayoutManager, @NonNull View v) {
        onCenterItemClickListener.onCenterItemClicked(recyclerView, carouselLayoutManager, v);
    }

    protected void onBackItemClicked(@NonNull RecyclerView recyclerView, @NonNull CarouselLayoutManager carouselLayoutManager, @NonNull View v) {
        recyclerView.smoothScrollToPosition(recyclerView.getChildLayoutPosition(v));
    }
}
