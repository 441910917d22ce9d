/*
 * Runs a training screen that mirrors the connected device's measure display and tempo, and sends
 * tempo changes and start/stop key messages to it over MIDI port 0. onCreateView binds the views,
 * installs the button and seek bar listeners, and builds the intent filters. onResume then
 * registers DeviceReceiver for them, restores the measure sizes from SessionState, sets running
 * and sends a start request; onPause unregisters. DeviceReceiver dispatches device broadcasts by
 * action: it updates the beat display and tempo, writes values back to SessionState, or swaps in
 * another training fragment. Its handlers share tempo, beatCount, activeBeats and running with the
 * UI listeners.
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

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Fragment whose beat display is driven only by device broadcasts, while the user can change tempo
 * and press the start/stop key from here.
 */
public class MeasureBreakFragment2 extends Fragment {

    private ImageButton startButton = null;
    /**
     * Last accepted tempo in BPM; the arrow buttons step it, and the seek bar snaps back to it
     * when a change is rejected.
     */
    private int tempo = 0;
    private TextView startButtonText = null;
    /**
     * Ten beat slots in each array, filled in onCreateView; the update methods index these by beat
     * number, so beatCount and activeBeats are only meaningful up to 10.
     */
    private View[] noteLayouts = {null, null, null, null, null, null, null, null, null, null};
    private ImageView[] noteImages = {null, null, null, null, null, null, null, null, null, null};
    /**
     * Spacer views shown in place of a hidden beat slot, one left and one right per slot, so
     * unused slots still take up room.
     */
    private TextView[] leftSpaces = {null, null, null, null, null, null, null, null, null, null};
    private TextView[] rightSpaces = {null, null, null, null, null, null, null, null, null, null};
    private TimerView timer = null;
    /**
     * Set in onResume and cleared by the first ClickBarDevice or kPlayMeasDevice broadcast; while
     * it is false, song-play replies and play-measure updates are skipped.
     */
    private boolean running = false;
    /**
     * True from the start of a seek bar touch until the first progress change has passed the 30
     * BPM jump check.
     */
    private boolean tracking = false;
    /**
     * Once a drag jump is rejected, this pins the bar to tempo for the rest of that touch; it is
     * cleared in onStopTrackingTouch.
     */
    private boolean ignoreProgress = false;


    /**
     * Beat index inside the measure, always reduced modulo beatCount before use.
     */
    private int currentBeat = 0;
    /**
     * Number of beat slots shown (stored as rows in SessionState); these defaults are replaced
     * from SessionState in onResume.
     */
    private int beatCount = 4;
    /**
     * Number of beats drawn as active (stored as columns in SessionState); slots from this index
     * up to beatCount are drawn as off.
     */
    private int activeBeats = 3;


    private DTXSeekBar tempoSeekBar = null;
    private TextView tempoText = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;

    /**
     * One receiver instance is registered for every filter below, so onReceive must switch on the
     * action.
     */
    private DeviceReceiver deviceReceiver = null;
    /**
     * Filters are built once in onCreateView but registered only in onResume and released in
     * onPause, so broadcasts reach this screen only while it is resumed.
     */
    private IntentFilter submodeFilter =null;
    private IntentFilter clickBarFilter = null;
    private IntentFilter measureFilter = null;
    private IntentFilter measureSizeFilter = null;
    private IntentFilter tempoFilter = null;
    private IntentFilter connectFilter;
    private IntentFilter disconnectFilter;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter fastBlastTimerFilter = null;
    private IntentFilter songPlayFilter = null;
    private IntentFilter playMeasFilter = null;

    /**
     * Redraws the measure with one beat highlighted: active beats get the on image, the rest off,
     * then the current one gets a "now" image chosen by whether it is active. For example, with
     * beatCount 4, activeBeats 3 and number 7, currentBeat is 3, slots 0 to 2 show on, and slot 3
     * shows measurenow_off because 3 is not below 3.
     */
    private void showCurrentBeat(int number) {
        currentBeat = number % beatCount;
        for (int i = 0; i < activeBeats; i++) {
            noteImages[i].setImageResource(R.drawable.dtx_measure_on);
        }
        for (int i = activeBeats; i < beatCount; i++) {
            noteImages[i].setImageResource(R.drawable.dtx_measure_off);
        }
        // Chooses between the highlighted active image and the highlighted inactive image for the
        // current slot.
        if (activeBeats > currentBeat) {
            noteImages[currentBeat].setImageResource(R.drawable.dtx_measure_now);
        } else {
            noteImages[currentBeat].setImageResource(R.drawable.dtx_measurenow_off);
        }
    }

    /**
     * Redraws all ten slots without a highlight, so any current-beat marker is cleared; hidden
     * slots are updated too, so they are already right if beatCount grows.
     */
    private void updateBeatImages() {
        for (int i = 0; i < noteImages.length; i++) {
            if (activeBeats > i) {
                noteImages[i].setImageResource(R.drawable.dtx_measure_on);
            } else {
                noteImages[i].setImageResource(R.drawable.dtx_measure_off);
            }
        }
    }

    /**
     * Slots below beatCount are shown with their spacers gone, and the rest are hidden with both
     * spacers shown. With beatCount 4, slots 0 to 3 are visible and slots 4 to 9 collapse to
     * spacer pairs.
     */
    private void updateNoteLayouts() {
        for (int i = 0; i < noteLayouts.length; i++) {
            if (beatCount > i) {
                noteLayouts[i].setVisibility(View.VISIBLE);
                leftSpaces[i].setVisibility(View.GONE);
                rightSpaces[i].setVisibility(View.GONE);
            } else {
                noteLayouts[i].setVisibility(View.GONE);
                leftSpaces[i].setVisibility(View.VISIBLE);
                rightSpaces[i].setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Sends the five measure-break setup messages in this fixed order on port 0. It is used when
     * the device reports this screen's own training type.
     */
    private void sendMeasureBreakData() {

        // With no active connection nothing is sent and the call returns silently, as in the other
        // send helpers.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] first = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.measureBreakSetupFirst.toArray());
        byte[] second = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.measureBreakSetupSecond.toArray());
        byte[] third = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.measureBreakSetupThird.toArray());

        byte[] fourth = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.measureBreakSetupFourth.toArray());
        byte[] fifth = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.measureBreakSetupFifth.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, first);
        DTXHandleMidiPortMidi.getInstance().sendData(0, second);
        DTXHandleMidiPortMidi.getInstance().sendData(0, third);
        DTXHandleMidiPortMidi.getInstance().sendData(0, fourth);
        DTXHandleMidiPortMidi.getInstance().sendData(0, fifth);

    }
    /**
     * Asks the device to start; called from onResume and again after a reconnect if the session is
     * ready.
     */
    private void sendStartData() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        byte[] startRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, startRequest);
    }

    /**
     * Only sends when passed the tempo seek bar, and it reads the value from the bar, not from the
     * tempo field; callers must therefore move the bar before calling.
     */
    private void sendTempoData(Object object) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        if (object == tempoSeekBar) {
            byte[] tempoMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoChange.toArray());
            // tempo is sent as two 7-bit bytes
            int bpm = tempoSeekBar.getValue();
            // Splits the BPM into high and low 7-bit parts: 200 BPM gives m = 1 and l = 200 - 128
            // = 72, written to bytes 9 and 10 of the tempo message.
            int m = bpm/128;
            int l = bpm - m * 128;
            tempoMessage[9] = (byte) m;
            tempoMessage[10] = (byte) l;

            DTXHandleMidiPortMidi.getInstance().sendData(0, tempoMessage);
        }
    }
    /**
     * Binds the views and installs the listeners. Receiver registration is left to onResume so
     * that it pairs with the unregister in onPause.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dtx_training_measure_break, container, false);

        TextView trainingTittle = rootView.findViewById(R.id.toolbar_title_training);
        ImageButton backButton = rootView.findViewById(R.id.toolbar_left_button);
        ImageButton setting = rootView.findViewById(R.id.settingBtn);
        // The toolbar's back and settings buttons are hidden; leaving goes through the start/stop
        // button or a device broadcast instead.
        backButton.setVisibility(View.INVISIBLE);
        setting.setVisibility(View.INVISIBLE);
        trainingTittle.setText(AppDataLists.TrainingLists.TrainingTitles.measureBreakTitle);

        // The timer view is attached here so that FastBlastTimerDevice broadcasts can set its
        // seconds later.
        timer = new TimerView();
        timer.attach(rootView.findViewById(R.id.timer_progress_view), TimerView.TimerType.TimerType1);


        // A nonzero timer index shows the timer area and hides the hi-hat and setting areas.
        if(SessionState.getInstance().getTimerIndex() != 0){
            LinearLayout timerLayout = rootView.findViewById(R.id.timer);
            LinearLayout hihatLayout = rootView.findViewById(R.id.hihat);
            LinearLayout settingset = rootView.findViewById(R.id.settingset);

            timerLayout.setVisibility(View.VISIBLE);
            hihatLayout.setVisibility(View.GONE);
            settingset.setVisibility(View.GONE);
        }
        startButton = rootView.findViewById(R.id.startBtn);
        startButtonText = rootView.findViewById(R.id.startBtnTxt);
        // The screen opens already showing the stop label and stop image, since onResume sends a
        // start request as soon as it runs.
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Stop));

        startButton.setImageResource(R.drawable.dtx_stopbutton_l);
        // A click sends the start/stop key as a press followed by a release; it then leaves this
        // screen if the session is not ready.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                byte[] stopPressed = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKey.toArray());
                // Byte 10 marks key down (1); the second copy below sets it to 0 for key up, and
                // each copy is converted from the sequence separately.
                stopPressed[10] = (byte) 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, stopPressed);
                byte[] stopReleased = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKey.toArray());
                stopReleased[10] = (byte) 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, stopReleased);

                // When the session is not ready the device's stop is not waited for, and this
                // fragment is popped at once.
                if (!SessionState.getInstance().isReady())
                    getParentFragmentManager().popBackStack();
            }


        });


        // The bar starts at the session tempo; indices 0 and 2 of tempoRange serve as its lower
        // and upper bounds, the same bounds the arrow buttons check.
        int currentTmpo = SessionState.getInstance().getTempo();
        tempoSeekBar = rootView.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), currentTmpo, AppDataLists.MidiValueLists.tempoRange.get(2));

        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // During a rejected drag every change is undone by resetting the bar to the last
                // accepted tempo.
                if (ignoreProgress == true) {
                    tempoSeekBar.setProgressInternal(tempo);
                    return;
                }

                DTXSeekBar bar = (DTXSeekBar) seekBar;
                // Keeps the bar's value inside its range before the value is read below.
                bar.clampToRange();
                // ignore jumps of more than 30 BPM while dragging
                if (tracking == true) {
                    // Only the first change after a touch is compared with tempo: from 120, a jump
                    // to 160 is rejected and the rest of that drag is ignored, while 140 is
                    // accepted and clears tracking.
                    if (bar.getValue() > tempo + 30 || bar.getValue() < tempo - 30) {
                        tempoSeekBar.setProgressInternal(tempo);
                        ignoreProgress = true;
                        return;
                    }
                    // Once a change has passed the check, later changes in the same drag are no
                    // longer tested.
                    tracking = false;
                }

                tempoText.setText(String.valueOf(bar.getValue()));
                tempo = bar.getValue();
                // Changes made in code, such as device tempo updates, are shown but not sent back
                // to the device.
                if (fromUser == true) {
                    sendTempoData(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                ignoreProgress = false;
                tracking = false;
            }
        });

        tempoUpButton = rootView.findViewById(R.id.tempoUpArrow);
        tempoDownButton = rootView.findViewById(R.id.tempoUnArrow);
        // RepeatClickHelper is attached to both arrows so that holding them repeats the step.
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the lower bound: tempo is not lowered once it is at or below tempoRange
                // index 0.
                if (AppDataLists.MidiValueLists.tempoRange.get(0) >= tempo) {
                    return;
                }
                tempo -= 1;
                // The bar is moved before sendTempoData, because that method reads the value from
                // the bar.
                tempoSeekBar.setProgressInternal(tempo);
                sendTempoData(tempoSeekBar);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the upper bound, tempoRange index 2, in the same way as the down arrow.
                if (AppDataLists.MidiValueLists.tempoRange.get(2) <= tempo) {
                    return;
                }
                tempo += 1;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempoData(tempoSeekBar);
            }
        });

        // The listeners above write to tempoText, so it must be bound here before any device
        // broadcast can reach them.
        tempoText = rootView.findViewById(R.id.bpm_val_training);
        tempoText.setText(String.valueOf(currentTmpo));

        // Each slot's layout, image and two spacers share one index, and the update methods rely
        // on that pairing.
        noteLayouts[0] = rootView.findViewById(R.id.noteLayout1);
        noteLayouts[1] = rootView.findViewById(R.id.noteLayout2);
        noteLayouts[2] = rootView.findViewById(R.id.noteLayout3);
        noteLayouts[3] = rootView.findViewById(R.id.noteLayout4);
        noteLayouts[4] = rootView.findViewById(R.id.noteLayout5);
        noteLayouts[5] = rootView.findViewById(R.id.noteLayout6);
        noteLayouts[6] = rootView.findViewById(R.id.noteLayout7);
        noteLayouts[7] = rootView.findViewById(R.id.noteLayout8);
        noteLayouts[8] = rootView.findViewById(R.id.noteLayout9);
        noteLayouts[9] = rootView.findViewById(R.id.noteLayout10);

        noteImages[0] = rootView.findViewById(R.id.noteImage1);
        noteImages[1] = rootView.findViewById(R.id.noteImage2);
        noteImages[2] = rootView.findViewById(R.id.noteImage3);
        noteImages[3] = rootView.findViewById(R.id.noteImage4);
        noteImages[4] = rootView.findViewById(R.id.noteImage5);
        noteImages[5] = rootView.findViewById(R.id.noteImage6);
        noteImages[6] = rootView.findViewById(R.id.noteImage7);
        noteImages[7] = rootView.findViewById(R.id.noteImage8);
        noteImages[8] = rootView.findViewById(R.id.noteImage9);
        noteImages[9] = rootView.findViewById(R.id.noteImage10);

        leftSpaces[0] = rootView.findViewById(R.id.spase1);
        leftSpaces[1] = rootView.findViewById(R.id.spase2);
        leftSpaces[2] = rootView.findViewById(R.id.spase3);
        leftSpaces[3] = rootView.findViewById(R.id.spase4);
        leftSpaces[4] = rootView.findViewById(R.id.spase5);
        leftSpaces[5] = rootView.findViewById(R.id.spase6);
        leftSpaces[6] = rootView.findViewById(R.id.spase7);
        leftSpaces[7] = rootView.findViewById(R.id.spase8);
        leftSpaces[8] = rootView.findViewById(R.id.spase9);
        leftSpaces[9] = rootView.findViewById(R.id.spase10);

        rightSpaces[0] = rootView.findViewById(R.id.space1R);
        rightSpaces[1] = rootView.findViewById(R.id.space2R);
        rightSpaces[2] = rootView.findViewById(R.id.space3R);
        rightSpaces[3] = rootView.findViewById(R.id.space4R);
        rightSpaces[4] = rootView.findViewById(R.id.space5R);
        rightSpaces[5] = rootView.findViewById(R.id.space6R);
        rightSpaces[6] = rootView.findViewById(R.id.space7R);
        rightSpaces[7] = rootView.findViewById(R.id.space8R);
        rightSpaces[8] = rootView.findViewById(R.id.space9R);
        rightSpaces[9] = rootView.findViewById(R.id.space10R);

        // Created once per view; onResume registers it for every filter below.
        deviceReceiver = new DeviceReceiver();

        // Action strings must match the case labels in DeviceReceiver.onReceive exactly.
        submodeFilter = new IntentFilter("SUBMODEDevice");
        clickBarFilter = new IntentFilter("ClickBarDevice");
        measureFilter = new IntentFilter("MeasureDevice");

        measureSizeFilter = new IntentFilter("MeasureSizeDevice");
        tempoFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        fastBlastTimerFilter = new IntentFilter("FastBlastTimerDevice");
        songPlayFilter = new IntentFilter("SongPlayDevice");
        playMeasFilter = new IntentFilter("kPlayMeasDevice");

        return rootView;
    }

    /**
     * Handles device broadcasts on the main thread and changes fields and views that the UI
     * listeners also use. Most payloads are byte arrays read from index 9 onward.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action == null) {
                return;
            }

            switch (action) {
                // Byte 9 equal to 1 closes this screen; any other value is ignored.
                case "SUBMODEDevice": {
                    byte[] SUBMODE_DEVICE = intent.getByteArrayExtra("SUBMODEDevice");
                    if (SUBMODE_DEVICE[9] == (byte) 1) {
                        getParentFragmentManager().popBackStack();
                    }
                }
                break;
                case "ClickBarDevice":
                {
                    byte[] STOPRHYTHM_DEVICE = intent.getByteArrayExtra("ClickBarDevice");
                    // position is packed into four 7-bit bytes
                    int n = (STOPRHYTHM_DEVICE[9] << 21);
                    int o = (STOPRHYTHM_DEVICE[10] << 14);
                    int p = (STOPRHYTHM_DEVICE[11] << 7);
                    int q = STOPRHYTHM_DEVICE[12];
                    // Rebuilds the position from four 7-bit parts: bytes 0, 0, 1, 5 give 128 + 5 =
                    // 133, and with beatCount 4, showCurrentBeat highlights slot 133 % 4 = 1.
                    int pos = n + o + p + q;
                    showCurrentBeat(pos);
                    // After the first click-bar report, play-measure and song-play broadcasts are
                    // ignored until the next onResume.
                    running = false;
                }
                break;
                case "MeasureDevice": {
                    byte[] MEASURE_DEVICE = intent.getByteArrayExtra("MeasureDevice");
                    // Byte 9 is taken as the new active-beat count and saved as columns, so that
                    // onResume restores it.
                    activeBeats = MEASURE_DEVICE[9];
                    updateBeatImages();
                    SessionState.getInstance().setColumnsValue(activeBeats);
                }
                break;
                case "MeasureSizeDevice": {
                    byte[] MEASURESIZE_DEVICE = intent.getByteArrayExtra("MeasureSizeDevice");
                    // Byte 9 is taken as the new measure size and saved as rows; only the slot
                    // visibility is refreshed here, not the beat images.
                    beatCount = MEASURESIZE_DEVICE[9];
                    updateNoteLayouts();
                    SessionState.getInstance().setRowsValue(beatCount);
                }
                break;
                case "TempoChangeOndevice": {
                    // Tempo comes as an int extra, 0 when it is absent; the field, text, bar and
                    // session are all updated so that a later arrow step starts from the device's
                    // value.
                    int tempoValue = intent.getIntExtra("TempoCurrentOnDevice",0);

                    SessionState.getInstance().setTempo(tempoValue);
                    tempoText.setText(String.valueOf(tempoValue));
                    tempo = tempoValue;
                    tempoSeekBar.setProgressInternal(tempoValue);
                }
                break;
                case "ConnectDTX402":   //DTX402 connect
                {
                    // After a reconnect the start request is sent again, but only if the session
                    // is ready.
                    if (SessionState.getInstance().isReady()) {
                        sendStartData();
                    }
                }
                break;
                // Disconnect is registered but needs no action on this screen.
                case "DisconnectDTX402":    //DTX402 disconnect
                    break;
                case "TrainingTypeDevice": {
                    byte[] STARTTRAININGCELL_DEVICE = intent.getByteArrayExtra("TrainingTypeDevice");
                    Fragment targetFragment = null;
                    // Byte 9 picks the training type, which sets the gate type and usually the
                    // fragment to show next.
                    switch (STARTTRAININGCELL_DEVICE[9]) {
                        case 0:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            targetFragment = new TrainingStartFragment2();
                            break;
                        case 1:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            targetFragment = new TrainingStartFragment2();
                            break;
                        case 2:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            targetFragment = new DynamicGateFragment();
                            break;
                        case 3:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            targetFragment = new TrainingSongPartFragment();
                            break;
                        case 4:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            targetFragment = new SongScoreStartFragment();
                            break;
                        case 5:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            // Value 5 is this screen's own type, so the setup messages are resent
                            // and the method returns without navigating.
                            sendMeasureBreakData();
                            return;
                        case 6:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            targetFragment = new TrainingChangeUpFragment();
                            break;
                        case 7:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            targetFragment = new PartMuteFragment();
                            break;
                        case 8:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            targetFragment = new FastBlastEndFragment();
                            break;
                        case 9:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            targetFragment = new TrainingStartFragment();
                            break;
                        // Unknown values leave both the gate type and the screen unchanged.
                        default:
                    }

                    if (targetFragment != null) {
                        replaceFragment(targetFragment);
                    }
                }
                break;
                case "FastBlastTimerDevice":
                    byte[] FastBlastTimerDevice = intent.getByteArrayExtra("FastBlastTimerDevice");
                    // An all-zero timer value is skipped, so the timer keeps showing its previous
                    // time.
                    if (FastBlastTimerDevice[9] == 0 && FastBlastTimerDevice[10] == 0 && FastBlastTimerDevice[11] == 0 && FastBlastTimerDevice[12] == 0) {
                        break;
                    }
                    int n = (FastBlastTimerDevice[9] << 21);
                    int o = (FastBlastTimerDevice[10] << 14);
                    int p = (FastBlastTimerDevice[11] << 7);
                    int q = FastBlastTimerDevice[12];
                    // Packed like the click-bar position and then divided by 1000: bytes 0, 0, 11,
                    // 98 give 11*128 + 98 = 1506, which is 1.506 seconds.
                    double second = (n + o + p + q) / 1000.0;
                    timer.setSeconds(second);
                    break;
                case "SongPlayDevice":
                    byte[] songPlayDevice = intent.getByteArrayExtra("SongPlayDevice");
                    // Byte 9 equal to 0 gets the song stop reply and any other value the song play
                    // reply; both are sent only while running.
                    if (running) {
                        if (songPlayDevice[9] == (byte) 0) {
                            byte[] reply = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songStopReply.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, reply);
                        } else {
                            byte[] reply = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPlayReply.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, reply);
                        }
                    }
                    break;
                case "kPlayMeasDevice":
                    byte[] playMeasDevice = intent.getByteArrayExtra("kPlayMeasDevice");
                    // The first play-measure report after onResume highlights the beat, saves
                    // activeBeats and clears running, so later reports are ignored.
                    if (running) {
                        int r = (playMeasDevice[9] << 21);
                        int s = (playMeasDevice[10] << 14);
                        int t = (playMeasDevice[11] << 7);
                        int u = playMeasDevice[12];
                        int playMeas = r + s + t + u;
                        showCurrentBeat(playMeas);
                        SessionState.getInstance().setColumnsValue(activeBeats);
                        running = false;
                    }
                default:
                    break;
            }
        }
    }

    /**
     * Clears the whole parent back stack and then replaces the container with the new fragment, so
     * back does not return to this screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fManager.beginTransaction();
        // The pop is issued after the transaction is begun but before it is committed.
        fManager.popBackStack(null,FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.replace(R.id.container,fragment);
        fragmentTransaction.commit();
    }

    @Override
    public void onPause() {
        // Unregistering here undoes the registrations made in onResume.
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tempo is reloaded from SessionState, because it may have changed while this screen was
        // paused.
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        tempo = SessionState.getInstance().getTempo();
        // Registered as not exported, so only broadcasts from within this app are delivered here.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickBarFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, measureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        ContextCompat.registerReceiver(getActivity(), deviceReceiver, measureSizeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, fastBlastTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, playMeasFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The measure sizes come back from SessionState, where the MeasureDevice and
        // MeasureSizeDevice handlers saved them.
        activeBeats = SessionState.getInstance().getColumns();
        beatCount = SessionState.getInstance().getRows();
        updateNoteLayouts();
        updateBeatImages();

        // running is set before the start request, so the first click-bar or play-measure report
        // after it is acted on.
        running = true;
        sendStartData();
    }
}
