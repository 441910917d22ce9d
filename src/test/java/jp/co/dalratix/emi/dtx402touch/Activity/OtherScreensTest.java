/*
 * Checks the secondary screens, each built on its own in Robolectric: the Other menu, the web
 * page, the PDF manual and the USB attach screen. connect() finishes the start handshake and
 * stores the received count in from, so each test compares only the messages its own screen sends.
 * The Other, web and PDF screens must also finish when the device reports a training or play mode
 * training.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import static standin.Dtx402Rule.idle;
import static standin.Dtx402Rule.received;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.Button;

import com.github.barteksc.pdfviewer.PDFView;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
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

/** The screens besides the main screen: Other, web page, manual, USB attach. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    /**
     * Index into Dtx402's received list; set in connect(), and set again by the PDF test after it
     * feeds its own message.
     */
    private int from;

    @Before
    public void connect() {
        idle();
        from = Dtx402.received().size();
    }

    @Test
    public void otherScreenOpensVersionLicencePolicyAndManual() {
        DTXOtherActivity activity = Robolectric.buildActivity(DTXOtherActivity.class).setup().get();
        // Opening the Other screen sends exactly one request.
        assertEquals(Collections.singletonList("F0 43 30 7F 1D 01 7B 00 00 F7"), received(from));
        Button manual = activity.findViewById(R.id.ohter_manualmenu_button);
        assertEquals("Manual", manual.getText().toString());

        activity.findViewById(R.id.other_licence_button).performClick();
        // getNextStartedActivity takes the intent off the queue, so the next call sees only the
        // manual's intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTXWebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Licence", intent.getStringExtra("TITLE"));
        manual.performClick();
        intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DTXPdfViewerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("manual", intent.getStringExtra("PDF_FILE"));
        activity.findViewById(R.id.ohter_versionup_button).performClick();
        idle();
        // The version-up button shows the update guide dialog instead of starting an activity;
        // idle() lets the fragment transaction run.
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("update_guide") instanceof app.firmware.dialog.UpdateGuideDialog);

        Dtx402.sendParameter(0x7B, 0x00, 0x00, 0x01);   // the device enters a training
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webViewLoadsThePageAndClosesForTraining() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXWebViewActivity.class)
                .putExtra("URL", "https://docs.example/en/apps_docs/apps_common/common_PP_min-1.html").putExtra("TITLE", "Policy");
        DTXWebViewActivity activity = Robolectric.buildActivity(DTXWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.webView);
        assertEquals("https://docs.example/en/apps_docs/apps_common/common_PP_min-1.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the web screen sends the same single request as the Other screen.
        assertEquals(Collections.singletonList("F0 43 30 7F 1D 01 7B 00 00 F7"), received(from));

        Dtx402.sendParameter(0x6E, 0x00, 0x00, 0x03);   // play mode: training
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pdfViewerOpensTheManualFromTheAssets() {
        Dtx402.receive(new byte[] {(byte) 0xF0, 0x43, 0x10, 0x7F, 0x1D, 0x01, 0x6E, 0x00, 0x00, 0x03, (byte) 0xF7});   // in training
        // from is taken after the fed message, so that message is not counted among the screen's.
        from = Dtx402.received().size();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DTXPdfViewerActivity.class)
                .putExtra("PDF_MULTI_LANGUAGE", true).putExtra("PDF_PAGE", 0).putExtra("PDF_FILE", "manual");
        DTXPdfViewerActivity activity = Robolectric.buildActivity(DTXPdfViewerActivity.class, intent).setup().get();
        assertEquals(1, ((PDFView) activity.findViewById(R.id.pdfView)).getPageCount());
        // Opening must send exactly these two requests, in this order.
        assertEquals(Arrays.asList("F0 43 30 7F 1D 01 6E 00 00 F7", "F0 43 30 7F 1D 01 7B 00 00 F7"), received(from));

        idle();   // play mode 3 is kept; the first SUBMODE answer is only recorded
        // The screen must stay open while the replies queued at opening are handled.
        assertFalse(activity.isFinishing());
        // Only this later parameter must close the viewer.
        Dtx402.sendParameter(0x7B, 0x00, 0x00, 0x01);
        idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void usbAttachBringsTheMainScreenUpOnce() {
        // Not started yet: the attach screen must finish at once and start the main screen.
        SessionState.getInstance().setStarted(false);
        DTXMidiConnectStateReceiveActivity activity = Robolectric.buildActivity(DTXMidiConnectStateReceiveActivity.class).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(DTXMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Once the app has started, a second attach starts nothing.
        SessionState.getInstance().setStarted(true);
        activity = Robolectric.buildActivity(DTXMidiConnectStateReceiveActivity.class).setup().get();
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
    }
}
