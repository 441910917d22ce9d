/*
 * Data-binding class for the main activity layout, with a carousel, a footer of buttons, tempo
 * text and a click image, and no bindable variables. The constructor maps eleven ids into slots
 * and passes the cast views to ChallengeListBinding, then marks itself dirty. executeBindings only
 * clears the dirty flags.
 */
package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.DataBindingComponent;
import androidx.recyclerview.widget.RecyclerView;

import jp.co.dalratix.emi.dtx402touch.R;

public class MainActivityBinding extends ChallengeListBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts includes = null;
    @Nullable
    private static final SparseIntArray viewsWithIds = new SparseIntArray();
    static {
        viewsWithIds.put(R.id.zone_except_toolbar, 1);
        viewsWithIds.put(R.id.carousel_zone, 2);
        viewsWithIds.put(R.id.carousel_horizontal, 3);
        viewsWithIds.put(R.id.footer_layout, 4);
        viewsWithIds.put(R.id.button_dram, 5);
        viewsWithIds.put(R.id.drumTxt, 6);
        viewsWithIds.put(R.id.button_song, 7);
        viewsWithIds.put(R.id.button_editkit, 8);
        viewsWithIds.put(R.id.go_metrosettings_button, 9);
        viewsWithIds.put(R.id.mainActivity_tempo_val, 10);
        viewsWithIds.put(R.id.clickBtn, 11);
    }
    // views
    @NonNull
    private final LinearLayout rootLayout;
    // variables
    private long dirtyFlags = -1;

    public MainActivityBinding(@NonNull DataBindingComponent component, @NonNull View view) {
        // Twelve slots: the root plus the eleven ids above.
        this(component, view, mapBindings(component, view, 12, includes, viewsWithIds));
    }
    private MainActivityBinding(DataBindingComponent component, View view, Object[] bindings) {
        // Each slot is cast to the type of its view, for example slot 5, button_dram, to
        // ImageButton and slot 10, the tempo value, to AppCompatTextView. The argument order
        // follows the parent constructor, not the slot numbers.
        super(component, view, 0
                , (ImageButton) bindings[5]
                , (ImageButton) bindings[8]
                , (ImageButton) bindings[7]
                , (RecyclerView) bindings[3]
                , (LinearLayout) bindings[2]
                , (ImageView) bindings[11]
                , (AppCompatTextView) bindings[6]
                , (LinearLayout) bindings[4]
                , (ImageButton) bindings[9]
                , (AppCompatTextView) bindings[10]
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
        // No observable fields are bound, so no change ever triggers a rebind.
        return false;
    }
}
