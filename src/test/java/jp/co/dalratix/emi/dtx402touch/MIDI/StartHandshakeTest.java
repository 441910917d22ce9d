package jp.co.dalratix.emi.dtx402touch.MIDI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionState;
import standin.Dtx402;

/** The app's start with the DTX402 stand-in plugged in: identity and firmware handshake. */
@RunWith(RobolectricTestRunner.class)
public class StartHandshakeTest {

    @After
    public void unplugDevice() {
        Dtx402.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        Dtx402.reset();
    }

    static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    static List<String> received() {
        List<String> messages = new ArrayList<>();
        for (byte[] message : Dtx402.received()) {
            messages.add(Dtx402.hex(message));
        }
        return messages;
    }

    @Test
    public void handshakeConnectsAndSendsTheStartupMessages() {
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(broadcasts().contains("ConnectDTX402"));
        assertTrue(SessionState.getInstance().isReady());
        List<String> received = received();
        assertEquals("F0 7E 7F 06 01 F7", received.get(0));
        assertTrue(received.contains("F0 43 20 7F 1D 0F 00 00 F7"));
        // connected: the app tells the device, then asks the note of each of the 17 pads ([7] = pad)
        int preset = received.indexOf("F0 43 10 7F 1D 01 05 00 27 01 F7");
        assertTrue(preset > 0);
        for (int pad = 0; pad < 17; pad++) {
            assertEquals(String.format("F0 43 30 7F 1D 01 02 %02X 0E F7", pad), received.get(preset + 1 + pad));
        }
    }

    @Test
    public void oldFirmwareIsReportedInsteadOfConnecting() {
        shadowOf(Looper.getMainLooper()).idle();
        Dtx402.unplug();
        Dtx402.setFirmwareVersion("105");
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();

        Dtx402.plugIn();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(broadcasts().contains("DeviceFirmwareVerisionOld"));
        assertFalse(broadcasts().contains("ConnectDTX402"));
        assertFalse(SessionState.getInstance().isReady());
        assertEquals(105, SessionState.getInstance().getLastCount());
    }

    @Test
    public void unpluggingDisconnects() {
        shadowOf(Looper.getMainLooper()).idle();
        Dtx402.unplug();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(broadcasts().contains("DisconnectDTX402"));
        assertFalse(SessionState.getInstance().isReady());
        assertNull(DTXHandleMidiPortMidi.getInstance().getActiveConnection());
    }
}
