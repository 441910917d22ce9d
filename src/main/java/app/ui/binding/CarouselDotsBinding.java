/*
 * Data-binding class for a carousel layout with a footer dots image and no bindable variables. The
 * constructor maps the inflated views by id into slots and passes them to CarouselLayoutBinding,
 * then marks itself dirty. executeBindings only clears the dirty flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.dalratix.emi.dtx402touch.R;

public class CarouselDotsBinding extends CarouselLayoutBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.zone_except_toolbar, 1);
        viewsWithIds.put(R.id.carousel_zone, 2);
        viewsWithIds.put(R.id.carousel_horizontal, 3);
        viewsWithIds.put(R.id.footer_layout, 4);
        viewsWithIds.put(R.id.dots_image, 5);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    private long dirtyFlags = -1;

    public CarouselDotsBinding(@NonNull DataBindingComponent component, @NonNull View view) {
        // Six slots: the root plus the five ids above.
        this(component, view, mapBindings(component, view, 6, includes, viewsWithIds));
    }
    private CarouselDotsBinding(DataBindingComponent component, View view, Object[] bindings) {
        // The slot order differs from the parameter order: slot 3, carousel_horizontal, becomes
        // the RecyclerView, and slot 1 becomes zoneExceptToolbar.
        super(component, view, 0
                , (RecyclerView) bindings[3]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[5]
                , (LinearLayout) bindings[4]
                , (LinearLayout) bindings[1]
        );
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the root's tag before setRootTag stores this binding on the view.
        this.rootLayout.setTag(null);
        setRootTag(view);
        markDirty();
    }
    @Override
    protected void executeBindings() {
        synchronized(this) {
            this.dirtyFlags = 0;
        }
    }
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return dirtyFlags != 0;
        }
    }

    /**
     * Any non-zero value makes hasPendingBindings true; requestRebind then schedules
     * executeBindings, which resets the flags to 0.
     */
    public void markDirty() {
        synchronized (this) {
            dirtyFlags = 2;
        }
        requestRebind();
    }

    @Override
    public void invalidateAll() {
        markDirty();
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // No layout variables exist, so every id is rejected.
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
