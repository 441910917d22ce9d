/*
 * Typed handle for the carousel_element layout: it exposes the layout's image view and its root
 * RelativeLayout, and its inflate methods build the concrete binding by inflating that layout
 * through the data binding library.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.databinding.ViewDataBinding;

import jp.co.dalratix.emi.dtx402touch.R;

public abstract class CarouselElementBinding extends ViewDataBinding {
  public final ImageView itemImage;

  public final RelativeLayout rootLayout;

  /**
   * The views arrive already located, because the subclass passes them in from the array that
   * mapBindings fills.
   */
  protected CarouselElementBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView itemImage, RelativeLayout rootLayout) {
    super(_bindingComponent, _root, _localFieldCount);
    this.itemImage = itemImage;
    this.rootLayout = rootLayout;
  }

  public static CarouselElementBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot) {
    // Supplies the library's default binding component, so callers without their own component can
    // use this overload.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static CarouselElementBinding inflate(LayoutInflater inflater,
      ViewGroup root, boolean attachToRoot, Object component) {
    return (CarouselElementBinding) ViewDataBinding.inflateInternal(inflater, R.layout.carousel_element, root, attachToRoot, component);
  }
}
