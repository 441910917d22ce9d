package standin;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Stand-in for the DTX402's data manager protocol (part of the DTX402 stand-in, a device): the
 * messages F0 43 10 7F 1D 7F 00, [7] command, [8] sub command, as MidiReplyBroadcaster
 * .dispatchByCommand and DataManagerProgressFragment read them. It answers mode requests with mode
 * replies; the system file and song file headers and the user song delete with command replies;
 * the start and each packet it takes in with a packet request, keeping what the packets carried at
 * the end of packets (the restored system file, the imported user song); a dump request with the
 * dump of the system file it holds (header, a packet per packet request, end of packets).
 * Data travels as 7-bit groups: a byte of top bits, then up to seven bytes.
 */
public final class Dtx402DataManager {
    private static final int PACKET = 2800;
    private static byte[] systemFile = new byte[0];
    private static byte[] userSong;
    private static String userSongName;
    private static ByteArrayOutputStream incoming;
    private static String incomingName;
    private static int dumpOffset = -1;

    private Dtx402DataManager() {
    }

    /** The system file (all data) the device holds: what a backup dumps, what a restore replaces. */
    public static synchronized byte[] systemFile() {
        return systemFile.clone();
    }

    public static synchronized void setSystemFile(byte[] data) {
        systemFile = data.clone();
    }

    /** The user song the device holds (the last imported song file), or null. */
    public static synchronized byte[] userSong() {
        return userSong == null ? null : userSong.clone();
    }

    public static synchronized String userSongName() {
        return userSongName;
    }

    public static synchronized void setUserSong(String name, byte[] data) {
        userSongName = name;
        userSong = data.clone();
    }

    /** A message from the app: takes the data manager's, leaves the others. */
    static synchronized void receive(byte[] m) {
        if (m.length < 10 || !Dtx402.matches(m, 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00)) {
            return;
        }
        int command = m[7] << 8 | m[8];
        if (command == 0x0002) {                     // mode request: [9] 1 transfer mode, 0 normal
            reply(0x00, 0x02, m[9]);
        } else if (command == 0x0300 || command == 0x0301) {   // system file or song file header
            incoming = new ByteArrayOutputStream();
            incomingName = command == 0x0300 ? null : name(m);
            reply(0x03, 0x7F, 0x00);
        } else if (command == 0x0302) {              // delete the user song
            userSong = null;
            userSongName = null;
            reply(0x03, 0x7F, 0x00);
        } else if (incoming != null && (command == 0x0303 || command == 0x0205 || command == 0x0206)) {
            if (command != 0x0303) {                 // a packet: byte count, sequence, data, checksum
                byte[] data = decode(Arrays.copyOfRange(m, 12, m.length - 2));
                incoming.write(data, 0, data.length);
            }
            reply(0x01, 0x00);                       // packet request
        } else if (incoming != null && command == 0x0102) {    // end of packets
            if (incomingName == null) {
                systemFile = incoming.toByteArray();
            } else {
                setUserSong(incomingName, incoming.toByteArray());
            }
            incoming = null;
        } else if (command == 0x0200) {              // dump request: the header, size in four 7-bit bytes
            dumpOffset = 0;
            int size = systemFile.length;
            reply(0x02, 0x04, size >> 21 & 0x7F, size >> 14 & 0x7F, size >> 7 & 0x7F, size & 0x7F);
        } else if (dumpOffset >= 0 && command == 0x0100) {     // packet request during a dump
            if (dumpOffset >= systemFile.length) {
                dumpOffset = -1;
                reply(0x01, 0x02);                   // end of packets
            } else {
                byte[] data = encode(Arrays.copyOfRange(systemFile, dumpOffset, Math.min(dumpOffset + PACKET, systemFile.length)));
                int[] packet = new int[data.length + 4];
                packet[0] = (data.length + 1) >> 7;
                packet[1] = (data.length + 1) & 0x7F;
                int sum = packet[2] = dumpOffset / PACKET & 0x7F;
                for (int i = 0; i < data.length; i++) {
                    sum += packet[3 + i] = data[i];
                }
                packet[packet.length - 1] = -sum & 0x7F;
                dumpOffset += PACKET;
                reply(0x02, 0x05, packet);
            }
        }
    }

    /** A reply F0 43 10 7F 1D 7F 00 command sub values... F7. */
    private static void reply(int command, int sub, int... values) {
        int[] message = new int[10 + values.length];
        int[] head = {0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, command, sub};
        System.arraycopy(head, 0, message, 0, head.length);
        System.arraycopy(values, 0, message, 9, values.length);
        message[message.length - 1] = 0xF7;
        Dtx402.send(message);
    }

    /** The song file header's name: [15..16] its length as 7-bit data, the data from [17]. */
    private static String name(byte[] m) {
        int length = m[15] << 7 | m[16];
        return new String(decode(Arrays.copyOfRange(m, 17, 17 + length)), Charset.forName("ISO-2022-JP"));
    }

    private static byte[] decode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int group = 0; group < data.length; group += 8) {
            for (int i = 1; i < 8 && group + i < data.length; i++) {
                out.write(data[group + i] | ((data[group] >> (7 - i)) & 1) << 7);
            }
        }
        return out.toByteArray();
    }

    private static byte[] encode(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int group = 0; group < data.length; group += 7) {
            int top = 0;
            for (int i = 0; i < 7 && group + i < data.length; i++) {
                top |= (data[group + i] & 0x80) >> (i + 1);
            }
            out.write(top);
            for (int i = 0; i < 7 && group + i < data.length; i++) {
                out.write(data[group + i] & 0x7F);
            }
        }
        return out.toByteArray();
    }
}
