package c.b.a.a.b;

import android.content.Context;
import android.hardware.usb.UsbManager;

import standin.Dtx402;

/**
 * Stand-in for the USB-MIDI driver (not served by any registry): watches the USB port for MIDI
 * devices. The only device it ever finds is the DTX402 stand-in, which plugs into the driver that
 * started last.
 */
public final class a_2 {
    private final c.b.a.a.c.a_2 attachListener;
    private final c.b.a.a.c.b_2 detachListener;
    private final b_2 input = new b_2();
    private final c_2 output = new c_2();
    private boolean attached = false;
    private boolean stopped = false;

    public a_2(Context context, UsbManager usbManager, c.b.a.a.c.a_2 attachListener, c.b.a.a.c.b_2 detachListener) {
        this.attachListener = attachListener;
        this.detachListener = detachListener;
        Dtx402.connectTo(this);
        b();
    }

    /** Checks the connected devices now: reports the DTX402 if it is plugged in and not reported yet. */
    public void b() {
        if (!stopped && !attached && Dtx402.isPluggedIn()) {
            attached = true;
            attachListener.a(input);
            attachListener.c(output);
        }
    }

    /** Stops watching: the devices are detached. */
    public void d() {
        deviceUnplugged();
        stopped = true;
    }

    /** Called by the DTX402 stand-in when its cable is pulled. */
    public void deviceUnplugged() {
        if (attached) {
            attached = false;
            detachListener.a(output);
            detachListener.b(input);
        }
    }

    /** A system exclusive message from the DTX402 to the app. */
    public void systemExclusive(byte[] message) {
        if (attached) {
            input.systemExclusive(message);
        }
    }

    /** A note on from the DTX402 (a pad hit), on the drum channel. */
    public void noteOn(int note, int velocity) {
        if (attached) {
            input.noteOn(9, note, velocity);
        }
    }
}
