/*
 * Opens DTXSettingActivity with a KEYWORD extra and checks each screen in three steps. On opening
 * it sends a message of the 30 form, with no value, for the parameter it shows; a value sent back
 * with Dtx402.sendParameter then appears in the view; and an arrow or plus tap shows the next
 * value and sends a 10-form message carrying it. start must run before any view lookup, since it
 * is what sets activity.
 */
package app.dtx.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.app.Activity;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.catalog.AppDataLists.SettingLists;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXSettingActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/**
 * DTXSettingActivity as the slide menu (KEYWORD 1..4) and the kit edit detail button (KEYWORD 7)
 * start it: the values the device reports show, and a control sends its parameter change.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    private Activity activity;

    @Before
    public void connect() {
        idle();
        // The level is set before each start so every screen opens on tom 1.
        SessionState.getInstance().setLevel(1);   // tom 1
    }

    @Test
    public void soundSettingsShowAndSendTheEqHighGain() {
        start(1);
        // received(0) is the whole log, so the opening message may sit anywhere among those sent
        // at start.
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 01 00 16 F7"));

        // The screen shows the raw value minus 64: 70 shows "6", and one step up shows "7" and
        // sends 0x47, that is 71.
        Dtx402.sendParameter(0x01, 0x00, 0x16, 64 + 6);
        idle();
        assertEquals("6", text(R.id.high_val));

        activity.findViewById(R.id.highUpArrowBtn).performClick();
        idle();
        assertEquals("7", text(R.id.high_val));
        assertEquals("F0 43 10 7F 1D 01 01 00 16 47 F7", last());
    }

    @Test
    public void triggerSettingsShowAndSendThePadsVelocityCurve() {
        start(2);
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 21 01 0F F7"));

        Dtx402.sendParameter(0x21, 0x01, 0x0F, 4);   // curve 5
        idle();
        assertEquals("5", text(R.id.padvelocitycurve_val));

        // The plus button is looked up inside padvelocitycurve_plusMinusBtn so the tap reaches
        // this control's button.
        activity.findViewById(R.id.padvelocitycurve_plusMinusBtn).findViewById(R.id.plusButton).performClick();
        idle();
        assertEquals("6", text(R.id.padvelocitycurve_val));
        // The wire value is one below the shown curve: 4 showed "5", and the plus tap shows "6"
        // and sends 05.
        assertEquals("F0 43 10 7F 1D 01 21 01 0F 05 F7", last());
    }

    @Test
    public void pedalSettingsShowTheKickVelocityAndSendTheSnarePadType() {
        start(3);
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 04 00 07 F7"));

        Dtx402.sendParameter(0x04, 0x00, 0x07, 100);
        idle();
        // Kick velocity is shown as received, 100 as "100".
        assertEquals("100", text(R.id.kickvelocity_val));

        // The snare pad type arrow moves to list entry 1 and sends 01 to 20 00 16, a different
        // address from the kick velocity shown above.
        activity.findViewById(R.id.snarePadTypeUpArrowBtn).performClick();
        idle();
        assertEquals(SettingLists.snarePadTypeNames.get(1), text(R.id.snarePadType_type));
        assertEquals("F0 43 10 7F 1D 01 20 00 16 01 F7", last());
    }

    @Test
    public void hiHatSettingsShowAndSendTheFootClosePosition() {
        start(4);
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 04 00 00 F7"));

        // Foot close position is shown as the value minus 32: 28 shows "-4", and one step up shows
        // "-3" and sends 0x1D, that is 29.
        Dtx402.sendParameter(0x04, 0x00, 0x00, 32 - 4);
        idle();
        assertEquals("-4", text(R.id.footClosePosition_val));

        activity.findViewById(R.id.footClosePosUpArrowBtn).performClick();
        idle();
        assertEquals("-3", text(R.id.footClosePosition_val));
        assertEquals("F0 43 10 7F 1D 01 04 00 00 1D F7", last());
    }

    @Test
    public void kitDetailShowsAndSendsThePadVolume() {
        start(7);
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 15 01 02 F7"));

        Dtx402.sendParameter(0x15, 0x01, 0x02, 90);
        idle();
        // Pad volume is shown unchanged, 90 as "90", and one step up sends 0x5B, that is 91.
        assertEquals("90", text(R.id.padvolume_val));

        activity.findViewById(R.id.volUpArrow).performClick();
        idle();
        assertEquals("91", text(R.id.padvolume_val));
        assertEquals("F0 43 10 7F 1D 01 15 01 02 5B F7", last());
    }

    @Test
    public void kitCommonShowsTheDoubleBassAndSendsTheReverbType() {
        start(7);
        // The toolbar's right button moves the KEYWORD 7 screen to its kit common page, which then
        // sends its own 30-form message for 14 00 0D.
        activity.findViewById(R.id.toolbar_right_button).performClick();
        idle();
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 14 00 0D F7"));

        Dtx402.sendParameter(0x14, 0x00, 0x0D, 1);
        idle();
        // The value 1 at 14 00 0D checks segment_right.
        assertTrue(((RadioButton) activity.findViewById(R.id.segment_right)).isChecked());

        // The curveUpArrow button steps the reverb type to list entry 1 and sends 01 to 10 00 1C.
        activity.findViewById(R.id.curveUpArrow).performClick();
        idle();
        assertEquals(SettingLists.reverbNames.get(1), text(R.id.txtReverbVal));
        assertEquals("F0 43 10 7F 1D 01 10 00 1C 01 F7", last());
    }

    /**
     * Builds a new activity with the KEYWORD extra and idles, so its opening messages are in the
     * log before the test reads it; each call replaces activity.
     */
    private void start(int keyword) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXSettingActivity.class);
        intent.putExtra("KEYWORD", keyword);
        activity = Robolectric.buildActivity(DTXSettingActivity.class, intent).setup().get();
        idle();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Hex form of the newest message in the log; get throws if nothing has been received.
     */
    private static String last() {
        return Dtx402.hex(Dtx402.received().get(Dtx402.received().size() - 1));
    }
}
