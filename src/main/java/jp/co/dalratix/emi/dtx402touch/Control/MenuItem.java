/*
 * An icon resource id paired with a label, read by IconTextAdapter. The no-argument constructor
 * leaves the id at 0 and the label null.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

/**
 * MenuItem
 */
public class MenuItem {
    private int			iconRes;
    private String		label;

    public MenuItem() {
        iconRes 	= 0;
        label 		= null;
    }

    public MenuItem(int iconRes, String label) {
        this.iconRes 	= iconRes;
        this.label 		= label;
    }

    public int getIconRes() {
        return iconRes;
    }

    public String getLabel() {
        return label;
    }
}
