/*
 * Resolves Android data-binding requests for four layouts into their generated binding classes. A
 * layout resource id is first turned into a case number from 1 to 4 through a sparse array, then
 * the root view's tag is checked against the exact "layout/<name>_0" string before the matching
 * binding is built. getLayoutId runs the reverse path, from tag string to layout id, through a
 * separately held map. Unknown layouts give null or 0 rather than an error.
 */
package app.databinding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import app.ui.binding.CarouselDotsBinding;
import app.ui.binding.CarouselElementBindingImpl;
import app.ui.binding.MainActivityBinding;
import app.ui.binding.ZoneBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.co.dalratix.emi.dtx402touch.R;

public class DtxDataBinderMapper extends DataBinderMapper {
    /**
     * Keys are layout resource ids and values are the case numbers used in getDataBinder; a
     * missing key reads as 0, which getDataBinder treats as a layout not handled here.
     */
    private static final SparseIntArray layoutIdsBySparse;

    static {
        layoutIdsBySparse = new SparseIntArray(4);
        layoutIdsBySparse.put(R.layout.carousel_element, 1);
        layoutIdsBySparse.put(R.layout.fragment_dtxchallenge_main, 2);
        layoutIdsBySparse.put(R.layout.fragment_dtxplay_main, 3);
        layoutIdsBySparse.put(R.layout.fragment_dtxtraining_main, 4);
    }

    @Override
    public List<DataBinderMapper> collectDependencies() {
        ArrayList<DataBinderMapper> mappers = new ArrayList<DataBinderMapper>(1);
        // The library's base-adapters mapper is returned so the binding framework also consults it
        // for layouts not listed here.
        mappers.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
        return mappers;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        int view_type = layoutIdsBySparse.get(layoutId);
        // 0 means the layout is not one of the four, so null lets another mapper try it; e.g.
        // R.layout.carousel_element gives 1, which reaches case 1 below.
        if (view_type <= 0) {
            return null;
        }
        Object tagObj = view.getTag();
        // A tagged root is required before any case is picked: an untagged view fails with
        // RuntimeException even for a listed layout, while a wrong tag fails later with
        // IllegalArgumentException.
        if (tagObj == null) {
            throw new RuntimeException("view must have a tag");
        }

        switch(view_type) {
        case 1: {
            // The tag must match exactly, so a view carrying any other suffix or layout name is
            // rejected rather than bound.
            if ("layout/carousel_element_0".equals(tagObj)) {
                return new CarouselElementBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for carousel_element is invalid. Received: " + tagObj);
        }
        case 2: {
            if ("layout/fragment_dtxchallenge_main_0".equals(tagObj)) {
                return new ZoneBindingImpl(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_dtxchallenge_main is invalid. Received: " + tagObj);
        }
        case 3: {
            if ("layout/fragment_dtxplay_main_0".equals(tagObj)) {
                return new MainActivityBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_dtxplay_main is invalid. Received: " + tagObj);
        }
        case 4: {
            if ("layout/fragment_dtxtraining_main_0".equals(tagObj)) {
                return new CarouselDotsBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for fragment_dtxtraining_main is invalid. Received: " + tagObj);
        }
        }
        return null;
    }

    @Override
    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        if (views == null || views.length == 0) {
            return null;
        }
        int view_type = layoutIdsBySparse.get(layoutId);
        // Only the first view's tag is checked, and no multi-root binding is built here, so every
        // input that gets past this check returns null.
        if ((view_type > 0 ) && (views[0].getTag() == null)) {
            throw new RuntimeException("view must have a tag");
        }
        return null;
    }

    @Override
    public int getLayoutId(String tag) {
        if (tag == null) {
            return 0;
        }
        // Touching LayoutIdHolder here runs its static initializer on first use, so the map is
        // built lazily; a tag not in the map returns 0, the same as a null tag.
        final Integer tmpVal = LayoutIdHolder.layoutIds.get(tag);
        return (tmpVal == null) ? 0 : tmpVal;
    }

    @Override
    public String convertBrIdToString(int localId) {
        // No BR ids are mapped, so every id converts to null.
        return null;
    }

    private static class LayoutIdHolder {
        /**
         * Keys are the same tag strings getDataBinder compares against, so both tables must be
         * edited together when a layout is added.
         */
        static final HashMap<String, Integer> layoutIds;

        static {
            layoutIds = new HashMap<String, Integer>(4);

            layoutIds.put("layout/carousel_element_0", R.layout.carousel_element);
            layoutIds.put("layout/fragment_dtxchallenge_main_0", R.layout.fragment_dtxchallenge_main);
            layoutIds.put("layout/fragment_dtxplay_main_0", R.layout.fragment_dtxplay_main);
            layoutIds.put("layout/fragment_dtxtraining_main_0", R.layout.fragment_dtxtraining_main);
        }
    }
}
