package app.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static app.datamanager.DataManagerTransferTest.click;
import static app.datamanager.DataManagerTransferTest.data;
import static app.datamanager.DataManagerTransferTest.launch;
import static app.datamanager.DataManagerTransferTest.screen;
import static standin.Dtx402Rule.idle;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import com.dropbox.core.http.HttpRequestor;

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

    @Rule
    public final TemporaryFolder dropbox = new TemporaryFolder();

    @Before
    public void signedIn() {
        // The download saves into the Music folder, so the folder must exist first.
        new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC).mkdirs();   // as on a device
        DropboxClientHolder.requestor = SERVICE;
        release = null;
        download = null;
        crash = null;
        // The empty tag makes the Song tab offer the file lists, not the delete screen.
        SessionState.getInstance().setUserTag("");
    }

    /** The Dropbox list of the Song tab, as a user who signed in before (a stored access token). */
    private ActivityController<DTXDataManagerActivity> openDropbox() {
        ActivityController<DTXDataManagerActivity> app = launch();
        // getPreferences(0) is the activity's own private preference file, and commit() writes it
        // at once. The token must be there before the Dropbox button is clicked.
        app.get().getPreferences(0).edit().putString("access-token", "token-of-the-user").commit();
        click(app.get(), R.id.smffiledropbox);
        return app;
    }

    /** Runs the main looper until the Dropbox threads have done what is awaited. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds of 10 ms, about five seconds plus idle time. The sleep gives the
        // background threads time, and idle() runs what they posted to the main thread; the final
        // assert fails the test if the wait ran out.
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
        // Ballad.MID checks that an upper-case extension still counts as a song file, and
        // notes.txt that other files are left out; the list is expected as Ballad.MID, then
        // groove.mid.
        Files.write(dropbox.newFile("Ballad.MID").toPath(), data(10));
        Files.write(dropbox.newFile("notes.txt").toPath(), data(10));
        DropboxService.serve(dropbox.getRoot(), "token-of-the-user");
        DTXDataManagerActivity activity = openDropbox().get();
        ListView list = activity.findViewById(R.id.songlist);
        // The adapter is set only once the listing thread has posted its result.
        await(() -> list.getAdapter() != null);

        ListAdapter names = list.getAdapter();
        assertEquals(2, names.getCount());
        assertEquals("Ballad.MID", names.getItem(0));
        assertEquals("groove.mid", names.getItem(1));

        // Item 1 is groove.mid, whose bytes the test checks after the download.
        shadowOf(list).performItemClick(1);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The download runs on its own thread, so the import screen appears only after polling.
        await(() -> screen(activity) instanceof SmfImportFragment);

        File music = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_MUSIC);
        assertArrayEquals(song, Files.readAllBytes(new File(music, "groove.mid").toPath()));
        // The import screen names the song it will send.
        assertEquals("groove.mid", ((TextView) activity.findViewById(R.id.sendSongNameText)).getText().toString());
    }

    @Test
    public void folderNotFoundShowsTheDropboxError() throws Exception {
        // A folder that does not exist makes the listing fail with the error dialog.
        DropboxService.serve(new File(dropbox.getRoot(), "gone"), "token-of-the-user");
        DTXDataManagerActivity activity = openDropbox().get();

        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        assertEquals("The Dropbox files could not be read.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // On failure the list still gets an adapter, but an empty one.
        assertEquals(0, ((ListView) activity.findViewById(R.id.songlist)).getAdapter().getCount());
    }

    /** The user leaves the data manager while a song downloads, and the download then fails: nothing is left to tell. */
    @Test
    public void aDownloadThatFailsAfterTheUserLeftEndsQuietly() throws Exception {
        ActivityController<DTXDataManagerActivity> app = downloadHeld();
        // The activity is destroyed while the download is held; deleting the file then makes the
        // released download fail.
        app.pause().stop().destroy();
        new File(dropbox.getRoot(), "groove.mid").delete();
        release.countDown();
        // join() waits up to five seconds for the download thread to end; crash is still null only
        // if no exception escaped that thread.
        download.join(5000);
        assertNull(crash);
    }

    /** The app is in the background when a download ends: the import is there when the user is back, with no error. */
    @Test
    public void aDownloadThatEndsInTheBackgroundOpensTheImportOnReturn() throws Exception {
        ActivityController<DTXDataManagerActivity> app = downloadHeld();
        // The confirmation is kept so the test can check afterwards that no new dialog, such as an
        // error, was shown.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        app.pause().stop();
        release.countDown();
        download.join(5000);
        // The download ended while the activity was stopped; the import screen must appear once it
        // is started and resumed.
        app.start().resume();
        idle();
        assertTrue(screen(app.get()) instanceof SmfImportFragment);
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(crash);
    }

    /**
     * The client is made once in a run, so all tests talk through this: the service stand-in, with the
     * app's download (DownloadRunnable's thread) waiting at its first request while a release is set.
     */
    private static final HttpRequestor SERVICE = new HttpRequestor() {
        private final DropboxService service = new DropboxService();

        @Override
        public Response doGet(String url, Iterable<Header> headers) throws IOException {
            return service.doGet(url, headers);
        }

        @Override
        public Uploader startPut(String url, Iterable<Header> headers) throws IOException {
            return service.startPut(url, headers);
        }

        @Override
        public Uploader startPost(String url, Iterable<Header> headers) throws IOException {
            // A POST is held only when a test has set release, no thread is held yet, and
            // DownloadRunnable is on the calling thread's stack. Listing requests therefore pass,
            // and only the first download request waits.
            if (release != null && download == null && Arrays.stream(Thread.currentThread().getStackTrace())
                    .anyMatch(frame -> frame.getClassName().equals("app.dropbox.DownloadRunnable"))) {
                download = Thread.currentThread();
                // The handler records an exception that escapes the download thread, so a test can
                // assert that none did.
                download.setUncaughtExceptionHandler((thread, e) -> crash = e);
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // An interrupt while waiting is turned into an IOException, the type startPost
                    // may throw.
                    throw new IOException(e);
                }
            }
            return service.startPost(url, headers);
        }
    };
    /**
     * These fields are volatile because the download thread writes them while the test thread
     * reads them.
     */
    private static volatile CountDownLatch release;
    private static volatile Thread download;
    private static volatile Throwable crash;

    /** groove.mid chosen in the Dropbox list and confirmed; its download waits until released. */
    private ActivityController<DTXDataManagerActivity> downloadHeld() throws Exception {
        Files.write(dropbox.newFile("groove.mid").toPath(), data(1000));
        DropboxService.serve(dropbox.getRoot(), "token-of-the-user");
        // The latch is set before the download starts, so SERVICE catches that download's first
        // POST.
        release = new CountDownLatch(1);
        ActivityController<DTXDataManagerActivity> app = openDropbox();
        ListView list = app.get().findViewById(R.id.songlist);
        await(() -> list.getAdapter() != null);
        shadowOf(list).performItemClick(0);
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Returns once the download thread has reached its first POST, where it waits for release.
        await(() -> download != null);
        return app;
    }
}
