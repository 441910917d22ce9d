/*
 * Runs a drum-training screen that talks to a connected device over MIDI, with seven on/off rhythm
 * steps, a tempo seek bar with step buttons, a guide-mute button and a start/stop button. User
 * actions copy a byte template from ByteSequences, patch a few bytes, send the result through the
 * DTXHandleMidiPortMidi singleton with first argument 0, and mirror the new state in SessionState.
 * Messages from the device arrive as app broadcasts at the inner MidiReceiver, which updates the
 * same step, tempo and mute fields and can switch the container to another training fragment.
 * onCreateView must run before onResume, because it creates the receiver and filters that onResume
 * registers and onPause unregisters.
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
import android.widget.LinearLayout;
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
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class ChangeUpTrainingFragment extends Fragment {

    private ImageButton startStopButton     = null;
    private ImageButton guideButton         = null;
    /**
     * One slot per rhythm step, index 0 to 6, filled in onCreateView; setNoteEnabled and
     * updateNotePositions index into it directly, so it must be populated before either runs.
     */
    private ImageButton[] noteButtons       = {null, null, null, null, null, null, null};
    /**
     * Step on/off flags that run parallel to noteButtons. onCreateView replaces this array with
     * the one from SessionState.getEnabledSteps(), and every later change hands it back through
     * setEnabledSteps.
     */
    private boolean[] noteStates            = {true, true, true, true, true, true, true};
    /**
     * Set when an AttackCountsDevice broadcast arrives and cleared by SUBMODEDevice values 0x03
     * and 0x01; the start/stop click handler branches on it.
     */
    private boolean attackActive            = false;

    private DTXSeekBar tempoSeekBar = null;
    private TextView tempoText      = null;
    private ImageButton tempoUpButton   = null;
    private ImageButton tempoDownButton = null;
    /**
     * Working tempo, in the same units as the seek bar value. onResume reloads it from
     * SessionState, the bar listener and arrow buttons change it, and TempoChangeOndevice
     * broadcasts overwrite it. The arrow buttons step from this value, not from the bar.
     */
    private int tempo               = 0;
    private TextView startButtonText = null;
    private TimerView timerView      = null;
    /**
     * True from the start of a touch on the bar until the first progress value that lies within 30
     * of tempo, so the jump check applies only to the first movement of a drag.
     */
    private boolean seekDragging     = false;
    /**
     * Latched when a drag jumps too far. While set, every progress change snaps the bar back to
     * tempo, until the touch ends.
     */
    private boolean seekSuppressed   = false;

    /**
     * A single receiver instance is registered under every filter below, so one unregister call in
     * onPause removes all of its registrations.
     */
    private  MidiReceiver receiver                      = null;

    /**
     * Each filter matches exactly one action string, which MidiReceiver's switch compares against.
     * All of them are built in onCreateView and registered in onResume.
     */
    private IntentFilter submodeFilter                  = null;
    private IntentFilter quarterNoteFilter              = null;
    private IntentFilter quarterNote2Filter             = null;
    private IntentFilter quarterNote3Filter             = null;
    private IntentFilter eighthNote2Filter              = null;
    private IntentFilter eighthNote3Filter              = null;
    private IntentFilter sixteenthNote2Filter           = null;
    private IntentFilter sixteenthNote3Filter           = null;
    private IntentFilter playMeasFilter                 = null;
    private IntentFilter attackCountsFilter             = null;
    private IntentFilter tempoChangeFilter              = null;
    private IntentFilter connectFilter                  = null;      // 接続時
    private IntentFilter disconnectFilter               = null;      // 切断時
    private IntentFilter drumMuteFilter                 = null;
    private IntentFilter trainingTypeFilter             = null;
    private IntentFilter fastBlastTimerFilter             = null;

    public ChangeUpTrainingFragment(){
    }

    // 各ボタンのオン・オフ処理
    private void setNoteEnabled(int index, boolean enabled) {

        // Enabling always succeeds: it records the flag, swaps in the matching "on" image and
        // sends a message to the device. Only indices 0 to 6 pick an image.
        if (enabled){
            noteStates[index] = true;
            if(index == 0)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_on);
            if(index == 1)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_on);
            if(index == 2)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_on);
            if(index == 3)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_on);
            if(index == 4)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_on);
            if(index == 5)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_on);
            if(index == 6)
                noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_on);

            // DTXに送信データを作成
            byte[] sendData =  DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_0_0Alt.toArray());
            // Byte 8 carries the step as index + 19, so step 0 gives 19 and step 6 gives 25; byte
            // 9 is 1 for on. sendChangeUpSettings uses the same numbering.
            sendData[8] = (byte)(index + 19);
            sendData[9] = (byte) 1;

            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        } else {
            // A step is not switched off if it is the only one still enabled. The loop skips the
            // requested slot by comparing button references and looks for any other true flag.
            boolean isLastEnabledNote = true;
            for (int i = 0; i < noteButtons.length; ++i) {
                if (noteButtons[i] == noteButtons[index]) continue;
                if (noteStates[i]) {
                    isLastEnabledNote = false;
                    break;
                }
            }

            // Example: with flags {F,F,T,F,F,F,F}, disabling index 2 finds no other enabled step
            // and returns here, so the flag, the image and the device all stay unchanged. The
            // click handlers still write the unchanged array back to SessionState.
            if (isLastEnabledNote) {
                return;
            } else {
                noteStates[index] = false;
                if(index == 0)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm1_off);
                if(index == 1)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm2_off);
                if(index == 2)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm3_off);
                if(index == 3)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm4_off);
                if(index == 4)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm5_off);
                if(index == 5)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm6_off);
                if(index == 6)
                    noteButtons[index].setImageResource(R.drawable.dtx_changeup_rhythm7_off);

                // DTXに送信データを作成
                byte[] sendData =  DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_0_0Alt.toArray());
                sendData[8] = (byte)(index + 19);
                // Same layout as the enable message, but byte 9 is 0 for off.
                sendData[9] = (byte) 0;

                DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
            }

        }
    }

    // 小節位置取得　
    // DTXから位置情報が送信された場合、音符を現在の位置にする
    private void updateNotePositions(byte[] bData){

        // Byte 12 of the incoming message is the current step position, and values above 6 are
        // ignored. Because Java bytes are signed, a raw value of 128 or more reads as negative and
        // passes this check; no button then matches pos, so every step shows plain on or off with
        // none marked as current.
        byte pos = (bData[12]);
        if(pos > 6){
            return;
        }

        // 選択したものは点灯、それ以外は選択色にする
        noteButtons[0].setImageResource(noteStates[0] ? (pos != 0 ? R.drawable.dtx_changeup_rhythm1_on : R.drawable.dtx_changeup_rhythm1_now) : R.drawable.dtx_changeup_rhythm1_off);
        // Each step's image follows one rule: a disabled step shows "off", the enabled step at pos
        // shows "now", and other enabled steps show "on". Example: with pos = 3 and all steps
        // enabled, only the fourth button shows its "now" image.
        noteButtons[1].setImageResource(noteStates[1] ? (pos != 1 ? R.drawable.dtx_changeup_rhythm2_on : R.drawable.dtx_changeup_rhythm2_now) : R.drawable.dtx_changeup_rhythm2_off);
        noteButtons[2].setImageResource(noteStates[2] ? (pos != 2 ? R.drawable.dtx_changeup_rhythm3_on : R.drawable.dtx_changeup_rhythm3_now) : R.drawable.dtx_changeup_rhythm3_off);
        noteButtons[3].setImageResource(noteStates[3] ? (pos != 3 ? R.drawable.dtx_changeup_rhythm4_on : R.drawable.dtx_changeup_rhythm4_now) : R.drawable.dtx_changeup_rhythm4_off);
        noteButtons[4].setImageResource(noteStates[4] ? (pos != 4 ? R.drawable.dtx_changeup_rhythm5_on : R.drawable.dtx_changeup_rhythm5_now) : R.drawable.dtx_changeup_rhythm5_off);
        noteButtons[5].setImageResource(noteStates[5] ? (pos != 5 ? R.drawable.dtx_changeup_rhythm6_on : R.drawable.dtx_changeup_rhythm6_now) : R.drawable.dtx_changeup_rhythm6_off);
        noteButtons[6].setImageResource(noteStates[6] ? (pos != 6 ? R.drawable.dtx_changeup_rhythm7_on : R.drawable.dtx_changeup_rhythm7_now) : R.drawable.dtx_changeup_rhythm7_off);
    }

    /**
     * Sends a fixed batch of request messages, and only while a connection exists. In the shown
     * code it is called only when a TrainingTypeDevice broadcast selects this screen's own mode,
     * value 6.
     */
    private void sendChangeUpSettings() {
        // 接続が確立している状態で
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request110_0_8.toArray());
        byte[] sendData2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_0Alt.toArray());
        byte[] sendData3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request120_0_16Alt.toArray());
        byte[] sendData4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_13Alt.toArray());

        // The send order differs from the order in which the arrays were built: request123_0_0Alt
        // goes first, then request110_0_8, then request120_0_16Alt.
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData3);
        // Each pass builds a fresh copy so that each message keeps its own byte 8. The values run
        // from 19 to 25, matching the step numbering in setNoteEnabled.
        for (int i=0; i<7; ++i){
            byte[] sendData1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_0Alt.toArray());
            sendData1[8] = (byte)(i + 19);
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData1);
        }

        // request123_0_13Alt is sent last, after the seven per-step requests.
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData4);
    }

    /**
     * Sends request50_0_9 when connected. It is called from every onResume, and on a ConnectDTX402
     * broadcast when SessionState reports ready.
     */
    private void sendTrainingStart(){
        // 接続が確立している状態で
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_9.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
    }
    // テンポ設定時にDTXに送信データを作成
    private void sendTempo(Object object){

        // 接続が確立している状態で
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        // Only the seek bar object triggers a send; any other argument sends nothing. All callers
        // in the shown code pass tempoSeekBar.
        if (object == tempoSeekBar) {
            // 速度を変更
            byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_8_0_0.toArray());
            int val = tempoSeekBar.getValue();
            // Splits the bar value into two 7-bit bytes, high part in byte 9 and remainder in byte
            // 10. Example: 120 becomes 0 and 120, and 200 becomes 1 and 72.
            sendData[9] = (byte)(val / 128);
            sendData[10] = (byte)(val-(val / 128) * 128);

            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
    }

    /**
     * Clears the whole back stack and then replaces the container without adding to the back
     * stack, so Back cannot return here from the new screen.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // The pop is queued on the manager before this transaction is committed, so it runs first
        // and the replacement becomes the only entry.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Registering as not exported means broadcasts from other apps cannot reach this receiver.
     * getActivity() must be non-null here, so this is only valid while the fragment is attached.
     */
    private void registerAppReceiver(IntentFilter filter) {
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregistering the one receiver removes all sixteen filter registrations made in onResume, so
     * no broadcast reaches the fragment while it is paused.
     */
    @Override
    public void onPause(){
        // レシーバ登録解除
        getActivity().unregisterReceiver(receiver);

        super.onPause();
    }

    /**
     * Shows the toolbar, reloads the tempo from SessionState, registers the receiver for every
     * action, and then asks the device to start training.
     */
    @Override
    public void onResume(){

        // タイトルバー表示
        getActivity().findViewById(R.id.toolBar).setVisibility(View.VISIBLE);

        // テンポ表示
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        // The arrow buttons step from this field, so it must match the session value before any
        // click.
        tempo = SessionState.getInstance().getTempo();

        super.onResume();

        // レシーバ登録
        registerAppReceiver(submodeFilter);
        // The same receiver is registered once per filter, sixteen registrations in all; the order
        // does not matter because each filter matches a different action.
        registerAppReceiver(quarterNoteFilter);
        registerAppReceiver(quarterNote2Filter);
        registerAppReceiver(quarterNote3Filter);
        registerAppReceiver(eighthNote2Filter);
        registerAppReceiver(eighthNote3Filter);
        registerAppReceiver(sixteenthNote2Filter);
        registerAppReceiver(sixteenthNote3Filter);
        registerAppReceiver(playMeasFilter);
        registerAppReceiver(attackCountsFilter);
        registerAppReceiver(tempoChangeFilter);
        registerAppReceiver(drumMuteFilter);
        registerAppReceiver(connectFilter);
        registerAppReceiver(disconnectFilter);
        registerAppReceiver(trainingTypeFilter);
        registerAppReceiver(fastBlastTimerFilter);

        // Sent after registration, so any broadcast the device sends in reply can already be
        // received.
        sendTrainingStart();
    }

    /**
     * Inflates the layout, wires every control, loads step states from SessionState (sending one
     * message per step), and finally creates the receiver and filters that onResume needs.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dtx_training_changeup, container, false);

        // Used as the bar's starting value. onResume later reloads tempo separately.
        int initialTempo = SessionState.getInstance().getTempo();

        // ここからトレーニング設定用

        tempoSeekBar = rootView.findViewById(R.id.dtx_seekbar_bpm_training);
        // Elements 0 and 2 of tempoRange bound the bar, and the arrow buttons below check the same
        // two elements.
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), initialTempo, AppDataLists.MidiValueLists.tempoRange.get(2));

        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // while suppressed, keep the bar at the current tempo
                if (seekSuppressed) {
                    tempoSeekBar.setProgressInternal(tempo);
                    return;
                }
                DTXSeekBar dtxBar = (DTXSeekBar) seekBar;
                // clamp to valid range
                dtxBar.clampToRange();

                // prevent large jumps during active drag
                if (seekDragging) {
                    // Example: with tempo 100, a drag landing on 131 or 69 is rejected, the bar
                    // snaps back to 100 and suppression latches until the finger lifts; a landing
                    // on 130 is accepted and turns the check off for the rest of the drag.
                    if (dtxBar.getValue() > tempo + 30 || dtxBar.getValue() < tempo - 30) {
                        tempoSeekBar.setProgressInternal(tempo);
                        seekSuppressed = true;
                        return;
                    } else {
                        // Once the first value is accepted, later moves in the same drag are no
                        // longer checked.
                        seekDragging = false;
                    }
                }

                // The text and tempo follow every accepted value, whether the change came from the
                // user or from code.
                tempoText.setText(String.valueOf(dtxBar.getValue()));
                tempo = dtxBar.getValue();

                // Only user moves are sent from here. Programmatic moves arrive with fromUser
                // false, and the arrow buttons send their own message.
                if (fromUser) {
                    sendTempo(tempoSeekBar);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the jump check for the first movement of this drag.
                seekDragging = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // ドラッグは終わった → 抑制解除
                seekSuppressed = false;
                // Releasing the bar clears both flags, so the next drag starts unchecked and
                // unsuppressed.
                seekDragging = false;
            }
        });

        tempoUpButton   = rootView.findViewById(R.id.tempoUpArrow);
        tempoDownButton = rootView.findViewById(R.id.tempoUnArrow);

        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        // Does nothing when tempo is already at or below element 0 of tempoRange; otherwise lowers
        // it by exactly one.
        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最小値になった場合
                if(AppDataLists.MidiValueLists.tempoRange.get(0) >= tempo){
                    return;
                }

                // The field changes first, the bar is moved to match, and sendTempo reads the bar
                // value, so bar and field must agree before the send.
                --tempo;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 最大値になった場合
                if(AppDataLists.MidiValueLists.tempoRange.get(2) <= tempo){
                    return;
                }

                ++tempo;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        tempoText = rootView.findViewById(R.id.bpm_val_training);
        // The displayed number starts from the bar value, which was seeded with initialTempo.
        tempoText.setText(String.valueOf(tempoSeekBar.getValue()));

        // ツールバー設定
        TextView titleText   = rootView.findViewById(R.id.toolbar_title_training);
        ImageButton leftBtn  = rootView.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn  = rootView.findViewById(R.id.settingBtn);


        // This screen shows only its title; the left and settings toolbar buttons are hidden.
        titleText.setText(AppDataLists.TrainingLists.TrainingTitles.changeUpTitle);
        leftBtn.setVisibility(View.INVISIBLE);
        settingBtn.setVisibility(View.INVISIBLE);

        // ヒット数が0でなければタイマーを表示
        timerView = new TimerView();
        // The timer view is set up whatever the timer index is, so FastBlastTimerDevice updates
        // always have a target.
        timerView.initWithType(rootView.findViewById(R.id.timer_progress_view), TimerView.TimerType.TimerType1);
        // With a nonzero timer index, the timer row is shown and the hi-hat and settings rows are
        // removed from the layout with GONE, which frees their space.
        if(SessionState.getInstance().getTimerIndex() != 0){
            LinearLayout timer = rootView.findViewById(R.id.timer);
            LinearLayout hhbtn = rootView.findViewById(R.id.hihat);
            LinearLayout tmset = rootView.findViewById(R.id.settingset);

            timer.setVisibility(View.VISIBLE);
            hhbtn.setVisibility(View.GONE);
            tmset.setVisibility(View.GONE);
        }

        // ここからツールバー用
        guideButton = rootView.findViewById(R.id.guide_button);
        guideButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Toggles the guide mute. When muted it sends byte 9 = 0 and shows the "on" image;
                // otherwise it sends byte 9 = 1 and shows "off". The DrumMuteChangeoOnDevice
                // handler reads byte 9 with the same meaning.
                if (SessionState.getInstance().isMuted()) {
                    byte[] sendData3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change120_0_16_0Alt.toArray());
                    sendData3[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData3);

                    SessionState.getInstance().setMuted(false);
                    guideButton.setImageResource(R.drawable.dtx_drumbutton_on);
                } else {
                    byte[] sendData3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change120_0_16_0Alt.toArray());
                    sendData3[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData3);

                    SessionState.getInstance().setMuted(true);
                    guideButton.setImageResource(R.drawable.dtx_drumbutton_off);
                }
            }
        });
        // The initial image reflects the stored mute state without sending anything.
        guideButton.setImageResource(SessionState.getInstance().isMuted() ? R.drawable.dtx_drumbutton_off : R.drawable.dtx_drumbutton_on);

        startStopButton = rootView.findViewById(R.id.start_stop_button);
        // The button starts as a stop button with a stop label, since training is running while
        // this screen is shown.
        startStopButton.setImageResource(R.drawable.dtx_stopbutton_l);

        // ストップボタンへの文字付加　
        startButtonText = rootView.findViewById(R.id.startBtnTxt);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Stop));

        startStopButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both branches send the same pair of change103_0_0_12_0 messages in the same
                // order, byte 10 = 1 and then byte 10 = 0, so attackActive does not change what
                // reaches the device.
                if(attackActive){
                    // 終了処理
                    byte[] sendData4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                    sendData4[10] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData4);

                    byte[] sendData5 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                    sendData5[10] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData5);
                }else{
                    // 終了処理
                    byte[] sendData4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                    sendData4[10] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData4);

                    byte[] sendData5 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                    sendData5[10] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData5);

                    byte[] sendData3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
                    sendData3[9] = 0;
                }
                // When the session is not ready, the score screen is pushed onto the back stack,
                // so Back returns to this screen.
                if (!SessionState.getInstance().isReady()) {
                    FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                    ft.replace(R.id.container, new TrainingScoreFragment());
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });


        // 各ボタンタップ
        noteButtons[0] = rootView.findViewById(R.id.note_button1);
        noteButtons[1] = rootView.findViewById(R.id.note_button2);
        noteButtons[2] = rootView.findViewById(R.id.note_button3);
        noteButtons[3] = rootView.findViewById(R.id.note_button4);
        noteButtons[4] = rootView.findViewById(R.id.note_button5);
        noteButtons[5] = rootView.findViewById(R.id.note_button6);
        noteButtons[6] = rootView.findViewById(R.id.note_button7);
        // From here on, noteStates is the array obtained from SessionState, and every change
        // writes it back through setEnabledSteps.
        noteStates = SessionState.getInstance().getEnabledSteps();
        // Replays each stored state through setNoteEnabled, so the device gets one on or off
        // message per step. Example: with {T,F,T,T,T,T,T}, step 0 sends "on", and step 1 sends
        // "off" because other steps are still enabled. An all-false array sends no off messages,
        // since each step looks like the last enabled one.
        setNoteEnabled(0, noteStates[0]);
        setNoteEnabled(1, noteStates[1]);
        setNoteEnabled(2, noteStates[2]);
        setNoteEnabled(3, noteStates[3]);
        setNoteEnabled(4, noteStates[4]);
        setNoteEnabled(5, noteStates[5]);
        setNoteEnabled(6, noteStates[6]);
        // 各音符をタップ・オンオフ
        noteButtons[0].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[0]) {
                    setNoteEnabled(0, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(0, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[1]) {
                    setNoteEnabled(1, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(1, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[2]) {
                    setNoteEnabled(2, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(2, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[3]) {
                    setNoteEnabled(3, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(3, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[4]) {
                    setNoteEnabled(4, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(4, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[5]) {
                    setNoteEnabled(5, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(5, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });
        noteButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (noteStates[6]) {
                    setNoteEnabled(6, false);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                } else {
                    setNoteEnabled(6, true);
                    SessionState.getInstance().setEnabledSteps(noteStates);

                }
            }
        });

        // 初回表示時にオン・オフ設定を反映
        noteButtons[0].setImageResource(noteStates[0] ? R.drawable.dtx_changeup_rhythm1_on : R.drawable.dtx_changeup_rhythm1_off);
        noteButtons[1].setImageResource(noteStates[1] ? R.drawable.dtx_changeup_rhythm2_on : R.drawable.dtx_changeup_rhythm2_off);
        noteButtons[2].setImageResource(noteStates[2] ? R.drawable.dtx_changeup_rhythm3_on : R.drawable.dtx_changeup_rhythm3_off);
        noteButtons[3].setImageResource(noteStates[3] ? R.drawable.dtx_changeup_rhythm4_on : R.drawable.dtx_changeup_rhythm4_off);
        noteButtons[4].setImageResource(noteStates[4] ? R.drawable.dtx_changeup_rhythm5_on : R.drawable.dtx_changeup_rhythm5_off);
        noteButtons[5].setImageResource(noteStates[5] ? R.drawable.dtx_changeup_rhythm6_on : R.drawable.dtx_changeup_rhythm6_off);
        noteButtons[6].setImageResource(noteStates[6] ? R.drawable.dtx_changeup_rhythm7_on : R.drawable.dtx_changeup_rhythm7_off);

        // ここからBroadCastReceiver設定
        receiver = new MidiReceiver();

        // These action strings must match the senders character for character, and most are also
        // used as the key of the byte-array extra read in MidiReceiver.
        submodeFilter               = new IntentFilter("SUBMODEDevice");
        quarterNoteFilter           = new IntentFilter("QuarterNoteDevice");
        quarterNote2Filter          = new IntentFilter("QuarterNote2Device");
        quarterNote3Filter          = new IntentFilter("QuarterNote3Device");
        eighthNote2Filter           = new IntentFilter("EighthNote2Device");
        eighthNote3Filter           = new IntentFilter("EighthNote3Device");
        sixteenthNote2Filter        = new IntentFilter("SixteenthNote2Device");
        sixteenthNote3Filter        = new IntentFilter("SixteenthNote3Device");
        playMeasFilter              = new IntentFilter("kPlayMeasDevice");
        attackCountsFilter          = new IntentFilter("AttackCountsDevice");
        tempoChangeFilter           = new IntentFilter("TempoChangeOndevice");
        drumMuteFilter              = new IntentFilter("DrumMuteChangeoOnDevice");
        connectFilter               = new IntentFilter("ConnectDTX402");           // 接続
        disconnectFilter            = new IntentFilter("DisconnectDTX402");        // 切断
        trainingTypeFilter          = new IntentFilter("TrainingTypeDevice");
        fastBlastTimerFilter        = new IntentFilter("FastBlastTimerDevice");
        return rootView;
    }

    /**
     * A non-static inner class, so it reads and writes the fragment's fields and views directly.
     * It runs on the main thread, since it is registered without a handler.
     */
    public class MidiReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // インテントのアクションを取得
            String action = intent.getAction();

            // Broadcasts without an action are ignored.
            if(action != null){

                byte[] bData;

                switch (action) {
                    case "SUBMODEDevice":

                        bData = intent.getByteArrayExtra("SUBMODEDevice");
                        // Byte 9 selects the reaction. 0x03 clears attackActive and pushes the
                        // score screen, 0x01 clears it and pops one back-stack entry, and 0x00
                        // sends change123_0_0_0 with byte 9 = 1. Any other value does nothing.
                        if (bData[9] == 0x03) {
                            attackActive = false;
                            FragmentTransaction ft = getParentFragmentManager().beginTransaction();
                            ft.replace(R.id.container, new TrainingScoreFragment());
                            ft.addToBackStack(null);
                            ft.commit();
                        } else if (bData[9] == 0x01) {
                            attackActive = false;
                            getParentFragmentManager().popBackStack();
                        } else if (bData[9] == 0x00) {
                            byte[] sendData3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
                            sendData3[9] = 1;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData3);
                        }

                        break;

                    case "QuarterNoteDevice":
                        bData = intent.getByteArrayExtra("QuarterNoteDevice");
                        // The seven step actions map in order to indices 0 to 6, QuarterNote
                        // through SixteenthNote3. Byte 9 equal to zero turns the step off and any
                        // other value turns it on. These handlers set the flag and image directly,
                        // without the last-enabled check and without sending a message back.
                        if (bData[9] == 0x00) {
                            noteStates[0] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[0].setImageResource(R.drawable.dtx_changeup_rhythm1_off);
                        } else {
                            noteStates[0] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[0].setImageResource(R.drawable.dtx_changeup_rhythm1_on);
                        }
                        break;

                    case "QuarterNote2Device":
                        bData = intent.getByteArrayExtra("QuarterNote2Device");
                        if (bData[9] == 0x00) {
                            noteStates[1] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[1].setImageResource(R.drawable.dtx_changeup_rhythm2_off);
                        } else {
                            noteStates[1] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[1].setImageResource(R.drawable.dtx_changeup_rhythm2_on);
                        }
                        break;

                    case "QuarterNote3Device":
                        bData = intent.getByteArrayExtra("QuarterNote3Device");
                        if (bData[9] == 0x00) {
                            noteStates[2] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[2].setImageResource(R.drawable.dtx_changeup_rhythm3_off);
                        } else {
                            noteStates[2] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[2].setImageResource(R.drawable.dtx_changeup_rhythm3_on);
                        }
                        break;

                    case "EighthNote2Device":
                        bData = intent.getByteArrayExtra("EighthNote2Device");
                        if (bData[9] == 0x00) {
                            noteStates[3] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[3].setImageResource(R.drawable.dtx_changeup_rhythm4_off);
                        } else {
                            noteStates[3] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[3].setImageResource(R.drawable.dtx_changeup_rhythm4_on);
                        }
                        break;

                    case "EighthNote3Device":
                        bData = intent.getByteArrayExtra("EighthNote3Device");
                        if (bData[9] == 0x00) {
                            noteStates[4] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[4].setImageResource(R.drawable.dtx_changeup_rhythm5_off);
                        } else {
                            noteStates[4] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[4].setImageResource(R.drawable.dtx_changeup_rhythm5_on);
                        }
                        break;

                    case "SixteenthNote2Device":
                        bData = intent.getByteArrayExtra("SixteenthNote2Device");
                        if (bData[9] == 0x00) {
                            noteStates[5] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[5].setImageResource(R.drawable.dtx_changeup_rhythm6_off);
                        } else {
                            noteStates[5] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[5].setImageResource(R.drawable.dtx_changeup_rhythm6_on);
                        }
                        break;

                    case "SixteenthNote3Device":
                        bData = intent.getByteArrayExtra("SixteenthNote3Device");
                        if (bData[9] == 0x00) {
                            noteStates[6] = false;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[6].setImageResource(R.drawable.dtx_changeup_rhythm7_off);
                        } else {
                            noteStates[6] = true;
                            SessionState.getInstance().setEnabledSteps(noteStates);

                            noteButtons[6].setImageResource(R.drawable.dtx_changeup_rhythm7_on);
                        }
                        break;

                    case "kPlayMeasDevice":
                        bData = intent.getByteArrayExtra("kPlayMeasDevice");
                        // ここでポジジョンを受け取って反映する
                        updateNotePositions(bData);
                        break;

                    case "AttackCountsDevice":
                        // Marks that the device has reported attack counts, which the start/stop
                        // button reads.
                        attackActive = true;
                        break;

                        // テンポ変更
                    case "TempoChangeOndevice":
                        // The tempo comes as an int extra under a different key from the action
                        // name, and defaults to 0 if it is absent. It updates the session, the
                        // field and the text.
                        int temp = intent.getIntExtra("TempoCurrentOnDevice", 0);

                        SessionState.getInstance().setTempo(temp);
                        tempo = temp;
                        tempoText.setText(String.valueOf(temp));
                        break;

                    case "DrumMuteChangeoOnDevice":
                        bData = intent.getByteArrayExtra("DrumMuteChangeoOnDevice");
                        // Byte 9 zero means unmuted and any other value means muted, the same
                        // convention the guide button uses when it sends.
                        if (bData[9] == 0x00) {
                            SessionState.getInstance().setMuted(false);
                            guideButton.setImageResource(R.drawable.dtx_drumbutton_on);
                        } else {
                            SessionState.getInstance().setMuted(true);
                            guideButton.setImageResource(R.drawable.dtx_drumbutton_off);
                        }
                        break;

                        // 接続時
                    case "ConnectDTX402":
                        // On reconnect, training is restarted only if the session reports ready.
                        if (SessionState.getInstance().isReady()) {
                            sendTrainingStart();
                        }
                        break;

                        // 切断時
                    case "DisconnectDTX402":
                        break;

                    case "TrainingTypeDevice":
                        bData = intent.getByteArrayExtra("TrainingTypeDevice");

                        // Byte 9 selects the gate type, which is stored in SessionState, and each
                        // type shows its screen through showFragment, which clears the back stack.
                        // Value 6 is this screen's own mode, so it stays here and resends the
                        // settings batch. Values outside 0 to 9 change nothing.
                        switch (bData[9]) {
                            case 0: // Rhythm Gate
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                showFragment(new TrainingStartFragment2());
                                break;
                            case 1: // Rhythm Gate Triplet
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                showFragment(new TrainingStartFragment2());
                                break;
                            case 2: // Dynamic Gate
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                showFragment(new DynamicGateFragment());
                                break;
                            case 3: // Song Part Gate
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                showFragment(new TrainingSongPartFragment());
                                break;
                            case 4: // Song Score Gate
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                showFragment(new SongScoreStartFragment());
                                break;
                            case 5: // Measure Break
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                showFragment(new MeasureBreakFragment());
                                break;
                            case 6: // Change Up
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);

                                sendChangeUpSettings();
                                break;
                            case 7: // Part Mute
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                showFragment(new PartMuteFragment());
                                break;
                            case 8: // Fast Blast
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                showFragment(new FastBlastEndFragment());
                                break;
                            case 9: // Recorder
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                showFragment(new TrainingStartFragment());
                                break;
                        }
                        break;

                    case "FastBlastTimerDevice":

                        bData = intent.getByteArrayExtra("FastBlastTimerDevice");

                        // An all-zero reading is skipped, leaving the timer as it was.
                        if(bData[9] == 0 && bData[10] == 0 && bData[11] == 0 && bData[12] == 0){
                            break;
                        }

                        // Joins four 7-bit bytes into one count, with byte 9 highest, and divides
                        // by 1000. Example: bytes 0, 0, 7, 104 give 896 + 104 = 1000, so 1.0 is
                        // passed on. Each byte must be 0 to 127; a larger raw byte is negative in
                        // Java and would subtract.
                        double sec = (double)((bData[9]<<21) + (bData[10]<<14) + (bData[11]<<7) + bData[12]) / 1000;
                        timerView.updateProgress(sec);
                        break;
                }
            }
        }
    }
}
