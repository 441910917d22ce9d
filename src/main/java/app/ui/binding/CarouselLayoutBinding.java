/*
 * Base binding for the carousel layout: it takes the mapped carousel views from a generated
 * subclass and keeps the RecyclerView as a public field.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

public abstract class CarouselLayoutBinding extends ViewDataBinding {

    public final RecyclerView carousel;

    protected CarouselLayoutBinding(Object bindingComponent, View view, int localFieldCount
            , RecyclerView carousel
            , LinearLayout carouselZone
            , ImageView dotsImage
            , LinearLayout footerLayout
            , LinearLayout zoneExceptToolbar
    ) {
        // The other views passed in are accepted but not stored here.
        super(bindingComponent, view, localFieldCount);
        this.carousel = carousel;
    }

}
