/*
 * Checks the app's start with Dtx402 connected. The identity request comes first, and a ready
 * session leads to the startup messages and one note request for each pad. Old firmware is
 * reported without connecting, and unplugging disconnects. Each test first runs idle() so that the
 * handshake queued at start runs.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.broadcasts;
import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionState;
import standin.Dtx402;
import standin.Dtx402Rule;

/** The app's start with the DTX402 stand-in plugged in: identity and firmware handshake. */
@RunWith(RobolectricTestRunner.class)
public class StartHandshakeTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void handshakeConnectsAndSendsTheStartupMessages() {
        idle();

        assertTrue(broadcasts().contains("ConnectDTX402"));
        assertTrue(SessionState.getInstance().isReady());
        List<String> received = received(0);
        assertEquals("F0 7E 7F 06 01 F7", received.get(0));
        // This message only has to appear somewhere in the list.
        assertTrue(received.contains("F0 43 20 7F 1D 0F 00 00 F7"));
        // connected: the app tells the device, then asks the note of each of the 17 pads ([7] = pad)
        int preset = received.indexOf("F0 43 10 7F 1D 01 05 00 27 01 F7");
        // A result above 0 means it came after the identity request at index 0.
        assertTrue(preset > 0);
        for (int pad = 0; pad < 17; pad++) {
            // %02X writes the pad index as two hex digits, so pad 16 gives 10.
            assertEquals(String.format("F0 43 30 7F 1D 01 02 %02X 0E F7", pad), received.get(preset + 1 + pad));
        }
    }

    @Test
    public void oldFirmwareIsReportedInsteadOfConnecting() {
        idle();
        Dtx402.unplug();
        Dtx402.setFirmwareVersion("105");
        // Cleared before the replug so the checks see only the replug's broadcasts.
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        Dtx402.plugIn();
        idle();

        assertTrue(broadcasts().contains("DeviceFirmwareVerisionOld"));
        assertFalse(broadcasts().contains("ConnectDTX402"));
        assertFalse(SessionState.getInstance().isReady());
        // The firmware string "105" is kept as the number 105 in the session's last count.
        assertEquals(105, SessionState.getInstance().getLastCount());
    }

    @Test
    public void unpluggingDisconnects() {
        idle();
        Dtx402.unplug();
        idle();

        assertTrue(broadcasts().contains("DisconnectDTX402"));
        assertFalse(SessionState.getInstance().isReady());
        // After unplugging, the MIDI handler holds no connection.
        assertNull(DTXHandleMidiPortMidi.getInstance().getActiveConnection());
    }
}
