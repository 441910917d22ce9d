/*
 * Checks that Part Mute moves between its setup and running screens as SUBMODE changes. It also
 * checks that a training type reported by the device changes both SessionState and the shown
 * screen. Taps are checked by the messages they send, and device-side changes go through
 * fromDevice().
 */
package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static java.util.Collections.singletonList;

import static app.training.TrainingScreens.deviceHolds;
import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.tap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402Rule;

/** Part Mute: PartMuteFragment -> PartMuteFragment2 (running) and back; a type change from the device. */
@RunWith(RobolectricTestRunner.class)
public class PartMuteTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void muteRunStopAndSwitchType() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.PartMute);

        assertTrue(screen(activity) instanceof PartMuteFragment);
        assertEquals(singletonList("F0 43 10 7F 1D 01 32 00 20 01 F7"), tap(activity, R.id.button_snare));

        fromDevice(0x7B, 0x00, 2);   // SUBMODE running
        assertTrue(screen(activity) instanceof PartMuteFragment2);
        // The stop tap asks the device for SUBMODE 1, ready. The setup screen is checked only
        // after the device reports that value back.
        assertEquals(singletonList("F0 43 10 7F 1D 01 7B 00 00 01 F7"), tap(activity, R.id.start_stop_button));
        fromDevice(0x7B, 0x00, 1);   // SUBMODE ready
        assertTrue(screen(activity) instanceof PartMuteFragment);

        deviceHolds(0x32, 0x09, 5);
        fromDevice(0x32, 0x09, 5);   // training type Measure Break chosen on the device
        assertEquals(SessionState.GateType.MeasureBreak, SessionState.getInstance().getGateType());
        assertTrue(screen(activity) instanceof MeasureBreakFragment);
    }
}
