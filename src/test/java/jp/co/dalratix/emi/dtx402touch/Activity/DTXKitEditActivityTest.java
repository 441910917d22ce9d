/*
 * Drives the kit edit screen in Robolectric against Dtx402 and checks the SysEx it sends and what
 * it shows. start() builds a fresh activity at session level 0 for each test. Each test then taps
 * a pad hot-spot, moves the two pickers, presses the toolbar button or feeds a device parameter.
 * It runs the main looper with idle() and compares the hex messages Dtx402 received from a stored
 * index on. SessionState is a shared singleton, so a test sets the level it needs before acting.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.widget.FrameLayout;
import android.widget.NumberPicker;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXPicker;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Kit edit as the PLAY tab starts it: pad hot-spots, category and voice pickers, detail button. */
@RunWith(RobolectricTestRunner.class)
public class DTXKitEditActivityTest {

    /**
     * After each test the rule unplugs Dtx402, lets the looper run and resets it, so one test's
     * traffic does not reach the next.
     */
    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private ActivityController<DTXKitEditActivity> controller;
    private DTXKitEditActivity activity;

    @Before
    public void start() {
        // Lets the start handshake finish before the screen is built, so its messages are already
        // recorded and do not mix with the screen's own.
        idle();
        // Level 0 is the state the pad tap test expects to move from, to 1.
        SessionState.getInstance().setLevel(0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXKitEditActivity.class);
        controller = Robolectric.buildActivity(DTXKitEditActivity.class, intent).setup();
        // Gives the window focus after setup(), as on a device.
        controller.windowFocusChanged(true);
        activity = controller.get();
        // Runs the requests the screen queued while it was created, so each test counts only the
        // messages it causes itself.
        idle();
    }

    @Test
    public void padHotSpotSelectsThePad() {
        // Index of the first message this test causes; received(from) returns only those.
        int from = Dtx402.received().size();
        FrameLayout pads = activity.findViewById(R.id.FrameLayoutOnKitImage);
        // Hot-spot tags are 0x03E8 plus the pad index: 1000 + 1 = 1001. This is the same tag
        // DeviceRepliesTest expects when tom 1 is hit on the device.
        pads.findViewWithTag(0x03E8 + 1).performClick();   // tom 1
        idle();

        assertEquals(1, SessionState.getInstance().getLevel());
        // The tap must send exactly these two requests, in this order.
        assertEquals(Arrays.asList("F0 43 30 7F 1D 01 15 01 00 F7", "F0 43 30 7F 1D 01 6E 00 00 F7"), received(from));
    }

    @Test
    public void pickersSendThePadVoiceAndShowTheDevicesVoice() {
        // The pickers are checked at level 1, the level a pad tap leads to.
        SessionState.getInstance().setLevel(1);
        DTXPicker category = activity.findViewById(R.id.LeftNumberPicker);
        DTXPicker voice = activity.findViewById(R.id.RightNumberPicker);
        // Category 2 and voice 4 go out as 02 05: the voice byte is one above the picker value.
        scroll(category, 2);   // tom
        scroll(voice, 4);
        idle();

        assertEquals("F0 43 10 7F 1D 01 15 01 00 02 05 F7", last());

        // The other way round: category byte 03 shows as 3, and voice byte 07 shows as picker
        // value 6.
        Dtx402.sendParameter(0x15, 0x01, 0x00, 0x03, 0x07);   // cymbal, voice 7
        idle();
        assertEquals(3, category.getValue());
        assertEquals(6, voice.getValue());
    }

    @Test
    public void detailButtonOpensTheKitDetailSettings() {
        activity.findViewById(R.id.toolbar_right_button).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        // The detail button starts the settings screen with KEYWORD 7, while the slide menu rows
        // use 1 to 4.
        assertEquals(DTXSettingActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(7, started.getIntExtra("KEYWORD", 0));
    }

    @Test
    public void trainingModeOnTheDeviceClosesTheScreen() {
        // OtherScreensTest notes this parameter with value 01 as the device entering a training;
        // the kit edit screen must then finish.
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 0x01);
        idle();

        assertTrue(activity.isFinishing());
    }

    /** A picker scrolled by the user to a value: NumberPicker sets it and tells its listener. */
    private static void scroll(NumberPicker picker, int value) {
        // setValueInternal is NumberPicker's private setter. Passing true makes it notify the
        // value-change listener as a user scroll does, which the public setValue does not.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker, "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static String last() {
        // Hex of the newest message Dtx402 received; it throws an index error when nothing was
        // received.
        return Dtx402.hex(Dtx402.received().get(Dtx402.received().size() - 1));
    }
}
