/*
 * Shows the training settings screen and keeps it in step with the connected device over MIDI: a
 * difficulty slider, five drum-group ignore toggles and a timer stepper. onCreateView looks up the
 * views, loads the stored values from SessionState and wires listeners. Each user change updates
 * the screen, is sent as a byte message through the MIDI handler singleton and, for difficulty and
 * timer, is stored in SessionState. onResume registers a DeviceReceiver and asks the device for
 * its current settings. Incoming broadcasts are applied to the same views and the
 * onBtnImageClicked flags. onPause unregisters the receiver, so device updates only reach this
 * screen while it is resumed.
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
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

/**
 * The hosting activity must have a container with id R.id.container in the parent FragmentManager,
 * because replaceFragment swaps screens into it when the device reports a training type.
 */
public class TrainingSettingFragment3 extends Fragment {
    /**
     * Slider progress is ten times the difficulty level. Incoming level 5 becomes progress 50, and
     * onProgressChanged snaps user drags to multiples of 10.
     */
    private DTXSeekBar kickVelocitySeekBar = null;
    /**
     * Passed as the first argument of setRange in onCreateView.
     */
    private int startPos = 0;
    /**
     * Passed as the third argument of setRange in onCreateView. The listener's parameter of the
     * same name shadows it.
     */
    private int progress = 40;
    /**
     * Holds the rounded difficulty level (progress / 10), not a tempo. It is seeded from
     * SessionState in onCreateView so that releasing the slider without moving it sends the stored
     * level.
     */
    private int bpmValue = 0;
    private ImageButton hihatBtn = null;
    private ImageButton snareBtn = null;
    private ImageButton kickBtn = null;
    private ImageButton tomBtn = null;
    private ImageButton cymBtn = null;
    /**
     * Ignore flags in button order hihat, snare, kick, tom, cym, where true means the ignore
     * button is shown on. onCreateView replaces this initial array with the one from
     * getIgnoreTimingGroups. The same index is written into byte 7 of the group messages.
     */
    private boolean[] onBtnImageClicked = new boolean[] {false,false,false,false,false};
    private ImageView barImage = null;
    private TextView hihatTxt = null;
    private TextView snareTxt = null;
    private TextView kickTxt = null;
    private TextView tomTxt = null;
    private TextView cymTxt = null;
    /**
     * Only the length of this array is read, in updateTimerArrows. The digits shown come from
     * AppDataLists, so position ranges from 0 to 9.
     */
    private String[] ar = {"Off","0 min 30 sec", "1 min 00 sec", "1 min 30 sec", "2 min 00 sec", "2 min 30 sec", "3 min 00 sec", "5 min 00 sec", "8 min 00 sec", "10 min 00 sec"};
    private ImageButton changeTimerUpBtn = null, changeTimerDownBtn = null;
    private TextView timerMinVal = null, timerSecVal = null;
    private TextView timerMin = null, timerSec = null;
    /**
     * Timer index: 0 means Off and 9 is the last step. It is restored from SessionState, sent as
     * byte 9 of the timer message and saved back after each step.
     */
    private int position = 0;
    private TextView centerSpace = null;

    /**
     * Created with the five filters in onCreateView, registered in onResume and unregistered in
     * onPause, so these must be non-null before the first resume.
     */
    private DeviceReceiver rx = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter ignoreTimingFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter difficultyFilter = null;

    //--------------------------------------------------------------------------------------------------------------------------------
    private void sendSettingsToDevice() {
        // Nothing is sent without an active connection. The connect broadcast calls this method
        // again later.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            // Each request is a copy of a template byte sequence from ByteSequences converted to a
            // primitive array. Patching one copy therefore leaves the template and the other
            // requests unchanged.
            byte[] settingsRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.settingsRequestMessage.toArray());
            byte[] statusRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.statusRequestMessage.toArray());
            // The five ignore-group requests come from the same template and differ only in byte
            // 7, which carries the group index 0 to 4 in button order.
            byte[] hihatRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupRequestMessage.toArray());
            hihatRequest[7] = 0;

            byte[] snareRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupRequestMessage.toArray());
            snareRequest[7] = 1;

            byte[] kickRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupRequestMessage.toArray());
            kickRequest[7] = 2;

            byte[] tomRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupRequestMessage.toArray());
            tomRequest[7] = 3;

            byte[] cymRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupRequestMessage.toArray());
            // The timer request is built between the cym copy and its byte 7 patch. The arrays are
            // independent, so this order changes nothing.
            byte[] timerRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerRequestMessage.toArray());
            cymRequest[7] = 4;

            byte[] difficultyRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.difficultyRequestMessage.toArray());

            // Sent in a fixed order: settings, status, the five groups, timer, then difficulty.
            // Every send in this file passes 0 as the first argument.
            DTXHandleMidiPortMidi.getInstance().sendData(0, settingsRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, statusRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, hihatRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, snareRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, kickRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, tomRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, cymRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, timerRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, difficultyRequest);
        }
    }

    /**
     * Starts a transaction, clears the whole back stack, then replaces the container with the new
     * screen and commits. The new screen ends up as the only entry, and back will not return here.
     */
    private void replaceFragment(Fragment fragment){
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ts = fm.beginTransaction();
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is queued
        // asynchronously like the commit that follows.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ts.replace(R.id.container, fragment);
        ts.commit();
    }

    /**
     * Greys the left arrow at index 0 and the right arrow at the last index, otherwise shows both
     * active. Example: position 9 gives 9 + 1 >= 10, so the right arrow is grey.
     */
    private void updateTimerArrows() {
        if (this.position <= 0) {
            changeTimerDownBtn.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
            changeTimerUpBtn.setImageResource(R.drawable.dtx_arrowrightbutton);
        } else if ((this.position + 1) >= ar.length){
            changeTimerDownBtn.setImageResource(R.drawable.dtx_arrowleftbutton);
            changeTimerUpBtn.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else{
            changeTimerDownBtn.setImageResource(R.drawable.dtx_arrowleftbutton);
            changeTimerUpBtn.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
    }

    /**
     * Index 0 hides the minute value, seconds and spacer, and relabels timerMin as Off. Any other
     * index shows all parts with values from two parallel lists. It needs the timer views from
     * onCreateView, so it must not run before them.
     */
    private void updateTimerDisplay() {
        if (position <= 0) {
            timerMinVal.setVisibility(View.GONE);
            timerMin.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off));
            centerSpace.setVisibility(View.GONE);
            timerSecVal.setVisibility(View.GONE);
            timerSec.setVisibility(View.GONE);
        } else {
            timerMinVal.setVisibility(View.VISIBLE);
            timerMin.setVisibility(View.VISIBLE);
            timerMin.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
            timerSecVal.setVisibility(View.VISIBLE);
            timerSec.setVisibility(View.VISIBLE);
            centerSpace.setVisibility(View.VISIBLE);

            // Both AppDataLists lists are read at the same index and must hold at least 10
            // entries, because position can reach 9.
            timerMinVal.setText(AppDataLists.beatCounts.get(position));
            timerSecVal.setText(AppDataLists.beatOffsets.get(position));
        }
    }

    /**
     * Maps each broadcast action to a small code, then applies that code's payload. Connect
     * re-requests settings, ignore-group and difficulty payloads update the views, and a training
     * type switches to another screen.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Unknown actions map to -1, which matches no case in the second switch and is
            // ignored.
            int unsignedChar;
            switch (action)
            {
                case "ConnectDTX402":
                    unsignedChar = 0;
                    break;
                case "DisconnectDTX402":
                    unsignedChar = 1;
                    break;
                case "IgnoreTimingGroupDevice":
                    unsignedChar = 2;
                    break;
                case "DifficultyLevelDevice":
                    unsignedChar = 3;
                    break;
                case "TrainingTypeDevice":
                    unsignedChar = 4;
                    break;
                default:
                    unsignedChar = -1;
                    break;
            }
            switch (unsignedChar)
            {
                case 0:
                    // Settings are requested on connect only once the session reports ready.
                    // Before that the broadcast has no effect here.
                    if (SessionState.getInstance().isReady())
                    {
                        sendSettingsToDevice();
                    }
                    break;
                // Disconnect is accepted but changes nothing on this screen.
                case 1:
                    break;
                case 2:
                    // Byte 9 is read, so payloads shorter than 10 bytes are dropped. Byte 7
                    // selects group 0 to 4, and any other value is ignored. Byte 9 equal to 1
                    // turns the group on, and any other value turns it off. Nothing is sent back,
                    // so a device update does not echo to the device.
                    byte[] msg = intent.getByteArrayExtra("IgnoreTimingGroupDevice");
                    if (msg == null || msg.length < 10)
                    {
                        break;
                    }
                    // The nested checks test byte 7 against 0, 1, 2, 3 and 4 in turn. The
                    // innermost branch handles cym, and each outer fall-through handles the next
                    // lower index, ending with hihat.
                    if (msg[7] != 0x00)
                    {
                        if (msg[7] != 0x01)
                        {
                            if (msg[7] != 0x02)
                            {
                                if (msg[7] != 0x03)
                                {
                                    if (msg[7] != 0x04)
                                    {
                                        break;
                                    }
                                    if (msg[9] == 0x01)
                                    {
                                        onBtnImageClicked[4] = true;
                                        cymBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                                        cymTxt.setTextColor(android.graphics.Color.BLACK);
                                    }
                                    else
                                    {
                                        onBtnImageClicked[4] = false;
                                        cymBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                                        cymTxt.setTextColor(android.graphics.Color.WHITE);
                                    }
                                    break;
                                }
                                if (msg[9] == 0x01)
                                {
                                    onBtnImageClicked[3] = true;
                                    tomBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                                    tomTxt.setTextColor(android.graphics.Color.BLACK);
                                }
                                else
                                {
                                    onBtnImageClicked[3] = false;
                                    tomBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                                    tomTxt.setTextColor(android.graphics.Color.WHITE);
                                }
                                break;
                            }
                            if (msg[9] == 0x01)
                            {
                                onBtnImageClicked[2] = true;
                                kickBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                                kickTxt.setTextColor(android.graphics.Color.BLACK);
                            }
                            else
                            {
                                onBtnImageClicked[2] = false;
                                kickBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                                kickTxt.setTextColor(android.graphics.Color.WHITE);
                            }
                            break;
                        }
                        if (msg[9] == 0x01)
                        {
                            onBtnImageClicked[1] = true;
                            snareBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                            snareTxt.setTextColor(android.graphics.Color.BLACK);
                        }
                        else
                        {
                            onBtnImageClicked[1] = false;
                            snareBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                            snareTxt.setTextColor(android.graphics.Color.WHITE);
                        }
                        break;
                    }
                    if (msg[9] == 0x01)
                    {
                        onBtnImageClicked[0] = true;
                        hihatBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                        hihatTxt.setTextColor(android.graphics.Color.BLACK);
                    }
                    else
                    {
                        onBtnImageClicked[0] = false;
                        hihatBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                        hihatTxt.setTextColor(android.graphics.Color.WHITE);
                    }
                    break;
                case 3:
                    // The level in byte 9 is scaled by 10 into slider progress. For example, level
                    // 3 becomes 30.
                    byte[] msg1 = intent.getByteArrayExtra("DifficultyLevelDevice");
                    if (msg1 == null || msg1.length < 10)
                    {
                        break;
                    }
                    byte level = msg1[9];
                    kickVelocitySeekBar.setProgressInternal(level * 10);
                    break;
                case 4:
                    // Byte 9 selects the training type: 0 to 9 each set a gate type in
                    // SessionState and swap in that type's screen. Other values change nothing.
                    // The byte is signed, so 0x80 and above read as negative and also match no
                    // case.
                    byte[] msg2 = intent.getByteArrayExtra("TrainingTypeDevice");
                    if (msg2 == null || msg2.length < 10)
                    {
                        break;
                    }
                    switch (msg2[9])
                    {
                        case 0x00:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 0x01:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 0x02:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        case 0x03:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            if (SessionState.getInstance().getGateType() != SessionState.GateType.SongPartGate) {
                                replaceFragment(new TrainingSongPartFragment());
                            }
                            break;
                        case 0x04:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            if (SessionState.getInstance().getGateType() != SessionState.GateType.SongScoreGate) {
                                replaceFragment(new SongScoreStartFragment());
                            }
                            break;
                        case 0x05:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        case 0x06:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            replaceFragment(new TrainingChangeUpFragment());
                            break;
                        case 0x07:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        case 0x08:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        case 0x09:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                    }
                    break;
            }
        }
    }
    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public void onPause() {
        // Unregistering once removes this receiver from all five filters registered in onResume,
        // which balances the pair on every pause.
        getActivity().unregisterReceiver(rx);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The slider is reset on every resume before the receiver is registered and settings are
        // requested.
        kickVelocitySeekBar.reset();
        // The same receiver is registered once per filter. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from within this app.
        ContextCompat.registerReceiver(getActivity(), rx, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), rx, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), rx, ignoreTimingFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), rx, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), rx, difficultyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Requested after registration, so device broadcasts received from here on reach the
        // receiver.
        sendSettingsToDevice();
    }

    //--------------------------------------------------------------------------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtx_training_setting, container, false);
        // The gauge block is hidden and disabled, then moved to the last position in settingLayout
        // so the visible rows stay in their layout order above it.
        LinearLayout setl = (LinearLayout)view.findViewById(R.id.settingLayout);
        View gset = view.findViewById(R.id.gaugeSet);
        gset.setVisibility(View.INVISIBLE);
        gset.setEnabled(false);
        setl.removeView(gset);
        setl.addView(gset,setl.getChildCount());
        // For the song score type the timer row is hidden and disabled. The timer listeners are
        // still attached below.
        if (SessionState.getInstance().getGateType() == SessionState.GateType.SongScoreGate)
        {
            view.findViewById(R.id.timerSet).setVisibility(View.INVISIBLE);
            View ts = view.findViewById(R.id.timerSet);
            ts.setVisibility(View.INVISIBLE);
            ts.setEnabled(false);
        }

        //------------------------------
        TextView toolbar_title = (TextView) view.findViewById(R.id.toolbar_title_training);
        ImageButton left_button = (ImageButton) view.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = (ImageButton) view.findViewById(R.id.settingBtn);
        // The settings button is hidden because this screen is the settings screen itself.
        settingBtn.setVisibility(View.INVISIBLE);
        toolbar_title.setText( DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Settings));
        left_button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Back pops one entry from the parent back stack. replaceFragment, by contrast,
                // clears the whole stack.
                getParentFragmentManager().popBackStack();
            }
        });
        //------------------------------
        TextView rhythmGateLevelTxt = view.findViewById(R.id.rhythmGateLevelTitle);
        kickVelocitySeekBar = view.findViewById(R.id.dtx_seekbar_kickvelocity);
        // setRange receives startPos, the stored difficulty and progress, in that order.
        kickVelocitySeekBar.setRangeEnabled(false);

        kickVelocitySeekBar.setRange(startPos, SessionState.getInstance().getDifficulty(), progress);
        // The seed for bpmValue. Without it, a touch and release with no change would send 0.
        bpmValue = SessionState.getInstance().getDifficulty();
        kickVelocitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Clamps the thumb, then rounds the value half up to the nearest multiple of 10
                // and keeps the level in bpmValue. Example: 45 gives "4.5", which rounds to 5, so
                // progress 50. 44 gives 4.4, which rounds to 4, so progress 40. 50 is taken
                // directly as 5.
                DTXSeekBar bar = (DTXSeekBar) seekBar;
                bar.clampToRange();
                int bpm = bar.getValue();

                //明示的に４捨５入にする
                if ((bpm % 10) != 0) {
                    // String.valueOf gives the short decimal text, so BigDecimal rounds exactly
                    // that text instead of a binary expansion of the double.
                    String s = String.valueOf(bpm / 10.0);
                    BigDecimal r = new BigDecimal(s).setScale(0, BigDecimal.ROUND_HALF_UP);
                    bpmValue = r.intValue();
                    // Snaps the thumb to the rounded step. If this call fires the listener again,
                    // the value is then a multiple of 10 and takes the else branch, so no further
                    // snapping follows.
                    bar.setProgressInternal(bpmValue * 10);
                } else {
                    bpmValue = bpm / 10;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                DTXSeekBar bar = (DTXSeekBar) seekBar;

                // Difficulty is stored and sent only when the drag ends. Intermediate values
                // during a drag stay local in bpmValue.
                SessionState.getInstance().setDifficulty(bpmValue);

                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.difficultySetMessage.toArray());
                // Byte 9 of the set message carries the level, for example 5 for progress 50.
                seq[9] = (byte)bpmValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });

        //------------------------DRUM IGNORE START-----------------------------------------------------------------------------
        hihatBtn = (ImageButton) view.findViewById(R.id.hihatBtn);
        snareBtn = (ImageButton) view.findViewById(R.id.snareBtn);
        kickBtn = (ImageButton) view.findViewById(R.id.kickBtn);
        tomBtn = (ImageButton) view.findViewById(R.id.tomBtn);
        cymBtn = (ImageButton) view.findViewById(R.id.cymBtn);
        // From here the click handlers and the receiver both read and flip the flags in this
        // array.
        onBtnImageClicked = SessionState.getInstance().getIgnoreTimingGroups();

        hihatTxt = (TextView) view.findViewById(R.id.hihatTxt);
        snareTxt = (TextView) view.findViewById(R.id.snareTxt);
        kickTxt = (TextView) view.findViewById(R.id.kickTxt);
        tomTxt = (TextView) view.findViewById(R.id.tomTxt);
        cymTxt = (TextView) view.findViewById(R.id.CymTxt);

         /**ボタンクリックイベント-----------------------------------------------*/
        hihatBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each toggle builds a set message with byte 7 as the group index and byte 9 as
                // the new state: 1 for on, 0 for off. It flips the flag, shows the on image with
                // black text or the off image with white text, then sends. The same steps follow
                // for snare (1), kick (2), tom (3) and cym (4).
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupSetMessage.toArray());
                seq[7] = 0x00;
                if (onBtnImageClicked[0]) {
                    onBtnImageClicked[0] = false;
                    seq[9] = 0x00;
                    hihatBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                    hihatTxt.setTextColor(android.graphics.Color.WHITE);
                } else {
                    onBtnImageClicked[0] = true;
                    seq[9] = 0x01;
                    hihatBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                    hihatTxt.setTextColor(android.graphics.Color.BLACK);
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });
         /**-----------------------------------------------*/

         /**ボタンクリックイベント-----------------------------------------------*/
        snareBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Snare is group index 1 in both the flags and byte 7.
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupSetMessage.toArray());
                seq[7] = 0x01;
                if (onBtnImageClicked[1]) {
                    onBtnImageClicked[1] = false;
                    seq[9] = 0x00;
                    snareBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                    snareTxt.setTextColor(android.graphics.Color.WHITE);
                } else {
                    onBtnImageClicked[1] = true;
                    seq[9] = 0x01;
                    snareBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                    snareTxt.setTextColor(android.graphics.Color.BLACK);
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });
         /**-----------------------------------------------*/

         /**ボタンクリックイベント-----------------------------------------------*/
        kickBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Kick is group index 2 in both the flags and byte 7.
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupSetMessage.toArray());
                seq[7] = 0x02;
                if (onBtnImageClicked[2]) {
                    onBtnImageClicked[2] = false;
                    seq[9] = 0x00;
                    kickBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                    kickTxt.setTextColor(android.graphics.Color.WHITE);
                } else {
                    onBtnImageClicked[2] = true;
                    seq[9] = 0x01;
                    kickBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                    kickTxt.setTextColor(android.graphics.Color.BLACK);
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });
         /**-----------------------------------------------*/

         /**ボタンクリックイベント-----------------------------------------------*/
        tomBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Tom is group index 3 in both the flags and byte 7.
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupSetMessage.toArray());
                seq[7] = 0x03;
                if (onBtnImageClicked[3]) {
                    onBtnImageClicked[3] = false;
                    seq[9] = 0x00;
                    tomBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                    tomTxt.setTextColor(android.graphics.Color.WHITE);
                } else {
                    onBtnImageClicked[3] = true;
                    seq[9] = 0x01;
                    tomBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                    tomTxt.setTextColor(android.graphics.Color.BLACK);
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });
         /**-----------------------------------------------*/

         /**ボタンクリックイベント-----------------------------------------------*/
        cymBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Cym is group index 4, and its label view uses the id CymTxt.
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreTimingGroupSetMessage.toArray());
                seq[7] = 0x04;
                if (onBtnImageClicked[4]) {
                    onBtnImageClicked[4] = false;
                    seq[9] = 0x00;
                    cymBtn.setImageResource(R.drawable.dtx_ignorebutton_off);
                    cymTxt.setTextColor(android.graphics.Color.WHITE);
                } else {
                    onBtnImageClicked[4] = true;
                    seq[9] = 0x01;
                    cymBtn.setImageResource(R.drawable.dtx_ignorebutton_on);
                    cymTxt.setTextColor(android.graphics.Color.BLACK);
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
            }
        });
         /**-----------------------------------------------*/
        //------------------------DRUM IGNORE END-----------------------------------------------------------------------------




        //------------------------TIMER START-----------------------------------------------------------------------------
        changeTimerUpBtn = (ImageButton) view.findViewById(R.id.changeTimerUpBtn);
        changeTimerDownBtn = (ImageButton) view.findViewById(R.id.changeTimerDownBtn);
        timerMinVal = (TextView) view.findViewById(R.id.timerTitleMinVal);
        timerSecVal = (TextView) view.findViewById(R.id.timerTitleSecVal);
        timerMin = (TextView) view.findViewById(R.id.timerTitleMin);
        timerSec = (TextView) view.findViewById(R.id.timerTitleSec);
        centerSpace = (TextView) view.findViewById(R.id.centerSpace);
        // The left arrow starts grey. updateTimerArrows below corrects both arrows once the stored
        // index is loaded.
        changeTimerDownBtn.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        position = SessionState.getInstance().getTimerIndex();


        RepeatClickHelper.attach(changeTimerUpBtn);
        RepeatClickHelper.attach(changeTimerDownBtn);

        updateTimerDisplay();
        updateTimerArrows();

        changeTimerDownBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0. Afterwards the screen is updated first, then byte 9 carries
                // the new index to the device, and the index is saved to SessionState.
                if (position - 1 < 0) {
                    return;
                }
                position = position - 1;
                updateTimerDisplay();
                updateTimerArrows();

                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetMessage.toArray());
                seq[9] = (byte)position;
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
                SessionState.getInstance().setTimerIndex(position);
            }
        });

        changeTimerUpBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last index. Position 8 gives 10, which is not greater than 10, so
                // it moves to 9. Position 9 gives 11 and returns. This matches the length of ar.
                if (position+1+1 > 10) {
                    return;
                }
                position = position + 1;
                updateTimerDisplay();
                updateTimerArrows();
                byte[] seq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetMessage.toArray());
                seq[9] = (byte)position;
                DTXHandleMidiPortMidi.getInstance().sendData(0, seq);
                SessionState.getInstance().setTimerIndex(position);
            }
        });
        //------------------------TIMER END-----------------------------------------------------------------------------
        barImage = view.findViewById(R.id.barImage);
        // The bar background is set to one fixed image, whatever the stored difficulty.
        barImage.setImageResource(R.drawable.dtx_difficultylevel5_bg);

        // The receiver and its filters are created here, but registered only in onResume, which
        // always follows onCreateView in the fragment lifecycle.
        rx = new DeviceReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        ignoreTimingFilter = new IntentFilter("IgnoreTimingGroupDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        difficultyFilter = new IntentFilter("DifficultyLevelDevice");
        
return view;
        
    }


}
