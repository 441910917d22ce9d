package app.data.catalog;

import java.util.List;

/**
 * Training score messages: bulk dump requests of address 00 3C 00 (total score) and 00 3D pp
 * (score of pad pp, set in [7]); the dumps that answer them carry the address in [7..9], a status
 * in [10] and the values from [11], four 7-bit bytes each.
 */
public final class TempoSysex {
    /** Header of the score dumps: [8] 0x3C total score, 0x3D score of the pad in [9]. */
    public static final List<Byte> scoreDumpHeader = ByteList.of(0xF0, 0x43, 0x00, 0x7F, 0x1C);
    /** Request of a pad's score: [7] = pad. */
    public static final List<Byte> padScoreRequest = ByteList.of(0xF0, 0x43, 0x20, 0x7F, 0x1C, 0x00, 0x3D, 0x00, 0xF7);
    /** Request of the total score. */
    public static final List<Byte> totalScoreRequest = ByteList.of(0xF0, 0x43, 0x20, 0x7F, 0x1C, 0x00, 0x3C, 0x00, 0xF7);
}
