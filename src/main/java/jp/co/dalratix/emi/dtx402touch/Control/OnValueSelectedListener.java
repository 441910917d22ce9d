/*
 * DTXPicker and StepperControl call this with themselves as the sender.
 */
package jp.co.dalratix.emi.dtx402touch.Control;

import java.util.EventListener;

/**
 * OnValueSelectedListener
 */
public interface OnValueSelectedListener extends EventListener {
    void onValueSelected(Object sender);
}
