/*
 * Checks the Song tab's Dropbox list and download through DropboxService, which is installed as
 * DropboxClientHolder.requestor before each test and answers only for the token passed to serve.
 * openDropbox stores the same token in the activity's preferences and taps the Dropbox button. The
 * listing, download and error arrive from other threads, so tests wait with await instead of a
 * single idle. The activity helpers come from DataManagerTransferTest.
 */
package app.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.datamanager.DataManagerTransferTest.click;
import static app.datamanager.DataManagerTransferTest.data;
import static app.datamanager.DataManagerTransferTest.screen;
import static app.datamanager.DataManagerTransferTest.start;
import static standin.Dtx402Rule.idle;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import app.dropbox.DropboxClientHolder;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXDataManagerActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.DropboxService;
import standin.Dtx402Rule;

/** Song files from Dropbox (the service stand-in serves a local folder): the list, a download, an error. */
@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    /**
     * TemporaryFolder gives each test a fresh folder, removed afterwards, which serve uses as the
     * Dropbox root.
     */
    @Rule
    public final TemporaryFolder dropbox = new TemporaryFolder();

    @Before
    public void signedIn() {
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).mkdirs();   // as on a device
        // The static requestor is replaced so the app's Dropbox calls go to DropboxService.
        DropboxClientHolder.requestor = new DropboxService();
        SessionState.getInstance().setUserTag("");
    }

    /** The Dropbox list of the Song tab, as a user who signed in before (a stored access token). */
    private DTXDataManagerActivity openDropbox() {
        DTXDataManagerActivity activity = start();
        // The token must equal the one passed to DropboxService.serve; getPreferences(0) is the
        // activity's private preferences, and commit writes before the button is tapped.
        activity.getPreferences(0).edit().putString("access-token", "token-of-the-user").commit();
        click(activity, R.id.smffiledropbox);
        return activity;
    }

    /** Runs the main looper until the Dropbox threads have done what is awaited. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, sleeping 10 ms and idling each time, so the background threads
        // get about five seconds plus idle time; the final assertTrue fails the test if the
        // condition never held.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void listShowsTheSongFilesAndADownloadGoesOnToTheImport() throws Exception {
        byte[] song = data(1000);
        Files.write(dropbox.newFile("groove.mid").toPath(), song);
        Files.write(dropbox.newFile("Ballad.MID").toPath(), data(10));
        Files.write(dropbox.newFile("notes.txt").toPath(), data(10));
        DropboxService.serve(dropbox.getRoot(), "token-of-the-user");
        DTXDataManagerActivity activity = openDropbox();
        ListView list = activity.findViewById(R.id.songlist);
        // The test takes the adapter being set as the sign that the listing has arrived.
        await(() -> list.getAdapter() != null);

        ListAdapter names = list.getAdapter();
        // notes.txt is left out and the upper-case Ballad.MID is kept, so only two names are
        // listed.
        assertEquals(2, names.getCount());
        assertEquals("Ballad.MID", names.getItem(0));
        assertEquals("groove.mid", names.getItem(1));

        // Tapping groove.mid asks for confirmation; the positive button starts the download, and
        // the test waits until the container shows SmfImportFragment.
        shadowOf(list).performItemClick(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> screen(activity) instanceof SmfImportFragment);

        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        // The download lands in the Music folder byte for byte, and the import screen shows its
        // name.
        assertArrayEquals(song, Files.readAllBytes(new File(music, "groove.mid").toPath()));
        assertEquals("groove.mid", ((TextView) activity.findViewById(R.id.sendSongNameText)).getText().toString());
    }

    @Test
    public void folderNotFoundShowsTheDropboxError() throws Exception {
        // Serving a folder that does not exist makes the listing fail.
        DropboxService.serve(new File(dropbox.getRoot(), "gone"), "token-of-the-user");
        DTXDataManagerActivity activity = openDropbox();

        // getLatestAlertDialog stays null until a dialog is shown, so this waits for the error
        // dialog.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("The Dropbox files could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The list still gets an adapter after the error, an empty one, so getCount is 0 rather
        // than the adapter being null.
        assertEquals(0, ((ListView) activity.findViewById(R.id.songlist)).getAdapter().getCount());
    }
}
