package app.training;

import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.time.Duration;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Opens the training mode as the TRAINING tab does, drives the device side and reads the screens. */
final class TrainingScreens {

    private TrainingScreens() {
    }

    /**
     * The device in training mode (play mode 3); the tab sets the type in SessionState and on the
     * device, opens SUBMODE 1 and starts the activity.
     */
    static DTXTrainingModeActivity start(SessionState.GateType type) {
        idle();
        // Play mode 3 is held first, so the activity finds the device in training mode.
        deviceHolds(0x6E, 0x00, 3);
        SessionState.getInstance().setGateType(type);
        // The value sent is the GateType ordinal, so the enum's order must match the device's
        // numbering of training types.
        send(ByteSequences.trainingTypeMessage, type.ordinal());
        send(ByteSequences.subModeMessage, 1);
        deviceHolds(0x6E, 0x02, 0x00, SessionState.getInstance().getSongIndex());   // its song select
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXTrainingModeActivity.class);
        DTXTrainingModeActivity activity = Robolectric.buildActivity(DTXTrainingModeActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    private static void send(List<Byte> message, int value) {
        byte[] bytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) message.toArray());
        // Index 9 is the first value byte, after the nine header bytes laid out in deviceHolds.
        // The catalog messages must keep that layout.
        bytes[9] = (byte) value;
        DTXHandleMidiPortMidi.getInstance().sendData(0, bytes);
    }

    /** A value the device holds (its parameter requests answer it); the stand-in keeps what it receives. */
    static void deviceHolds(int group, int parameter, int... values) {
        // Nine header bytes, the values, then F7. Three values give 13 bytes: values at 9 to 11
        // and F7 at 12.
        byte[] message = new byte[10 + values.length];
        byte[] header = {(byte) 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01, (byte) group, 0x00, (byte) parameter};
        System.arraycopy(header, 0, message, 0, header.length);
        for (int i = 0; i < values.length; i++) {
            // Each int is narrowed to a byte, so only its low 8 bits are kept.
            message[9 + i] = (byte) values[i];
        }
        message[message.length - 1] = (byte) 0xF7;
        Dtx402.receive(message);
    }

    /** A parameter the device changes itself (SUBMODE, RecorderRun, ...): it holds the new value and reports it. */
    static void fromDevice(int group, int parameter, int... values) {
        // Held first, so a request the app sends on hearing the report is answered with the new
        // value.
        deviceHolds(group, parameter, values);
        // The 0x00 matches the fixed byte at index 7 of the held message.
        Dtx402.sendParameter(group, 0x00, parameter, values);
        idle();
    }

    /** SUBMODE on the device: 0 menu, 1 ready, 2 running, 3 result. */
    static void subMode(int mode) {
        fromDevice(0x7B, 0x00, mode);
    }

    static Fragment screen(DTXTrainingModeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static String text(DTXTrainingModeActivity activity, int id) {
        // Looks only inside the shown screen. requireView throws if that screen has no view yet.
        return String.valueOf(((TextView) screen(activity).requireView().findViewById(id)).getText());
    }

    static void click(DTXTrainingModeActivity activity, int id) {
        screen(activity).requireView().findViewById(id).performClick();
        idle();
    }

    /** Taps a view of the screen shown and returns the messages the device received meanwhile. */
    static List<String> tap(DTXTrainingModeActivity activity, int id) {
        int from = Dtx402.received().size();
        click(activity, id);
        return Dtx402Rule.received(from);
    }

    /** The score screen shows its figures 2.5 s after the total score arrives. */
    static void waitForScores() {
        // Advances the main looper's clock by 2.5 s and runs what falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
    }
}
