/*
 * Runs a training screen with a tempo control and a row of up to ten note slots, and keeps it in
 * step with a connected instrument over MIDI. onCreateView wires the back, settings, start and
 * tempo controls and builds the intent filters. onResume reloads tempo and slot counts from the
 * SessionState singleton, registers one receiver for every filter, sends a reset message and
 * redraws the slots; onPause unregisters it. Tempo edits from the seek bar or arrow buttons go out
 * through sendTempo as a fixed byte message on port 0. Incoming broadcasts update tempo, slot
 * counts and session values, or swap this screen for another fragment. currentTempo is the tempo
 * state shared by the seek-bar listener, the arrow buttons and the receiver.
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

public class MeasureBreakFragment extends Fragment {

    /**
     * One receiver instance handles every action; it is registered once per filter in onResume and
     * removed in onPause, so the filters must already exist when onResume first runs.
     */
    private DeviceMessageReceiver receiver;
    /**
     * Each filter matches one action string that DeviceMessageReceiver.onReceive switches on, so a
     * new action needs both a filter here and a case there.
     */
    private IntentFilter submodeFilter, measureFilter,tempoFilter,measureSizeFilter,connectFilter,disconnectFilter,trainingTypeFilter,trainingTimerFilter;

    /**
     * Slots are addressed by index 0 to 9, and both update methods loop over the full array
     * length, so every entry must be filled by the findViewById calls in onCreateView.
     */
    private View[] noteLayouts = new View[10];
    private ImageView[] noteImages = new ImageView[10];
    private DTXSeekBar tempoSeekBar = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;
    private ImageButton startButton = null;
    /**
     * Last tempo accepted from the UI or reported by the receiver; the arrow buttons step it by
     * one and the seek-bar listener uses it as the anchor for its jump check.
     */
    private int currentTempo = 0;
    /**
     * Overwritten in onResume from getRows and by MeasureSizeDevice messages, so this default only
     * applies before the first onResume.
     */
    private int visibleNoteCount = 4; // 表示する音符数
    /**
     * Overwritten in onResume from getColumns and by MeasureDevice messages, so this default only
     * applies before the first onResume.
     */
    private int activeImageCount = 3;// 点灯表示する音符の数
    private TextView startButtonText = null;
    private TextView bpmText = null;

    /**
     * Spacer views are toggled opposite to the slot layouts by updateNoteLayouts, filling the row
     * when fewer slots are shown.
     */
    private TextView[] leftSpaces = new TextView[10];  // 左側のスペースを動的に変更
    private TextView[] rightSpaces = new TextView[10]; // 右側のスペースを動的に変更

    /**
     * True from touch start until the first change that lands within range of currentTempo, or
     * until release.
     */
    private boolean seekBarTracking = false;
    /**
     * Once set by an out-of-range jump, every progress change is snapped back to currentTempo
     * until the finger is released.
     */
    private boolean tempoLocked = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtx_training_measure_break, container, false);
        TextView txt = view.findViewById(R.id.toolbar_title_training);
        ImageButton backBtn = view.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = view.findViewById(R.id.settingBtn);
        txt.setText(AppDataLists.TrainingLists.TrainingTitles.measureBreakTitle);

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // クリックされたときに実行される処理
                SessionState.getInstance().setLabel("Song");
                // The array built from the stored sequence has its byte at index 9 set to 0 before
                // it is sent on port 0, and only then is the activity finished with the close
                // animation.
                byte[] buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
                buf[9] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, buf);
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The settings screen replaces this one in the container and is put on the back
                // stack, so Back returns here.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                DynamicGateSettingFragment2 trainingSetting = new DynamicGateSettingFragment2();
                transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                transaction.replace(R.id.container, trainingSetting);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        startButtonText = view.findViewById(R.id.startBtnTxt);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Start));

        // Index 0 and index 2 of tempoRange act as the lower and upper bounds; the arrow buttons
        // check the same two entries.
        int tempoValue = SessionState.getInstance().getTempo();
        tempoSeekBar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), tempoValue, AppDataLists.MidiValueLists.tempoRange.get(2));
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While locked, each change is undone by restoring currentTempo, so a drag that
                // began with a large jump has no effect until release.
                if (tempoLocked) {
                    tempoSeekBar.setProgressInternal(currentTempo);
                    return;
                }

                DTXSeekBar dtxseekBar = (DTXSeekBar) seekBar;
                // The value is clamped first, so the jump check and the display both see an
                // in-range value.
                dtxseekBar.clampToRange();

                // タッチ開始直後に ±30 を超えて飛んだ値は無視し、離すまで固定する
                if (seekBarTracking) {
                    // Example: with currentTempo 120, a first value of 160 is above 150, so it is
                    // snapped back to 120 and locked; a first value of 140 lies within 90 to 150,
                    // so tracking ends and later moves in that drag are not checked.
                    if (dtxseekBar.getValue() > currentTempo + 30 ||
                            dtxseekBar.getValue() < currentTempo - 30) {
                        tempoSeekBar.setProgressInternal(currentTempo);
                        tempoLocked = true;
                        return;
                    } else {
                        seekBarTracking = false;
                    }
                }


                // Display and currentTempo always follow the accepted value, but only changes with
                // fromUser true are sent to the instrument.
                bpmText.setText(String.valueOf(dtxseekBar.getValue()));
                currentTempo = dtxseekBar.getValue();

                if (fromUser) {
                    sendTempo(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

                seekBarTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tempoLocked = false;
                seekBarTracking = false;
            }
        });

        tempoUpButton = view.findViewById(R.id.tempoUpArrow);
        tempoDownButton = view.findViewById(R.id.tempoUnArrow);
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or below the lower bound the button does nothing. The seek bar is updated
                // before sendTempo because sendTempo reads its value rather than currentTempo.
                if (AppDataLists.MidiValueLists.tempoRange.get(0) >= currentTempo) return;
                currentTempo -= 1;
                tempoSeekBar.setProgressInternal(currentTempo);
                sendTempo(tempoSeekBar);

            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or above the upper bound the button does nothing; otherwise this mirrors the
                // down button, updating the seek bar before sendTempo reads it.
                if (AppDataLists.MidiValueLists.tempoRange.get(2) <= currentTempo) return;
                currentTempo += 1;
                tempoSeekBar.setProgressInternal(currentTempo);
                sendTempo(tempoSeekBar);

            }
        });

        bpmText = view.findViewById(R.id.bpm_val_training);
        bpmText.setText(String.valueOf(tempoValue));

        startButton = view.findViewById(R.id.startBtn);
        startButton.setImageResource(R.drawable.dtx_startbutton_l);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The same sequence is sent twice: first with byte index 10 set to 1, then rebuilt
                // and sent with it set to 0.
                SessionState.getInstance().setLabel("Click");
                byte[] buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_13_0.toArray());

                buf[10] = 0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0, buf);
                buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_13_0.toArray());
                buf[10] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, buf);

                // 画面遷移
                if (!SessionState.getInstance().isReady()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    transaction.replace(R.id.container, new MeasureBreakFragment2());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // 音符レイアウトを取得
        noteLayouts[0] = view.findViewById(R.id.noteLayout1);
        noteLayouts[1] = view.findViewById(R.id.noteLayout2);
        noteLayouts[2] = view.findViewById(R.id.noteLayout3);
        noteLayouts[3] = view.findViewById(R.id.noteLayout4);
        noteLayouts[4] = view.findViewById(R.id.noteLayout5);
        noteLayouts[5] = view.findViewById(R.id.noteLayout6);
        noteLayouts[6] = view.findViewById(R.id.noteLayout7);
        noteLayouts[7] = view.findViewById(R.id.noteLayout8);
        noteLayouts[8] = view.findViewById(R.id.noteLayout9);
        noteLayouts[9] = view.findViewById(R.id.noteLayout10);

        // 音符ImageViewを取得
        noteImages[0] = view.findViewById(R.id.noteImage1);
        noteImages[1] = view.findViewById(R.id.noteImage2);
        noteImages[2] = view.findViewById(R.id.noteImage3);
        noteImages[3] = view.findViewById(R.id.noteImage4);
        noteImages[4] = view.findViewById(R.id.noteImage5);
        noteImages[5] = view.findViewById(R.id.noteImage6);
        noteImages[6] = view.findViewById(R.id.noteImage7);
        noteImages[7] = view.findViewById(R.id.noteImage8);
        noteImages[8] = view.findViewById(R.id.noteImage9);
        noteImages[9] = view.findViewById(R.id.noteImage10);

        // スペースTextViewを取得 (左側)
        leftSpaces[0] = view.findViewById(R.id.spase1);
        leftSpaces[1] = view.findViewById(R.id.spase2);
        leftSpaces[2] = view.findViewById(R.id.spase3);
        leftSpaces[3] = view.findViewById(R.id.spase4);
        leftSpaces[4] = view.findViewById(R.id.spase5);
        leftSpaces[5] = view.findViewById(R.id.spase6);
        leftSpaces[6] = view.findViewById(R.id.spase7);
        leftSpaces[7] = view.findViewById(R.id.spase8);
        leftSpaces[8] = view.findViewById(R.id.spase9);
        leftSpaces[9] = view.findViewById(R.id.spase10);

        // スペースTextViewを取得 (右側)
        rightSpaces[0] = view.findViewById(R.id.space1R);
        rightSpaces[1] = view.findViewById(R.id.space2R);
        rightSpaces[2] = view.findViewById(R.id.space3R);
        rightSpaces[3] = view.findViewById(R.id.space4R);
        rightSpaces[4] = view.findViewById(R.id.space5R);
        rightSpaces[5] = view.findViewById(R.id.space6R);
        rightSpaces[6] = view.findViewById(R.id.space7R);
        rightSpaces[7] = view.findViewById(R.id.space8R);
        rightSpaces[8] = view.findViewById(R.id.space9R);
        rightSpaces[9] = view.findViewById(R.id.space10R);

        // The filters are only created here; registration happens in onResume.
        receiver = new DeviceMessageReceiver();
        submodeFilter = new IntentFilter("SUBMODEDevice");
        measureFilter = new IntentFilter("MeasureDevice");
        tempoFilter = new IntentFilter("TempoChangeOndevice");
        measureSizeFilter = new IntentFilter("MeasureSizeDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        trainingTimerFilter = new IntentFilter("TrainingTimerDevice");
        return view;
    }

    @Override
    public void onPause() {
        // Unregistering before super.onPause pairs with the registrations made in onResume.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Tempo is reloaded from SessionState so a value changed while paused is shown, and
        // currentTempo is reset so arrow steps start from it.
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        currentTempo = SessionState.getInstance().getTempo();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(getActivity(), receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, measureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, measureSizeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Columns map to the lit count and rows to the shown count; the receiver stores values
        // back with the same mapping.
        activeImageCount = SessionState.getInstance().getColumns();
        visibleNoteCount = SessionState.getInstance().getRows();
        // sendNoteReset sends nothing when there is no active connection, but the slot redraw
        // still happens.
        sendNoteReset();
        updateNoteLayouts();
        updateNoteImages();
    }

    @SuppressWarnings("ConstantConditions")
    private void updateNoteImages() {
        // Example: with activeImageCount 3, indexes 0 to 2 get the on image and 3 to 9 the off
        // image; zero or less turns all off, ten or more turns all on.
        for (int i = 0; i < noteImages.length; i++) {
            // activeImageCount に基づいて ImageView の点灯／消灯を設定
            if (activeImageCount > i) {
                noteImages[i].setImageResource(R.drawable.dtx_measure_on); // 点灯
            } else {
                noteImages[i].setImageResource(R.drawable.dtx_measure_off); // 消灯
            }
        }
    }

    @SuppressWarnings("ConstantConditions")
    private void updateNoteLayouts() {
        // Example: with visibleNoteCount 4, slots 0 to 3 are visible with their spacers gone, and
        // slots 4 to 9 are gone with their spacers visible.
        for (int i = 0; i < noteLayouts.length; i++) {
            // visibleNoteCount に基づいて表示／非表示を設定
            if (visibleNoteCount > i) {
                noteLayouts[i].setVisibility(View.VISIBLE); // 音符を表示
            } else {
                noteLayouts[i].setVisibility(View.GONE); // 音符を非表示
            }

            if (visibleNoteCount > i) {
                leftSpaces[i].setVisibility(View.GONE);
                rightSpaces[i].setVisibility(View.GONE);
            } else {
                leftSpaces[i].setVisibility(View.VISIBLE);
                rightSpaces[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends four request sequences on port 0 in a fixed order, or nothing at all when there is no
     * active connection; it is only called from the receiver's case 5.
     */
    private void sendInitialMidi() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] buf1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_17.toArray());
        byte[] buf2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_7.toArray());
        byte[] buf3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request110_0_8.toArray());
        byte[] buf4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_0.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, buf1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, buf2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, buf3);
        DTXHandleMidiPortMidi.getInstance().sendData(0, buf4);
    }

    /**
     * Sends one fixed sequence when a connection exists; the receiver calls it just before
     * sendInitialMidi.
     */
    private void sendMeasureBreakOn(){
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        byte[] buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_0Alt.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, buf);
    }

    /**
     * Called from onResume, and from the connect broadcast when isReady is true.
     */
    private void sendNoteReset() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_9.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, buf);
    }

    /**
     * Only sends when the argument is the tempoSeekBar instance itself; any other object, or no
     * connection, sends nothing.
     */
    private void sendTempo(Object object) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] buf = null;

        if (object == tempoSeekBar) {
            buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_8_0_0.toArray());
            int charToSet = tempoSeekBar.getValue();
            // テンポを上位7ビット・下位7ビットに分けて格納
            int high = charToSet / 128;
            buf[9] = (byte) high;
            buf[10] = (byte) (charToSet - high * 128);

            DTXHandleMidiPortMidi.getInstance().sendData(0, buf);
        }
    }

    /**
     * Inner, non-static class, so each case reads and writes this fragment's fields and views
     * directly.
     */
    public class DeviceMessageReceiver extends BroadcastReceiver {
        @SuppressWarnings("ConstantConditions")
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast with no action is ignored.
            if (action == null) return;
            byte[] msg;
            switch (action) {
                case "TempoChangeOndevice":
                    // A missing extra yields tempo 0. Session, display, currentTempo and seek bar
                    // are all updated, so the next arrow step starts from the reported tempo;
                    // nothing is sent back.
                    int tempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    SessionState.getInstance().setTempo(tempo);
                    bpmText.setText(String.valueOf(tempo));
                    currentTempo = tempo;
                    tempoSeekBar.setProgressInternal(tempo);
                    break;
                case "SUBMODEDevice":
                    msg = intent.getByteArrayExtra("SUBMODEDevice");
                    // In each byte-array case the value is read from index 9 of the payload.
                    // Status 2 opens MeasureBreakFragment2 on the back stack.
                    byte status = msg[9];
                    if(status == 2){
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new MeasureBreakFragment2());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                case "MeasureSizeDevice":
                    msg = intent.getByteArrayExtra("MeasureSizeDevice");
                    // Byte 9 becomes the shown slot count and is stored back as rows for the next
                    // onResume.
                    visibleNoteCount = (int)msg[9];
                    updateNoteLayouts();
                    SessionState.getInstance().setRowsValue(visibleNoteCount);
                    break;
                case "ConnectDTX402":
                    // After a connect, the reset message is only resent when isReady is true.
                    if (SessionState.getInstance().isReady()){
                        sendNoteReset();
                    }

                    break;
                case "MeasureDevice":
                    msg = intent.getByteArrayExtra("MeasureDevice");
                    // Byte 9 becomes the lit slot count and is stored back as columns for the next
                    // onResume.
                    activeImageCount = msg[9];
                    updateNoteImages();
                    SessionState.getInstance().setColumnsValue(activeImageCount);
                    break;
                case "TrainingTypeDevice":
                    msg = intent.getByteArrayExtra("TrainingTypeDevice");
                    // Byte 9 selects the gate type. Every case except 5 stores the type and
                    // replaces this screen; 5 keeps it and sends sendMeasureBreakOn followed by
                    // sendInitialMidi. Values outside 0 to 9 are ignored.
                    byte data = msg[9];
                    switch(data) {
                        case 0: // RhythmGate
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceContent(new TrainingStartFragment2());
                            break;
                        case 1: // RhythmGateTriplet
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceContent(new TrainingStartFragment2());
                            break;
                        case 2: // DynamicGate
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceContent(new DynamicGateFragment());
                            break;
                        case 3: // SongPart
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceContent(new TrainingSongPartFragment());
                            break;
                        case 4: // SongScoreGate
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            replaceContent(new SongScoreStartFragment());
                            break;
                        case 5: // MeasureBreak
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            sendMeasureBreakOn();
                            sendInitialMidi();
                            break;
                        case 6: // ChangeUp
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            replaceContent(new TrainingChangeUpFragment());
                            break;
                        case 7: // PartMute
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceContent(new PartMuteFragment());
                            break;
                        case 8: // FastBlast
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceContent(new FastBlastEndFragment());
                            break;
                        case 9: // Recorder
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceContent(new TrainingStartFragment());
                            break;
                    }
                    break;
                case "TrainingTimerDevice":
                    msg = intent.getByteArrayExtra("TrainingTimerDevice");
                    // Byte 9 is stored as the timer index without changing anything on screen.
                    byte hits = msg[9];
                    SessionState.getInstance().setTimerIndex(hits);
                    break;
            }
        }
    }

    /**
     * Clears the whole back stack and then replaces the container without adding to the back
     * stack, so Back from the new screen does not return here. The pop is queued before the
     * commit, so it runs first.
     */
    private void replaceContent(Fragment fragment) {
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
