package com.azoft.carousellayoutmanager;

import android.view.View;

/**
 * Stand-in for the carousel library's zoom effect (not served by any registry; own code): an
 * item gets smaller the further it is from the centre.
 */
public class CarouselZoomPostLayoutListener {

    void transformChild(View child, float itemPositionToCenterDiff) {
        float scale = 1f / (1f + 0.5f * Math.abs(itemPositionToCenterDiff));
        child.setScaleX(scale);
        child.setScaleY(scale);
    }
}
