package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static java.util.Arrays.asList;

import static app.training.TrainingScreens.deviceHolds;
import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.tap;
import static standin.Dtx402Rule.idle;

import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Fast Blast: FastBlastEndFragment (running) -> FastBlastScoreFragment (result, best score in bestScore.bin). */
@RunWith(RobolectricTestRunner.class)
public class FastBlastTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private static String text(DTXTrainingModeActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void hitsStopScoreAndBestScore() throws Exception {
        SessionState.getInstance().setFastBlastTimerIndex(0);   // timer off
        SessionState.getInstance().setPadValues(new int[] {1500, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        idle();
        // 2048 is 16 × 128, so the four values carry it in seven-bit digits with 16 in the third
        // place.
        deviceHolds(0x3C, 0x04, 0, 0, 16, 0);   // attack count 2048
        Dtx402.setPadScore(8, 700);   // hi-hat
        Dtx402.setPadScore(0, 900);   // snare
        Dtx402.setPadScore(3, 100);   // toms 1 to 3
        Dtx402.setPadScore(4, 20);
        Dtx402.setPadScore(5, 3);
        DTXTrainingModeActivity activity = start(SessionState.GateType.FastBlast);

        assertTrue(screen(activity) instanceof FastBlastEndFragment);
        assertEquals("1500", text(activity, R.id.text_best_score_value));
        // The counter shows 2048 one digit per field: 2 in the thousands field and 8 in the ones
        // field.
        assertEquals("2", text(activity, R.id.text_hit_value4_1000));
        assertEquals("8", text(activity, R.id.text_hit_value4_1));
        assertEquals(asList("F0 43 10 7F 1D 01 7B 00 04 00 00 00 00 F7",
                        "F0 43 10 7F 1D 01 67 00 00 00 01 F7", "F0 43 10 7F 1D 01 67 00 00 00 00 F7"),
                tap(activity, R.id.stop_button));

        fromDevice(0x7B, 0x00, 3);   // SUBMODE result
        assertTrue(screen(activity) instanceof FastBlastScoreFragment);
        assertEquals("2048", text(activity, R.id.text_hit_value));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bestScoreImage).getVisibility());
        assertEquals("0700", text(activity, R.id.hihatVal));
        assertEquals("0900", text(activity, R.id.snareVal));
        // The toms' field sums the three tom scores, 100 + 20 + 3 = 123, padded to four digits
        // like the other pad values.
        assertEquals("0123", text(activity, R.id.TomVal));
        Dtx402.unplug();   // a reconnect asks for the scores again: the toms' sum starts afresh
        idle();
        Dtx402.plugIn();
        idle();
        // Still 0123 after the reconnect: the repeated answers replace the sum instead of doubling
        // it to 0246.
        assertEquals("0123", text(activity, R.id.TomVal));
        File best = new File(activity.getFilesDir(), "bestScore.bin");
        // The file holds ten values, each followed by a comma. The attack count 2048 has taken the
        // place of the preset 1500 in the first slot.
        assertEquals("2048,0,0,0,0,0,0,0,0,0,", new String(Files.readAllBytes(best.toPath())));

        fromDevice(0x7B, 0x00, 2);   // SUBMODE running again
        assertTrue(screen(activity) instanceof FastBlastEndFragment);
    }
}
