/*
 * Checks that the metronome settings screen asks the device for its tempo, shows a tempo the
 * device reports, and sends the new tempo when the up arrow is tapped. The tempo travels as two
 * 7-bit bytes, high part first.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** Metronome settings as the PLAY tab starts them: the device's tempo shows, the arrows send it. */
@RunWith(RobolectricTestRunner.class)
public class DTXMetronomeSettingsActivityTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void tempoFromTheDeviceAndFromTheArrows() {
        // Lets the start handshake finish before the screen is built.
        idle();
        // The session tempo starts at 120, so showing 172 proves the device's value replaced it.
        SessionState.getInstance().setTempo(120);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXMetronomeSettingsActivity.class);
        DTXMetronomeSettingsActivity activity = Robolectric.buildActivity(DTXMetronomeSettingsActivity.class, intent).setup().get();
        idle();
        // received(0) holds every message since start, so this only checks that the tempo request
        // was sent at some point.
        assertTrue(received(0).contains("F0 43 30 7F 1D 01 6E 00 08 F7"));

        Dtx402.sendParameter(0x6E, 0x00, 0x08, 0x01, 0x2C);   // 172 = 1 * 128 + 44
        idle();
        TextView bpm = activity.findViewById(R.id.bpm_val);
        assertEquals("172", bpm.getText().toString());

        activity.findViewById(R.id.tempoUpArrowBtn).performClick();
        idle();
        assertEquals("173", bpm.getText().toString());
        // 173 = 1 * 128 + 45, so it is sent as 01 2D.
        assertEquals("F0 43 10 7F 1D 01 6E 00 08 01 2D F7", Dtx402.hex(Dtx402.received().get(Dtx402.received().size() - 1)));
    }
}
