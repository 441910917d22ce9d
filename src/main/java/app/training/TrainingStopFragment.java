/*
 * Shows a training screen for a connected MIDI device and keeps its tempo, click and timer
 * controls in step with that device. User actions on the stop button, click button, tempo slider
 * and arrows each copy a byte template from ByteSequences, patch fixed positions, and send it
 * through the shared DTXHandleMidiPortMidi instance. Messages coming back from the device arrive
 * as broadcasts to TrainingReceiver, which updates the views or the SessionState singleton, or
 * swaps in another training fragment. The field bpm holds the last accepted tempo and is shared by
 * the slider listener, the arrow buttons and the receiver. onCreateView builds the views and
 * filters, onResume registers the receiver, and onPause unregisters it.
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
import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.Control.DotAnimator;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingStopFragment extends Fragment {

    private ImageButton stopButton = null;
    private ImageButton clickButton = null;
    /**
     * Tracks the click state that the device last reported; it changes only in the ClickPlayDevice
     * branch of the receiver, so tapping the button only sends a request and leaves this flag
     * alone.
     */
    private boolean clickOn = false;
    private DTXSeekBar bpmSlider = null;
    private TextView bpmText = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;
    /**
     * Last accepted tempo. The arrow buttons step it, the slider listener snaps back to it, and
     * the receiver overwrites it when the device reports a new tempo.
     */
    private int bpm = 0;
    private DotAnimator workoutAnimator = null;
    private TimerView timer = null;
    private LinearLayout scoreButtonLayout = null;

    /**
     * Set when a drag starts and cleared by the first progress change that lands within 30 BPM of
     * bpm, so the jump check applies only to the first value of a touch.
     */
    private boolean seekTouched = false;
    /**
     * While true, every progress change is forced back to bpm. The lock lasts until the finger is
     * lifted.
     */
    private boolean bpmLocked = false;
    private TrainingReceiver receiver = null;
    /**
     * All ten filters are built in onCreateView and registered with the single receiver on every
     * onResume.
     */
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter metronomeFilter = null;
    private IntentFilter subModeFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter fastBlastFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter songPartChoiceFilter = null;

    /**
     * Sends the three song-part setup messages in a fixed order, first, second, third. With no
     * active connection it returns before building any of them.
     */
    private void sendSongParts() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPartSetupFirst.toArray());
        byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPartSetupSecond.toArray());
        byte[] data3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPartSetupThird.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, data1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data3);
    }

    /**
     * Asks the device for its training mode. With no active connection nothing is sent, so calling
     * this from onResume while disconnected is harmless.
     */
    private void sendTrainingMode() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingModeRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * Sends the slider's current value as a tempo change. Any argument other than bpmSlider
     * returns without sending, as does a missing connection.
     */
    private void sendBpm(Object arg) {
        byte[] data;

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        if (arg == bpmSlider) {
            data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoChange.toArray());
            int v = bpmSlider.getValue();

            // tempo is sent as two 7-bit bytes
            int high = v / 128;
            // Worked example: v = 200 gives high = 200 / 128 = 1 and low = 200 - 128 = 72. Bytes 9
            // and 10 become 1 and 72, so the tempoChange template must be at least 11 bytes long.
            data[9] = (byte) high;
            data[10] = (byte) (v - high * 128);
        } else {
            return;
        }

        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * Makes the given fragment the only entry in the container. The whole back stack is popped
     * first, and the new transaction is not added to it, so Back cannot return to this screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Both the pop and the commit are queued on the same manager. The pop is queued first, so
        // it runs before the replace.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dtx_training_stop, container, false);
        TextView title = rootView.findViewById(R.id.toolbar_title_training);
        ImageButton backButton = rootView.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = rootView.findViewById(R.id.settingBtn);

        // The toolbar's back and settings buttons are hidden, so the stop button and device
        // messages are the only ways off this screen.
        backButton.setVisibility(View.INVISIBLE);
        settingBtn.setVisibility(View.INVISIBLE);
        title.setText(AppDataLists.TrainingLists.TrainingTitles.songPartGateTitle);

        scoreButtonLayout = rootView.findViewById(R.id.scoreBtnLayout);
        scoreButtonLayout.setVisibility(View.VISIBLE);

        stopButton = rootView.findViewById(R.id.stopBtn);
        stopButton.setImageResource(R.drawable.dtx_stopbutton_l);
        // Stop sends trainingStartStop with byte 9 set to 0. The screen pops itself only when
        // SessionState is not ready; otherwise it waits for the device to respond.
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingStartStop.toArray());
                data[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                if(!SessionState.getInstance().isReady()){
                    getParentFragmentManager().popBackStack();
                }
            }
        });

        clickButton = rootView.findViewById(R.id.clickBtn);
        // The request sends the opposite of clickOn in byte 9: 0 when click is on, 1 when it is
        // off. The button image and flag update only when the device echoes ClickPlayDevice.
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickOn) {
                    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickSwitch.toArray());
                    data[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                } else {
                    byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickSwitch.toArray());
                    data[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                }
            }
        });

        int tempo = SessionState.getInstance().getTempo();
        bpmSlider = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_bpm_training);
        bpmSlider.setRangeEnabled(false);
        // tempoRange entries 0 and 2 serve as the lower and upper bounds here, and the arrow
        // buttons use the same two entries. The slider starts at the session tempo.
        bpmSlider.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), tempo, AppDataLists.MidiValueLists.tempoRange.get(2));
        bpmSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While locked, every change is pushed back to bpm, so dragging has no effect
                // until onStopTrackingTouch clears the lock.
                if (bpmLocked) {
                    bpmSlider.setProgressInternal(bpm);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                // Values are clamped to the slider's range before they are compared or shown.
                dtxSeekBar.clampToRange();
                if (seekTouched) {
                    // a touch that jumps more than 30 BPM away is rejected until released
                    if (dtxSeekBar.getValue() > bpm + 30
                            || dtxSeekBar.getValue() < bpm - 30) {
                        bpmSlider.setProgressInternal(bpm);
                        bpmLocked = true;
                        return;
                    }
                    seekTouched = false;
                }
                bpmText.setText(String.valueOf(dtxSeekBar.getValue()));
                bpm = dtxSeekBar.getValue();

                // Only user changes are sent to the device. Changes made by code, such as device
                // echoes or resets, only update the text and bpm.
                if (fromUser == true) {
                    sendBpm(bpmSlider);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekTouched = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing the finger ends any lock and jump check, so the next touch is judged
                // afresh.
                bpmLocked = false;
                seekTouched = false;
            }
        });

        tempoUpButton = (ImageButton) rootView.findViewById(R.id.tempoUpArrow);
        tempoDownButton = (ImageButton) rootView.findViewById(R.id.tempoUnArrow);
        // The repeat helper is attached before the click listeners are set. Each step then runs
        // through the onClick handlers below.
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At the lower bound nothing changes and nothing is sent. Otherwise bpm drops by
                // one, the slider follows, and the new value is sent directly.
                if (AppDataLists.MidiValueLists.tempoRange.get(0) >= bpm) {
                    return;
                }
                bpm--;
                bpmSlider.setProgressInternal(bpm);
                sendBpm(bpmSlider);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the down arrow: at or above the upper bound it does nothing, otherwise
                // it raises bpm by one and sends.
                if (AppDataLists.MidiValueLists.tempoRange.get(2) <= bpm) {
                    return;
                }
                bpm++;
                bpmSlider.setProgressInternal(bpm);
                sendBpm(bpmSlider);
            }
        });

        // bpmText is looked up after the slider listener is attached. The listener reads it only
        // when progress changes later, after this assignment.
        bpmText = (TextView) rootView.findViewById(R.id.bpm_val_training);
        bpmText.setText(String.valueOf(tempo));

        timer = new TimerView();
        timer.initWithType(rootView.findViewById(R.id.timer_progress_view), TimerView.TimerType.TimerType1);

        workoutAnimator = new DotAnimator();
        workoutAnimator.init(rootView.findViewById(R.id.workout_animation_view), getActivity(), 1000);

        // If the timer view is showing, the workout animation view is hidden and disabled, so the
        // two never appear together.
        if (timer.isShown()) {
            View view = rootView.findViewById(R.id.workout_animation_view);
            view.setEnabled(false);
            view.setVisibility(View.INVISIBLE);
        }

        ImageButton scoreNav = rootView.findViewById(R.id.scoreBtn);
        scoreNav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                String title;
                // Selected song indexes 0 to 9 each map to a score PDF and a title, always opening
                // at page 0. Any other index returns without starting the viewer.
                switch (SessionState.getInstance().getSelectedSong()) {
                    case 0:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part01_POP1");
                        title = "POP1";
                        break;
                    case 1:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part02_POP2");
                        title = "POP2";
                        break;
                    case 2:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part03_ROCK1");
                        title = "ROCK1";
                        break;
                    case 3:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part04_ROCK2");
                        title = "ROCK2";
                        break;
                    case 4:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part05_METAL");
                        title = "METAL";
                        break;
                    case 5:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part06_FUNK");
                        title = "FUNK";
                        break;
                    case 6:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part07_HIPHOP");
                        title = "HIPHOP";
                        break;
                    case 7:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part08_EDM");
                        title = "EDM";
                        break;
                    case 8:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part09_JAZZ");
                        title = "JAZZ";
                        break;
                    case 9:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE",0);
                        intent.putExtra("PDF_FILE","part10_LATIN");
                        title = "LATIN";
                        break;
                    default:
                        return;
                }
                intent.putExtra("TITLE",title);
                startActivity(intent);
            }
        });

        // Only the receiver and filters are created here. Registration waits for onResume, so no
        // broadcast reaches the fragment before its views exist.
        receiver = new TrainingReceiver();
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        metronomeFilter = new IntentFilter("MetronomePlaySwitchChangeOnDevice");
        subModeFilter = new IntentFilter("SUBMODEDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        fastBlastFilter = new IntentFilter("FastBlastTimerDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        songPartChoiceFilter = new IntentFilter("SongPartChoiceDevice");
        return rootView;
    }

    /**
     * Handles device broadcasts by action name. Every byte-array extra is stored under a key equal
     * to its action string, and values are read from fixed indexes 9 to 12.
     */
    public class TrainingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String temp;
            String action = intent.getAction();
            // Intents without an action are ignored.
            if (action == null) {
                return;
            }
            switch (action) {
                case "TempoChangeOndevice":
                    int bpm2;
                    // Missing extras default to 0. The value is written to the session, text, bpm
                    // and slider, but not sent back, since it came from the device.
                    bpm2 = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    SessionState.getInstance().setTempo(bpm2);
                    bpmText.setText(String.valueOf(bpm2));
                    bpm = bpm2;
                    bpmSlider.setProgressInternal(bpm);
                    break;

                case "MetronomePlaySwitchChangeOnDevice":
                    break;

                case "DisconnectDTX402":
                    break;

                case "ConnectDTX402":
                    // After a reconnect, the training mode request is sent only when the session
                    // is ready.
                    if (SessionState.getInstance().isReady()) {
                        sendTrainingMode();
                    }
                    break;
                case "ClickPlayDevice":
                    int click;
                    temp = "ClickPlayDevice";
                    // Byte 9 of the echoed message decides the state: 0 means off, and any other
                    // value means on.
                    click = intent.getByteArrayExtra(temp)[9];
                    if (click == 0) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickOn = false;
                    } else {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickOn = true;
                    }
                    break;

                case "SUBMODEDevice":
                    byte[] data;
                    temp = "SUBMODEDevice";
                    data = intent.getByteArrayExtra(temp);
                    // A value of 1 in byte 9 leaves this screen. A value of 0 answers by sending
                    // trainingStartStop with byte 9 set to 1, the opposite of the stop button's 0.
                    // Other values are ignored.
                    if (data[9] == 1) {
                        getParentFragmentManager().popBackStack();
                    } else if (data[9] == 0) {
                        byte[] data2;
                        data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingStartStop.toArray());
                        data2[9] = 1;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, data2);
                    }
                    break;

                case "SongSelectDevice":
                    byte song_index;
                    temp = "SongSelectDevice";
                    // Byte 10, not byte 9, carries the song index stored as the score.
                    song_index = intent.getByteArrayExtra(temp)[10];
                    SessionState.getInstance().setScore(song_index);
                    break;

                case "FastBlastTimerDevice":
                    byte[] progress;
                    temp = "FastBlastTimerDevice";
                    progress = intent.getByteArrayExtra(temp);
                    // A message whose four timer bytes are all zero returns early, leaving the
                    // timer unchanged.
                    if (progress[9] == 0 && progress[10] == 0 && progress[11] == 0 && progress[12] == 0) {
                        return;
                    }
                    // four 7-bit bytes, scaled down by 1000
                    Double time = (double) ((progress[9] << 21) + (progress[10] << 14) + (progress[11] << 7) + progress[12]) / 1000;
                    timer.updateProgress(time);
                    break;

                case "TrainingTypeDevice":
                    byte[] train_type;
                    temp = "TrainingTypeDevice";
                    train_type = intent.getByteArrayExtra(temp);
                    Fragment fragment;
                    // Byte 9 selects the gate type, which is saved in SessionState. Value 3 keeps
                    // this screen and resends the song-part setup, values 0 to 9 other than 3
                    // replace the screen with the matching fragment, and values outside 0 to 9 do
                    // nothing.
                    switch (train_type[9]) {
                        case 0:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            fragment = new TrainingStartFragment2();
                            replaceFragment(fragment);
                            break;
                        case 1:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            fragment = new TrainingStartFragment2();
                            replaceFragment(fragment);
                            break;
                        case 2:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            fragment = new DynamicGateFragment();
                            replaceFragment(fragment);
                            break;
                        case 3:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            sendSongParts();
                            break;
                        case 4:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            fragment = new SongScoreStartFragment();
                            replaceFragment(fragment);
                            break;
                        case 5:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            fragment = new MeasureBreakFragment();
                            replaceFragment(fragment);
                            break;
                        case 6:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            fragment = new TrainingChangeUpFragment();
                            replaceFragment(fragment);
                            break;
                        case 7:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            fragment = new PartMuteFragment();
                            replaceFragment(fragment);
                            break;
                        case 8:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            fragment = new FastBlastEndFragment();
                            replaceFragment(fragment);
                            break;
                        case 9:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            fragment = new TrainingStartFragment();
                            replaceFragment(fragment);
                            break;
                    }
                    break;

                case "SongPartChoiceDevice":
                    byte[] songPart;
                    temp = "SongPartChoiceDevice";
                    songPart = intent.getByteArrayExtra(temp);
                    // Byte 9 is stored as the session page.
                    SessionState.getInstance().setPage(songPart[9]);
                    break;
            }
        }
    }

    /**
     * Resets the slider and reloads bpm from SessionState, since the tempo may have changed while
     * paused. It then registers every filter, requests the training mode and starts the animation.
     */
    @Override
    public void onResume() {
        super.onResume();
        bpmSlider.reset();
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        bpm = SessionState.getInstance().getTempo();

        registerDeviceReceiver(tempoChangeFilter);
        registerDeviceReceiver(metronomeFilter);
        registerDeviceReceiver(subModeFilter);
        registerDeviceReceiver(songSelectFilter);
        registerDeviceReceiver(connectFilter);
        registerDeviceReceiver(disconnectFilter);
        registerDeviceReceiver(clickPlayFilter);
        registerDeviceReceiver(fastBlastFilter);
        registerDeviceReceiver(trainingTypeFilter);
        registerDeviceReceiver(songPartChoiceFilter);

        sendTrainingMode();
        workoutAnimator.start();
    }

    /**
     * The receiver is registered as not exported, so only broadcasts from within the app reach it.
     */
    private void registerDeviceReceiver(IntentFilter filter) {
        ContextCompat.registerReceiver(getActivity(), receiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Unregistering with the single receiver object removes all the filters registered for it in
     * onResume. This is done before super.onPause, alongside stopping the animation.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        workoutAnimator.stop();
        super.onPause();
    }
}
