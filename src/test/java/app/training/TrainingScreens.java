package app.training;

import static standin.Dtx402Rule.idle;

import android.view.View;

import java.util.List;

import androidx.fragment.app.Fragment;

import org.robolectric.Robolectric;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Starts DTXTrainingModeActivity as the TRAINING tab does, and reads and drives its screens. */
final class TrainingScreens {
    private TrainingScreens() {
    }

    /** The device in training mode with the type selected, then the activity with SessionState's gate type. */
    static DTXTrainingModeActivity start(SessionState.GateType type) {
        idle();
        deviceHolds(0x6E, 0x00, 3);
        deviceHolds(0x32, 0x09, type.ordinal());
        SessionState.getInstance().setGateType(type);
        DTXTrainingModeActivity activity = Robolectric.buildActivity(DTXTrainingModeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** A parameter value the device holds, set as the app's own screens set it (a parameter change). */
    static void deviceHolds(int group, int parameter, int... values) {
        byte[] change = new byte[10 + values.length];
        byte[] head = {(byte) 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01, (byte) group, 0x00, (byte) parameter};
        System.arraycopy(head, 0, change, 0, head.length);
        for (int i = 0; i < values.length; i++) {
            change[9 + i] = (byte) values[i];
        }
        change[change.length - 1] = (byte) 0xF7;
        DTXHandleMidiPortMidi.getInstance().sendData(0, change);
    }

    /** A parameter change from the device (SUBMODE, RecorderRun, ...), then the app's reaction. */
    static void device(int group, int parameter, int... values) {
        Dtx402.sendParameter(group, 0, parameter, values);
        idle();
    }

    static Fragment shown(DTXTrainingModeActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** Taps a view of the screen shown and returns the messages the device received meanwhile. */
    static List<String> tap(DTXTrainingModeActivity activity, int id) {
        int from = Dtx402.received().size();
        View view = shown(activity).requireView().findViewById(id);
        view.performClick();
        idle();
        return Dtx402Rule.received(from);
    }
}
