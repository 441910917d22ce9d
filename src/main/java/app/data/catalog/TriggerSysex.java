package app.data.catalog;

import java.util.ArrayList;

/** Data manager messages: header, [7] command, [8] sub command, [9..] data. */
public final class TriggerSysex {
    /** Header of the data manager messages. */
    public static final ArrayList<Byte> settingHeaderMessage = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00);
    /** Mode request (command 0, sub command 2); the device answers with a mode reply. */
    public static final ArrayList<Byte> settingWriteMessage = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x00, 0x02, 0x01, 0xF7);
}
