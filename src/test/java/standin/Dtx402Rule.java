package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.ArrayList;
import java.util.List;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * The DTX402 stand-in in a test: the app has started with it plugged in; after the test it is
 * unplugged and reset for the next one. Helpers read what crossed the cable.
 */
public class Dtx402Rule extends ExternalResource {

    @Override
    protected void after() {
        Dtx402.unplug();
        idle();
        Dtx402.reset();
    }

    /** Runs what is due on the main looper: replies of the device, broadcasts, UI work. */
    public static void idle() {
        // This runs only tasks due now. The clock does not advance, so delayed posts stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The messages the device received from index {@code from} on, as hex. */
    public static List<String> received(int from) {
        List<String> messages = new ArrayList<>();
        List<byte[]> received = Dtx402.received();
        // A from at or past the end gives an empty list. A negative from throws.
        for (int i = from; i < received.size(); i++) {
            messages.add(Dtx402.hex(received.get(i)));
        }
        return messages;
    }

    /** The actions broadcast by the app so far. */
    public static List<String> broadcasts() {
        List<String> actions = new ArrayList<>();
        // Every broadcast since the last clearBroadcastIntents, in send order, with duplicates
        // kept.
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    /** Opens the PDF viewer that the activity started last and returns the pages it shows. */
    public static int pagesOfStartedPdf(Activity activity) {
        // This removes the started intent, so a later call will not see it again.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ActivityController<DTXPdfViewerActivity> viewer = Robolectric.buildActivity(DTXPdfViewerActivity.class, intent).setup();
        int pages = ((PDFView) viewer.get().findViewById(R.id.pdfView)).getPageCount();
        // The viewer is torn down so it does not outlive the call.
        viewer.pause().stop().destroy();
        return pages;
    }

    /** The last broadcast of an action; fails when there is none. */
    public static Intent lastBroadcast(String action) {
        List<Intent> intents = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Searched from the end, so of repeated broadcasts the latest wins.
        for (int i = intents.size() - 1; i >= 0; i--) {
            if (action.equals(intents.get(i).getAction())) {
                return intents.get(i);
            }
        }
        throw new AssertionError("no broadcast " + action + " in " + broadcasts());
    }
}
