package c.b.a.a.c;

import android.hardware.usb.UsbDevice;

/** Stand-in for the USB-MIDI driver (not served by any registry): told when a device is detached. */
public interface b_2 {
    /** A MIDI output device was detached. */
    void a(c.b.a.a.b.c_2 output);

    /** A MIDI input device was detached. */
    void b(c.b.a.a.b.b_2 input);

    void c(UsbDevice usbDevice);
}
