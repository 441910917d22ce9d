/*
 * Shows the training fragment that matches the session's current gate type, and stays open while
 * the device reports a play-mode value of 3 at byte 9. onCreate builds the receiver and two
 * filters, and adds the fragment only on a fresh start, because a restored instance gets its
 * fragment back from the fragment manager. onResume registers the receiver before calling super
 * and then sends primaryRequest, and onPause unregisters it. The hardware back key is withheld
 * from the base class.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import app.training.DynamicGateFragment;
import app.training.FastBlastEndFragment;
import app.training.MeasureBreakFragment;
import app.training.PartMuteFragment;
import app.training.SongScoreStartFragment;
import app.training.TrainingChangeUpFragment;
import app.training.TrainingSongPartFragment;
import app.training.TrainingStartFragment;
import app.training.TrainingStartFragment2;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXTrainingModeActivity extends BaseActivity {
    // BroadcastReceiver
    public class TrainingEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            switch(action) {
                case "ConnectDTX402":
                    // Resends primaryRequest with index 0 only once the session reports ready.
                    if (SessionState.getInstance().isReady() == true) {
                        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                    }
                    break;
                // No filter for SUBMODEDevice is registered, so this case takes no part in the
                // registered flow.
                case "SUBMODEDevice":
                    break;
                case "PlayModeChangeOnDevice": {
                    final byte[] data = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                    // Any value other than 3 at index 9 ends training. For example, data[9] = 3
                    // keeps the screen and data[9] = 1 finishes it.
                    if (data[9] != 3) {
                        finish();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Cached from SessionState each time showModeFragment runs.
     */
    private SessionState.GateType gateType = null;
    private TrainingEventReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter modeChangeFilter = null;

    protected void showModeFragment() {

        gateType = SessionState.getInstance().getGateType();
        FragmentTransaction ft;
        if (this.gateType != null) {
            Fragment container;
            // Switches on the gate type's string form, so each label must match what its toString
            // returns. RhythmGate and RhythmGateTriplet share TrainingStartFragment2, and an
            // unmatched name returns without adding any fragment.
            switch (String.valueOf(gateType)) {
                case "RhythmGate":
                    container = new TrainingStartFragment2();
                    break;
                case "RhythmGateTriplet":
                    container = new TrainingStartFragment2();
                    break;
                case "DynamicGate":
                    container = new DynamicGateFragment();
                    break;
                case "SongPartGate":
                    container = new TrainingSongPartFragment();
                    break;
                case "SongScoreGate":
                    container = new SongScoreStartFragment();
                    break;
                case "MeasureBreak":
                    container = new MeasureBreakFragment();
                    break;
                case "ChangeUp":
                    container = new TrainingChangeUpFragment();
                    break;
                case "PartMute":
                    container = new PartMuteFragment();
                    break;
                case "FastBlast":
                    container = new FastBlastEndFragment();
                    break;
                case "Recorder":
                    container = new TrainingStartFragment();
                    break;
                default:
                    return;
            }
            // The chosen fragment is added to R.id.container without the back stack.
            ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.container, container);
            ft.commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxtraining_mode);

        // create receiver and filters
        receiver = new TrainingEventReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        modeChangeFilter = new IntentFilter("PlayModeChangeOnDevice");

        // A restored instance has its fragment already, so adding another here would stack a
        // second copy in the container.
        if (savedInstanceState == null) {
            showModeFragment();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK returns false without reaching super.onKeyDown, so the base handling for that key
        // is skipped, while every other key goes to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return false;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registration comes before super.onResume here, unlike the other screens, and the request
        // follows super so the device state is refreshed on every resume.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, modeChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
    }
}
