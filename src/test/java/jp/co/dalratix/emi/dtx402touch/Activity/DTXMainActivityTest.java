/*
 * Covers the main screen started through MainScreen.launch, with the RealTabHost shadows so the
 * tab host behaves as on a device. The tests check the opening tab, fragment and logo, the
 * messages sent on connect and on each tab switch, and the firmware update screen after a replug
 * with old firmware. They also check a device switching to training, the slide menu rows and their
 * intents, and the dialog shown without the USB host feature. Message checks store a received
 * index before acting and compare sublists, since more traffic may follow.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentTabHost;

import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import app.challenge.ui.DtxPlayFragment;
import app.firmware.dialog.UnavailableAppDialog;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402;
import standin.Dtx402Rule;

/** The main screen: start from the launcher, tabs, slide menu, unavailable devices. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
public class DTXMainActivityTest {

    // Each test starts with the device plugged in; it is unplugged and reset afterwards.
    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void launcherStartsThePlayTabConnected() {
        // The launcher intent is read from the manifest, so this also checks the app's entry
        // point.
        assertEquals(DTXMainActivity.class.getName(), MainScreen.launcherIntent().getComponent().getClassName());
        DTXMainActivity activity = MainScreen.launch(true).get();

        FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);
        assertEquals("PLAY", tabs.getCurrentTabTag());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DtxPlayFragment);
        ImageView logo = activity.findViewById(R.id.dtx_logo);
        // The logo's drawable must have been created from the connected logo resource.
        assertEquals(R.drawable.dtx_logoon, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // With the USB host feature on, no unavailable dialog is added.
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("unavailable DTX402Touch"));
        // connected: challenge mode off, song select and tempo requests, the app is there
        List<String> sent = received(0);
        // indexOf finds the first such message. A result above 0 means it came after the identity
        // request, which is the first message sent.
        int connected = sent.indexOf("F0 43 10 7F 1D 01 7B 00 0B 00 F7");
        assertTrue(connected > 0);
        // The three messages after it must follow directly, in this order.
        assertEquals(Arrays.asList("F0 43 30 7F 1D 01 6E 00 02 F7", "F0 43 30 7F 1D 01 6E 00 08 F7",
                "F0 43 10 7F 1D 01 05 00 27 01 F7"), sent.subList(connected + 1, connected + 4));
    }

    @Test
    public void oldFirmwareOpensTheUpdateScreenOnce() {
        // Clears the once-only flag so the update screen may open in this test.
        SessionState.getInstance().setFirmwareUpdateShown(false);
        DTXMainActivity activity = MainScreen.launch(true).get();
        Dtx402.unplug();
        // The replug reports firmware 105, which takes the app's old-firmware path.
        Dtx402.setFirmwareVersion("105");
        Dtx402.plugIn();
        idle();

        Intent update = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTXFirmwareUpdateActivity.class.getName(), update.getComponent().getClassName());
        // The update screen is created for real here; after the next replug nothing may be
        // started, so it opens only once.
        Robolectric.buildActivity(DTXFirmwareUpdateActivity.class, update).setup();
        Dtx402.unplug();
        Dtx402.plugIn();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tabsSendTheirModeMessages() {
        DTXMainActivity activity = MainScreen.launch(true).get();
        FragmentTabHost tabs = activity.findViewById(android.R.id.tabhost);

        // Each tab switch is checked from a fresh index, so the messages of earlier tabs do not
        // count.
        int from = Dtx402.received().size();
        tabs.setCurrentTab(1);
        idle();
        // subList(0, 2) checks only the first two messages; the switch may send more after them.
        assertEquals(Arrays.asList("F0 43 10 7F 1D 01 7B 00 0B 00 F7", "F0 43 10 7F 1D 01 6E 00 00 03 F7"), received(from).subList(0, 2));

        from = Dtx402.received().size();
        tabs.setCurrentTab(0);
        idle();
        assertEquals(Arrays.asList("F0 43 10 7F 1D 01 7B 00 0B 00 F7", "F0 43 10 7F 1D 01 6E 00 00 01 F7"), received(from).subList(0, 2));

        from = Dtx402.received().size();
        tabs.setCurrentTab(2);
        // Tab 2 advances the looper clock by 200 ms instead of calling idle(), so messages posted
        // with a delay inside that time are sent too.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(200));
        assertEquals(Arrays.asList("F0 43 10 7F 1D 01 6E 00 00 03 F7", "F0 43 10 7F 1D 01 32 00 09 03 F7",
                "F0 43 10 7F 1D 01 7B 00 0B 01 F7"), received(from).subList(0, 3));
        // This message only has to appear somewhere after the switch, not at a fixed place.
        assertTrue(received(from).contains("F0 43 30 7F 1D 01 7B 00 0B F7"));
    }

    @Test
    public void deviceInTrainingModeSwitchesToTheTrainingTab() {
        // The session is marked as not playing before the device reports its mode.
        SessionState.getInstance().setPlaying(false);
        DTXMainActivity activity = MainScreen.launch(true).get();
        // OtherScreensTest notes this value 03 as play mode training; the main screen must follow
        // it to the TRAINING tab.
        Dtx402.sendParameter(0x6E, 0x00, 0x00, 0x03);
        idle();
        assertEquals("TRAINING", ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).getCurrentTabTag());
    }

    @Test
    public void slideMenuOpensItsScreens() {
        DTXMainActivity activity = MainScreen.launch(true).get();
        // The settings button opens the slide menu list.
        activity.findViewById(R.id.setting_button).performClick();
        idle();
        ListView menu = activity.findViewById(R.id.select_dialog_listview);
        assertTrue(menu.isShown());
        // getView(1, ...) builds row 1 again from the adapter so its text can be read.
        assertEquals("Settings", ((TextView) menu.getAdapter().getView(1, null, menu).findViewById(android.R.id.text1)).getText().toString());

        // Rows 1 to 4 each start the settings screen, with KEYWORD equal to the row.
        for (int row = 1; row <= 4; row++) {
            menu.performItemClick(null, row, row);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(DTXSettingActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(row, intent.getIntExtra("KEYWORD", 0));
        }
        // The audio read permission is granted first; with it, row 5 starts the data manager
        // directly.
        shadowOf(activity.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO);
        menu.performItemClick(null, 5, 5);
        assertEquals(DTXDataManagerActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Row 8 shows the update guide dialog instead of starting an activity; idle() lets the
        // fragment transaction run.
        menu.performItemClick(null, 8, 8);
        idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("update_guide") instanceof app.firmware.dialog.UpdateGuideDialog);
    }

    @Test
    public void webPagesNeedANetwork() {
        DTXMainActivity activity = MainScreen.launch(true).get();
        ListView menu = activity.findViewById(R.id.select_dialog_listview);
        // Row 6 opens the licence page in the web view screen while a network is available.
        menu.performItemClick(null, 6, 6);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTXWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Licence", intent.getStringExtra("TITLE"));

        // With no active network, row 7 starts nothing.
        shadowOf(activity.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        menu.performItemClick(null, 7, 7);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deviceWithoutUsbHostShowsTheUnavailableDialog() {
        // Without the USB host feature the unavailable dialog is shown, and the activity stays
        // open.
        DTXMainActivity activity = MainScreen.launch(false).get();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("unavailable DTX402Touch") instanceof UnavailableAppDialog);
        assertFalse(activity.isFinishing());
    }
}
