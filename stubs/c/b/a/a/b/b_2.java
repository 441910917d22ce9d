package c.b.a.a.b;

/**
 * Stand-in for the USB-MIDI driver (not served by any registry): a MIDI input device. What the
 * DTX402 stand-in sends arrives here and goes to the listener the app sets.
 */
public final class b_2 {
    private c.b.a.a.c.c_2 listener;

    /** Sets the listener of this device's messages. */
    public void c(c.b.a.a.c.c_2 listener) {
        this.listener = listener;
    }

    void systemExclusive(byte[] message) {
        if (listener != null) {
            listener.f(this, 0, message);
        }
    }

    void noteOn(int channel, int note, int velocity) {
        if (listener != null) {
            listener.k(this, 0, channel, note, velocity);
        }
    }
}
