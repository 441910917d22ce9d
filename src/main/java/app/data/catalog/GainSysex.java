package app.data.catalog;

import java.util.List;

/** Data manager messages for the system file (all data): backup as a dump from the device, restore as packets to it. */
public final class GainSysex {
    /** System file dump request (command 2, sub command 0); the device sends the dump header. */
    public static final List<Byte> dumpRequest = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x02, 0x00, 0xF7);
    /** Packet request (command 1, sub command 0): the device sends the next dump packet, or end of packets. */
    public static final List<Byte> packetRequest = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x01, 0x00, 0xF7);
    /** End of packets (command 1, sub command 2): the dump has been received. */
    public static final List<Byte> dumpEndMessage = TriggerSysex.packetsEndMessage;
    /** System file header (command 3, sub command 0): the file size in [9..12], 7-bit; the device answers with a command reply. */
    public static final List<Byte> fileHeader = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x00, 0x00, 0x00, 0x00, 0x00, 0xF7);
    /** Head of a system file packet (command 2, sub command 5), as the device's dump packets: byte count, sequence, data, checksum, F7 follow. */
    public static final List<Byte> packetHead = ByteList.of(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x02, 0x05);
}
