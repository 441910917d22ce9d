package app.ui.binding;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.ViewDataBinding;

import jp.co.dalratix.emi.dtx402touch.R;

public class CarouselElementBindingImpl extends CarouselElementBinding {
  private static final ViewDataBinding.d_2 sIncludes = null;

  private static final SparseIntArray sViewsWithIds = new SparseIntArray();
  static {
    sViewsWithIds.put(R.id.c_item_image, 1);
  }

  private long mDirtyFlags = -1L;
  public CarouselElementBindingImpl(androidx.databinding.e_2 bindingComponent,
      View root) {
    this(bindingComponent, root, ViewDataBinding.r(bindingComponent, root, 2, sIncludes, sViewsWithIds));
  }
  private CarouselElementBindingImpl(androidx.databinding.e_2 bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.ImageView) bindings[1]
        , (android.widget.RelativeLayout) bindings[0]
        );
    this.rootLayout.setTag(null);
    v(root);
    markDirty();
  }

  @Override
  protected void g() {
    synchronized(this) {
        mDirtyFlags = 0;
    }
  }

  @Override
  public boolean n() {
    synchronized(this) {
        if (mDirtyFlags != 0) {
            return true;
        }
    }
    return false;
  }

  public void markDirty() {
    synchronized(this) {
        mDirtyFlags = 2L;
    }
    u();
  }

}
