/*
 * Robolectric tests that drive DTXChallengeModeActivity with messages from Dtx402. They check
 * which fragment the container shows, which SysEx the app sends, and what ends up in
 * ChallengeScore.bin. Setup puts the device in training mode and seeds SessionState before each
 * activity is built. The first test walks the lesson menu, start, workout and score screens, then
 * a retry and a second lesson. The second checks that the START extra opens the start screen and
 * that a play mode change closes the activity.
 */
package app.challenge.certificate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.io.FileInputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXChallengeModeActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** DTXChallengeModeActivity: lesson menu, start, workout and score screens, driven by the DTX402. */
@RunWith(RobolectricTestRunner.class)
public class ChallengeFlowTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private DTXChallengeModeActivity activity;

    /** The device in training mode (play mode 3), as the main screen's CHALLENGE tab leaves it; METAL selected. */
    @Before
    public void challengeTab() {
        idle();
        // Puts the device into the state described above by sending ByteSequences.change110_0_0_3
        // through the app's own port.
        DTXHandleMidiPortMidi.getInstance().sendData(0, DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_0_3.toArray()));
        SessionState.getInstance().setScore(4);
        SessionState.getInstance().setFinished(true);
        // The 50 at index 4 is METAL's old rank. The first test expects 87 there afterwards, which
        // shows the result overwrote it.
        SessionState.getInstance().setRanks(new int[] {0, 0, 0, 0, 50, 0, 0, 0, 0, 0});
    }

    private void open(Intent intent) {
        // setup() takes the activity through create, start and resume. With no extras,
        // showModeFragment adds ChallengeMenuFragment.
        activity = Robolectric.buildActivity(DTXChallengeModeActivity.class, intent).setup().get();
        idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void lessonRunsToItsScoreWhichIsStored() throws IOException {
        open(new Intent(RuntimeEnvironment.getApplication(), DTXChallengeModeActivity.class));
        assertTrue(shown() instanceof ChallengeMenuFragment);
        ListView lessons = activity.findViewById(R.id.lessonList);
        assertEquals(7, lessons.getCount());   // METAL: six lessons and the challenge
        // Marks how many messages the device has received so far, so received(from) returns only
        // the ones sent after this point.
        int from = Dtx402.received().size();

        lessons.performItemClick(null, 1, 1);
        idle();

        // Clicking row 1 sends the lesson choice with value 01. The title then reads Lesson 2, so
        // lesson values count from 0.
        assertEquals("F0 43 10 7F 1D 01 35 04 00 01 F7", received(from).get(0));
        assertTrue(shown() instanceof ChallengeStartFragment);
        assertEquals("5.METAL  Lesson 2", text(R.id.toolbar_title_training));
        activity.findViewById(R.id.scoreImage).performClick();
        assertEquals(1, Dtx402Rule.pagesOfStartedPdf(activity));   // the lesson's score sheet

        Dtx402.sendParameter(0x7B, 0x00, 0x00, 2);   // SUBMODE 2: the lesson runs
        idle();
        assertTrue(shown() instanceof ChallengeWorkoutFragment);
        assertEquals("5.METAL  Lesson 2", text(R.id.toolbar_title_training));
        activity.findViewById(R.id.scoreImage).performClick();
        assertEquals(1, Dtx402Rule.pagesOfStartedPdf(activity));

        // Pads 0 to 2 get the same counts. The snare ratio expected below is 27 / 30 = 90 %.
        for (int pad = 0; pad < 3; pad++) {
            Dtx402.setPadScore(pad, 10, 0, 0, 9, 0, 0);   // snare: 30 notes, 27 hit
        }
        Dtx402.setTotalScore(87);
        from = Dtx402.received().size();
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 3);   // SUBMODE 3: the result
        idle();
        // Advances the main looper's clock by three seconds, so work the score screen posts with a
        // delay also runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(shown() instanceof ChallengeScoreFragment);
        List<String> requests = received(from);
        // The requests open with the score request for pad 0 and close with the total score
        // request, matching TempoSysex.
        assertEquals("F0 43 20 7F 1C 00 3D 00 F7", requests.get(0));
        assertEquals("F0 43 20 7F 1C 00 3C 00 F7", requests.get(requests.size() - 1));
        assertEquals("87", text(R.id.ratioTxt));
        assertEquals("90", text(R.id.SnareRatio));
        assertEquals("-", text(R.id.kickRatio));
        assertEquals(87, SessionState.getInstance().getRanks()[4]);
        // The file layout (see ChallengeFragmentTest.writeScores) puts scores from index 170 and
        // unlocked flags from index 80, so genre 4 (METAL) is read at 174 and 84.
        assertEquals("87", stored()[170 + 4]);
        assertEquals("1", stored()[80 + 4]);   // METAL played

        // Retry, back to the menu and another lesson: the device's lesson score is stored
        activity.findViewById(R.id.retBtn).performClick();
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 2);   // the lesson runs again
        idle();
        assertTrue(shown() instanceof ChallengeWorkoutFragment);
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 3);
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.findViewById(R.id.okBtn).performClick();
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 0);   // SUBMODE 0: back to the lesson menu
        idle();
        ((ListView) activity.findViewById(R.id.lessonList)).performItemClick(null, 2, 2);
        idle();
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 2);
        idle();
        assertTrue(shown() instanceof ChallengeWorkoutFragment);
        Dtx402.sendParameter(0x3C, 0x00, 0x00, 0, 0, 0, 75);   // the lesson's score
        idle();
        // Lesson scores start at index 90, with eight per genre. Genre 4 plus the session's offset
        // locates the lesson just played.
        assertEquals("75", stored()[90 + 4 * 8 + SessionState.getInstance().getOffset()]);
    }

    private String[] stored() throws IOException {
        try (FileInputStream in = activity.openFileInput("ChallengeScore.bin")) {
            // String.split drops trailing empty strings, so the file's final comma adds no empty
            // element.
            return new String(in.readAllBytes()).split(",");
        }
    }

    @Test
    public void deviceInALessonOpensTheStartScreenAndLeavingTrainingModeCloses() {
        // The START extra makes showModeFragment add ChallengeStartFragment instead of the menu.
        open(new Intent(RuntimeEnvironment.getApplication(), DTXChallengeModeActivity.class).putExtra("START", true));
        assertTrue(shown() instanceof ChallengeStartFragment);
        assertFalse(activity.isFinishing());

        Dtx402.sendParameter(0x6E, 0x00, 0x00, 1);   // play mode 1: the device left training
        idle();

        assertTrue(activity.isFinishing());
    }
}
