/*
 * Shows UpdateGuideDialog on a DTXFirmwareUpdateActivity host and walks its buttons in order: the
 * version texts, the licence button that adds a LicenseDialog under the tag "license_dialog" to
 * the same FragmentManager, the update button that starts DTXFirmwareUpdateActivity, and the close
 * button. Each dialog is read through getDialog(), which is only there after show and an idle let
 * the fragment transaction run.
 */
package app.firmware.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.dalratix.emi.dtx402touch.Activity.DTXFirmwareUpdateActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402Rule;

/** The update guide (menu item Version) with its licence dialog. */
@RunWith(RobolectricTestRunner.class)
public class UpdateGuideDialogTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void guideShowsVersionsOpensLicenceAndUpdateAndCloses() {
        idle();
        DTXFirmwareUpdateActivity host = Robolectric.buildActivity(DTXFirmwareUpdateActivity.class).setup().get();
        FragmentManager fm = host.getSupportFragmentManager();
        UpdateGuideDialog guide = new UpdateGuideDialog();
        // show only commits a transaction; the idle after it runs the transaction so getDialog
        // returns the created dialog.
        guide.show(fm, "update_guide");
        idle();
        Dialog dialog = guide.getDialog();
        assertTrue(dialog.isShowing());
        assertEquals("App version: 1.0(1)", ((TextView) dialog.findViewById(R.id.app_version_text)).getText().toString());
        assertEquals("DTX402 version: 1.20", ((TextView) dialog.findViewById(R.id.dtx402_version_text)).getText().toString());

        dialog.findViewById(R.id.license_open_button).performClick();
        idle();
        // findFragmentByTag finds the licence fragment only after the idle above has run its
        // transaction.
        LicenseDialog licence = (LicenseDialog) fm.findFragmentByTag("license_dialog");
        Dialog licenceDialog = licence.getDialog();
        assertTrue(licenceDialog.isShowing());
        assertTrue(((TextView) licenceDialog.findViewById(R.id.licence_text)).getText().toString()
                .contains("Apache License"));
        licenceDialog.findViewById(R.id.licence_close_button).performClick();
        idle();
        // The licence close button dismisses its dialog once idle has run.
        assertFalse(licenceDialog.isShowing());

        dialog.findViewById(R.id.update_view_display_button).performClick();
        // The start is read with no idle, so the update button starts the activity within the
        // click.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(DTXFirmwareUpdateActivity.class.getName(), started.getComponent().getClassName());

        dialog.findViewById(R.id.update_guide_close_button).performClick();
        idle();
        // After the close button and an idle the guide is no longer showing.
        assertFalse(dialog.isShowing());
    }
}
