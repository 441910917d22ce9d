package standin;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import c.b.a.a.b.a_2;

/**
 * Stand-in for the DTX402 drum module (a device, not rebuilt): it sits behind the USB-MIDI driver
 * stand-in and plugs into the driver that started last. It answers the identity request, the
 * firmware version request (the version is its own setting), parameter requests from a
 * parameter memory that parameter changes fill (0 in the parameter's width while unset), and
 * score requests from the scores a caller sets. It records every message it receives and every
 * message it sends, and lets a caller send messages from the device side (pad hits, parameter
 * changes, SUBMODE, scores). What it sends reaches the app on the main looper, as the driver's
 * input thread would hand it on.
 */
public final class Dtx402 {
    private static a_2 host;
    private static boolean pluggedIn = true;
    private static String firmwareVersion = "120";
    private static final Map<String, byte[]> memory = new HashMap<>();
    private static final List<byte[]> received = new ArrayList<>();
    private static final List<byte[]> sent = new ArrayList<>();
    private static final Map<Integer, int[]> scores = new HashMap<>();

    private Dtx402() {
    }

    /** Called by a driver when it starts: the device is on its USB port from now on. */
    public static synchronized void connectTo(a_2 driver) {
        host = driver;
    }

    public static synchronized boolean isPluggedIn() {
        return pluggedIn;
    }

    /** Puts the cable in: the driver reports the device (at once if it is running). */
    public static void plugIn() {
        a_2 driver;
        synchronized (Dtx402.class) {
            pluggedIn = true;
            driver = host;
        }
        if (driver != null) {
            driver.b();
        }
    }

    /** Pulls the cable: the driver reports the device detached. */
    public static void unplug() {
        a_2 driver;
        synchronized (Dtx402.class) {
            pluggedIn = false;
            driver = host;
        }
        if (driver != null) {
            driver.deviceUnplugged();
        }
    }

    /** The firmware version the device reports, three digits ("110" is version 1.10). */
    public static synchronized void setFirmwareVersion(String version) {
        firmwareVersion = version;
    }

    /** Back to a device fresh from the box: plugged in, current firmware, empty memory and records. */
    public static synchronized void reset() {
        pluggedIn = true;
        firmwareVersion = "120";
        memory.clear();
        scores.clear();
        received.clear();
        sent.clear();
    }

    /** Every message the device received from the app, oldest first. */
    public static synchronized List<byte[]> received() {
        return new ArrayList<>(received);
    }

    /** Every message the device sent to the app, oldest first. */
    public static synchronized List<byte[]> sent() {
        return new ArrayList<>(sent);
    }

    /** The value bytes the memory holds for a parameter (group, high address, parameter), or null. */
    public static synchronized byte[] parameter(int group, int high, int parameter) {
        byte[] value = memory.get(address(group, high, parameter));
        return value == null ? null : value.clone();
    }

    /** The values of a pad's score dump (pad 0..13), as a training or lesson leaves them. */
    public static synchronized void setPadScore(int pad, int... values) {
        scores.put(0x3D00 + pad, values.clone());
    }

    /** The values of the total score dump. */
    public static synchronized void setTotalScore(int... values) {
        scores.put(0x3C00, values.clone());
    }

    /** Sends a system exclusive message from the device to the app. */
    public static void send(int... message) {
        byte[] bytes = new byte[message.length];
        for (int i = 0; i < message.length; i++) {
            bytes[i] = (byte) message[i];
        }
        send(bytes);
    }

    /** Sends a system exclusive message from the device to the app. */
    public static synchronized void send(byte[] message) {
        sent.add(message.clone());
        final a_2 driver = host;
        final byte[] copy = message.clone();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (driver != null) {
                driver.systemExclusive(copy);
            }
        });
    }

    /** A parameter change from the device: F0 43 10 7F 1D 01 group high parameter values... F7. */
    public static void sendParameter(int group, int high, int parameter, int... values) {
        int[] message = new int[10 + values.length];
        int[] header = {0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01, group, high, parameter};
        System.arraycopy(header, 0, message, 0, header.length);
        for (int i = 0; i < values.length; i++) {
            message[9 + i] = values[i];
        }
        message[message.length - 1] = 0xF7;
        send(message);
    }

    /** A pad hit: a note on from the device. */
    public static void noteOn(final int note, final int velocity) {
        final a_2 driver;
        synchronized (Dtx402.class) {
            driver = host;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (driver != null) {
                driver.noteOn(note, velocity);
            }
        });
    }

    /** A message from the app, as the driver's output device hands it on. */
    public static synchronized void receive(byte[] message) {
        received.add(message);
        if (matches(message, 0xF0, 0x7E, 0x7F, 0x06, 0x01)) {
            send(0xF0, 0x7E, 0x7F, 0x06, 0x02, 0x43, 0x00, 0x41, 0x6C, 0x06, 0x00, 0x00, 0x00, 0x7F, 0xF7);
        } else if (matches(message, 0xF0, 0x43, 0x20, 0x7F, 0x1D, 0x0F, 0x00, 0x00)) {
            send(versionDump());
        } else if (message.length == 9 && matches(message, 0xF0, 0x43, 0x20, 0x7F, 0x1C, 0x00)) {
            send(scoreDump(message[6], message[7]));
        } else if (message.length >= 10 && matches(message, 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01)) {
            memory.put(address(message[6], message[7], message[8]), Arrays.copyOfRange(message, 9, message.length - 1));
        } else if (message.length == 10 && matches(message, 0xF0, 0x43, 0x30, 0x7F, 0x1D, 0x01)) {
            byte[] value = memory.get(address(message[6], message[7], message[8]));
            if (value == null) {
                value = new byte[valueWidth(message[6], message[8])];
            }
            byte[] reply = new byte[10 + value.length];
            System.arraycopy(message, 0, reply, 0, 9);
            reply[2] = 0x10;
            System.arraycopy(value, 0, reply, 9, value.length);
            reply[reply.length - 1] = (byte) 0xF7;
            send(reply);
        }
        // data manager
        Dtx402DataManager.receive(message);

        // firmware update
        Dtx402FirmwareUpdate.receive(message);
    }

    /** The system information dump: byte count, address 0F 00 00, model name, version digits as nibble pairs. */
    private static byte[] versionDump() {
        byte[] dump = new byte[28];
        byte[] head = {(byte) 0xF0, 0x43, 0x00, 0x7F, 0x1D, 0x00, 0x11, 0x0F, 0x00, 0x00};
        System.arraycopy(head, 0, dump, 0, head.length);
        byte[] name = "DTX402     ".getBytes();
        System.arraycopy(name, 0, dump, 10, name.length);
        for (int i = 0; i < 3; i++) {
            char digit = firmwareVersion.charAt(i);
            dump[21 + 2 * i] = (byte) (digit >> 4);
            dump[22 + 2 * i] = (byte) (digit & 0x0F);
        }
        dump[27] = (byte) 0xF7;
        return dump;
    }

    /** A score dump: address 00 kind pad in [7..9], status 0 in [10], each value as four 7-bit bytes. */
    private static byte[] scoreDump(int kind, int pad) {
        int[] values = scores.get((kind << 8) + pad);
        if (values == null) {
            values = new int[6];
        }
        byte[] dump = new byte[12 + 4 * values.length];
        byte[] head = {(byte) 0xF0, 0x43, 0x00, 0x7F, 0x1C, 0x00, (byte) (5 + 4 * values.length), 0x00, (byte) kind, (byte) pad, 0x00};
        System.arraycopy(head, 0, dump, 0, head.length);
        for (int i = 0; i < values.length; i++) {
            for (int b = 0; b < 4; b++) {
                dump[11 + 4 * i + b] = (byte) ((values[i] >> (7 * (3 - b))) & 0x7F);
            }
        }
        dump[dump.length - 1] = (byte) 0xF7;
        return dump;
    }

    /** Bytes of a parameter's value: one, but for the parameters of two or four 7-bit bytes. */
    private static int valueWidth(int group, int parameter) {
        switch ((group << 8) | parameter) {
            case 0x1500:    // pad voice: category, voice
            case 0x6700:    // key: key, on/off
            case 0x6E02:    // song select
            case 0x6E08:    // tempo
                return 2;
            case 0x3C04:    // attack counts
            case 0x7800:    // CR pad
            case 0x7B04:    // Fast Blast timer
            case 0x7B0D:    // play measure
                return 4;
            default:
                return 1;
        }
    }

    static boolean matches(byte[] message, int... prefix) {
        if (message.length < prefix.length) {
            return false;
        }
        for (int i = 0; i < prefix.length; i++) {
            if (message[i] != (byte) prefix[i]) {
                return false;
            }
        }
        return true;
    }

    private static String address(int group, int high, int parameter) {
        return group + "/" + high + "/" + parameter;
    }

    /** A message as hex bytes, e.g. "F0 43 10 7F 1D 01 6E 00 08 00 66 F7". */
    public static String hex(byte[] message) {
        StringBuilder text = new StringBuilder();
        for (byte b : message) {
            text.append(text.length() == 0 ? "" : " ").append(String.format("%02X", b & 0xFF));
        }
        return text.toString();
    }
}
