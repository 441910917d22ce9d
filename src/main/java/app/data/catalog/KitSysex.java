package app.data.catalog;

import java.util.List;

/** Bulk dump and firmware update messages. */
public final class KitSysex {
    /** Bulk dump request of the system information (address 0F 00 00), which holds the firmware version. */
    public static final List<Byte> systemInfoRequest = ByteList.of(0xF0, 0x43, 0x20, 0x7F, 0x1D, 0x0F, 0x00, 0x00, 0xF7);
    /**
     * Header of the bulk dump that answers it: F0 43 00 7F 1D, byte count [5..6], address [7..9],
     * model name [10..20], version digits as nibble pairs [21..26], F7.
     */
    public static final List<Byte> bulkDumpHeader = ByteList.of(0xF0, 0x43, 0x00, 0x7F, 0x1D);
    /** Header of the firmware update messages: [5] category, [6] command, [7..] data. */
    public static final List<Byte> firmwareUpdateHeader = ByteList.of(0xF0, 0x43, 0x30, 0x7F, 0x1D);
    /** Model name query of the firmware update (category 00, command 42), in the form of its reply: the model name comes in [7..13]. */
    public static final List<Byte> modelNameQuery = ByteList.of(0xF0, 0x43, 0x30, 0x7F, 0x1D, 0x00, 0x42, 0xF7);
}
