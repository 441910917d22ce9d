/*
 * Opens the main screen's second tab and checks its carousel of training types against the device.
 * A finished scroll sets the SessionState gate type and sends the training type; a tap on the
 * centre item sends it again with the SUBMODE message and starts DTXTrainingModeActivity. Device
 * messages move the carousel, keep the type across a kit change, or start the training. Setup
 * reuses settle and centreItem from DtxPlayFragmentTest and, like that class, compares only the
 * log from a saved index.
 */
package app.challenge.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;

import androidx.fragment.app.FragmentTabHost;
import androidx.recyclerview.widget.RecyclerView;

import com.azoft.carousellayoutmanager.CarouselLayoutManager;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.session.SessionState;
import app.session.SessionState.GateType;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMainActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.MainScreen;
import jp.co.dalratix.emi.dtx402touch.Activity.RealTabHost;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** The TRAINING tab: carousel of the ten training types, driven by taps and by the device. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class TrainingFragmentTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private DTXMainActivity activity;
    private RecyclerView carousel;

    @Before
    public void start() {
        // The gate type is fixed before launch so the tab starts from a known type whatever an
        // earlier test left in the singleton.
        SessionState.getInstance().setGateType(GateType.RhythmGate);
        activity = MainScreen.launch(true).get();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Settling after the tab switch lets the training fragment attach before its carousel is
        // looked up by the same id the play tab uses.
        DtxPlayFragmentTest.settle();
        carousel = activity.findViewById(R.id.carousel_horizontal);
        // Clearing the record of started activities makes nextStarted report only starts caused
        // inside a test, which the null check in the device test depends on.
        shadowOf(activity).clearNextStartedActivities();
    }

    // Returns the class name of the oldest started activity not yet taken, or null when none is
    // left, so a test can also assert that nothing was started.
    private String nextStarted() {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void centreTapSendsTheModeAndOpensTheTraining() {
        int from = Dtx402.received().size();
        carousel.smoothScrollToPosition(2);
        DtxPlayFragmentTest.settle();
        // Position 2 of the carousel gives DynamicGate once the scroll has ended.
        assertEquals(GateType.DynamicGate, SessionState.getInstance().getGateType());

        DtxPlayFragmentTest.centreItem(carousel).performClick();
        // scroll end: training type 2; tap: training type 2, SUBMODE 1
        assertEquals(Arrays.asList("F0 43 10 7F 1D 01 32 00 09 02 F7", "F0 43 10 7F 1D 01 32 00 09 02 F7",
                "F0 43 10 7F 1D 01 7B 00 00 01 F7"), received(from));
        // The tap starts the training screen as well as sending the messages above.
        assertEquals(DTXTrainingModeActivity.class.getName(), nextStarted());
    }

    @Test
    public void deviceTrainingTypeAndSubmodeDriveTheTab() {
        int from = Dtx402.received().size();
        Dtx402.sendParameter(0x32, 0x00, 0x09, 0x05);   // Measure Break chosen on the device
        idle();
        DtxPlayFragmentTest.settle();

        assertEquals(GateType.MeasureBreak, SessionState.getInstance().getGateType());
        assertEquals(5, ((CarouselLayoutManager) carousel.getLayoutManager()).getCenterItemPosition());
        // On the device's choice the tab first sends a message of the 30 form to 7B 00 00,
        // carrying no value, and the carousel centres on position 5 without starting the training.
        assertEquals("F0 43 30 7F 1D 01 7B 00 00 F7", received(from).get(0));
        assertEquals(null, nextStarted());

        Dtx402.sendParameter(0x6E, 0x00, 0x01, 0x02);   // a kit chosen on the device keeps the training
        idle();
        DtxPlayFragmentTest.settle();
        // The gate type is unchanged after the device's kit message.
        assertEquals(GateType.MeasureBreak, SessionState.getInstance().getGateType());

        Dtx402.sendParameter(0x7B, 0x00, 0x00, 0x01);   // the device enters the training
        idle();
        // Only idle is needed here: no scroll is involved, just the device message with value 01
        // that starts the training.
        assertEquals(DTXTrainingModeActivity.class.getName(), nextStarted());
    }
}
