package app.training;

import static java.util.Arrays.asList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static app.training.TrainingScreens.click;
import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.subMode;
import static app.training.TrainingScreens.text;
import static app.training.TrainingScreens.waitForScores;
import static standin.Dtx402Rule.received;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Rhythm Gate and Rhythm Gate Triplet: start screen, running screen, score; the device switching type. */
@RunWith(RobolectricTestRunner.class)
public class RhythmGateTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void rhythmGateStartsWithTheClickAndShowsItsScore() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.RhythmGate);
        assertTrue(screen(activity) instanceof TrainingStartFragment2);
        assertEquals("Rhythm Gate", text(activity, R.id.toolbar_title_training));

        int from = Dtx402.received().size();
        // Both clicks are counted from one index. The exact match below therefore shows that the
        // checkbox click sends no message of its own.
        click(activity, R.id.clickCheckbox);
        click(activity, R.id.startBtn);
        assertEquals(asList("F0 43 10 7F 1D 01 67 00 00 0D 01 F7", "F0 43 10 7F 1D 01 67 00 00 0D 00 F7"), received(from));

        subMode(2);
        assertTrue(screen(activity) instanceof TrainingStopFragment3);

        Dtx402.setPadScore(0, 20, 15, 0, 0, 0, 0);   // snare: 15 of 20 hits in time
        Dtx402.setTotalScore(75);
        subMode(3);
        // The score screen fills its fields only after 2.5 s of main-looper time, so the checks
        // must come after waitForScores().
        waitForScores();
        assertTrue(screen(activity) instanceof TrainingScoreFragment);
        assertEquals("75", text(activity, R.id.ratioTxt));
        assertEquals("75", text(activity, R.id.SnareRatio));
        assertEquals("Great", text(activity, R.id.titleTxt));
    }

    @Test
    public void turningTheScreenKeepsOneStartScreen() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.RhythmGate);
        // A second activity is built from the first one's intent and recreated. Exactly one
        // fragment afterwards shows that recreation does not add a second start screen.
        ActivityController<DTXTrainingModeActivity> turned =
                Robolectric.buildActivity(DTXTrainingModeActivity.class, activity.getIntent()).setup().recreate();
        assertEquals(1, turned.get().getSupportFragmentManager().getFragments().size());
        assertTrue(screen(turned.get()) instanceof TrainingStartFragment2);
    }

    @Test
    public void tripletSettingsIgnoreAPadAndTheTrainingRuns() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.RhythmGateTriplet);
        assertEquals("Rhythm Gate (Triplet)", text(activity, R.id.toolbar_title_training));

        click(activity, R.id.settingBtn);
        assertTrue(screen(activity) instanceof TrainingSettingFragment2);
        int from = Dtx402.received().size();
        // Flag 0 is forced off first so the hihatBtn click turns it on. The expected message
        // carries 00 as its parameter and 01 as its value.
        SessionState.getInstance().getIgnoreTimingGroups()[0] = false;
        click(activity, R.id.hihatBtn);
        assertEquals(asList("F0 43 10 7F 1D 01 33 00 00 01 F7"), received(from));   // ignore on
        click(activity, R.id.toolbar_left_button);
        assertTrue(screen(activity) instanceof TrainingStartFragment2);

        subMode(2);
        assertTrue(screen(activity) instanceof TrainingStopFragment3);
        assertEquals("Rhythm Gate (Triplet)", text(activity, R.id.toolbar_title_training));
    }

    @Test
    public void trainingTypeFromTheDeviceSwitchesTheScreen() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.RhythmGate);

        // The reported type value sets both the gate type in SessionState and the screen: 2 gives
        // Dynamic Gate, 4 gives Song Score Gate.
        fromDevice(0x32, 0x09, 2);
        assertTrue(screen(activity) instanceof DynamicGateFragment);
        assertEquals(SessionState.GateType.DynamicGate, SessionState.getInstance().getGateType());

        fromDevice(0x32, 0x09, 4);
        assertTrue(screen(activity) instanceof SongScoreStartFragment);
        assertEquals(SessionState.GateType.SongScoreGate, SessionState.getInstance().getGateType());
    }
}
