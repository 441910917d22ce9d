package app.data.catalog;

import java.util.ArrayList;

/** Data manager messages: header, [7] command, [8] sub command, [9..] data. */
public final class TriggerSysex {
    /** Header of the data manager messages. */
    public static final ArrayList<Byte> headerMessage = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00);
    /** Mode request (command 0, sub command 2), [9] 0: back to the normal mode when a transfer ends or fails. */
    public static final ArrayList<Byte> normalModeRequest = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x00, 0x02, 0x00, 0xF7);
    /** Mode request, [9] 1: the data transfer mode; the device answers with a mode reply. */
    public static final ArrayList<Byte> transferModeRequest = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x00, 0x02, 0x01, 0xF7);
    /** End of packets (command 1, sub command 2): the last packet has been sent. */
    public static final ArrayList<Byte> packetsEndMessage = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x01, 0x02, 0xF7);
    /** Head of a song file packet (command 2, sub command 6): byte count [9..10], sequence [11], data, checksum, F7 follow. */
    public static final ArrayList<Byte> songPacketHead = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x02, 0x06);
    /** Head of the song file header (command 3, sub command 1): [9..10] 0, size [11..14], name length [15..16], name, F7 follow. */
    public static final ArrayList<Byte> songHeader = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x01);
    /** Deletes the user song (command 3, sub command 2), [9] user song area, [10] 0; the device answers with a command reply. */
    public static final ArrayList<Byte> userSongDelete = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x02, 0x40, 0x00, 0xF7);
    /** Starts the packets after a header's command reply (command 3, sub command 3); the device requests the first packet. */
    public static final ArrayList<Byte> packetsStart = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x03, 0xF7);
}
