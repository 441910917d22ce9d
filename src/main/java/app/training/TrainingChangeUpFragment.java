/*
 * Runs a training screen where the user switches seven rhythm steps on or off, sets the tempo,
 * toggles the drum guide mute and starts training. Each choice is sent to the connected MIDI
 * device as a system-exclusive message through the shared MIDI handler singleton and is also
 * stored in the SessionState singleton. Device replies come back as broadcasts to the inner
 * receiver, which updates the same step array, the tempo fields and the button images. When the
 * device reports another training type or submode, the receiver swaps this screen for a different
 * fragment. onCreateView must run first because it binds the views and builds the filters;
 * onResume then registers the receiver and asks the device for its state, and onPause unregisters
 * it.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingChangeUpFragment extends Fragment {
    private ImageButton startStopButton = null;
    private ImageButton guideButton = null;

    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;

    /**
     * Seven slots for steps 0 to 6, filled in onCreateView; slot i always shows the rhythm(i+1) on
     * or off drawable.
     */
    private ImageButton rhythmButtons[] = {
            null,
            null,
            null,
            null,
            null,
            null,
            null,
    };
    /**
     * These starting values are replaced in onCreateView by the array from
     * SessionState.getEnabledSteps(). After every change from a click or a broadcast, this field
     * is passed back to setEnabledSteps.
     */
    private boolean rhythmStates[] = {
            true,
            true,
            true,
            true,
            true,
            true,
            true,
    };

    private DTXSeekBar bpmSeekBar = null;
    private TextView bpmText = null;
    private TextView startButtonText = null;
    /**
     * Last tempo accepted by this screen. The arrow buttons step it, and the seek bar snaps back
     * to it when a drag is rejected or locked.
     */
    private int currentTempo = 0;
    /**
     * Set when a touch starts and cleared by the first progress change within 30 BPM, so only that
     * first change in a drag is range-checked.
     */
    private boolean tempoTracking = false;
    /**
     * Once set, every further progress change in the same touch snaps back to currentTempo; only
     * onStopTrackingTouch clears it.
     */
    private boolean tempoLocked = false;
    /**
     * One receiver instance serves every filter below, so one unregister call in onPause removes
     * all of its registrations.
     */
    private DeviceReceiver mDeviceReceiver = null;
    /**
     * Each filter matches one broadcast action. They are built in onCreateView and registered in
     * onResume, so onResume relies on onCreateView having run.
     */
    private IntentFilter submodeFilter = null;
    private IntentFilter quarterNoteFilter = null;
    private IntentFilter quarterNote2Filter = null;
    private IntentFilter quarterNote3Filter = null;
    private IntentFilter eighthNote2Filter = null;
    private IntentFilter eighthNote3Filter = null;
    private IntentFilter sixteenthNote2Filter = null;
    private IntentFilter sixteenthNote3Filter = null;
    private IntentFilter tempoChangeFilter=null;
    private IntentFilter connectFilter=null;
    private IntentFilter disconnectFilter=null;
    private IntentFilter clickPlayFilter=null;
    private IntentFilter drumMuteFilter=null;
    private IntentFilter trainingTypeFilter=null;
    private IntentFilter trainingTimerFilter=null;

    /**
     * Turning a step on always succeeds: its state and image change and a change message is sent
     * with value 1. Turning a step off works only if some other step is still on. In that case the
     * state and image change, a message with value 0 is sent, and the method returns. If no other
     * step is on, nothing changes and nothing is sent.
     */
    private void setRhythmEnabled(int index , boolean enabled){
        if( enabled ){
            rhythmStates[index] = true;
            if(index==0){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_on);}
            if(index==1){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_on);}
            if(index==2){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_on);}
            if(index==3){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_on);}
            if(index==4){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_on);}
            if(index==5){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_on);}
            if(index==6){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_on);}
            // The byte list is turned into a Byte array and then into a primitive byte array,
            // because positions 8 and 9 are overwritten before sending.
            Byte[] arg1 = ByteSequences.change50_0_0_0Alt.toArray( new Byte[ ByteSequences.change50_0_0_0Alt.size() ] );
            byte[] sysex=DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
            // index+19 maps steps 0..6 to 19..25 (0x13..0x19), the same range sendChangeUpRequests
            // loops over. For example, step 2 gives 21 (0x15).
            sysex[8] = (byte)(index+19) ;
            sysex[9]=1;
            DTXHandleMidiPortMidi.getInstance().sendData(0,sysex);
        }else{
            //一個以上は残るようにしたい
            for(int i = 0; i<rhythmStates.length; ++i){
                // This compares button objects, so the slot being turned off is skipped. The first
                // other slot that is still on lets the switch-off go ahead.
                if( rhythmButtons[i] != rhythmButtons[index] && rhythmStates[i] ){
                    rhythmStates[index] = false;
                    if(index==0){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_off);}
                    if(index==1){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_off);}
                    if(index==2){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_off);}
                    if(index==3){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_off);}
                    if(index==4){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_off);}
                    if(index==5){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_off);}
                    if(index==6){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_off);}
                    Byte[] arg1 = ByteSequences.change50_0_0_0Alt.toArray( new Byte[ ByteSequences.change50_0_0_0Alt.size() ] );
                    byte[] sysex=DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
                    sysex[8] = (byte)(index+19) ;
                    sysex[9]=0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,sysex);
                    return ;
                }
            }
        }
    }
    /**
     * Does the same state and image work as setRhythmEnabled but sends nothing, so onCreateView
     * can paint the saved steps without echoing them to the device. With enabled false and no
     * other step on, neither the state nor the image is touched, and the button keeps whatever
     * drawable the layout gave it.
     */
    private void updateRhythmButton(int index, boolean enabled){
        if( enabled ){
            rhythmStates[index] = true;
            if(index==0){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_on);}
            if(index==1){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_on);}
            if(index==2){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_on);}
            if(index==3){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_on);}
            if(index==4){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_on);}
            if(index==5){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_on);}
            if(index==6){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_on);}
        }else{
            //一個以上は残るようにしたい
            for(int i = 0; i<rhythmStates.length; ++i){
                if( rhythmButtons[i] != rhythmButtons[index] && rhythmStates[i] ){
                    rhythmStates[index] = false;
                    if(index==0){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_off);}
                    if(index==1){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_off);}
                    if(index==2){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_off);}
                    if(index==3){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_off);}
                    if(index==4){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_off);}
                    if(index==5){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_off);}
                    if(index==6){ rhythmButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_off);}
                    return ;
                }
            }
        }
    }

    /**
     * Does nothing without an active connection. Otherwise it sends request110_0_8, then seven
     * request50_0_0Alt messages with byte 8 set to 0x13 through 0x19, then request120_0_16, in
     * that order.
     */
    private void sendChangeUpRequests(){
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null){return;}
        Byte[] arg=ByteSequences.request110_0_8.toArray(new Byte[ByteSequences.request110_0_8.size()]);
        byte[] sysex=DTXHandleMidiPortMidi.getInstance().toByteArray(arg);
        DTXHandleMidiPortMidi.getInstance().sendData(0,sysex);
        // A byte counter is safe here because the bound 0x1a (26) fits in a byte, so the loop runs
        // exactly seven times.
        for (byte i = 0x13; i < 0x1a; i++) {
            Byte[] argG=ByteSequences.request50_0_0Alt.toArray(new Byte[ByteSequences.request50_0_0Alt.size()]);
            byte[] sysexG=DTXHandleMidiPortMidi.getInstance().toByteArray(argG);
            sysexG[8]=i;
            DTXHandleMidiPortMidi.getInstance().sendData(0,sysexG);
        }
        Byte[] arg2=ByteSequences.request120_0_16.toArray(new Byte[ByteSequences.request120_0_16.size()]);
        byte[] sysex2=DTXHandleMidiPortMidi.getInstance().toByteArray(arg2);
        DTXHandleMidiPortMidi.getInstance().sendData(0,sysex2);
    }
    /**
     * Both messages are converted before either is sent. They go out as request123_0_0Alt first
     * and then request50_0_0, and both are skipped when no connection is active.
     */
    private void sendNoteRequests(){
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null){return;}
        Byte[] arg=ByteSequences.request123_0_0Alt.toArray(new Byte[ByteSequences.request123_0_0Alt.size()]);
        byte[] sysex=DTXHandleMidiPortMidi.getInstance().toByteArray(arg);
        Byte[] arg2=ByteSequences.request50_0_0.toArray(new Byte[ByteSequences.request50_0_0.size()]);
        byte[] sysex2=DTXHandleMidiPortMidi.getInstance().toByteArray(arg2);
        DTXHandleMidiPortMidi.getInstance().sendData(0,sysex);
        DTXHandleMidiPortMidi.getInstance().sendData(0,sysex2);
    }
    /**
     * Sends the one state request. It is called at the end of onResume and on a connect broadcast
     * once the session is ready.
     */
    private void requestDeviceState() {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null){return;}
        Byte[] arg = ByteSequences.request50_0_9.toArray(new Byte[ByteSequences.request50_0_9.size()]);
        byte[] sysex = DTXHandleMidiPortMidi.getInstance().toByteArray(arg);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sysex);
    }
    /**
     * Sends only when the argument is the seek bar itself. It reads the value from the bar rather
     * than from currentTempo, so callers must move the bar first.
     */
    private void sendTempo(Object o){
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection()==null){return;}
        if(o==bpmSeekBar) {
            Byte[] arg = ByteSequences.change110_0_8_0_0.toArray(new Byte[ByteSequences.change110_0_8_0_0.size()]);
            byte[] sysex = DTXHandleMidiPortMidi.getInstance().toByteArray(arg);
            int tmp=bpmSeekBar.getValue();
            // MIDI data bytes carry 7 bits, so the value is split into a high and a low 7-bit
            // part. For example, 120 gives high 0 and low 120, and 200 gives high 1 and low 72
            // (1*128+72).
            int high = tmp / 128;
            int low = tmp - (high * 128);
            sysex[9] = (byte) high;
            sysex[10] = (byte) low;
            DTXHandleMidiPortMidi.getInstance().sendData(0, sysex);
        }
    }


    /**
     * Handles device broadcasts by action name. Every byte-array extra is checked with hasValue
     * first, so reading index 9 cannot go past the array.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without an action is dropped before the switch, since switching on a
            // null String would throw.
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "TrainingTypeDevice":
                    byte[] sysex=intent.getByteArrayExtra("TrainingTypeDevice");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    // Byte 9 picks the training type and records it in the session. Every value
                    // except 6 replaces this screen with that mode's fragment and clears the back
                    // stack. Value 6 is this screen's own mode, so the screen stays and its data
                    // is refreshed with both request batches. Values outside 0..9 are ignored.
                    switch (sysex[9]) {
                        case 0://RhythmGate
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 1:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 2:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        case 3:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceFragment(new TrainingSongPartFragment());
                            break;
                        case 4:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            replaceFragment(new SongScoreStartFragment());
                            break;
                        case 5:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        case 6:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            sendNoteRequests();
                            sendChangeUpRequests();
                            break;
                        case 7:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        case 8:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        case 9:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                        default:
                            break;
                    }
                    break;
                case "TrainingTimerDevice":
                    sysex=intent.getByteArrayExtra("TrainingTimerDevice");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    // Stores byte 9 of the message as the session's timer index, with no range
                    // check.
                    SessionState.getInstance().setTimerIndex(sysex[9]);
                    break;
                case "ConnectDTX402":
                    // On a connect broadcast, state is requested only if the session reports
                    // ready.
                    if( SessionState.getInstance().isReady() ) {
                        requestDeviceState();
                    }
                    break;
                case "DisconnectDTX402":
                    break;
                case "SUBMODEDevice":
                    sysex=intent.getByteArrayExtra("SUBMODEDevice");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    // Submode 2 saves the current steps to the session before opening the
                    // change-up training screen, so that screen starts with them. Submode 3 opens
                    // the score screen. Both are added to the back stack so Back returns here.
                    if(sysex[9]==0x02){
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new ChangeUpTrainingFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }if(sysex[9]==0x03){
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new TrainingScoreFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                case "QuarterNoteDevice":
                    sysex=intent.getByteArrayExtra("QuarterNoteDevice");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    // Each note action maps to one step: QuarterNote to 0, QuarterNote2 to 1,
                    // QuarterNote3 to 2, EighthNote2 to 3, EighthNote3 to 4, SixteenthNote2 to 5,
                    // SixteenthNote3 to 6. Byte 9 equal to 0 means off and any other value means
                    // on. Unlike a click, the device's value is taken as given, even if it turns
                    // off the last enabled step, and nothing is sent back.
                    if(sysex[9]==0x00){
                        rhythmStates[0] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[0].setImageResource(R.drawable.dtx_changeup_rhythm1_off);
                    }else{
                        rhythmStates[0] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[0].setImageResource(R.drawable.dtx_changeup_rhythm1_on);
                    }
                    break;
                case "QuarterNote2Device":
                    sysex=intent.getByteArrayExtra("QuarterNote2Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[1] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[1].setImageResource(R.drawable.dtx_changeup_rhythm2_off);
                    }else{
                        rhythmStates[1] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[1].setImageResource(R.drawable.dtx_changeup_rhythm2_on);
                    }
                    break;
                case "QuarterNote3Device":
                    sysex=intent.getByteArrayExtra("QuarterNote3Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[2] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[2].setImageResource(R.drawable.dtx_changeup_rhythm3_off);
                    }else{
                        rhythmStates[2] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[2].setImageResource(R.drawable.dtx_changeup_rhythm3_on);
                    }
                    break;
                case "EighthNote2Device":
                    sysex=intent.getByteArrayExtra("EighthNote2Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[3] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[3].setImageResource(R.drawable.dtx_changeup_rhythm4_off);
                    }else{
                        rhythmStates[3] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[3].setImageResource(R.drawable.dtx_changeup_rhythm4_on);
                    }
                    break;
                case "EighthNote3Device":
                    sysex=intent.getByteArrayExtra("EighthNote3Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[4] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[4].setImageResource(R.drawable.dtx_changeup_rhythm5_off);
                    }else{
                        rhythmStates[4] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[4].setImageResource(R.drawable.dtx_changeup_rhythm5_on);
                    }
                    break;
                case "SixteenthNote2Device":
                    sysex=intent.getByteArrayExtra("SixteenthNote2Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[5] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[5].setImageResource(R.drawable.dtx_changeup_rhythm6_off);
                    }else{
                        rhythmStates[5] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[5].setImageResource(R.drawable.dtx_changeup_rhythm6_on);
                    }
                    break;
                case "SixteenthNote3Device":
                    sysex=intent.getByteArrayExtra("SixteenthNote3Device");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    if(sysex[9]==0x00){
                        rhythmStates[6] = false;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[6].setImageResource(R.drawable.dtx_changeup_rhythm7_off);
                    }else{
                        rhythmStates[6] = true;
                        SessionState.getInstance().setEnabledSteps(rhythmStates);
                        rhythmButtons[6].setImageResource(R.drawable.dtx_changeup_rhythm7_on);
                    }
                    break;
                case "TempoChangeOndevice":
                    // The tempo comes as an int extra under its own key and falls back to 0 if
                    // missing. The session, text, currentTempo and seek bar are all updated so
                    // later arrow steps start from the device's value.
                    int bpm=intent.getIntExtra("TempoCurrentOnDevice",0);
                    SessionState.getInstance().setTempo(bpm);
                    bpmText.setText(String.valueOf(bpm));
                    currentTempo = bpm;
                    bpmSeekBar.setProgressInternal(bpm);
                    break;
                case "DrumMuteChangeoOnDevice":
                    sysex=intent.getByteArrayExtra("DrumMuteChangeoOnDevice");
                    if (!hasValue(sysex)) {
                        break;
                    }
                    // Byte 9 equal to 0 means unmuted, which shows the drum button's on image; any
                    // other value means muted and shows the off image.
                    if(sysex[9]==0x00){
                        SessionState.getInstance().setMuted(false);
                        guideButton.setImageResource(R.drawable.dtx_drumbutton_on);
                    }else{
                        SessionState.getInstance().setMuted(true);
                        guideButton.setImageResource(R.drawable.dtx_drumbutton_off);
                    }
                    break;
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dtx_training_changeup, container, false);
        startStopButton = view.findViewById(R.id.start_stop_button);
        // The start button and its label are set here; the click handler is attached further down,
        // once the tempo controls exist.
        startStopButton.setImageResource( R.drawable.dtx_startbutton_l );
        startButtonText = view.findViewById(R.id.startBtnTxt);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Start));

        TextView titleView = (TextView) view.findViewById(R.id.toolbar_title_training);
        ImageButton backButton = (ImageButton)view.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = (ImageButton) view.findViewById(R.id.settingBtn);
        titleView.setText(AppDataLists.TrainingLists.TrainingTitles.changeUpTitle);
        // Leaving the screen sends change123_0_0_0 with byte 9 set to 0, clears the mute flag in
        // the session, and then finishes the whole activity with the closing animation.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                Byte[] closingArg = ByteSequences.change123_0_0_0.toArray(new Byte[ByteSequences.change123_0_0_0.size()]);
                byte[] closingSysex = DTXHandleMidiPortMidi.getInstance().toByteArray(closingArg);
                closingSysex[9] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, closingSysex);
                SessionState.getInstance().setMuted(false);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });
        // Opens the settings screen with open and close animations. It goes on the back stack, so
        // Back returns to this screen.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                TrainingSettingFragment setGatesFragment = new TrainingSettingFragment();
                transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                transaction.replace(R.id.container, setGatesFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });
        guideButton=(ImageButton)view.findViewById(R.id.guide_button);
        rhythmStates=SessionState.getInstance().getEnabledSteps();
        // Toggles the guide mute based on the session flag rather than the image. It sends
        // change120_0_16_0Alt with byte 9 set to 0 to unmute or 1 to mute, then updates the
        // session and the image to match.
        guideButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( SessionState.getInstance().isMuted() ) {//ON
                    Byte[] arg1 = ByteSequences.change120_0_16_0Alt.toArray(new Byte[ByteSequences.change120_0_16_0Alt.size()]);
                    byte[] sysex1 = DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
                    sysex1[9] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sysex1);
                    SessionState.getInstance().setMuted(false);
                    guideButton.setImageResource(R.drawable.dtx_drumbutton_on);
                } else {//OFF
                    Byte[] arg1 = ByteSequences.change120_0_16_0Alt.toArray(new Byte[ByteSequences.change120_0_16_0Alt.size()]);
                    byte[] sysex1 =DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
                    sysex1[9]=0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,sysex1);
                    SessionState.getInstance().setMuted(true);
                    guideButton.setImageResource(R.drawable.dtx_drumbutton_off);
                }
            }
        });
        // The image is chosen from the stored session flag so it is correct before any device
        // reply arrives.
        if(!SessionState.getInstance().isMuted()){
            guideButton.setImageResource(R.drawable.dtx_drumbutton_on);
        }else{
            guideButton.setImageResource(R.drawable.dtx_drumbutton_off);
        }
        int bpm = SessionState.getInstance().getTempo();
        bpmSeekBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_bpm_training);
        bpmSeekBar.setRangeEnabled(false);
        // setRange is given the lowest tempo (tempoRange index 0), the session tempo as the
        // current value, and the highest tempo (index 2); the arrow buttons use the same two
        // bounds.
        bpmSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0).intValue(), bpm, AppDataLists.MidiValueLists.tempoRange.get(2).intValue());

        bpmSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean isTouch) {
                // While locked, any move in this touch is undone, so the tempo cannot jump until
                // the finger lifts.
                if (tempoLocked) {
                    bpmSeekBar.setProgressInternal(currentTempo);
                    return;
                }
                DTXSeekBar s = (DTXSeekBar) seekBar;
                // The value is clamped before the 30 BPM check and before it is shown or sent.
                s.clampToRange();

                // A drag that jumps more than 30 BPM away from the current tempo is rejected
                if (tempoTracking) {

                    // For example, with currentTempo at 100 the first change must fall within
                    // 70..130. A first change of 140 snaps back and locks the rest of the touch;
                    // 120 is accepted and clears tracking, so later moves in the same drag are not
                    // checked.
                    if (s.getValue() > currentTempo + 30 || s.getValue() < currentTempo - 30) {
                        bpmSeekBar.setProgressInternal(currentTempo);
                        tempoLocked = true;
                        return;
                    } else {
                        tempoTracking = false;
                    }
                }
                bpmText.setText(String.valueOf(s.getValue()));
                currentTempo = s.getValue();

                // Only user-driven changes are sent. Updates made from code, such as those from
                // the tempo broadcast, are shown but not echoed back to the device.
                if (isTouch){
                    sendTempo(bpmSeekBar);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the range check for the first progress change of this drag.
                tempoTracking = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Clears both flags so the next touch starts without a lock and without a pending
                // check.
                tempoLocked = false;
                tempoTracking = false;
            }
        });
        tempoUpButton = (ImageButton)view.findViewById(R.id.tempoUpArrow);
        tempoDownButton = (ImageButton)view.findViewById(R.id.tempoUnArrow);
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);
        // Steps down by 1 BPM unless the tempo is already at or below the lowest value; for
        // example, with a minimum of 30, 31 becomes 30 and a further press does nothing. The seek
        // bar is moved before sendTempo because sendTempo reads the bar.
        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.tempoRange.get(0).intValue() >= currentTempo) {
                    return;
                } else {
                    --currentTempo;
                    bpmSeekBar.setProgressInternal(currentTempo);
                    sendTempo(bpmSeekBar);
                }
            }
        });
        // The mirror of the down arrow: it steps up by 1 BPM until the highest tempo (tempoRange
        // index 2) is reached, moving the bar before sending.
        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.tempoRange.get(2).intValue() <= currentTempo) {
                    return;
                } else {
                    ++currentTempo;
                    bpmSeekBar.setProgressInternal( currentTempo );
                    sendTempo(bpmSeekBar);
                }
            }
        });

        //bpmText
        bpmText = (TextView)view.findViewById(R.id.bpm_val_training);
        // The text is taken from the seek bar, which already holds the session tempo set through
        // setRange.
        bpmText.setText(String.valueOf(bpmSeekBar.getValue()));
        // Sends change103_0_0_12_0 twice, first with byte 10 set to 1 and then with 0. This screen
        // moves to the training fragment itself only when the session is not ready; otherwise no
        // navigation happens here, and the submode broadcast handler can do it.
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                Byte[] arg1 = ByteSequences.change103_0_0_12_0.toArray(new Byte[ByteSequences.change103_0_0_12_0.size()]);
                byte[] sysex1 =DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
                sysex1[10]=0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0,sysex1);
                byte[] sysex2 =DTXHandleMidiPortMidi.getInstance().toByteArray(arg1);
                sysex2[10]=0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0,sysex2);
                if(!SessionState.getInstance().isReady()) {
                    // The steps are saved before the transaction so the training screen reads the
                    // current selection.
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    ChangeUpTrainingFragment fragment = new ChangeUpTrainingFragment();
                    transaction.replace(R.id.container, fragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        //set rhythm button
        rhythmButtons[0] = (ImageButton) view.findViewById(R.id.note_button1);
        rhythmButtons[1] = (ImageButton) view.findViewById(R.id.note_button2);
        rhythmButtons[2] = (ImageButton) view.findViewById(R.id.note_button3);
        rhythmButtons[3] = (ImageButton) view.findViewById(R.id.note_button4);
        rhythmButtons[4] = (ImageButton) view.findViewById(R.id.note_button5);
        rhythmButtons[5] = (ImageButton) view.findViewById(R.id.note_button6);
        rhythmButtons[6] = (ImageButton) view.findViewById(R.id.note_button7);

        // The steps are read from the session again now that all seven buttons are bound, because
        // updateRhythmButton sets their images.
        rhythmStates=SessionState.getInstance().getEnabledSteps();
        // Paints each saved step without sending anything. Because of the keep-one rule in
        // updateRhythmButton, a step saved as off keeps its layout image if no other step is on.
        updateRhythmButton( 0 , rhythmStates[0] );
        updateRhythmButton( 1 , rhythmStates[1] );
        updateRhythmButton( 2 , rhythmStates[2] );
        updateRhythmButton( 3 , rhythmStates[3] );
        updateRhythmButton( 4 , rhythmStates[4] );
        updateRhythmButton( 5 , rhythmStates[5] );
        updateRhythmButton( 6 , rhythmStates[6] );

        // Each step button toggles its step through setRhythmEnabled and then saves the array. A
        // refused attempt to turn off the last step still saves the unchanged array.
        rhythmButtons[0].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[0]) {//ON
                    setRhythmEnabled(0 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {//OFF
                    setRhythmEnabled(0 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[1].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[1]) {
                    setRhythmEnabled(1 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(1 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[2].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[2]) {
                    setRhythmEnabled(2 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(2 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[3].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[3]) {
                    setRhythmEnabled(3 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(3 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[4].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[4]) {
                    setRhythmEnabled(4 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(4 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[5].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[5]) {
                    setRhythmEnabled(5 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(5 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        rhythmButtons[6].setOnClickListener( new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (rhythmStates[6]) {
                    setRhythmEnabled(6 , false);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                } else {
                    setRhythmEnabled(6 , true);
                    SessionState.getInstance().setEnabledSteps(rhythmStates);
                }
            }
        });
        //とりあえず画面用のレシーバフィルターを設定する
        mDeviceReceiver = new DeviceReceiver();
        // The filters are only built here; receiving starts when onResume registers each one.
        submodeFilter = new IntentFilter("SUBMODEDevice");
        quarterNoteFilter = new IntentFilter("QuarterNoteDevice");
        quarterNote2Filter = new IntentFilter("QuarterNote2Device");
        quarterNote3Filter = new IntentFilter("QuarterNote3Device");
        eighthNote2Filter = new IntentFilter("EighthNote2Device");
        eighthNote3Filter = new IntentFilter("EighthNote3Device");
        sixteenthNote2Filter = new IntentFilter("SixteenthNote2Device");
        sixteenthNote3Filter = new IntentFilter("SixteenthNote3Device");
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        drumMuteFilter = new IntentFilter("DrumMuteChangeoOnDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        trainingTimerFilter=new IntentFilter("TrainingTimerDevice");
        return view;
    }
    /**
     * A message counts as usable only if it is non-null and long enough to hold index 9, the only
     * payload byte the receiver reads.
     */
    private static boolean hasValue(byte[] sysex) {
        return sysex != null && sysex.length > 9;
    }

    private void registerDeviceReceiver(Context context, IntentFilter filter) {
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. The same receiver
        // object is registered once per filter.
        ContextCompat.registerReceiver(context, mDeviceReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * The whole back stack is popped and the new fragment replaces this one without being added to
     * the stack, so Back does not return to any earlier training screen.
     */
    private void replaceFragment(Fragment f) {
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, f);
        transaction.commit();
    }

    /**
     * Unregistering once removes the receiver from every filter it was registered with. It happens
     * before super.onPause so no broadcast reaches the receiver while the screen is pausing.
     */
    @Override
    public void onPause() {
        Context context =getActivity();
        context.unregisterReceiver( mDeviceReceiver );
        super.onPause();
    }

    /**
     * The text and currentTempo are refreshed from the session before the receiver is registered.
     * The seek bar position is not changed here.
     */
    @Override
    public void onResume() {
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        currentTempo = SessionState.getInstance().getTempo();
        super.onResume();
        Context context = getActivity();
        registerDeviceReceiver( context , submodeFilter );
        registerDeviceReceiver( context , quarterNoteFilter );
        registerDeviceReceiver( context , quarterNote2Filter );
        registerDeviceReceiver( context , quarterNote3Filter );
        registerDeviceReceiver( context , eighthNote2Filter );
        registerDeviceReceiver( context , eighthNote3Filter );
        registerDeviceReceiver( context , sixteenthNote2Filter );
        registerDeviceReceiver( context , sixteenthNote3Filter );
        registerDeviceReceiver( context , tempoChangeFilter );
        registerDeviceReceiver( context , connectFilter );
        registerDeviceReceiver( context , disconnectFilter );
        registerDeviceReceiver( context , clickPlayFilter );
        registerDeviceReceiver( context , drumMuteFilter );
        registerDeviceReceiver( context , trainingTypeFilter );
        registerDeviceReceiver( context , trainingTimerFilter );
        // The state request is sent last, after all filters are registered, so the device's
        // replies can reach this screen.
        requestDeviceState();
    }
}
