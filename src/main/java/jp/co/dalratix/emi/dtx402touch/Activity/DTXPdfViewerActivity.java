/*
 * Displays a bundled PDF chosen by intent extras and closes itself when the connected device
 * changes mode. onCreate works out the file name from PDF_FILE, PDF_PAGE and PDF_MULTI_LANGUAGE,
 * builds the receiver and five filters, arms first-event tracking and then loads the document.
 * onResume registers the receiver and sends two MIDI requests, and onPause unregisters it. The
 * sub-mode handler treats the first broadcast as a baseline and finishes only when a later one
 * carries a different byte at index 9. A play-mode broadcast finishes unless that byte equals 3.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import app.firmware.dialog.UpdateGuideDialog;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.h.g;

import java.util.Locale;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXPdfViewerActivity extends BaseActivity implements com.github.barteksc.pdfviewer.h.b_2 {

    // BroadcastReceiver
    public class PdfEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ConnectDTX402":
                        if (SessionState.getInstance().isReady() == true) {
                            sendMidiRequest();
                        }
                        break;
                    case "DisconnectDTX402":
                        break;
                    case "DeviceFirmwareVerisionOld":
                        if (SessionState.getInstance().isFirmwareUpdateSkipped() == false) {
                            FragmentManager fm = getSupportFragmentManager();
                            UpdateGuideDialog settings = new UpdateGuideDialog();
                            settings.show(fm, "force_update_guide");
                        }
                        break;
                    case "SUBMODEDevice": {
                        byte[] data = intent.getByteArrayExtra("SUBMODEDevice");
                        // the first event only records the current sub mode
                        if (firstEvent == true) {
                            firstEvent = false;
                            // The first byte 9 becomes the baseline. For example, a first data[9]
                            // = 1 sets submode to 1, a later 1 returns early, and a later 2
                            // reaches finish.
                            submode = data[9];
                            return;
                        } else {
                            if (data[9] == submode) {
                                return;
                            }
                        }
                        finish();
                        break;
                    }
                    case "PlayModeChangeOnDevice": {
                        byte[] data = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                        // A value of 3 at index 9 keeps the viewer open, and any other value
                        // closes it without a custom animation.
                        if (data[9] == 3) {
                            return;
                        }
                        finish();
                        break;
                    }
                }
            }
        }
    }

    // Member Values
    private PdfEventReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;
    private IntentFilter submodeFilter = null;
    private IntentFilter modeChangeFilter = null;

    private String fileName;
    private int page;

    /**
     * Holds the baseline sub-mode from the first SUBMODEDevice broadcast, and is only compared
     * once firstEvent has gone false.
     */
    private byte submode = 0;
    /**
     * Starts false and is set true in onCreate, so the first sub-mode broadcast after creation is
     * recorded rather than acted on.
     */
    private boolean firstEvent = false;

    // Function
    private void sendMidiRequest() {
        // Sends primaryRequest and then secondaryRequest, in that order, each with index 0, on
        // every resume and on each connect broadcast that finds the session ready.
        byte[] msg1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg1);
        byte[] msg2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.secondaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg2);
    }

    private void loadPdf() {
        // Reads fileName and page, so both must be set before this runs, which is why onCreate
        // calls it last.
        final PDFView pdfView = findViewById(R.id.pdfView);
        pdfView.V();
        PDFView.b_2 cfg = pdfView.D(fileName);
        cfg.i(true);
        cfg.o(false);
        cfg.h(true);
        cfg.f(this.page);
        cfg.k(this);
        cfg.g(false);
        cfg.m(null);
        cfg.n(null);
        cfg.l(new g() {
            @Override
            public void a(int page, float positionOffset, float positionOffsetPixels) {
                // The callback ignores its own page argument and always passes the page field
                // taken from the PDF_PAGE extra.
                pdfView.C(DTXPdfViewerActivity.this.page);
            }
        });
        cfg.j();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxpdfmanual);

        // set toolbar
        final ImageButton closeButton = findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent;
        intent = getIntent();
        // PDF_PAGE defaults to 0 when the extra is absent.
        this.page = intent.getIntExtra("PDF_PAGE", 0);
        String files = intent.getStringExtra("PDF_FILE");
        // _en is appended only when the flag is set and the locale is not ja. For example,
        // PDF_FILE manual gives manual_en.pdf under English, and manual.pdf under Japanese or when
        // the flag is absent.
        if (intent.getBooleanExtra("PDF_MULTI_LANGUAGE", false)) {
            if (Locale.getDefault().getLanguage().equals("ja") == false) {
                this.fileName = files + "_en.pdf";
            } else {
                this.fileName = files + ".pdf";
            }
        } else {
            this.fileName = files + ".pdf";
        }

        // create receiver and filters
        receiver = new PdfEventReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        submodeFilter = new IntentFilter("SUBMODEDevice");
        modeChangeFilter = new IntentFilter("PlayModeChangeOnDevice");

        // The baseline capture is armed here, before onResume registers the receiver, so the first
        // broadcast after creation is always treated as the baseline.
        firstEvent = true;

        loadPdf();
    }

    @Override
    public void onPause() {
        // This one call removes the receiver from all five filters.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver is registered for five actions, each not exported, and both request
        // sequences are sent again on every resume.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, modeChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendMidiRequest();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    @Override
    public void j(Throwable t) {
        t.toString();
    }

}
