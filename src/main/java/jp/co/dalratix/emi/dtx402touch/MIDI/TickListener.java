/*
 * Callback for periodic ticks; the argument identifies the tick source.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import java.util.EventListener;

interface TickListener extends EventListener {
    void onTick(Object obj);
}
