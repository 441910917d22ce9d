/*
 * Shows the page named by the "URL" extra in a WebView, but only if ConnectionChecker reports a
 * connection when the activity is created. While the screen is resumed, one StatusReceiver listens
 * for five broadcast actions. On every resume, sendMidiData sends the catalog's request byte
 * sequence on MIDI port 0. The receiver sends it again on a connect broadcast when the session is
 * ready. It closes the screen for certain sub-mode and play-mode values read at byte 9. For the
 * old-firmware action it shows an update guide dialog while the session is not yet checked.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;

import app.data.catalog.ByteSequences;
import app.firmware.dialog.UpdateGuideDialog;
import app.network.ConnectionChecker;
import app.session.SessionState;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXWebViewActivity extends BaseActivity {
    /**
     * One receiver serves all five filters. It is created in onCreate, registered in onResume and
     * unregistered in onPause, so broadcasts reach it only while the screen is in the foreground.
     */
    private StatusReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;
    private IntentFilter submodeFilter = null;
    private IntentFilter playModeFilter = null;

    private String url = null;
    private WebView webView = null;

    /**
     * Turns the boxed Byte sequence into a primitive array with the MIDI handler's toByteArray,
     * then sends it on port 0. It runs on each resume and on a connect broadcast.
     */
    private void sendMidiData() {
        byte[] data = null;
        Byte[] byteArry = (Byte[]) ByteSequences.requestSequence.toArray();
        data = DTXHandleMidiPortMidi.getInstance().toByteArray(byteArry);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * Only onCreate calls this, so if there is no connection at creation the WebView gets no page
     * for the life of this activity.
     */
    private void loadPageIfConnected() {
        if (!ConnectionChecker.isConnected(this)){
            return;
        }
        webView.loadUrl(url);
    }


    // -----------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxwebview);

        ImageButton closeButton = (ImageButton) findViewById(R.id.close_button);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The opening activity passes the page address under the "URL" key.
        url = getIntent().getStringExtra("URL");

        // webView
        webView = (WebView) findViewById(R.id.webView);

        // Each filter matches exactly one action string, and StatusReceiver.onReceive switches on
        // those same strings.
        receiver = new StatusReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        submodeFilter = new IntentFilter("SUBMODEDevice");
        playModeFilter = new IntentFilter("PlayModeChangeOnDevice");
        loadPageIfConnected();
    }

    @Override
    public void onPause() {

        // Registration happens in onResume, so this single call, made before super.onPause,
        // removes the receiver for all five filters.
        this.unregisterReceiver(receiver);
        super.onPause();

    }

    @Override
    public void onResume() {
        super.onResume(); // Always call the superclass method first. Activity or Fragment method.

        // RECEIVER_NOT_EXPORTED delivers only broadcasts sent from within this app. The same
        // receiver instance is added once per filter.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, playModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The request goes out on the first start and again each time the screen returns to the
        // foreground.
        this.sendMidiData();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {

        super.onWindowFocusChanged(hasFocus);
    }

    // ---------------------------------------------------------------------------
    // Deviceから通知されたメッセージを受け取るクラス

    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An action of null is ignored, and actions outside the five cases fall through the
            // switch with no effect.
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // A connect broadcast triggers a resend only when SessionState reports ready;
                    // otherwise nothing is sent.
                    case "ConnectDTX402": {
                        if (SessionState.getInstance().isReady()) {
                            sendMidiData();
                        }
                    }
                    break;
                    case "SUBMODEDevice": {
                        // The byte array is stored under a key equal to the action name, and byte
                        // 9 holds the sub-mode. Any non-zero sub-mode closes the screen, while 0
                        // keeps it open.
                        byte[] recvdata = intent.getByteArrayExtra("SUBMODEDevice");
                        byte SubMode = recvdata[9];
                        if (SubMode != 0) {
                            // 抜けた時の処理
                            finish();
                        }
                    }
                    break;
                    case "PlayModeChangeOnDevice": {
                        byte[] recvdata = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                        // Only play mode 3 closes the screen; every other value at byte 9 leaves
                        // it open.
                        byte PlayMode = recvdata[9];
                        if (PlayMode == 3) {
                            // 抜けた時の処理
                            finish();
                        }
                    }
                    break;
                    case "DeviceFirmwareVerisionOld": {
                        // アップデートガイドダイアログ(強制)
                        SessionState sessionState = SessionState.getInstance();
                        // The dialog appears only while the session is not marked as checked, and
                        // it is shown under the tag "force_update_guide".
                        if (!sessionState.isChecked()) {
                            FragmentManager fm = getSupportFragmentManager();
                            UpdateGuideDialog newFragment = new UpdateGuideDialog();
                            newFragment.show(fm, "force_update_guide");
                        }
                    }
                    break;
                }
            }
        }
    }

}
