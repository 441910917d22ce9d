/*
 * Runs the training settings screen for a drum device reached over MIDI, keeping its views in step
 * with SessionState and with the device. onCreateView wires five ignore-timing toggles, a timer
 * stepper, a gate-level seek bar and a normal/reverse gauge. Each control updates its own views
 * and sends a change message through DTXHandleMidiPortMidi; the timer, gate level and gauge also
 * save their choice in SessionState. onResume registers TrainingReceiver for six broadcast actions
 * and sends a batch of request sequences, and onPause unregisters the receiver. The receiver
 * applies values reported by the device to the same fields and views, and can switch the gate type
 * and replace this fragment.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingSettingFragment2 extends Fragment {

    /**
     * Handles the broadcasts registered in onResume. Each action string is first mapped to a
     * number, then acted on in a second switch. Each payload case reads byte 9 of its byte-array
     * extra, but only after hasValue has confirmed that the extra is long enough.
     */
    public class TrainingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if( action == null ){
                return;
            }

            // An action that is not listed keeps -1, which matches no case in the second switch,
            // so that broadcast is ignored.
            int action_no = -1;
            switch (action){
                case "ConnectDTX402":
                    action_no = 0;
                    break;
                case "DisconnectDTX402":
                    action_no = 1;
                    break;
                case "IgnoreTimingGroupDevice":
                    action_no = 2;
                    break;
                case "RhythmGateDifficultyLevelDevice":
                    action_no = 3;
                    break;
                case "IndicatorFlippedDevice":
                    action_no = 4;
                    break;
                case "TrainingTypeDevice":
                    action_no = 5;
                    break;
            }

            switch ( action_no ){
                case 0:
                    // On connect, the full settings batch is sent again, but only when
                    // SessionState reports ready.
                    if( SessionState.getInstance().isReady() ){
                        sendAllSettings();
                    }
                    break;
                // A disconnect needs no handling here, so it leaves the views and flags as they
                // are.
                case 1:
                    break;
                case 2:
                {
                    // Byte 7 picks the drum part, using the same numbering the click handlers
                    // write: 0 HiHat through 4 Cym. Byte 9 is the ignore state: 1 sets the flag
                    // and shows the on image with black text. Any other value clears it and shows
                    // the off image with white text. A byte 7 outside 0 to 4 changes nothing.
                    byte[] ignoreHit = intent.getByteArrayExtra("IgnoreTimingGroupDevice");
                    if( !hasValue(ignoreHit) ){
                        return;
                    }
                    if( ignoreHit[7] == 0x0 )  			// HiHat
                    {
                        if( ignoreHit[9] ==1 )
                        {
                            ignoreFlags[0] = true ;
                            hihatButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            hihatText.setTextColor(Color.BLACK);
                        }
                        else
                        {
                            ignoreFlags[0] = false ;
                            hihatButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            hihatText.setTextColor(Color.WHITE);
                        }
                    }
                    else if( ignoreHit[7] == 0x1 )  	// Snare
                    {
                        if( ignoreHit[9] ==1 )
                        {
                            ignoreFlags[1] = true ;
                            snareButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            snareText.setTextColor(Color.BLACK);
                        }
                        else
                        {
                            ignoreFlags[1] = false ;
                            snareButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            snareText.setTextColor(Color.WHITE);
                        }
                    }
                    else if( ignoreHit[7] == 0x2 )  	// Kick
                    {
                        if( ignoreHit[9] ==1 )
                        {
                            ignoreFlags[2] = true ;
                            kickButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            kickText.setTextColor(Color.BLACK);
                        }
                        else
                        {
                            ignoreFlags[2] = false ;
                            kickButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            kickText.setTextColor(Color.WHITE);
                        }
                    }
                    else if( ignoreHit[7] == 0x3 )  	// Tom
                    {
                        if( ignoreHit[9] ==1 )
                        {
                            ignoreFlags[3] = true ;
                            tomButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            tomText.setTextColor(Color.BLACK);
                        }
                        else
                        {
                            ignoreFlags[3] = false ;
                            tomButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            tomText.setTextColor(Color.WHITE);
                        }
                    }
                    else if( ignoreHit[7] == 0x4 )  	// Cym
                    {
                        if( ignoreHit[9] ==1 )
                        {
                            ignoreFlags[4] = true ;
                            cymButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            cymText.setTextColor(Color.BLACK);
                        }
                        else
                        {
                            ignoreFlags[4] = false ;
                            cymButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            cymText.setTextColor(Color.WHITE);
                        }
                    }
                }; break;
                case 3:
                {
                    byte[] level = intent.getByteArrayExtra("RhythmGateDifficultyLevelDevice");
                    if( !hasValue(level) ){
                        return;
                    }
                    // The reported level is kept in selectedGateLevel and the bar is moved to
                    // level times ten; for example, level 2 puts progress at 20. SessionState's
                    // gate level is not written in this case.
                    selectedGateLevel = level[9];
                    kickVelocitySeekBar.setProgressInternal(level[9] * 10);
                }; break;
                case 4:
                {
                    byte[] flipFlag = intent.getByteArrayExtra("IndicatorFlippedDevice");
                    if( !hasValue(flipFlag) ){
                        return;
                    }
                    // Zero means normal: normal label, grey left arrow, active right arrow. Any
                    // other value shows the reverse label with the arrow images swapped. Only
                    // images and text change here, not the buttons' enabled state or SessionState.
                    if( flipFlag[9] == 0x0 ) {
                        downArrowButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        upArrowButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        gaugeText.setText(normalLabel);
                    }
                    else {
                        downArrowButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        upArrowButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        gaugeText.setText(reverseLabel);
                    }

                }; break;
                // Training (gate type) selected on the device
                case 5:
                    {
                        byte[] deviceTrainingTypeInfo = intent.getByteArrayExtra("TrainingTypeDevice");
                        if( !hasValue(deviceTrainingTypeInfo) ){
                            return;
                        }
                        // Values 0 and 1 only change the gate type and keep this screen. Values 2
                        // to 9 also replace this fragment with the screen for that type through
                        // replaceFragment, which clears the back stack. Any other value returns
                        // without changing the gate type.
                        switch (deviceTrainingTypeInfo[9]) {
                            case 0x0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                break;
                            case 0x1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                break;
                            case 0x2:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                replaceFragment(new DynamicGateFragment());
                                break;
                            case 0x3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                replaceFragment(new TrainingSongPartFragment());
                                break;
                            case 0x4:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                replaceFragment(new SongScoreStartFragment());
                                break;
                            case 0x5:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                replaceFragment(new MeasureBreakFragment());
                                break;
                            case 0x6:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                replaceFragment(new TrainingChangeUpFragment());
                                break;
                            case 0x7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                replaceFragment(new PartMuteFragment());
                                break;
                            case 0x8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                replaceFragment(new FastBlastEndFragment());
                                break;
                            case 0x9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                replaceFragment(new TrainingStartFragment());
                                break;
                            default:
                                return;
                        }
                    }; break;
            }
        }
    }

    /**
     * True only when the extra exists and holds at least ten bytes, so reading index 9 cannot go
     * out of bounds. A missing extra arrives as null, which makes the caller return early.
     */
    private static boolean hasValue(byte[] data) {
        return data != null && data.length > 9;
    }

    /**
     * Both labels are resolved once, when the class is initialized. They are the only texts the
     * gauge shows, and onCreateView compares SessionState's saved text against them by content.
     */
    private static final String normalLabel  = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Normal);
    private static final String reverseLabel = DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Reverse);

    private ImageButton upArrowButton            = null;
    private ImageButton downArrowButton          = null;
    private ImageButton hihatButton              = null;
    private ImageButton snareButton              = null;
    private ImageButton kickButton               = null;
    private TextView hihatText                   = null;
    private TextView snareText                   = null;
    private TextView kickText                    = null;
    private TextView tomText                     = null;
    private TextView cymText                     = null;
    private ImageButton tomButton                = null;
    private ImageButton cymButton                = null;

    private DTXSeekBar kickVelocitySeekBar       = null;
    private TextView gaugeText                   = null;
    private ImageView barImage                   = null;

    /**
     * Limits handed to setRange. Progress sits at ten per level, so a maximum of 30 corresponds to
     * level 3.
     */
    private int     seekBarMin  = 0 ;               // Limit min value
    private int     seekBarMax  = 30 ;
    /**
     * Level last chosen on the bar or reported by the device. It is seeded from SessionState in
     * onCreateView, and onStopTrackingTouch saves and sends it.
     */
    private int     selectedGateLevel       = 0 ;       // default gate value
    /**
     * Timer step from 0, meaning off, up to the last index of timerLabels. It is read from
     * SessionState in onCreateView and written to byte 9 of the timer change message.
     */
    private int     timerIndex = 0;
    private String timerLabels[] = new String[]{"Off", "0 min 30 sec", "1 min 00 sec", "1 min 30 sec", "2 min 00 sec", "2 min 30 sec", "3 min 00 sec", "5 min 00 sec", "8 min 00 sec", "10 min 00 sec",};
    /**
     * One flag per drum part, in the order HiHat, Snare, Kick, Tom, Cym. onCreateView replaces it
     * with the array SessionState returns. Both the click handlers and the receiver then read and
     * flip that array.
     */
    private boolean[] ignoreFlags = new boolean[]{ false, false, false, false, false } ;
    private ImageButton changeTimerUpButton      = null;
    private ImageButton changeTimerDownButton    = null;
    private TextView timerMinValue               = null;
    private TextView timerSecValue               = null;
    private TextView timerMinLabel               = null;
    private TextView timerSecLabel               = null;
    private TextView centerSpace                 = null;

    /**
     * The receiver and its six filters are created in onCreateView, which has to run before
     * onResume registers them.
     */
    private TrainingReceiver receiver = null ;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter ignoreTimingFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter rhythmGateFilter = null;
    private IntentFilter indicatorFilter = null;

    /**
     * Sends the setting byte sequences to the device via MIDI.
     * The ignore-timing sequence is sent once per drum part (HiHat, Snare, Kick, Tom, Cym).
     * If the device is not connected, no data is sent.
     */
    private void sendAllSettings() {

        // DTXHandleMidiPortMidi is used for communication with the DTX device.
        DTXHandleMidiPortMidi midi = DTXHandleMidiPortMidi.getInstance();
        // With no active connection, nothing is built or sent.
        if( midi.getActiveConnection() == null ){
            // If the device is not connected, no data is sent.
            return;
        }

        // Build the byte array for each setting.
        byte[] cmdV1 = midi.toByteArray(ByteSequences.request50_0_9.toArray(new Byte[0]));
        byte[] cmdN1 = midi.toByteArray(ByteSequences.request123_0_0Alt.toArray(new Byte[0]));
        byte[] cmdN = midi.toByteArray(ByteSequences.request50_0_0.toArray(new Byte[0]));
        byte[] cmdR = midi.toByteArray(ByteSequences.request50_0_1.toArray(new Byte[0]));
        byte[] cmdT = midi.toByteArray(ByteSequences.request50_0_6.toArray(new Byte[0]));
        // The same request sequence serves all five drum parts; only byte 7, the part number in
        // ignoreFlags' order, differs between the five arrays.
        byte[] cmdX0 = midi.toByteArray(ByteSequences.request51_0_0.toArray(new Byte[0])); cmdX0[7] =0x0 ;   // HiHat
        byte[] cmdX1 = midi.toByteArray(ByteSequences.request51_0_0.toArray(new Byte[0])); cmdX1[7] =0x1 ;   // Snare
        byte[] cmdX2 = midi.toByteArray(ByteSequences.request51_0_0.toArray(new Byte[0])); cmdX2[7] =0x2 ;   // Kick
        byte[] cmdX3 = midi.toByteArray(ByteSequences.request51_0_0.toArray(new Byte[0])); cmdX3[7] =0x3 ;   // Tom
        byte[] cmdX4 = midi.toByteArray(ByteSequences.request51_0_0.toArray(new Byte[0])); cmdX4[7] =0x4 ;   // Cym
        byte[] cmdP = midi.toByteArray(ByteSequences.request50_0_5.toArray(new Byte[0]));

        // Send each setting's byte array to the DTX device.
        midi.sendData( 0, cmdV1 );
        midi.sendData( 0, cmdN1 );

        midi.sendData( 0, cmdN );
        midi.sendData( 0, cmdR );
        midi.sendData( 0, cmdT );
        midi.sendData( 0, cmdX0 ); //  Ignore Hihat
        midi.sendData( 0, cmdX1 ); //  Ignore Snare
        midi.sendData( 0, cmdX2 ); //  Ignore kick
        midi.sendData( 0, cmdX3 ); //  Ignore Tom
        midi.sendData( 0, cmdX4 ); //  Ignore Cym
        midi.sendData( 0, cmdP );
    }

    /**
     * Replaces the currently displayed fragment with the given one.
     * Resets the back stack before replacing.
     *
     * @param fragment The new fragment to be shown.
     */
    private void replaceFragment(Fragment fragment) {
        // The pop request is queued ahead of this transaction's commit, so the whole back stack is
        // cleared first. The new fragment is not added to the back stack itself and becomes the
        // base screen in R.id.container.
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);// Clear all back stacks.
        transaction.replace(R.id.container, fragment);// Replace the current fragment with a new one.
        transaction.commit();
    }

    /**
     * Updates the timer arrow buttons' states based on the current timer index.
     */
    private void updateTimerArrows() {
        // With ten labels, the ends are index 0 and index 9. At 0 the left arrow is grey, at 9 the
        // right arrow is grey, and any index in between leaves both active; index 4, for example,
        // shows both arrows active.
        if( timerIndex <= 0 ){
            changeTimerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
            changeTimerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
        else if( timerIndex+1 >= timerLabels.length ){
            changeTimerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            changeTimerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        else {
            changeTimerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            changeTimerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
    }

    /**
     * Updates the timer-related TextViews (minute and second values and labels) based on the selected timer index.
     * Shows either the "Off" label if timer is off, or the appropriate minute/second values and labels if enabled.
     */
    private void updateTimerViews() {
        // A positive index shows the minute and second texts looked up at that index in
        // AppDataLists. Index 0 hides them and the spacer, and reuses the minute label to show the
        // off text.
        if(timerIndex>0){
            timerMinValue.setVisibility(View.VISIBLE);
            timerMinLabel.setVisibility(View.VISIBLE);
            timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
            timerSecValue.setVisibility(View.VISIBLE);
            timerSecLabel.setVisibility(View.VISIBLE);
            centerSpace.setVisibility(View.VISIBLE);
            timerMinValue.setText(AppDataLists.beatCounts.get(timerIndex));
            timerSecValue.setText(AppDataLists.beatOffsets.get(timerIndex));
        }
        else {
            timerMinValue.setVisibility(View.GONE);
            timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off));
            centerSpace.setVisibility(View.GONE);
            timerSecValue.setVisibility(View.GONE);
            timerSecLabel.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        // A single unregister removes the receiver from every filter it was registered with in
        // onResume.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // kickVelocitySeekBar and receiver are assigned in onCreateView, which the fragment
        // lifecycle runs before onResume.
        kickVelocitySeekBar.reset();

        // The same receiver object is registered once for each action. RECEIVER_NOT_EXPORTED
        // limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, ignoreTimingFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, rhythmGateFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, indicatorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The batch is sent on every resume, after all six registrations, so the receiver is
        // already listening before anything goes to the device.
        sendAllSettings() ;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_dtx_training_setting, container, false);

        TextView title = (TextView) view.findViewById(R.id.toolbar_title_training);
        ImageButton leftBtn = (ImageButton) view.findViewById(R.id.toolbar_left_button);

        ImageButton settingBtn = (ImageButton) view.findViewById(R.id.settingBtn);
        // INVISIBLE rather than GONE hides the settings button but keeps its space in the toolbar
        // layout.
        settingBtn.setVisibility(View.INVISIBLE);

        title.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Settings));
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back returns to the entry below this one on the parent manager's back stack.
                getParentFragmentManager().popBackStack();
            }
        });

        hihatButton = (ImageButton) view.findViewById(R.id.hihatBtn);
        snareButton = (ImageButton)view.findViewById(R.id.snareBtn);
        kickButton = (ImageButton)view.findViewById(R.id.kickBtn);
        tomButton = (ImageButton)view.findViewById(R.id.tomBtn) ;
        cymButton = (ImageButton)view.findViewById(R.id.cymBtn) ;

        hihatText = (TextView)view.findViewById(R.id.hihatTxt) ;
        snareText = (TextView)view.findViewById(R.id.snareTxt) ;
        kickText = (TextView)view.findViewById(R.id.kickTxt) ;
        tomText = (TextView)view.findViewById(R.id.tomTxt) ;
        cymText = (TextView)view.findViewById(R.id.CymTxt) ;

        // From here on the toggles work on the array SessionState returns, so the field's initial
        // all-false array no longer matters.
        ignoreFlags = SessionState.getInstance().getIgnoreTimingGroups() ;

        hihatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a change message whose byte 7 is the part number and whose
                // byte 9 is the new state: 1 for ignore on, 0 for off. It then flips the flag and
                // the views to match, and sends the message. The four handlers below repeat this
                // for parts 1 to 4.
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change51_0_0_0.toArray(new Byte[0]));
                writeElm[7] = 0x0 ; // Hit ID
                if( ignoreFlags[0] == true )
                {
                    writeElm[9] =0x0 ;
                    hihatButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    hihatText.setTextColor(Color.WHITE);
                    ignoreFlags[0] = false;
                }
                else
                {
                    writeElm[9] =0x1 ;
                    hihatButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    hihatText.setTextColor(Color.BLACK);
                    ignoreFlags[0] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });
        snareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change51_0_0_0.toArray(new Byte[0]));
                writeElm[7] = 0x1 ; // Hit ID
                if( ignoreFlags[1] == true )
                {
                    writeElm[9] =0x0 ;
                    snareButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    snareText.setTextColor(Color.WHITE);
                    ignoreFlags[1] = false;
                }
                else
                {
                    writeElm[9] =0x1 ;
                    snareButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    snareText.setTextColor(Color.BLACK);
                    ignoreFlags[1] = true;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });
        kickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change51_0_0_0.toArray(new Byte[0]));
                writeElm[7] = 0x2 ; // Hit ID
                if( ignoreFlags[2] == true )
                {
                    writeElm[9] =0x0 ;
                    kickButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    kickText.setTextColor(Color.WHITE);
                    ignoreFlags[2] = false;
                }
                else
                {
                    writeElm[9] =0x1 ;
                    kickButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    kickText.setTextColor(Color.BLACK);
                    ignoreFlags[2] = true;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });
        tomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change51_0_0_0.toArray(new Byte[0]));
                writeElm[7] = 0x3 ; // Hit ID
                if( ignoreFlags[3] == true )
                {
                    writeElm[9] =0x0 ;
                    tomButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    tomText.setTextColor(Color.WHITE);
                    ignoreFlags[3] = false;
                }
                else
                {
                    writeElm[9] =0x1 ;
                    tomButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    tomText.setTextColor(Color.BLACK);
                    ignoreFlags[3] = true;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });
        cymButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change51_0_0_0.toArray(new Byte[0]));
                writeElm[7] = 0x4 ; // Hit ID
                if( ignoreFlags[4] == true )
                {
                    writeElm[9] =0x0 ;
                    cymButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    cymText.setTextColor(Color.WHITE);
                    ignoreFlags[4] = false;
                }
                else
                {
                    writeElm[9] =0x1 ;
                    cymButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    cymText.setTextColor(Color.BLACK);
                    ignoreFlags[4] = true;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });

        changeTimerUpButton = (ImageButton) view.findViewById(R.id.changeTimerUpBtn);
        changeTimerDownButton = (ImageButton) view.findViewById(R.id.changeTimerDownBtn);
        timerMinValue = (TextView) view.findViewById(R.id.timerTitleMinVal);
        timerSecValue = (TextView) view.findViewById(R.id.timerTitleSecVal);
        timerMinLabel = (TextView) view.findViewById(R.id.timerTitleMin);
        timerSecLabel = (TextView) view.findViewById(R.id.timerTitleSec);
        centerSpace = (TextView) view.findViewById(R.id.centerSpace);

        // The left arrow is greyed before the stored index is known; updateTimerArrows below then
        // sets both arrows from that index.
        changeTimerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        timerIndex = SessionState.getInstance().getTimerIndex();

        RepeatClickHelper.attach(changeTimerUpButton);
        RepeatClickHelper.attach(changeTimerDownButton);

        updateTimerViews();
        updateTimerArrows();

        changeTimerDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int nextIndex = timerIndex-1; // Compute the candidate next index
                if( nextIndex < 0 ){
                    // If already at the lowest index (0), do not change index or UI.
                    return;
                }

                // The views, the device message and SessionState all take the new index; for
                // example, stepping down from 3 sends 2 in byte 9.
                timerIndex = nextIndex;
                updateTimerViews();
                updateTimerArrows();

                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change50_0_0_0.toArray(new Byte[0]));
                writeElm[9] = (byte)timerIndex ;
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
                SessionState.getInstance().setTimerIndex(timerIndex);
            }
        });

        changeTimerUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check uses index plus two, so a step happens only while the index is 8 or
                // less. From 8 it moves to 9, the last timer label; from 9 it returns, since 9 + 2
                // = 11 > 10.
                final int nextIndex = timerIndex+2; // Compute the candidate next index
                if( nextIndex > 10 ){
                    // If already at the highest index, do not change index or UI.
                    return;
                }

                timerIndex = timerIndex+1;
                updateTimerViews();
                updateTimerArrows();

                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change50_0_0_0.toArray(new Byte[0]));
                // Byte 9 carries the index as a single byte; the up and down handlers keep it
                // between 0 and 9, so the cast loses nothing.
                writeElm[9] = (byte)timerIndex ;
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
                SessionState.getInstance().setTimerIndex(timerIndex);
            }
        });

        kickVelocitySeekBar = view.findViewById(R.id.dtx_seekbar_kickvelocity);
        kickVelocitySeekBar.setRangeEnabled(false);

        TextView rhythmGateTitle = (TextView) view.findViewById(R.id.rhythmGateLevelTitle);

        // The bar starts at the stored gate level, and selectedGateLevel is seeded with the same
        // value.
        kickVelocitySeekBar.setRange(seekBarMin, SessionState.getInstance().getGateLevel(), seekBarMax);         // Set range
        selectedGateLevel = SessionState.getInstance().getGateLevel();
        kickVelocitySeekBar.setOnSeekBarChangeListener(new android.widget.SeekBar.OnSeekBarChangeListener() {    // Change Gate Level
            @Override
            public void onProgressChanged(android.widget.SeekBar seekBar, int progress, boolean fromUser) {

                DTXSeekBar dtxSeekBar = ((DTXSeekBar)seekBar) ;

                // clampToRange runs before the value is read, so the rounding below only sees a
                // value already restricted by the bar.
                dtxSeekBar.clampToRange() ;             // restrict seekbar range

                int val = ((DTXSeekBar)seekBar).getValue() ;
                // Values are snapped to multiples of ten. The level is the value divided by ten,
                // rounded half up, and the bar is moved to that level times ten. For example, 25
                // gives 2.5, rounded to level 3 at progress 30, while 24 gives level 2 at progress
                // 20. Exact multiples such as 20 skip the rounding.
                selectedGateLevel = val / 10 ;
                if( val%10 != 0 )
                {
                    double valDouble = (double)val / 10 ;
                    // Building the decimal from the string form, such as "2.5", lets HALF_UP round
                    // the halfway case exactly.
                    BigDecimal rounded = new BigDecimal(String.valueOf(valDouble)).setScale(0, BigDecimal.ROUND_HALF_UP);
                    selectedGateLevel = rounded.intValue() ;

                    ((DTXSeekBar) seekBar).setProgressInternal(selectedGateLevel*10);
                }
            }
            @Override
            public void onStartTrackingTouch(android.widget.SeekBar seekBar) {
            }
            @Override
            public void onStopTrackingTouch(android.widget.SeekBar seekBar) {

                DTXSeekBar level = ((DTXSeekBar)seekBar) ;
                // Saving and sending happen only when the touch ends, so one drag produces a
                // single message instead of one per step.
                SessionState.getInstance().setGateLevel(selectedGateLevel);
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change50_0_5_0.toArray(new Byte[0]));

                writeElm[9] = (byte)selectedGateLevel ;
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });

        barImage = (ImageView) view.findViewById(R.id.barImage);
        // The bar background is set to a fixed image; it does not change with the selected level.
        barImage.setImageResource(R.drawable.dtx_difficultylevel4_bg);

        upArrowButton = (ImageButton) view.findViewById(R.id.upArrowBtn);
        downArrowButton = (ImageButton) view.findViewById(R.id.downArrowBtn);
        gaugeText = (TextView) view.findViewById(R.id.gaugeTxt);

        // gauge txt
        gaugeText.setText(String.valueOf(SessionState.getInstance().getFilePath()));
        if (normalLabel.contentEquals(gaugeText.getText()))
        {
            gaugeText.setText(normalLabel);
            downArrowButton.setEnabled(false);
        }
        else if (reverseLabel.contentEquals(gaugeText.getText()))
        {
            gaugeText.setText(reverseLabel);
            upArrowButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        else
        {
            gaugeText.setText(normalLabel);
            downArrowButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        }
        upArrowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Choosing reverse disables and greys the right arrow and enables the left one. It
                // then saves the label text in SessionState and sends byte 9 = 1.
                gaugeText.setText(reverseLabel);
                upArrowButton.setEnabled(false);
                upArrowButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                downArrowButton.setEnabled(true);
                downArrowButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                SessionState.getInstance().setFilePath(String.valueOf(gaugeText.getText()));
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change50_0_6_0.toArray(new Byte[0]));
                writeElm[9] = 0x1 ;
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);
            }
        });
        downArrowButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Mirror of the reverse handler: shows the normal label, disables and greys the
                // left arrow, enables the right one, saves the text and sends byte 9 = 0.
                gaugeText.setText(normalLabel);
                downArrowButton.setEnabled(false);
                downArrowButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                upArrowButton.setEnabled(true);
                upArrowButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                SessionState.getInstance().setFilePath(String.valueOf(gaugeText.getText()));
                byte[] writeElm = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.change50_0_6_0.toArray(new Byte[0]));
                writeElm[9] = 0x0 ;
                DTXHandleMidiPortMidi.getInstance().sendData(0, writeElm);

            }
        });

        // The receiver and filters exist only once the view is built; onResume registers them and
        // onPause unregisters the receiver.
        receiver = new TrainingReceiver() ;
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        ignoreTimingFilter = new IntentFilter("IgnoreTimingGroupDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        rhythmGateFilter = new IntentFilter("RhythmGateDifficultyLevelDevice");
        indicatorFilter = new IntentFilter("IndicatorFlippedDevice");

        return view;
    }

}
