package jp.co.dalratix.emi.dtx402touch.MIDI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Dtx402;

/** Messages from the device side become the broadcasts the screens listen for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepliesTest {

    @Before
    public void connect() {
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    @After
    public void unplugDevice() {
        Dtx402.unplug();
        shadowOf(Looper.getMainLooper()).idle();
        Dtx402.reset();
    }

    private static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action + " in " + intents);
    }

    @Test
    public void parameterChangesArePerGroup() {
        Dtx402.sendParameter(0x6E, 0x00, 0x08, 0x00, 0x66);   // tempo 102
        Dtx402.sendParameter(0x15, 0x00, 0x02, 0x64);         // pad volume 100
        Dtx402.sendParameter(0x28, 0x00, 0x08, 0x09);         // beat out of range: ignored
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(102, lastBroadcast("TempoChangeOndevice").getIntExtra("TempoCurrentOnDevice", -1));
        assertEquals(100, lastBroadcast("PadVolumeChangeOnDevice").getIntExtra("PadVolumeCurrentOnDevice", -1));
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            assertTrue(!"BeatChangeOnDevice".equals(intent.getAction()));
        }
    }

    @Test
    public void dataManagerRepliesArePerCommand() {
        Dtx402.send(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x7F, 0x00, 0xF7);   // command reply: done
        Dtx402.send(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x01, 0x00, 0x05, 0xF7);   // packet request
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(lastBroadcast("CommandReply").getBooleanExtra("CommandReply", false));
        assertEquals(0x05, lastBroadcast("PacketRequest").getByteArrayExtra("PacketRequest")[9]);
    }

    @Test
    public void scoreDumpsArePerPad() {
        byte[] tom1 = {(byte) 0xF0, 0x43, 0x00, 0x7F, 0x1C, 0x00, 0x04, 0x00, 0x3D, 0x03, 0x50, (byte) 0xF7};
        Dtx402.send(tom1);
        Dtx402.send(0xF0, 0x43, 0x00, 0x7F, 0x1C, 0x00, 0x04, 0x00, 0x3C, 0x00, 0x5A, 0xF7);
        shadowOf(Looper.getMainLooper()).idle();

        assertArrayEquals(tom1, lastBroadcast("Tom1ScoreDevice").getByteArrayExtra("Tom1ScoreDevice"));
        assertEquals(0x5A, lastBroadcast("TotalScoreDevice").getByteArrayExtra("TotalScoreDevice")[10]);
    }

    @Test
    public void padHitSelectsThePad() {
        Dtx402.noteOn(48, 100);   // tom 1
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1001, lastBroadcast("SelectPadChangeOnDevice").getIntExtra("SelectBtnTagBySelectPadOnDevice", -1));
    }
}
