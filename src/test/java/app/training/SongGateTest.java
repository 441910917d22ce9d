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

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Song Part Gate and Song Score Gate: start screen, running screen, and the Song Score Gate's score. */
@RunWith(RobolectricTestRunner.class)
public class SongGateTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void songPartGateChoosesAPartRunsAndStops() {
        SessionState.getInstance().setSongIndex(2);
        SessionState.getInstance().setPage(0);   // part 1 chosen
        DTXTrainingModeActivity activity = start(SessionState.GateType.SongPartGate);
        assertTrue(screen(activity) instanceof TrainingSongPartFragment);
        assertEquals("ROCK1", text(activity, R.id.songTitle));

        int from = Dtx402.received().size();
        click(activity, R.id.twoBtn);
        // twoBtn's message carries 02 in the byte after the group, where the other messages in
        // these tests carry 00.
        assertEquals(asList("F0 43 10 7F 1D 01 35 02 00 01 F7"), received(from));

        subMode(2);
        assertTrue(screen(activity) instanceof TrainingStopFragment);
        from = Dtx402.received().size();
        click(activity, R.id.stopBtn);
        // Stop asks the device for SUBMODE 0. The part screen is expected back only after SUBMODE
        // 1 is reported.
        assertEquals(asList("F0 43 10 7F 1D 01 7B 00 00 00 F7"), received(from));
        subMode(1);
        assertTrue(screen(activity) instanceof TrainingSongPartFragment);
    }

    @Test
    public void songScoreGateSwitchesTheClickRunsAndShowsItsScore() {
        DTXTrainingModeActivity activity = start(SessionState.GateType.SongScoreGate);
        assertTrue(screen(activity) instanceof SongScoreStartFragment);

        int from = Dtx402.received().size();
        click(activity, R.id.clickBtn);
        assertEquals(asList("F0 43 10 7F 1D 01 65 00 02 01 F7"), received(from));

        click(activity, R.id.settingBtn);
        assertTrue(screen(activity) instanceof TrainingSettingFragment3);
        from = Dtx402.received().size();
        // Flag 2 is forced off first so the kickBtn click turns it on. Its message carries 02 in
        // the byte after the group.
        SessionState.getInstance().getIgnoreTimingGroups()[2] = false;
        click(activity, R.id.kickBtn);
        assertEquals(asList("F0 43 10 7F 1D 01 33 02 00 01 F7"), received(from));   // ignore on
        click(activity, R.id.toolbar_left_button);

        subMode(2);
        assertTrue(screen(activity) instanceof TrainingStopFragment2);
        click(activity, R.id.scoreBtn);
        assertEquals(1, Dtx402Rule.pagesOfStartedPdf(activity));   // the song's score sheet

        // Unlike Rhythm Gate, the count of right notes sits in the fourth value after the pad, not
        // the second. 20 of 40 gives the 50 shown.
        Dtx402.setPadScore(0, 40, 0, 0, 20, 0, 0);   // snare: 20 of 40 notes played right
        Dtx402.setTotalScore(50);
        subMode(3);
        waitForScores();
        assertTrue(screen(activity) instanceof TrainingScoreFragment);
        assertEquals("50", text(activity, R.id.SnareRatio));
        assertEquals("50", text(activity, R.id.ratioTxt));
    }
}
