package app.data.catalog;

import java.util.List;

/** Identity messages (MIDI universal non-real-time, sub-ID 06). */
public final class HeaderSysex {
    /** Identity request: F0 7E 7F 06 01 F7. */
    public static final List<Byte> identityRequest = ByteList.of(0xF0, 0x7E, 0x7F, 0x06, 0x01, 0xF7);
    /**
     * The DTX402's identity reply: [5] Yamaha (0x43), [6..7] family, [8..9] member, [10..13] version.
     * A reply is taken when [0..4] and [7..9] match.
     */
    public static final List<Byte> identityReply = ByteList.of(0xF0, 0x7E, 0x7F, 0x06, 0x02, 0x43, 0x00, 0x41, 0x6C, 0x06, 0x00, 0x00, 0x00, 0x7F, 0xF7);
}
