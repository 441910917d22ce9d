package app.data.catalog;

import java.util.List;

/** Training score messages. */
public final class TempoSysex {
    /** Header of the score dumps: [8] 0x3C total score, 0x3D score of the pad in [9]. */
    public static final List<Byte> tempoSysex = ByteList.of(0xF0, 0x43, 0x00, 0x7F, 0x1C);
}
