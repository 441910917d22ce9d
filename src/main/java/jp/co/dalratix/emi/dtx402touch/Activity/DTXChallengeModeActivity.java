package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.challenge.certificate.ChallengeCertificateFragment;
import app.challenge.certificate.ChallengeMenuFragment;
import app.challenge.certificate.ChallengeStartFragment;
import app.data.catalog.ByteSequences;
import app.session.SessionState;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXChallengeModeActivity extends BaseActivity {
    // BroadcastReceiver
    public class ChallengeEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch(action) {
                case "ConnectDTX402":
                    if (SessionState.getInstance().isReady() == true) {
                        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                    }
                    break;
                case "PlayModeChangeOnDevice": {
                    final byte[] data = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                    if (data[9] != 3) {
                        finish();
                    }
                    break;
                }
            }
        }
    }

    private ChallengeEventReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter modeChangeFilter = null;

    // The certificate, the start screen when the device already runs a lesson (START), else the lesson menu.
    private void showModeFragment() {
        Fragment container;
        if (getIntent().getBooleanExtra("certificate", false)) {
            container = new ChallengeCertificateFragment();
        } else if (getIntent().getBooleanExtra("START", false)) {
            container = new ChallengeStartFragment();
        } else {
            container = new ChallengeMenuFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, container);
        ft.commit();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxchallenge_mode);

        // create receiver and filters
        receiver = new ChallengeEventReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        modeChangeFilter = new IntentFilter("PlayModeChangeOnDevice");

        showModeFragment();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        registerReceiver(receiver, connectFilter);
        registerReceiver(receiver, modeChangeFilter);
        super.onResume();
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
    }
}
