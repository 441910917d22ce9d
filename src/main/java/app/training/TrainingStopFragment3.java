/*
 * Runs the training-in-progress screen: a stop button, a click toggle, a tempo slider with up and
 * down arrows, a timer view and a dot animation, all kept in step with a connected device over
 * MIDI. User actions become byte messages copied from ByteSequences, patched at fixed indexes and
 * sent through the DTXHandleMidiPortMidi singleton. Device events come back as broadcasts to the
 * inner TrainingReceiver, which updates views, SessionState and the fragment back stack.
 * onCreateView must run before onResume, because it builds the views, the receiver and the eight
 * IntentFilters that onResume registers and onPause unregisters. The tempo, isForwardFlag and
 * isTouchFlag fields are shared by the slider listener, the arrow buttons and the receiver.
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
import jp.co.dalratix.emi.dtx402touch.Control.DotAnimator;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingStopFragment3 extends Fragment {

    private TextView toolbarTitleTxtView                         = null;
    private ImageButton stopBtn                                   = null;
    private ImageButton tutorialBtn                               = null;
    /**
     * Mirrors the device's click state as last reported by a ClickPlayDevice broadcast, and
     * decides which value the click button sends next.
     */
    private boolean tutorialEnabled                                = false;
    private DTXSeekBar bpmSeekbar                                 = null;
    private TextView bpmTextView                                  = null;
    private ImageButton tapTempoUpImageButton                     = null;
    private ImageButton tapTempoDownImageButton                   = null;
    /**
     * Last accepted tempo. It is the reference for the slider's jump check and the start point for
     * the arrow buttons, and it is written by onResume, the slider, the arrows and
     * TempoChangeOndevice broadcasts.
     */
    private int tempo                                             = 0;
    /**
     * True from the start of a touch until the first accepted progress change; while true, each
     * change is checked against a window of 30 either side of tempo.
     */
    private boolean isForwardFlag                                 = false;
    /**
     * Set once a drag jumps outside the window and cleared only when the touch ends, so every
     * later change in that same drag snaps back to tempo.
     */
    private boolean isTouchFlag                                   = false;
    private TimerView fastBlastTimerLayout                        = null;
    private DotAnimator workoutAnimation                         = null;
    /**
     * Each filter below holds one action string, and that string must match a case label in
     * onReceive or the broadcast is received and ignored.
     */
    private TrainingReceiver trainingReceiver                  = null;
    private IntentFilter onTempoChangeFilter                   = null;
    private IntentFilter deviceStateFilter                    = null;
    private IntentFilter connectFilter                         = null;
    private IntentFilter disconnectFilter                      = null;
    private IntentFilter recorderStateFilter                   = null;
    private IntentFilter timerLayoutFilter                     = null;
    private IntentFilter systemTrainingPageFilter              = null;
    private IntentFilter systemTrainingStateFilter             = null;

    /**
     * A single receiver instance is registered for all eight filters, so onReceive dispatches on
     * the action string alone; unknown or null actions fall through with no effect.
     */
    public class TrainingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();

            if (action == null)
                return;

            switch (action) {

                case "TempoChangeOndevice":
                {
                    // Updating the tempo field here, not just the views, makes later arrow clicks
                    // and the slider's jump check start from the device's value.
                    int currentTempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    SessionState.getInstance().setTempo(currentTempo);
                    bpmTextView.setText(String.valueOf(currentTempo));
                    bpmSeekbar.setProgressInternal(currentTempo);
                    tempo = currentTempo;
                    break;
                }

                case "SUBMODEDevice":
                {
                    byte[] subModeData = intent.getByteArrayExtra("SUBMODEDevice");
                    // Index 9 is read, so arrays of nine bytes or fewer are ignored rather than
                    // throwing.
                    if (subModeData == null || subModeData.length <= 9)
                        break;
                    byte deviceStateValue = subModeData[9];

                    // Index 9 picks the navigation: 0 closes the whole activity with the close
                    // animation, 1 pops back one fragment, and 3 stores the shown tempo and opens
                    // the score screen on the back stack; any other value does nothing.
                    switch (deviceStateValue) {

                        case 0:
                            getActivity().finish();
                            getActivity().overridePendingTransition(R.anim.close_enter,
                                    R.anim.close_exit);
                            break;

                        case 1:
                            getParentFragmentManager().popBackStack();
                            break;

                        case 3:
                            // The text is parsed back to an int; every path in this class writes
                            // it from an int, so it stays numeric.
                            SessionState.getInstance().setTempo(
                                    Integer.parseInt(String.valueOf(bpmTextView.getText())));
                            final FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                            fragmentManager.replace(R.id.container, new TrainingScoreFragment());
                            fragmentManager.addToBackStack(null);
                            fragmentManager.commit();
                            break;

                        default:
                            break;
                    }

                    break;
                }

                case "ConnectDTX402":
                {
                    // A sync request goes out on connect only once the session reports ready.
                    if (SessionState.getInstance().isReady())
                        sendDeviceSync();
                    break;
                }

                // Disconnect is registered for but deliberately has no effect on this screen.
                case "DisconnectDTX402":
                    break;

                case "ClickPlayDevice":
                {
                    byte[] clickData = intent.getByteArrayExtra("ClickPlayDevice");
                    if (clickData == null || clickData.length <= 9)
                        break;
                    byte deviceStateValue = clickData[9];

                    // Only zero means off; any non-zero byte turns the click on.
                    if (deviceStateValue == 0) {
                        tutorialBtn.setImageResource(R.drawable.dtx_clickbutton_off);
                        tutorialEnabled = false;
                    } else {
                        tutorialBtn.setImageResource(R.drawable.dtx_clickbutton_on);
                        tutorialEnabled = true;
                    }

                    break;
                }

                case "FastBlastTimerDevice":
                {
                    byte[] value = intent.getByteArrayExtra("FastBlastTimerDevice");
                    if (value == null || value.length <= 12)
                        break;
                    // A value whose four bytes are all zero leaves the timer unchanged.
                    if ((value[9] != 0x00)  || (value[10] != 0x00)  || (value[11] != 0x00)  || (value[12] != 0x00))
                    {
                        // Packs four 7-bit bytes, high first, into one count, which is then
                        // divided by 1000; for example bytes 0, 0, 1, 8 give 128 + 8 = 136, passed
                        // on as 0.136.
                        double hours = ((value[9]) << 21) + ((value[10]) << 14) + ((value[11]) << 7) + value[12];
                        double seconds = hours / 1000.0;
                        fastBlastTimerLayout.updateProgress(seconds);
                    }
                    break;
                }

                case "SongPlayDevice":
                {
                    // Only the session label changes; this screen stays shown.
                    SessionState.getInstance().setLabel("Song");
                    break;
                }

                case "TrainingRunDevice":
                {
                    byte[] data = intent.getByteArrayExtra("TrainingRunDevice");
                    if (data == null || data.length <= 9)
                        break;
                    // Value 1 marks click play off for the current gate type and shows the click
                    // button; value 2 marks it on and hides the button; other values change
                    // nothing. RhythmGate keeps its own flag, while every other gate type uses the
                    // shared click flag.
                    if (data[9] == 1) {
                        if (SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate)
                        {
                            SessionState.getInstance().setRhythmGateClickPlay(false);
                        }
                        else
                        {
                            SessionState.getInstance().setClickPlay(false);
                        }
                        tutorialBtn.setVisibility(View.VISIBLE);
                    } else if (data[9] == 2)  {
                        if (SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate)
                        {
                            SessionState.getInstance().setRhythmGateClickPlay(true);
                        }
                        else
                        {
                            SessionState.getInstance().setClickPlay(true);
                        }
                        tutorialBtn.setVisibility(View.INVISIBLE);
                    }
                    break;
                }

                case "TrainingTypeDevice":
                {
                    byte[] typeData = intent.getByteArrayExtra("TrainingTypeDevice");
                    if (typeData == null || typeData.length <= 9)
                        break;
                    // Types 0x00 and 0x01 stay on this screen, retitling it and resending training
                    // settings. Types 0x02 to 0x09 record the gate type and replace this screen
                    // with that gate's fragment, clearing the back stack. Unknown types are
                    // ignored.
                    switch (typeData[9])
                    {
                        case 0x00:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            updateToolbarTitle();
                            sendTrainingSettings();
                            break;
                        }

                        case 0x01:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            updateToolbarTitle();
                            sendTrainingSettings();
                            break;
                        }

                        case 0x02:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        }

                        case 0x03:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceFragment(new TrainingSongPartFragment());
                            break;
                        }

                        case 0x04:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            replaceFragment(new SongScoreStartFragment());
                            break;
                        }

                        case 0x05:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        }

                        case 0x06:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            replaceFragment(new TrainingChangeUpFragment());
                            break;
                        }

                        case 0x07:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        }

                        case 0x08:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        }

                        case 0x09:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                        }

                        default:
                            break;
                    }
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Sends the four settings messages in a fixed order on channel 0, and sends nothing at all
     * when no connection is active.
     */
    private void sendTrainingSettings() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        byte[] midi  = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingSettingsFirstMessage.toArray());
        byte[] midi2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingSettingsSecondMessage.toArray());
        byte[] midi3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingSettingsThirdMessage.toArray());
        byte[] midi4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingSettingsFourthMessage.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, midi);
        DTXHandleMidiPortMidi.getInstance().sendData(0, midi2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, midi3);
        DTXHandleMidiPortMidi.getInstance().sendData(0, midi4);
    }

    /**
     * Skips sending when there is no active connection, so onResume and the connect broadcast may
     * call it at any time.
     */
    private void sendDeviceSync () {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        byte[] midi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.deviceSyncMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, midi);
    }

    /**
     * Only the slider as sender produces a message; any other sender returns without sending.
     */
    private void sendTempoChange (Object senderObj) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        // TEMPO CHANGE SLIDER
        if (senderObj == bpmSeekbar)
        {
            int progress   = 0;

            byte[] myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoChangeMessage.toArray());

            // The value is split into two 7-bit bytes, high then low; for example 200 gives 200 /
            // 128 = 1 for index 9 and 200 - 128 = 72 for index 10.
            progress = bpmSeekbar.getValue();
            // data2に0x7F(=127)以下の数値を算出
            int data2 = progress / 128;

            // midi[9] ~ [10]にTempo情報
            myMidi[9] = (byte) data2;
            myMidi[10] = (byte) (progress - (data2 * 128));

            DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);
        }
    }

    /**
     * RECEIVER_NOT_EXPORTED keeps broadcasts from other apps from reaching the receiver.
     */
    private void registerTrainingReceiver(IntentFilter filter) {
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Clears the whole back stack and swaps in the new fragment without adding the swap to the
     * back stack, so Back does not return to this screen. The pop is queued before the commit and
     * so runs first.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        manager.popBackStack(null, 1);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Unregistering the one receiver removes all eight registrations at once, which pairs with
     * onResume registering them again.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(trainingReceiver);

        workoutAnimation.stop();
        super.onPause();
    }

    /**
     * Tempo is reloaded from SessionState because other screens or broadcasts may have changed it
     * while this one was paused; a sync message is sent after the receiver is registered.
     */
    @Override
    public void onResume() {
        super.onResume();

        // Show toolbar
        getActivity().findViewById(R.id.toolBar).setVisibility(View.VISIBLE);

        bpmTextView.setText((String.valueOf(SessionState.getInstance().getTempo())));
        tempo = SessionState.getInstance().getTempo();

        registerTrainingReceiver(onTempoChangeFilter);
        registerTrainingReceiver(deviceStateFilter);
        registerTrainingReceiver(connectFilter);
        registerTrainingReceiver(disconnectFilter);
        registerTrainingReceiver(recorderStateFilter);
        registerTrainingReceiver(timerLayoutFilter);
        registerTrainingReceiver(systemTrainingPageFilter);
        registerTrainingReceiver(systemTrainingStateFilter);

        workoutAnimation.start();

        sendDeviceSync();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Views are looked up and listeners wired here; the filters at the end are what onResume
        // later registers.
        final View view = inflater.inflate(R.layout.fragment_dtx_training_stop, container, false);

        toolbarTitleTxtView = view.findViewById(R.id.toolbar_title_training);
        ImageButton leftBtn = view.findViewById(R.id.toolbar_left_button);
        ImageButton rightBtn = view.findViewById(R.id.settingBtn);

        leftBtn.setVisibility(View.INVISIBLE);
        rightBtn.setVisibility(View.INVISIBLE);
        // toolbarTitleTxtView must be set before this call, or the method returns without setting
        // a title.
        updateToolbarTitle();

        stopBtn = view.findViewById(R.id.stopBtn);
        stopBtn.setImageResource(R.drawable.dtx_stopbutton_l);

        stopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Picks the plain stop message when a rhythm gate runs with click play off, and
                // the tutorial variant otherwise. Either way it sends a press, with index 10 set
                // to 1, and then a release, with index 10 set to 0, each from a fresh copy of the
                // template.
                if ((SessionState.GateType.RhythmGate == SessionState.getInstance().getGateType() && !SessionState.getInstance().isRhythmGateClickPlay()) ||
                    (SessionState.GateType.RhythmGateTriplet == SessionState.getInstance().getGateType() && !SessionState.getInstance().isClickPlay())) {
                    byte[] myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte []) ByteSequences.stopButtonMessage.toArray());
                    myMidi[10] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);

                    myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte []) ByteSequences.stopButtonMessage.toArray());
                    myMidi[10] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);
                } else {
                    byte [] myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopButtonTutorialMessage.toArray());
                    myMidi[10] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);

                    myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopButtonTutorialMessage.toArray());
                    myMidi[10] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);
                }

                // When the session is not ready, the stop button itself opens the score screen;
                // when ready, this handler sends only the stop messages.
                if (!SessionState.getInstance().isReady()) {
                    final FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                    fragmentManager.replace(R.id.container, new TrainingScoreFragment());
                    fragmentManager.addToBackStack(null);
                    fragmentManager.commit();
                }
            }
        });
        tutorialBtn = view.findViewById(R.id.clickBtn);
        tutorialBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the opposite of the current click state. The icon and tutorialEnabled do
                // not change here; they change only when the device answers with a ClickPlayDevice
                // broadcast.
                if (tutorialEnabled) {
                    byte [] myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickToggleMessage.toArray());
                    myMidi[9] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);
                } else {
                    byte [] myMidi = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickToggleMessage.toArray());
                    myMidi[9] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, myMidi);
                }
            }
        });

        // Same condition as the stop button uses: the click button starts visible only for a
        // rhythm gate with click play off. TrainingRunDevice broadcasts may change it later.
        if ((SessionState.GateType.RhythmGate == SessionState.getInstance().getGateType() && !SessionState.getInstance().isRhythmGateClickPlay()) ||
            (SessionState.GateType.RhythmGateTriplet == SessionState.getInstance().getGateType() && !SessionState.getInstance().isClickPlay())){
            tutorialBtn.setVisibility(View.VISIBLE);
        } else {
            tutorialBtn.setVisibility(View.INVISIBLE);
        }

        fastBlastTimerLayout = new TimerView();
        fastBlastTimerLayout.initWithType(view.findViewById(R.id.timer_progress_view),
                TimerView.TimerType.TimerType1);

        workoutAnimation = new DotAnimator();
        workoutAnimation.init(view.findViewById((R.id.workout_animation_view)), getActivity(), 1000);

        // When the timer view is showing, the dot animation view is hidden and disabled so the two
        // don't appear together.
        if (fastBlastTimerLayout.isShown()) {
            View workoutAnimationView = view.findViewById((R.id.workout_animation_view));
            workoutAnimationView.setEnabled(false);
            workoutAnimationView.setVisibility(View.INVISIBLE);
        }

        int initialTempo = SessionState.getInstance().getTempo();

        bpmSeekbar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        bpmSeekbar.setRangeEnabled(false);
        // The first and third entries of tempoRange bound the slider, with the session tempo
        // passed between them as the starting value.
        bpmSeekbar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), initialTempo, AppDataLists.MidiValueLists.tempoRange.get(2));
        bpmSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Once a drag has been rejected, every further change in it is undone until the
                // finger lifts.
                if (isTouchFlag) {
                    bpmSeekbar.setProgressInternal(tempo);
                    return;
                }

                DTXSeekBar target = (DTXSeekBar)seekBar;
                target.clampToRange();
                if (isForwardFlag) {
                    // Example with tempo 120: a first change to 160 lies outside 90 to 150, so the
                    // slider resets to 120 and the drag locks; a change to 140 is accepted and the
                    // check switches off for the rest of the drag.
                    if(target.getValue() > tempo + 30 || target.getValue() < tempo - 30) {
                        bpmSeekbar.setProgressInternal(tempo);
                        isTouchFlag = true;
                        return;
                    }
                    isForwardFlag = false;
                }

                bpmTextView.setText(String.valueOf(target.getValue()));
                tempo = target.getValue();

                // Only user drags send a message here; the arrow buttons call sendTempoChange
                // themselves.
                if (fromUser) {
                    sendTempoChange(bpmSeekbar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isForwardFlag = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTouchFlag = false;
            }
        });

        tapTempoUpImageButton = view.findViewById(R.id.tempoUpArrow);
        tapTempoDownImageButton = view.findViewById(R.id.tempoUnArrow);

        RepeatClickHelper.attach(tapTempoUpImageButton);
        RepeatClickHelper.attach(tapTempoDownImageButton);

        tapTempoDownImageButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or below the range minimum a press does nothing; otherwise tempo drops by
                // one, the slider moves and the new value is sent.
                int temp = AppDataLists.MidiValueLists.tempoRange.get(0);
                if(temp >= tempo) {
                    return;
                }
                tempo--;
                bpmSeekbar.setProgressInternal(tempo);
                sendTempoChange(bpmSeekbar);
            }
        });

        tapTempoUpImageButton.setOnClickListener(new ImageButton.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or above the range maximum a press does nothing; otherwise tempo rises by
                // one, the slider moves and the new value is sent.
                int temp2 = AppDataLists.MidiValueLists.tempoRange.get(2);
                if(temp2 <= tempo) {
                    return;
                }
                tempo++;
                bpmSeekbar.setProgressInternal(tempo);
                sendTempoChange(bpmSeekbar);
            }
        });

        bpmTextView = view.findViewById(R.id.bpm_val_training);
        bpmTextView.setText((String.valueOf(initialTempo)));

        // Only the receiver and filters are created here; registration waits for onResume.
        trainingReceiver = new TrainingReceiver();
        onTempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        deviceStateFilter = new IntentFilter("SUBMODEDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        recorderStateFilter = new IntentFilter("ClickPlayDevice");
        timerLayoutFilter = new IntentFilter("FastBlastTimerDevice");
        systemTrainingPageFilter = new IntentFilter("TrainingTypeDevice");
        systemTrainingStateFilter = new IntentFilter("TrainingRunDevice");

        return view;
    }

    /**
     * Titles are set only for the two rhythm gate types; any other gate type leaves the current
     * text unchanged.
     */
    private void updateToolbarTitle() {
        if (this.toolbarTitleTxtView == null)
            return;

        if (SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate)
        {
            this.toolbarTitleTxtView.setText(AppDataLists.TrainingLists.TrainingTitles.rhythmGateTitle);
        }
        else if (SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGateTriplet)
        {
            this.toolbarTitleTxtView.setText(AppDataLists.TrainingLists.TrainingTitles.rhythmGateTripletTitle);
        }
    }
}
