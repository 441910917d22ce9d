package app.training;

import static java.util.Arrays.asList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.training.TrainingScreens.click;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.subMode;
import static app.training.TrainingScreens.text;
import static app.training.TrainingScreens.waitForScores;
import static standin.Dtx402Rule.received;

import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Dynamic Gate: the pads' gate levels, running screen, score with ride and crash. */
@RunWith(RobolectricTestRunner.class)
public class DynamicGateTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void dynamicGateSetsAGateRunsAndShowsItsScore() {
        // Forcing this flag off first makes the snareLowBtn click a switch to on, which the later
        // assertion on the same element checks.
        SessionState.getInstance().getDynamicGateStates()[1][0] = false;   // snare low gate off
        DTXTrainingModeActivity activity = start(SessionState.GateType.DynamicGate);
        assertTrue(screen(activity) instanceof DynamicGateFragment);

        // Only messages after this index count, so the ones start() sent are left out of the
        // comparison.
        int from = Dtx402.received().size();
        click(activity, R.id.snareLowBtn);
        // gate on for the snare (pad 0) at the low level, then the snare's score pads 0, 2, 1
        assertEquals("F0 43 10 7F 1D 01 34 00 00 01 F7", received(from).get(0));
        assertEquals("F0 43 10 7F 1D 01 78 00 00 00 00 02 00 F7", received(from).get(2));
        assertTrue(SessionState.getInstance().getDynamicGateStates()[1][0]);

        click(activity, R.id.settingBtn);
        assertTrue(screen(activity) instanceof DynamicGateSettingFragment);
        // The minimum is read rather than fixed, so the expected message is built from that value
        // plus one in two hex digits. For example, a minimum of 5 expects 06.
        int minimum = SessionState.getInstance().getLevelGateMin();
        from = Dtx402.received().size();
        click(activity, R.id.minUpArrowBtn);   // gate level minimum one up
        assertEquals(asList(String.format("F0 43 10 7F 1D 01 32 00 1C %02X F7", minimum + 1)), received(from));
        click(activity, R.id.toolbar_left_button);

        subMode(2);
        assertTrue(screen(activity) instanceof DynamicGateFragment2);

        Dtx402.setPadScore(0, 10, 9, 0, 0, 0, 0);
        Dtx402.setPadScore(7, 10, 5, 0, 0, 0, 0);    // crash 50
        Dtx402.setPadScore(13, 10, 8, 0, 0, 0, 0);   // pad 80
        Dtx402.setTotalScore(90);
        subMode(3);
        waitForScores();
        assertTrue(screen(activity) instanceof TrainingScoreFragment);
        assertEquals("90", text(activity, R.id.SnareRatio));
        assertEquals("Excellent", text(activity, R.id.titleTxt));
        // 65 is the mean of crash 50 and pad 80: (50 + 80) / 2.
        assertEquals("65", text(activity, R.id.crashRatio));   // crash and pad together, as the gauge
        assertEquals(View.GONE, screen(activity).requireView().findViewById(R.id.cym).getVisibility());
    }
}
