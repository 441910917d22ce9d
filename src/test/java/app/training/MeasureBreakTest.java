package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static java.util.Arrays.asList;
import static java.util.Collections.singletonList;

import static app.training.TrainingScreens.deviceHolds;
import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.tap;
import static standin.Dtx402Rule.idle;

import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402Rule;

/** Measure Break: MeasureBreakFragment -> DynamicGateSettingFragment2 (gear) -> MeasureBreakFragment2 (running). */
@RunWith(RobolectricTestRunner.class)
public class MeasureBreakTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void startSettingsAndRunning() {
        idle();
        deviceHolds(0x32, 0x07, 3);   // measure: 3 notes lit
        deviceHolds(0x32, 0x11, 5);   // measure size: 5 notes
        DTXTrainingModeActivity activity = start(SessionState.GateType.MeasureBreak);

        assertTrue(screen(activity) instanceof MeasureBreakFragment);
        assertEquals("Measure Break", ((TextView) activity.findViewById(R.id.toolbar_title_training)).getText().toString());
        assertEquals(5, SessionState.getInstance().getRows());
        // Start sends two messages that differ only in their last value byte, 01 then 00.
        assertEquals(asList("F0 43 10 7F 1D 01 67 00 00 0D 01 F7", "F0 43 10 7F 1D 01 67 00 00 0D 00 F7"),
                tap(activity, R.id.startBtn));

        tap(activity, R.id.settingBtn);
        assertTrue(screen(activity) instanceof DynamicGateSettingFragment2);
        // The maximum arrow raises the held lit-note count by one, from 3 to 4, on the same
        // parameter 0x07 that was held before start. It sends only that one message.
        assertEquals(singletonList("F0 43 10 7F 1D 01 32 00 07 04 F7"), tap(activity, R.id.maxUpArrowBtn));
        tap(activity, R.id.toolbar_left_button);
        assertTrue(screen(activity) instanceof MeasureBreakFragment);

        fromDevice(0x7B, 0x00, 2);   // SUBMODE running
        assertTrue(screen(activity) instanceof MeasureBreakFragment2);
        // The click-bar position counts from zero, so value 1 lights noteImage2.
        fromDevice(0x7B, 0x11, 0, 0, 0, 1);   // click bar: second note
        ImageView second = activity.findViewById(R.id.noteImage2);
        assertEquals(R.drawable.dtx_measure_now, shadowOf(second.getDrawable()).getCreatedFromResId());
    }
}
