/*
 * Feeds SysEx and notes from Dtx402 into the app and checks the broadcasts that result, by action
 * and extra. connect() finishes the handshake and clears the recorded broadcasts, so lastBroadcast
 * and broadcasts see only what each test causes. Each kind of message is mapped to its own action:
 * parameter groups, data manager commands, score dumps per pad and pad hits.
 */
package jp.co.dalratix.emi.dtx402touch.MIDI;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.broadcasts;
import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.lastBroadcast;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Dtx402;
import standin.Dtx402Rule;

/** Messages from the device side become the broadcasts the screens listen for. */
@RunWith(RobolectricTestRunner.class)
public class DeviceRepliesTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Before
    public void connect() {
        idle();
        shadowOf(RuntimeEnvironment.getApplication()).clearBroadcastIntents();
    }

    @Test
    public void parameterChangesArePerGroup() {
        // Two data bytes: 0x00 * 128 + 0x66 = 102.
        Dtx402.sendParameter(0x6E, 0x00, 0x08, 0x00, 0x66);   // tempo 102
        // One data byte: 0x64 = 100.
        Dtx402.sendParameter(0x15, 0x00, 0x02, 0x64);         // pad volume 100
        Dtx402.sendParameter(0x28, 0x00, 0x08, 0x09);         // beat out of range: ignored
        idle();

        assertEquals(102, lastBroadcast("TempoChangeOndevice").getIntExtra("TempoCurrentOnDevice", -1));
        assertEquals(100, lastBroadcast("PadVolumeChangeOnDevice").getIntExtra("PadVolumeCurrentOnDevice", -1));
        // The ignored value must not lead to any BeatChangeOnDevice broadcast.
        assertFalse(broadcasts().contains("BeatChangeOnDevice"));
    }

    @Test
    public void dataManagerRepliesArePerCommand() {
        Dtx402.send(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x03, 0x7F, 0x00, 0xF7);   // command reply: done
        Dtx402.send(0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x7F, 0x00, 0x01, 0x00, 0x05, 0xF7);   // packet request
        idle();

        // The done reply becomes CommandReply true.
        assertTrue(lastBroadcast("CommandReply").getBooleanExtra("CommandReply", false));
        // The whole message is passed on; byte [9] is its last data byte, 0x05, before F7.
        assertEquals(0x05, lastBroadcast("PacketRequest").getByteArrayExtra("PacketRequest")[9]);
    }

    @Test
    public void scoreDumpsArePerPad() {
        byte[] tom1 = {(byte) 0xF0, 0x43, 0x00, 0x7F, 0x1C, 0x00, 0x04, 0x00, 0x3D, 0x03, 0x50, (byte) 0xF7};
        Dtx402.send(tom1);
        Dtx402.send(0xF0, 0x43, 0x00, 0x7F, 0x1C, 0x00, 0x04, 0x00, 0x3C, 0x00, 0x5A, 0xF7);
        idle();

        // The tom 1 dump is passed on unchanged as the extra.
        assertArrayEquals(tom1, lastBroadcast("Tom1ScoreDevice").getByteArrayExtra("Tom1ScoreDevice"));
        // This dump has 0x3C at [8] where tom 1 has 0x3D, and it ends up as the total score; [10]
        // is its last data byte, 0x5A.
        assertEquals(0x5A, lastBroadcast("TotalScoreDevice").getByteArrayExtra("TotalScoreDevice")[10]);
    }

    @Test
    public void padHitSelectsThePad() {
        Dtx402.noteOn(48, 100);   // tom 1
        idle();

        // The hit gives tag 1001, the same tag the kit edit screen uses for tom 1's hot-spot.
        assertEquals(1001, lastBroadcast("SelectPadChangeOnDevice").getIntExtra("SelectBtnTagBySelectPadOnDevice", -1));
    }
}
