package app.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTabHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXDataManagerActivity;
import jp.co.dalratix.emi.dtx402touch.R;
import standin.Dtx402DataManager;
import standin.Dtx402Rule;

/** The data manager's MIDI transfers with the DTX402 stand-in: backup, restore, song import, delete. */
@RunWith(RobolectricTestRunner.class)
public class DataManagerTransferTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    /** The data manager as the main screen's menu starts it, with the device connected. */
    static DTXDataManagerActivity start() {
        // Only the activity is kept; callers that must pause, stop or destroy it use launch()
        // instead.
        return launch().get();
    }

    /**
     * setup() takes the activity through create, start and resume; the idle() calls before and
     * after let queued work settle, so a test sees the first screen already in place.
     */
    static ActivityController<DTXDataManagerActivity> launch() {
        idle();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXDataManagerActivity.class);
        ActivityController<DTXDataManagerActivity> app = Robolectric.buildActivity(DTXDataManagerActivity.class, intent).setup();
        idle();
        return app;
    }

    static Fragment screen(DTXDataManagerActivity activity) {
        // The fragment in R.id.container is the screen being shown; tests compare its class to
        // follow the navigation.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void click(DTXDataManagerActivity activity, int id) {
        // The idle() after the click lets whatever the click queued run before the test goes on.
        activity.findViewById(id).performClick();
        idle();
    }

    /** Confirms the open dialog and runs the transfer it starts; returns the dialog that ends it. */
    static AlertDialog confirm() {
        // The latest dialog here is the confirmation; after its positive button and idle(), the
        // latest dialog is the one the finished transfer showed. If no new dialog appeared, the
        // same confirmation comes back.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    static byte[] data(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // A varied, repeatable pattern, so a dropped or shifted byte fails assertArrayEquals:
            // i = 1 gives 37, and i = 7 gives 259, which wraps to 3. The i / 251 term adds one
            // from i = 251 on, so the bytes do not simply repeat every 256.
            data[i] = (byte) (i * 37 + i / 251);
        }
        return data;
    }

    @Test
    public void backupWritesWhatTheDeviceDumps() throws Exception {
        byte[] systemFile = data(2804);   // two dump packets, the last of 4 bytes
        Dtx402DataManager.setSystemFile(systemFile);
        DTXDataManagerActivity activity = start();
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        // Tab 1 holds the Backup and restore buttons, so it must be current before they are
        // clicked.
        idle();
        click(activity, R.id.Backup);
        ((EditText) activity.findViewById(R.id.editSaveText)).setText("mybackup");
        click(activity, R.id.savebtn);

        AlertDialog done = confirm();

        assertEquals("All data has been saved.", shadowOf(done).getMessage());
        File file = new File(activity.getExternalFilesDir(null), "mybackup.bin");
        assertArrayEquals(systemFile, Files.readAllBytes(file.toPath()));
    }

    @Test
    public void restoreSendsTheFileAndTheDeviceHoldsIt() throws Exception {
        DTXDataManagerActivity activity = start();
        byte[] backup = data(2802);   // two packets, the last of 2 bytes
        // The backup is written before restore is clicked so the file list finds it; it is the
        // only file, and so item 0.
        Files.write(new File(activity.getExternalFilesDir(null), "old.bin").toPath(), backup);
        ((FragmentTabHost) activity.findViewById(android.R.id.tabhost)).setCurrentTab(1);
        idle();
        click(activity, R.id.restore);
        ListView list = activity.findViewById(R.id.songlist);
        assertEquals("old.bin", list.getAdapter().getItem(0));
        shadowOf(list).performItemClick(0);
        idle();

        AlertDialog done = confirm();

        assertEquals("All data has been loaded.", shadowOf(done).getMessage());
        assertArrayEquals(backup, Dtx402DataManager.systemFile());
    }

    @Test
    public void importSendsASongFileFromMusic() throws Exception {
        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        // The import lists files from the shared Music folder, which does not exist until it is
        // made here.
        music.mkdirs();
        byte[] song = data(2803);   // two packets, the last of 3 bytes
        Files.write(new File(music, "groove.mid").toPath(), song);
        // An empty user tag means no user song is recorded, so the Song tab offers the file list
        // for import rather than the delete screen.
        SessionState.getInstance().setUserTag("");
        DTXDataManagerActivity activity = start();
        click(activity, R.id.smffile);
        shadowOf((ListView) activity.findViewById(R.id.songlist)).performItemClick(0);
        idle();
        // Picking a file opens the import screen, whose button then starts the send.
        assertEquals(SmfImportFragment.class, screen(activity).getClass());
        click(activity, R.id.loadDeletebtn);

        AlertDialog done = confirm();

        assertEquals("The song has been loaded.", shadowOf(done).getMessage());
        assertEquals("groove.mid", Dtx402DataManager.userSongName());
        assertArrayEquals(song, Dtx402DataManager.userSong());
        // The import records the song's name as the user tag; a non-empty tag is what makes the
        // delete test open on SmfDeleteFragment.
        assertEquals("groove.mid", SessionState.getInstance().getUserTag());
    }

    @Test
    public void deleteRemovesTheUserSongAndOffersTheImportAgain() {
        Dtx402DataManager.setUserSong("groove.mid", data(300));
        SessionState.getInstance().setUserTag("groove.mid");
        DTXDataManagerActivity activity = start();
        // A user tag set before start() makes the Song tab open on the delete screen.
        assertEquals(SmfDeleteFragment.class, screen(activity).getClass());
        click(activity, R.id.SmfDelete);

        confirm();

        assertNull(Dtx402DataManager.userSong());
        assertEquals("", SessionState.getInstance().getUserTag());
        // After deleting, the activity starts itself again rather than changing its fragment in
        // place.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTXDataManagerActivity.class.getName(), next.getComponent().getClassName());
        // Launching that intent in a new activity shows the file list, so the import is offered
        // again.
        assertEquals(SmfFileViewFragment.class, screen(Robolectric.buildActivity(DTXDataManagerActivity.class, next).setup().get()).getClass());
    }
}
