package app.training;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static java.util.Arrays.asList;

import static app.training.TrainingScreens.fromDevice;
import static app.training.TrainingScreens.screen;
import static app.training.TrainingScreens.start;
import static app.training.TrainingScreens.tap;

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

/** Recorder: TrainingStartFragment -> TrainingRecorderEndFragment (recording) -> TrainingRecorderFragment (playback). */
@RunWith(RobolectricTestRunner.class)
public class RecorderTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void songRecordingAndPlayback() {
        // The song index is set before start() so the start screen shows that song's title.
        SessionState.getInstance().setSongIndex(3);
        DTXTrainingModeActivity activity = start(SessionState.GateType.Recorder);

        assertTrue(screen(activity) instanceof TrainingStartFragment);
        assertEquals("ROCK2", ((TextView) activity.findViewById(R.id.songTitle)).getText().toString());
        // Tapping start only sends these messages; the screen stays until the device reports the
        // recorder's state.
        assertEquals(asList("F0 43 10 7F 1D 01 67 00 00 00 01 F7", "F0 43 10 7F 1D 01 67 00 00 00 00 F7"),
                tap(activity, R.id.button_start));

        fromDevice(0x7B, 0x09, 2);   // recorder run: recording
        assertTrue(screen(activity) instanceof TrainingRecorderEndFragment);
        fromDevice(0x7B, 0x09, 3);   // recorder run: playing back
        assertTrue(screen(activity) instanceof TrainingRecorderFragment);
        fromDevice(0x7B, 0x09, 5);   // recorder run: playback stopped
        assertEquals("Stopped", ((TextView) activity.findViewById(R.id.nowplaying)).getText().toString());
    }

    /** The tempo arrows step from the tempo shown; both screens' drum buttons show the mute state, tapped or set on the device. */
    @Test
    public void tempoArrowsAndDrumMuteButtons() {
        // The tempo shown is set before start(), and the up arrow steps from that value.
        SessionState.getInstance().setTempo(100);
        DTXTrainingModeActivity activity = start(SessionState.GateType.Recorder);
        assertEquals(asList("F0 43 10 7F 1D 01 6E 00 08 00 65 F7"), tap(activity, R.id.tempoUpArrow));

        // The same checks run on the start screen, then on the playback screen; the drum view is
        // looked up again after each switch.
        for (int recorderRun : new int[] {0, 3}) {   // the start screen, then playback
            fromDevice(0x7B, 0x09, recorderRun);
            ImageView drum = activity.findViewById(R.id.button_dram);
            // The button follows the mute state the device reports, not only taps.
            fromDevice(0x78, 0x10, 1);   // the device mutes the drums
            assertTrue(shows(drum, R.drawable.dtx_drumbutton_on));
            // A tap sends one message and turns the button off at once, before any reply from the
            // device.
            assertEquals(asList("F0 43 10 7F 1D 01 78 00 10 00 F7"), tap(activity, R.id.button_dram));
            assertTrue(shows(drum, R.drawable.dtx_drumbutton_off));
            fromDevice(0x78, 0x10, 1);
            assertTrue(shows(drum, R.drawable.dtx_drumbutton_on));
        }
    }

    private static boolean shows(ImageView view, int drawable) {
        // An ImageView keeps no resource id, so the drawables are compared by constant state,
        // which drawables loaded from the same resource share.
        return view.getDrawable().getConstantState().equals(view.getContext().getDrawable(drawable).getConstantState());
    }
}
