/*
 * Runs the dynamic-gate training screen. Eighteen toggles, three levels for each of six drum
 * groups, choose which hit levels pass the gate. Each toggle change is sent to the drum module
 * over MIDI and recorded in a 6x3 grid that is copied into SessionState. A broadcast receiver
 * feeds device reports back in: gate reports re-check toggles, note levels flash the matching
 * toggle, threshold reports update the min/max bounds, and mode or training-type reports swap this
 * fragment for another. The receiver is registered in onResume and removed in onPause, and it
 * relies on onCreateView having built it and its filters first.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * All navigation replaces the content of R.id.container through the parent fragment manager, and
 * onResume looks up R.id.toolBar in the hosting activity, so the host layout must provide both
 * ids.
 */
public class DynamicGateFragment2 extends Fragment {

    private ImageButton startStopButton = null;
    private ToggleButton hihatLowToggle = null;
    private ToggleButton hihatMidToggle = null;
    private ToggleButton hihatHiToggle = null;
    private ToggleButton snareLowToggle = null;
    private ToggleButton snareMidToggle = null;
    private ToggleButton snareHiToggle = null;
    private ToggleButton kickLowToggle = null;
    private ToggleButton kickMidToggle = null;
    private ToggleButton kickHiToggle = null;
    private ToggleButton tomLowToggle = null;
    private ToggleButton tomMidToggle = null;
    private ToggleButton tomHiToggle = null;
    private ToggleButton rideLowToggle = null;
    private ToggleButton rideMidToggle = null;
    private ToggleButton rideHiToggle = null;
    private ToggleButton crashLowToggle = null;
    private ToggleButton crashMidToggle = null;
    private ToggleButton crashHiToggle = null;
    /**
     * These are the hit-level bounds highlightLevelButton uses to choose the low, mid or hi
     * toggle. They stay 0 until onResume loads them from SessionState, and each LevelGateMinDevice
     * or LevelGateMaxDevice broadcast overwrites them.
     */
    private int levelGateMin = 0;
    private int levelGateMax = 0;
    private TextView startButtonText = null;
    private TimerView timerController = null;

    /**
     * Rows follow the arrayIndex the click handlers pass: 0 hihat, 1 snare, 2 kick, 3 tom, 4 ride,
     * 5 crash. Columns are the pad index: 0 low, 1 mid, 2 hi. The all-false start is replaced in
     * onCreateView by the grid SessionState returns, before any toggle can be clicked.
     */
    private boolean gateStates[][] = {{false,false,false},
            {false,false,false},
            {false,false,false},
            {false,false,false},
            {false,false,false},
            {false,false,false}};

    /**
     * There is one filter per action handled by DynamicGateReceiver. They are null until
     * onCreateView builds them, so onResume depends on onCreateView having run first.
     */
    private IntentFilter triggerInputFilter = null;
    private IntentFilter submodeFilter = null;
    private IntentFilter hiDeviceFilter = null;
    private IntentFilter midDeviceFilter = null;
    private IntentFilter lowDeviceFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter noteLevelFilter = null;
    private IntentFilter levelGateMinFilter = null;
    private IntentFilter levelGateMaxFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter fastBlastTimerFilter = null;

    /**
     * A single receiver instance is registered under all twelve filters. Keeping it in a field
     * lets onPause remove every one of those registrations with a single unregisterReceiver call.
     */
    private DynamicGateReceiver receiver = null;

    /**
     * Used only when the device reports a different training type. Popping with a null name and
     * POP_BACK_STACK_INCLUSIVE clears every back-stack entry, and the new fragment then goes into
     * R.id.container without being added to the back stack. The new training screen therefore
     * becomes the root, and Back does not return here. The SUBMODE and stop-button paths instead
     * push onto the back stack.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Sends one gate message and records it. The message is built from the change52 template with
     * bytes 7, 8 and 9 set to instrument code, pad and gate on/off, then sent on port 0. The flag
     * is stored in gateStates[arrayIndex][pad] and the whole grid is pushed to SessionState, so
     * refreshToggles can restore it later. Example: checking the snare mid toggle calls (0, 1, 1,
     * 1), which puts 0, 1, 1 into bytes 7-9 and sets gateStates[1][1] to true.
     */
    private void sendGateState(byte instrument, byte pad, byte gate, int arrayIndex) {
        // Positions 7, 8 and 9 are overwritten below, so the template must be at least ten bytes
        // long.
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change52_0_0_0.toArray((new Byte[ByteSequences.change52_0_0_0.size()])));
        msg[7] = instrument;
        msg[8] = pad;
        msg[9] = gate;
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        // Any non-zero gate counts as on, although the click handlers only ever pass 0 or 1.
        if(gate==0) {
            gateStates[arrayIndex][pad] = false;
        }else{
            gateStates[arrayIndex][pad] = true;
        }
        // This runs after every single send. The tom and crash handlers call this method two or
        // three times per click, so SessionState receives the same row repeatedly.
        SessionState.getInstance().setDynamicGateStates(gateStates);
    }

    /**
     * Follows every toggle click with one to four messages built from the change120 template for
     * the clicked group, setting bytes 10 and 11 before each send. The same array is edited
     * between sends. A name matching none of the six literals sends nothing, so these strings must
     * stay identical to the ones the click handlers pass.
     */
    private void sendInstrumentSettings(String instrument){
        if(instrument.equals("hihat")){
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
        // For hihat, byte 10 stays at 6 while byte 11 steps through 8, 11, 10 and 9, giving four
        // sends in that order.
        msg[10] = 6;
        msg[11] = 8;
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        msg[11] = 11;
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        msg[11] = 10;
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        msg[11] = 9;
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }else if(instrument.equals("snare")){
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
            // For snare, byte 10 stays at 0 and byte 11 steps through 0, 2 and 1, giving three
            // sends.
            msg[10] = 0;
            msg[11] = 0;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            msg[11] = 2;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            msg[11] = 1;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }else if(instrument.equals("tom")){
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
            // For tom, byte 10 takes 1, 2 and 3, the same codes the tom toggles pass to
            // sendGateState, each paired with byte 11 values 3, 4 and 5.
            msg[10] = 1;
            msg[11] = 3;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            msg[10] = 2;
            msg[11] = 4;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            msg[10] = 3;
            msg[11] = 5;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }else if(instrument.equals("ride")){
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
            //RIDE
            msg[10] = 4;
            msg[11] = 6;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }else if(instrument.equals("kick")){
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
            //KICK
            msg[10] = 7;
            msg[11] = 12;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }else if(instrument.equals("crash")){
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change120_0_0_0_0_0_0.toArray((new Byte[ByteSequences.change120_0_0_0_0_0_0.size()])));
            // For crash, byte 10 is 5 and then 8, the two codes the crash toggles address, with
            // byte 11 at 7 and then 13.
            msg[10] = 5;
            msg[11] = 7;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            msg[10] = 8;
            msg[11] = 13;
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }
    }

    /**
     * Applies a gate report from the device. It reads the same positions sendGateState writes:
     * byte 7 is the instrument, byte 8 the pad, byte 9 the state. The instrument code picks the
     * group using the codes the click handlers send: 6 hihat, 0 snare, 7 kick, 1-3 tom, 4 ride, 5
     * or 8 crash. The pad picks low, mid or hi, and a non-zero state checks the toggle. setChecked
     * does not fire OnClickListeners, so applying a report never sends a message back.
     */
    private void updateToggleStates(byte deviceArray[]){
        // Pad is expected to be 0, 1 or 2, because after the branches it also indexes the
        // gateStates column directly.
        boolean isSelected = false;

        byte instrument = deviceArray[7];
        byte pad = deviceArray[8];
        byte triggerState = deviceArray[9];

        if(instrument == 6){
            if(pad == 0){
                if(triggerState!=0) {
                    hihatLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    hihatLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    hihatMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    hihatMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    hihatHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    hihatHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            // Row 0 is the hihat row, the same arrayIndex the hihat click handlers pass to
            // sendGateState.
            gateStates[0][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }else if(instrument == 0){
            if(pad == 0){
                if(triggerState!=0) {
                    snareLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    snareLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    snareMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    snareMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    snareHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    snareHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[1][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }else if(instrument == 7){
            if(pad == 0){
                if(triggerState!=0) {
                    kickLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    kickLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    kickMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    kickMidToggle.setChecked(false);
                    isSelected = false;
                }
            }
            else if(pad == 2){
                if(triggerState!=0) {
                    kickHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    kickHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[2][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }else if(instrument == 1 || instrument == 2 || instrument == 3){
            if(pad == 0){
                if(triggerState!=0) {
                    tomLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    tomLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    tomMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    tomMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    tomHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    tomHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[3][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }else if(instrument == 4){
            if(pad == 0){
                if(triggerState!=0) {
                    rideLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    rideLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    rideMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    rideMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    rideHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    rideHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[4][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);

        }else if(instrument == 5){
            if(pad == 0){
                if(triggerState!=0) {
                    crashLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    crashMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    crashHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[5][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }else if(instrument == 8){
            if(pad == 0){
                if(triggerState!=0) {
                    crashLowToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashLowToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 1){
                if(triggerState!=0) {
                    crashMidToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashMidToggle.setChecked(false);
                    isSelected = false;
                }
            }else if(pad == 2){
                if(triggerState!=0) {
                    crashHiToggle.setChecked(true);
                    isSelected = true;
                }else{
                    crashHiToggle.setChecked(false);
                    isSelected = false;
                }
            }
            gateStates[5][pad] = isSelected;
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }

    }

    /**
     * Rebuilds every toggle's checked state from the SessionState grid, cell by cell over six rows
     * and three columns, in the same row order as gateStates. SessionState is queried once per
     * cell. The toggles must already be bound, so onCreateView calls this only after all eighteen
     * findViewById calls. Like updateToggleStates, it uses setChecked, so no MIDI message is sent.
     */
    private void refreshToggles(){

        for(int i = 0; i < 6; i++) {
            for(int j = 0; j < 3; j++) {
                boolean isSelected = SessionState.getInstance().getDynamicGateStates()[i][j];
                if(i==0){
                    if (j == 0) {
                        if (!isSelected) {
                            hihatLowToggle.setChecked(false);
                        } else {
                            hihatLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            hihatMidToggle.setChecked(false);
                        } else {
                            hihatMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            hihatHiToggle.setChecked(false);
                        } else {
                            hihatHiToggle.setChecked(true);
                        }
                    }
                }else if(i==1){
                    if (j == 0) {
                        if (!isSelected) {
                            snareLowToggle.setChecked(false);
                        } else {
                            snareLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            snareMidToggle.setChecked(false);
                        } else {
                            snareMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            snareHiToggle.setChecked(false);
                        } else {
                            snareHiToggle.setChecked(true);
                        }
                    }
                }else if(i==2){
                    if (j == 0) {
                        if (!isSelected) {
                            kickLowToggle.setChecked(false);
                        } else {
                            kickLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            kickMidToggle.setChecked(false);
                        } else {
                            kickMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            kickHiToggle.setChecked(false);
                        } else {
                            kickHiToggle.setChecked(true);
                        }
                    }
                }else if(i==3){
                    if (j == 0) {
                        if (!isSelected) {
                            tomLowToggle.setChecked(false);
                        } else {
                            tomLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            tomMidToggle.setChecked(false);
                        } else {
                            tomMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            tomHiToggle.setChecked(false);
                        } else {
                            tomHiToggle.setChecked(true);
                        }
                    }
                }else if(i==4){
                    if (j == 0) {
                        if (!isSelected) {
                            rideLowToggle.setChecked(false);
                        } else {
                            rideLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            rideMidToggle.setChecked(false);
                        } else {
                            rideMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            rideHiToggle.setChecked(false);
                        } else {
                            rideHiToggle.setChecked(true);
                        }
                    }
                }else if(i==5){
                    if (j == 0) {
                        if (!isSelected) {
                            crashLowToggle.setChecked(false);
                        } else {
                            crashLowToggle.setChecked(true);
                        }
                    } else if (j == 1) {
                        if (!isSelected) {
                            crashMidToggle.setChecked(false);
                        } else {
                            crashMidToggle.setChecked(true);
                        }
                    } else if (j == 2) {
                        if (!isSelected) {
                            crashHiToggle.setChecked(false);
                        } else {
                            crashHiToggle.setChecked(true);
                        }
                    }
                }

            }
        }

    }

    /**
     * Dispatches on the intent action. Each action string matches one IntentFilter built in
     * onCreateView, and byte-array extras are keyed by the same string as their action. Receivers
     * registered without a handler run on the main thread, so the view updates made here need no
     * posting.
     */
    public class DynamicGateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            // A broadcast with a null action is ignored entirely.
            if (action != null) {

                switch (action) {

                    // TriggerInput and DisconnectDTX402 are registered but take no action on this
                    // screen.
                    case "TriggerInput":
                        break;
                    case "SUBMODEDevice":{

                        byte[] deviceArray = intent.getByteArrayExtra("SUBMODEDevice");

                        // Byte 9 selects where to go. 3 pushes the score screen and 1 pushes a
                        // DynamicGateFragment, both added to the back stack so Back returns here.
                        // 0 finishes the hosting activity. Any other value does nothing.
                        if(deviceArray[9]==3) {
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            TrainingScoreFragment scoreFragment = new TrainingScoreFragment();
                            transaction.replace(R.id.container, scoreFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }else if(deviceArray[9]==1){
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            DynamicGateFragment dynamicGateFragment = new DynamicGateFragment();
                            transaction.replace(R.id.container, dynamicGateFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();

                        }else if(deviceArray[9]==0) {
                                // Calling overridePendingTransition right after finish applies the
                                // close_enter and close_exit animations to the activity's exit.
                                getActivity().finish();
                                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                        }
                        break;
                    }
                    // The Hi, Mid and Low device reports share one layout and handler; the action
                    // only decides which extra key the array is read from.
                    case "HiDevice":{
                        byte[] deviceArray = intent.getByteArrayExtra("HiDevice");
                        updateToggleStates(deviceArray);
                        break;
                    }

                    case "MidDevice": {
                        byte[] deviceArray = intent.getByteArrayExtra("MidDevice");
                        updateToggleStates(deviceArray);
                        break;
                    }

                    case "LowDevice": {
                        byte[] deviceArray = intent.getByteArrayExtra("LowDevice");
                        updateToggleStates(deviceArray);
                        break;
                    }

                    // The status request goes out only while SessionState reports ready. onResume
                    // sends the same request without that check.
                    case "ConnectDTX402":
                        if(SessionState.getInstance().isReady()) {
                            requestDeviceStatus();
                        }
                        break;
                    case "DisconnectDTX402":
                        break;
                    // Note-level reports carry instrument and level in bytes 10 and 11, not the
                    // 7-9 positions used by gate reports; highlightLevelButton reads them.
                    case "InputNoteLevelDevice":
                        byte[] deviceArray;

                        deviceArray = intent.getByteArrayExtra("InputNoteLevelDevice");
                        highlightLevelButton(deviceArray);
                        break;
                    case "LevelGateMinDevice": {
                        int levVal;
                        // A missing extra reads as 0. The value is stored in SessionState, so the
                        // next onResume reloads it, and in the field that highlightLevelButton
                        // compares against. The max case below works the same way.
                        levVal = intent.getIntExtra("LevelGateMinDevice", 0);
                        SessionState.getInstance().setLevelGateMin(levVal);
                        levelGateMin = levVal;
                        break;
                    }

                    case "LevelGateMaxDevice": {
                        int levVal;
                        levVal = intent.getIntExtra("LevelGateMaxDevice", 0);
                        SessionState.getInstance().setLevelGateMax(levVal);
                        levelGateMax = levVal;
                        break;
                    }

                    case "TrainingTypeDevice": {
                        byte[] deviceArrayTaining;

                        deviceArrayTaining = intent.getByteArrayExtra("TrainingTypeDevice");

                        Fragment fragment = null;

                        // Byte 9 of the training-type report picks the gate type, from 0 to 9.
                        // Each case first records the type in SessionState. Every case except 2
                        // then replaces this screen through replaceFragment, clearing the back
                        // stack. Values outside 0-9 change neither the session nor the screen.
                        switch(deviceArrayTaining[9]){
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                fragment= new TrainingStartFragment2();//RHYTHM GATE
                                replaceFragment(fragment);
                                break;
                            case 1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                fragment= new TrainingStartFragment2();//RHYTHM TRIPLET
                                replaceFragment(fragment);
                                break;
                            case 2:

                                // Case 2 is this screen's own type, so no navigation happens.
                                // Instead the gate reset is sent, followed by the full set of
                                // per-pad gate queries, in that order. The local gateStates grid
                                // and the toggles are not cleared here.
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                //Send on-device gate settings
                                sendGateReset();
                                sendAllDynamicGateSettings();
                                break; //DYNAMIC GATE
                            case 3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                fragment = new TrainingSongPartFragment();//SONG PART GATE
                                replaceFragment(fragment);
                                break;
                            case 4:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                fragment = new SongScoreStartFragment();//SONG SCORE GATE
                                replaceFragment(fragment);
                                break;
                            case 5:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                fragment = new MeasureBreakFragment();//MEASURE BREAK
                                replaceFragment(fragment);
                                break;
                            case 6:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                fragment = new TrainingChangeUpFragment();//CHANGE UP
                                replaceFragment(fragment);
                                break;
                            case 7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                fragment = new PartMuteFragment();//PART MUTE
                                replaceFragment(fragment);
                                break;
                            case 8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                fragment = new FastBlastEndFragment();//FAST BLAST
                                replaceFragment(fragment);
                                break;
                            case 9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                fragment = new TrainingStartFragment();//RECORDER
                                replaceFragment(fragment);
                                break;
                            default:
                                break;
                        }
                        break;
                    }
                    case "FastBlastTimerDevice":{
                        byte[] deviceArrayTimer;

                        // The bytes are read from positions 9-12, so the array must be at least
                        // thirteen bytes long.
                        deviceArrayTimer = intent.getByteArrayExtra("FastBlastTimerDevice");

                        // When all four timer bytes are zero, nothing is sent to the progress
                        // view, so it keeps its last value.
                        if(deviceArrayTimer[9]==0 && deviceArrayTimer[10]==0 && deviceArrayTimer[11]==0 && deviceArrayTimer[12]==0){
                            //DO NOTHING
                        }else{

                            // Packs bytes 9-12 as 7-bit groups, using shifts of 21, 14, 7 and 0,
                            // then divides by 1000.0. Example: bytes 0, 0, 2, 5 give (2<<7) + 5 =
                            // 261, so 0.261 is passed to updateProgress. Bytes 0, 1, 0, 0 give
                            // 16384, which becomes 16.384.
                            double timeInMilliseconds = (((deviceArrayTimer[9]<<(32-11)) + (deviceArrayTimer[10]<<(32-18)) + (deviceArrayTimer[11]<<(32-25)) + deviceArrayTimer[12])) /1000.0;
                            timerController.updateProgress(timeInMilliseconds);

                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Sends request50_0_9 only when DTXHandleMidiPortMidi has an active connection; with none, the
     * call does nothing. It runs on every onResume and on ConnectDTX402 when the session is ready.
     */
    private void requestDeviceStatus(){
        if(!(DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null)) {
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.request50_0_9.toArray((new Byte[ByteSequences.request50_0_9.size()])));
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }
    }

    /**
     * Uses the same connection guard as requestDeviceStatus. It is only reached from the
     * TrainingTypeDevice case 2 path, directly before sendAllDynamicGateSettings.
     */
    private void sendGateReset(){
        if(!(DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null)) {
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.request123_0_0Alt.toArray((new Byte[ByteSequences.request123_0_0Alt.size()])));
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
        }
    }

    /**
     * Builds 27 gate-state request messages, one for each instrument code 0 to 8 and each pad 0 to
     * 2, by setting bytes 7 and 8 on a copy of the sequenceGateStateRequest template. All messages
     * are built before the first send, and none are built or sent without an active connection.
     */
    private void sendAllDynamicGateSettings() {

        if(!(DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null)) {

            //Snare
            byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg[7]=0;
            msg[8]=0;
            byte[] msg1 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg1[7]=0;
            msg1[8]=1;
            byte[] msg2 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg2[7]=0;
            msg2[8]=2;
            //Tom
            byte[] msg3 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg3[7]=1;
            msg3[8]=0;
            byte[] msg4 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg4[7]=1;
            msg4[8]=1;
            byte[] msg5 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg5[7]=1;
            msg5[8]=2;
            byte[] msg6 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg6[7]=2;
            msg6[8]=0;
            byte[] msg7 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg7[7]=2;
            msg7[8]=1;
            byte[] msg8 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg8[7]=2;
            msg8[8]=2;
            byte[] msg9 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg9[7]=3;
            msg9[8]=0;
            byte[] msg10 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg10[7]=3;
            msg10[8]=1;
            byte[] msg11 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg11[7]=3;
            msg11[8]=2;
            byte[] msg20 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg20[7]=7;
            msg20[8]=0;
            byte[] msg21 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg21[7]=7;
            msg21[8]=1;
            byte[] msg22 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg22[7]=7;
            msg22[8]=2;
            byte[] msg13 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg13[7]=5;
            msg13[8]=0;
            byte[] msg14 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg14[7]=5;
            msg14[8]=1;
            byte[] msg15 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg15[7]=5;
            msg15[8]=2;
            byte[] msg16 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg16[7]=6;
            msg16[8]=0;
            byte[] msg17 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg17[7]=6;
            msg17[8]=1;
            byte[] msg18 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg18[7]=6;
            msg18[8]=2;
            byte[] msg23 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg23[7]=4;
            msg23[8]=0;
            byte[] msg24 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg24[7]=4;
            msg24[8]=1;
            byte[] msg25 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg25[7]=4;
            msg25[8]=2;
            byte[] msg26 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg26[7]=8;
            msg26[8]=0;
            byte[] msg27 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg27[7]=8;
            msg27[8]=1;
            byte[] msg28 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.sequenceGateStateRequest.toArray(new Byte[ByteSequences.sequenceGateStateRequest.size()]));
            msg28[7]=8;
            msg28[8]=2;


            // The two request50 messages are sent first. Then come the 27 per-pad requests, by
            // instrument code in the order 0, 1, 2, 3, 7, 5, 6, 4, 8, each with pads 0, 1 and 2.
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.request50_0_28.toArray(new Byte[ByteSequences.request50_0_28.size()]));
            byte[] message2 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.request50_0_29.toArray(new Byte[ByteSequences.request50_0_29.size()]));

            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            DTXHandleMidiPortMidi.getInstance().sendData(0, message2);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg1);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg2);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg3);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg4);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg5);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg6);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg7);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg8);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg9);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg10);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg11);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg20);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg21);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg22);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg13);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg14);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg15);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg16);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg17);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg18);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg23);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg24);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg25);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg26);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg27);
            DTXHandleMidiPortMidi.getInstance().sendData(0, msg28);

        }

    }

    /**
     * Flashes the low, mid or hi toggle of the struck group for 100 ms. Byte 10 is the instrument
     * code, mapped to groups as in updateToggleStates, and byte 11 is the hit level. Levels above
     * levelGateMax light hi, levels from levelGateMin to levelGateMax inclusive light mid, and
     * lower levels light low. Example: with min 40 and max 90, a level of 100 lights hi, 90 lights
     * mid and 30 lights low. Codes outside 0-8 flash nothing.
     */
    private void highlightLevelButton(byte dArray[]){

        byte instrument = dArray[10];
        byte noteLevelInt =  dArray[11];

        // Levels 0 and 1 produce no flash. Java bytes are signed, so a level byte read as negative
        // is skipped too.
        if(noteLevelInt<2){
            return;
        }else{
            switch(instrument){
                case 6: //HIHAT
                    if(noteLevelInt>levelGateMax){
                        hihatHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        // After 100 ms, a handler on the main looper restores the normal toggle
                        // drawable. Each hit posts its own restore, so rapid hits on one toggle
                        // each schedule a separate reset.
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hihatHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        hihatMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hihatMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        hihatLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                hihatLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                case 0: //SNARE
                    if(noteLevelInt>levelGateMax){
                        snareHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snareHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        snareMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snareMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        snareLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                snareLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                case 7: //KICK
                    if(noteLevelInt>levelGateMax){
                        kickHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kickHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        kickMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kickMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        kickLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                kickLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                // All three tom codes flash the single set of tom toggles.
                case 1: //TOM 1
                case 2: //TOM 2
                case 3: //TOM 3
                    if(noteLevelInt>levelGateMax){
                        tomHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tomHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        tomMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tomMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        tomLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                tomLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                case 4: //RIDE
                    if(noteLevelInt>levelGateMax){
                        rideHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rideHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        rideMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rideMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        rideLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                rideLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                case 5: //CRASH
                // Both crash codes flash the same crash toggles, matching updateToggleStates.
                case 8: //CRASH
                    if(noteLevelInt>levelGateMax){
                        crashHiToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                crashHiToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt>=levelGateMin && noteLevelInt<=levelGateMax){
                        crashMidToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                crashMidToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }else if(noteLevelInt<levelGateMin){
                        crashLowToggle.setBackgroundResource(R.drawable.dtx_dynamicgate_areabutton_hit);
                        final Handler mHandler = new Handler(Looper.getMainLooper());
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                crashLowToggle.setBackgroundResource(R.drawable.dtx_custom_toggle_dynamic);
                            }
                        }, 100);

                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Unregisters the single receiver, which drops every filter registered for it in onResume. No
     * broadcast reaches this fragment while it is paused or after it has been replaced.
     */
    @Override
    public void onPause(){
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Reloads the level bounds from SessionState before registering, so a note-level broadcast
     * that arrives right after registration compares against current values. The receiver is then
     * registered once per filter with RECEIVER_NOT_EXPORTED, so only broadcasts from this app are
     * delivered. A status request is sent last.
     */
    @Override
    public void onResume() {
        super.onResume();

        // The toolbar is part of the activity layout rather than this fragment's view, so it is
        // found through getActivity() and made visible on every resume.
        View layout = getActivity().findViewById(R.id.toolBar);
        layout.setVisibility(View.VISIBLE);

        levelGateMin = SessionState.getInstance().getLevelGateMin();
        levelGateMax = SessionState.getInstance().getLevelGateMax();

        ContextCompat.registerReceiver(getActivity(), receiver, triggerInputFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, hiDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, midDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, lowDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(getActivity(), receiver, noteLevelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, levelGateMinFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, levelGateMaxFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, fastBlastTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);


        requestDeviceStatus();

    }

    /**
     * Inflates the layout and sets up the header, timer and stop button. It then binds each toggle
     * and attaches its click handler, restores the toggle states from SessionState, and builds the
     * receiver and its filters. The receiver and filters are created only here, and onResume
     * registers them, so this must run before the first onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dtx_training_dynamic_gate, container, false);

        TextView headerText = (TextView) rootView.findViewById(R.id.toolbar_title_training);
        ImageButton backButton = (ImageButton) rootView.findViewById(R.id.toolbar_left_button);
        ImageButton refreshButton = (ImageButton) rootView.findViewById(R.id.settingBtn);

        headerText.setText(AppDataLists.TrainingLists.TrainingTitles.dynamicGateTitle);
        // Back and settings buttons are hidden. This screen is left through the stop button or
        // through device broadcasts.
        backButton.setVisibility(View.INVISIBLE);
        refreshButton.setVisibility(View.INVISIBLE);

        // The timer view is set up even when its layout stays hidden, so a FastBlastTimerDevice
        // broadcast can always call updateProgress on it.
        timerController = new TimerView();
        timerController.initWithType(rootView.findViewById(R.id.timer_progress_view), TimerView.TimerType.TimerType1);

        // A non-zero timer index shows the timer row and hides the hihat row and the setting-set
        // row. The hihat toggles are still bound and keep their row in the grid.
        if(SessionState.getInstance().getTimerIndex()!=0) {
            LinearLayout timerLayout = (LinearLayout) rootView.findViewById(R.id.timer);
            LinearLayout hihatLayout = (LinearLayout) rootView.findViewById(R.id.hihat);
            LinearLayout setLayout = (LinearLayout) rootView.findViewById(R.id.settingset);

            timerLayout.setVisibility(View.VISIBLE);
            hihatLayout.setVisibility(View.GONE);
            setLayout.setVisibility(View.GONE);
        }

        // STOP BUTTON
        startStopButton = (ImageButton) rootView.findViewById(R.id.startandStopBtn);
        // On this screen the button always shows the stop image and stop label.
        startStopButton.setImageResource(R.drawable.dtx_stopbutton_l);

        startButtonText = (TextView)rootView.findViewById(R.id.startBtnTxt);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Stop));

        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //msgs sent
                byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change103_0_0_12_0.toArray(new Byte[ByteSequences.change103_0_0_12_0.size()]));
                msg[10]=1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, msg);

                byte[] msg1 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change103_0_0_12_0.toArray(new Byte[ByteSequences.change103_0_0_12_0.size()]));
                msg1[10]=0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, msg1);

                // The score screen is pushed here only when SessionState is not ready. When it is
                // ready, this handler only sends the two messages; the SUBMODEDevice case with
                // byte 9 equal to 3 also opens the score screen.
                if(!SessionState.getInstance().isReady()){
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    TrainingScoreFragment scoreFragment = new TrainingScoreFragment();
                    transaction.replace(R.id.container, scoreFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        //HIGH HAT
        hihatLowToggle = (ToggleButton) rootView.findViewById(R.id.hihatLowButton);
        hihatMidToggle = (ToggleButton) rootView.findViewById(R.id.HihatMidBtn);
        hihatHiToggle = (ToggleButton) rootView.findViewById(R.id.hihatHiBtn);

        // ToggleButton has already flipped its checked state when the OnClickListener runs, so
        // isChecked gives the new state. Each hihat handler sends the gate for code 6 and row 0,
        // then the hihat settings messages. The mid and hi handlers below follow the same pattern
        // with pads 1 and 2.
        hihatLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MIN
                if (hihatLowToggle.isChecked()){
                    sendGateState((byte)6,(byte)0,(byte)1, 0);
                }else{
                    sendGateState((byte)6,(byte)0,(byte)0,0);
                }

                sendInstrumentSettings("hihat");
            }
        });

        hihatMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (hihatMidToggle.isChecked()){
                    sendGateState((byte)6,(byte)1,(byte)1, 0);
                }else{
                    sendGateState((byte)6,(byte)1,(byte)0, 0);
                }

                sendInstrumentSettings("hihat");
            }
        });

        hihatHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (hihatHiToggle.isChecked()){
                    sendGateState((byte)6,(byte)2,(byte)1, 0);
                }else{
                    sendGateState((byte)6,(byte)2,(byte)0, 0);
                }

                sendInstrumentSettings("hihat");
            }
        });


        //SNARE
        snareLowToggle = (ToggleButton) rootView.findViewById(R.id.snareLowBtn);
        snareMidToggle = (ToggleButton) rootView.findViewById(R.id.snareMidBtn);
        snareHiToggle = (ToggleButton) rootView.findViewById(R.id.snareHiBtn);

        // Snare uses instrument code 0 but grid row 1. Keep both in step with the snare branch of
        // updateToggleStates.
        snareLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (snareLowToggle.isChecked()){
                    sendGateState((byte)0,(byte)0,(byte)1, 1);
                }else{
                    sendGateState((byte)0,(byte)0,(byte)0, 1);
                }

                sendInstrumentSettings("snare");
            }
        });

        snareMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (snareMidToggle.isChecked()){
                    sendGateState((byte)0,(byte)1,(byte)1, 1);
                }else{
                    sendGateState((byte)0,(byte)1,(byte)0, 1);
                }

                sendInstrumentSettings("snare");
            }
        });

        snareHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (snareHiToggle.isChecked()){
                    sendGateState((byte)0,(byte)2,(byte)1, 1);
                }else{
                    sendGateState((byte)0,(byte)2,(byte)0, 1);
                }

                sendInstrumentSettings("snare");
            }
        });


        //KICK
        kickLowToggle = (ToggleButton) rootView.findViewById(R.id.kickLowBtn);
        kickMidToggle = (ToggleButton) rootView.findViewById(R.id.kickMidBtn);
        kickHiToggle = (ToggleButton) rootView.findViewById(R.id.kickHiBtn);

        // Kick uses instrument code 7 and grid row 2, matching the kick branch of
        // updateToggleStates.
        kickLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (kickLowToggle.isChecked()){
                    sendGateState((byte)7,(byte)0,(byte)1, 2);
                }else{
                    sendGateState((byte)7,(byte)0,(byte)0, 2);
                }

                sendInstrumentSettings("kick");
            }
        });

        kickMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (kickMidToggle.isChecked()){
                    sendGateState((byte)7,(byte)1,(byte)1, 2);
                }else{
                    sendGateState((byte)7,(byte)1,(byte)0, 2);
                }

                sendInstrumentSettings("kick");
            }
        });

        kickHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (kickHiToggle.isChecked()){
                    sendGateState((byte)7,(byte)2,(byte)1, 2);
                }else{
                    sendGateState((byte)7,(byte)2,(byte)0, 2);
                }

                sendInstrumentSettings("kick");

            }
        });

        // TOM
        tomLowToggle = (ToggleButton) rootView.findViewById(R.id.tomLowBtn);
        tomMidToggle = (ToggleButton) rootView.findViewById(R.id.tomMidBtn);
        tomHiToggle = (ToggleButton) rootView.findViewById(R.id.tomHiBtn);

        // One tom toggle drives three instrument codes, 1, 2 and 3, with a gate message for each.
        // All three calls write the same row-3 cell and push the grid to SessionState three times.
        tomLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (tomLowToggle.isChecked()){
                    sendGateState((byte)1,(byte)0,(byte)1, 3);
                    sendGateState((byte)2,(byte)0,(byte)1, 3);
                    sendGateState((byte)3,(byte)0,(byte)1, 3);
                }else{
                    sendGateState((byte)1,(byte)0,(byte)0, 3);
                    sendGateState((byte)2,(byte)0,(byte)0, 3);
                    sendGateState((byte)3,(byte)0,(byte)0, 3);
                }

                sendInstrumentSettings("tom");
            }
        });

        tomMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (tomMidToggle.isChecked()){
                    sendGateState((byte)1,(byte)1,(byte)1, 3);
                    sendGateState((byte)2,(byte)1,(byte)1, 3);
                    sendGateState((byte)3,(byte)1,(byte)1, 3);
                }else{
                    sendGateState((byte)1,(byte)1,(byte)0, 3);
                    sendGateState((byte)2,(byte)1,(byte)0, 3);
                    sendGateState((byte)3,(byte)1,(byte)0, 3);
                }

                sendInstrumentSettings("tom");
            }
        });

        tomHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (tomHiToggle.isChecked()){
                    sendGateState((byte)1,(byte)2,(byte)1, 3);
                    sendGateState((byte)2,(byte)2,(byte)1, 3);
                    sendGateState((byte)3,(byte)2,(byte)1, 3);
                }else{
                    sendGateState((byte)1,(byte)2,(byte)0, 3);
                    sendGateState((byte)2,(byte)2,(byte)0, 3);
                    sendGateState((byte)3,(byte)2,(byte)0, 3);
                }

                sendInstrumentSettings("tom");
            }
        });


        // RIDE
        rideLowToggle = (ToggleButton) rootView.findViewById(R.id.rideLowBtn);
        rideMidToggle = (ToggleButton) rootView.findViewById(R.id.rideMidBtn);
        rideHiToggle = (ToggleButton) rootView.findViewById(R.id.rideHiBtn);

        // Ride uses code 4 and row 4, with a single settings message afterwards.
        rideLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (rideLowToggle.isChecked()){
                    sendGateState((byte)4,(byte)0,(byte)1, 4);
                }else{
                    sendGateState((byte)4,(byte)0,(byte)0, 4);
                }

                sendInstrumentSettings("ride");
            }
        });

        rideMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (rideMidToggle.isChecked()){
                    sendGateState((byte)4,(byte)1,(byte)1, 4);
                }else{
                    sendGateState((byte)4,(byte)1,(byte)0, 4);
                }

                sendInstrumentSettings("ride");
            }
        });

        rideHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (rideHiToggle.isChecked()){
                    sendGateState((byte)4,(byte)2,(byte)1, 4);
                }else{
                    sendGateState((byte)4,(byte)2,(byte)0, 4);
                }

                sendInstrumentSettings("ride");
            }
        });


        // CRASH
        crashLowToggle = (ToggleButton) rootView.findViewById(R.id.crashLowBtn);
        crashMidToggle = (ToggleButton) rootView.findViewById(R.id.crashMidBtn);
        crashHiToggle = (ToggleButton) rootView.findViewById(R.id.crashHiBtn);

        // Each crash toggle sends both codes 5 and 8 and writes row 5 twice. updateToggleStates
        // and highlightLevelButton also treat both codes as crash.
        crashLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (crashLowToggle.isChecked()){
                    sendGateState((byte)5,(byte)0,(byte)1, 5);
                    sendGateState((byte)8,(byte)0,(byte)1, 5);
                }else{
                    sendGateState((byte)5,(byte)0,(byte)0, 5);
                    sendGateState((byte)8,(byte)0,(byte)0, 5);
                }

                sendInstrumentSettings("crash");

            }
        });

        crashMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MED
                if (crashMidToggle.isChecked()){
                    sendGateState((byte)5,(byte)1,(byte)1, 5);
                    sendGateState((byte)8,(byte)1,(byte)1, 5);
                }else{
                    sendGateState((byte)5,(byte)1,(byte)0, 5);
                    sendGateState((byte)8,(byte)1,(byte)0, 5);
                }

                sendInstrumentSettings("crash");
            }
        });

        crashHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //MAX
                if (crashHiToggle.isChecked()){
                    sendGateState((byte)5,(byte)2,(byte)1, 5);
                    sendGateState((byte)8,(byte)2,(byte)1, 5);
                }else{
                    sendGateState((byte)5,(byte)2,(byte)0, 5);
                    sendGateState((byte)8,(byte)2,(byte)0, 5);
                }
                sendInstrumentSettings("crash");

            }
        });

        // The grid is taken from SessionState before refreshToggles runs, so later clicks update
        // the restored state instead of the all-false initial grid.
        gateStates = SessionState.getInstance().getDynamicGateStates();

        refreshToggles();

        // Created here rather than in onResume, so every onResume registration and onPause
        // unregistration use the same instance for this view's lifetime.
        receiver = new DynamicGateReceiver();

        // Each action string must match a case label in DynamicGateReceiver.onReceive exactly. An
        // action with no matching case falls through the switch and does nothing.
        triggerInputFilter = new IntentFilter("TriggerInput");
        submodeFilter = new IntentFilter("SUBMODEDevice");
        hiDeviceFilter = new IntentFilter("HiDevice");
        midDeviceFilter = new IntentFilter("MidDevice");
        lowDeviceFilter = new IntentFilter("LowDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");

        noteLevelFilter = new IntentFilter("InputNoteLevelDevice");
        levelGateMinFilter = new IntentFilter("LevelGateMinDevice");
        levelGateMaxFilter = new IntentFilter("LevelGateMaxDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        fastBlastTimerFilter = new IntentFilter("FastBlastTimerDevice");

        return rootView;

    }

}
