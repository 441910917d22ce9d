package c.b.a.a.c;

import android.hardware.usb.UsbDevice;

/** Stand-in for the USB-MIDI driver (not served by any registry): told when a device is attached. */
public interface a_2 {
    /** A MIDI input device was attached. */
    void a(c.b.a.a.b.b_2 input);

    void b(UsbDevice usbDevice);

    /** A MIDI output device was attached. */
    void c(c.b.a.a.b.c_2 output);
}
