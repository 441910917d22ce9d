package jp.co.dalratix.emi.dtx402touch.Activity;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets the framework's own TabHost run in Robolectric, as on a device: Robolectric's default
 * TabHost shadow puts the tab indicators into the host instead of its TabWidget.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    /**
     * An empty shadow for TabSpec too, so the framework's own TabSpec code runs rather than
     * Robolectric's default shadow.
     */
    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
