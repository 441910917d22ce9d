/*
 * Shows a menu screen whose four buttons open the update-guide dialog, a licence page, a policy
 * page and the manual in the PDF viewer. While the screen is in the foreground, one broadcast
 * receiver handles four device actions. onResume registers it under each filter and sends a MIDI
 * request, and onPause unregisters it, so the two calls must stay paired. A connect broadcast
 * resends the request once the session is ready, an old-firmware broadcast shows the update guide
 * unless skipped, and a sub-mode broadcast with a nonzero byte at index 9 closes the screen.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import java.util.Locale;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import app.firmware.dialog.UpdateGuideDialog;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXOtherActivity extends BaseActivity {
    private OtherEventReceiver receiver = null;
    /**
     * The filters are built once in onCreate and reused on every resume, where the same receiver
     * is registered once per filter.
     */
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;
    private IntentFilter submodeFilter = null;

    /**
     * Converts the boxed secondaryRequest sequence into a primitive byte array and passes it to
     * the shared MIDI handler's sendData with index 0. It runs on every resume and on each connect
     * broadcast that finds the session ready.
     */
    private void sendMidiRequest() {
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.secondaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxother);

        // set toolbar
        final TextView tabtitle = findViewById(R.id.toolbar_title);
        // The title is a fixed string rather than a resource. The right button is made INVISIBLE,
        // so it stays in the layout and keeps its space but cannot be seen.
        tabtitle.setText("Other");
        final Button btnRight = findViewById(R.id.toolbar_right_button);
        btnRight.setVisibility(View.INVISIBLE);
        final ImageButton btnLeft = findViewById(R.id.toolbar_left_button);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // overridePendingTransition comes right after finish so that the close animation
                // pair plays for this exit.
                finish();
                overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        final Button btnVersion = findViewById(R.id.ohter_versionup_button);
        // setAllCaps(false) keeps the label exactly as written in the string resource, and the
        // other three buttons do the same.
        btnVersion.setAllCaps(false);
        btnVersion.setText(getResources().getString(R.string.otherVersion));
        btnVersion.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The tag update_guide is kept apart from force_update_guide, which the receiver
                // uses when the device reports old firmware.
                FragmentManager fm = getSupportFragmentManager();
                UpdateGuideDialog settings = new UpdateGuideDialog();
                settings.show(fm, "update_guide");
            }
        });

        final Button btnLicence = findViewById(R.id.other_licence_button);
        btnLicence.setAllCaps(false);
        btnLicence.setText(getResources().getString(R.string.otherSoftwareLicence));
        btnLicence.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), DTXWebViewActivity.class);
                // Only the language code ja selects the Japanese page, and every other language,
                // such as en or de, falls back to the English address.
                String language = Locale.getDefault().getLanguage();
                String url = "";
                if (language.equals("ja")) {
                    // Japanese
                    url = "https://docs.example/ja/apps_docs/apps_dmi/dmi_EULA_general.html";
                } else {
                    // other language
                    url = "https://docs.example/en/apps_docs/apps_dmi/dmi_EULA_general.html";
                }
                // The chosen address and a fixed title travel to DTXWebViewActivity as the URL and
                // TITLE extras.
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", "Licence");
                startActivity(intent);

            }
        });

        final Button btnPolicy = findViewById(R.id.ohter_policy_button);
        btnPolicy.setAllCaps(false);
        btnPolicy.setText(getResources().getString(R.string.otherPolicy));
        btnPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), DTXWebViewActivity.class);
                String language = Locale.getDefault().getLanguage();
                String url = "";
                if (language.equals("ja")) {
                    // Japanese
                    url = "https://docs.example/en/apps_docs/apps_common/common_PP_min-1.html";
                } else {
                    // other language
                    url = "https://docs.example/en/apps_docs/apps_common/common_PP_min-1.html";
                }
                // The policy address and the fixed title Policy go to the same web view activity
                // under the same extra keys as the licence button.
                intent.putExtra("URL", url);
                intent.putExtra("TITLE", "Policy");
                startActivity(intent);

            }
        });

        final Button btnManual = findViewById(R.id.ohter_manualmenu_button);
        btnManual.setAllCaps(false);
        btnManual.setText(getResources().getString(R.string.otherManual));
        btnManual.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getApplication(), DTXPdfViewerActivity.class);
                // With PDF_MULTI_LANGUAGE true, DTXPdfViewerActivity appends _en to the base name
                // for non-Japanese locales, so PDF_FILE carries manual with no extension and the
                // viewer opens at page 0.
                intent.putExtra("PDF_MULTI_LANGUAGE", true);
                intent.putExtra("PDF_PAGE", 0);
                intent.putExtra("PDF_FILE", "manual");
                intent.putExtra("TITLE", "Manual");
                startActivity(intent);

            }
        });

        // create receiver and filters
        receiver = new OtherEventReceiver();
        // Each action string must stay identical, character for character, to its case label in
        // OtherEventReceiver.onReceive, or that broadcast is never matched.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        submodeFilter = new IntentFilter("SUBMODEDevice");
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause stops broadcasts from reaching a paused screen, and
        // one call removes the receiver from all four filters.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED stops other apps from delivering these actions. After registering,
        // the device is asked again so the screen is current after every resume.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendMidiRequest();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * It is an inner, non-static class, so it can call the enclosing activity's sendMidiRequest,
     * finish and fragment manager.
     */
    public class OtherEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ConnectDTX402":
                        // A connect broadcast that arrives before the session is ready sends
                        // nothing.
                        if (SessionState.getInstance().isReady() == true) {
                            sendMidiRequest();
                        }
                        break;
                    // Disconnect is registered and received, but this screen takes no action on
                    // it.
                    case "DisconnectDTX402":
                        break;
                    case "DeviceFirmwareVerisionOld":
                        // The guide is shown unless SessionState records the firmware update as
                        // skipped.
                        if (SessionState.getInstance().isFirmwareUpdateSkipped() == false) {
                            FragmentManager fm = getSupportFragmentManager();
                            UpdateGuideDialog settings = new UpdateGuideDialog();
                            settings.show(fm, "force_update_guide");
                        }
                        break;
                    case "SUBMODEDevice":
                        byte[] data = intent.getByteArrayExtra("SUBMODEDevice");
                        // Only the byte at index 9 of the payload is checked. For example, data[9]
                        // = 0 keeps the screen open, while data[9] = 2 finishes it with the same
                        // close animation as the back button.
                        if (data[9] != 0) {
                            finish();
                            overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                        }
                        break;
                }
            }
        }
    }
}
