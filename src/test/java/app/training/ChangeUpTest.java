package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

import static app.training.TrainingScreens.deviceHolds;
import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.tap;
import static standin.Dtx402Rule.idle;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402Rule;

/** Change Up: TrainingChangeUpFragment -> TrainingSettingFragment (gear) -> ChangeUpTrainingFragment -> TrainingScoreFragment. */
@RunWith(RobolectricTestRunner.class)
public class ChangeUpTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void startSettingsRunningAndScore() {
        idle();
        deviceHolds(0x7B, 0x0D, 0, 0, 0, 2);   // play measure position, four bytes as the DTX402 answers: the running screen asks for it
        DTXTrainingModeActivity activity = start(SessionState.GateType.ChangeUp);

        assertTrue(screen(activity) instanceof TrainingChangeUpFragment);
        // The start/stop button sends two messages that differ only in their last value byte, 01
        // then 00. tap() returns only what arrived during that click.
        assertEquals(asList("F0 43 10 7F 1D 01 67 00 00 0C 01 F7", "F0 43 10 7F 1D 01 67 00 00 0C 00 F7"),
                tap(activity, R.id.start_stop_button));

        tap(activity, R.id.settingBtn);
        assertTrue(screen(activity) instanceof TrainingSettingFragment);
        assertEquals(singletonList("F0 43 10 7F 1D 01 32 00 1A 01 F7"), tap(activity, R.id.roopMeasureUpArrowBtn));
        tap(activity, R.id.toolbar_left_button);

        fromDevice(0x7B, 0x00, 2);   // SUBMODE running
        assertTrue(screen(activity) instanceof ChangeUpTrainingFragment);
        fromDevice(0x7B, 0x00, 3);   // SUBMODE result
        assertTrue(screen(activity) instanceof TrainingScoreFragment);
    }
}
