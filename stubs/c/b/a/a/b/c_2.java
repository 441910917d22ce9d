package c.b.a.a.b;

import standin.Dtx402;

/**
 * Stand-in for the USB-MIDI driver (not served by any registry): a MIDI output device. What the
 * app sends through it reaches the DTX402 stand-in.
 */
public final class c_2 {
    /** Sends a system exclusive message on the given cable. */
    public void c(int cable, byte[] message) {
        Dtx402.receive(message.clone());
    }
}
