package standin;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the DTX402's firmware update mode (part of the DTX402 stand-in, a device): it
 * answers the messages of the update (header F0 43 30 7F 1D, [5] category, [6] command, [7..]
 * data) as the app's SysExParser reads them: the model name query (model "DTX-LL2", or the name
 * a caller sets), update mode on, select device, select block, the block data (two 4-bit bytes
 * per byte), write block, the block checksum (sum of the block's bytes, low 7 bits, compared with
 * the data it received) and mode exit. After the exit it restarts: it leaves the USB port and
 * comes back a second later reporting a current firmware. Dtx402.receive hands it every message.
 */
public final class Dtx402FirmwareUpdate {
    private static String modelName = "DTX-LL2";
    private static boolean updateMode = false;
    private static int checksum = 0;
    private static int blocksWritten = 0;

    private Dtx402FirmwareUpdate() {
    }

    /** The model name the device answers to the model query. */
    public static synchronized void setModelName(String name) {
        modelName = name;
    }

    /** The blocks written and verified in the last update. */
    public static synchronized int blocksWritten() {
        return blocksWritten;
    }

    static synchronized void receive(byte[] message) {
        if (message.length < 8 || message[message.length - 1] != (byte) 0xF7 || !Dtx402.matches(message, 0xF0, 0x43, 0x30, 0x7F, 0x1D)) {
            return;
        }
        int category = message[5];
        int command = message[6];
        if (category == 0x00 && command == 0x42 && message.length == 8) {
            byte[] reply = new byte[15];
            System.arraycopy(message, 0, reply, 0, 7);
            byte[] name = (modelName + "       ").getBytes();
            System.arraycopy(name, 0, reply, 7, 7);
            reply[14] = (byte) 0xF7;
            Dtx402.send(reply);
        } else if (category == 0x00 && command == 0x40 && message.length == 8) {
            updateMode = true;
            blocksWritten = 0;
            reply(message, -1);
        } else if (!updateMode) {
            return;
        } else if (category == 0x00 && command == 0x41) {
            updateMode = false;
            reply(message, -1);
            Dtx402.setFirmwareVersion("120");
            Handler main = new Handler(Looper.getMainLooper());
            main.post(Dtx402::unplug);
            main.postDelayed(Dtx402::plugIn, 1000);
        } else if (category == 0x01 && (command == 0x41 || command == 0x42)) {
            reply(message, 1);
        } else if (category == 0x03 && command == 0x40) {
            checksum = 0;
            for (int i = 7; i + 1 < message.length - 1; i += 2) {
                checksum += (message[i] << 4) | message[i + 1];
            }
            reply(message, 1);
        } else if (category == 0x04 && command == 0x41) {
            reply(message, 1);
        } else if (category == 0x04 && command == 0x42 && message.length == 9) {
            boolean ok = message[7] == (checksum & 0x7F);
            blocksWritten += ok ? 1 : 0;
            reply(message, ok ? 1 : 0);
        }
    }

    /** The reply: the request's header, category and command, then the result in [7] (none if negative). */
    private static void reply(byte[] request, int result) {
        byte[] reply = new byte[result < 0 ? 8 : 9];
        System.arraycopy(request, 0, reply, 0, 7);
        if (result >= 0) {
            reply[7] = (byte) result;
        }
        reply[reply.length - 1] = (byte) 0xF7;
        Dtx402.send(reply);
    }
}
