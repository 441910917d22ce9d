/*
 * Shows the training recorder screen and keeps it in step with a connected drum module over MIDI.
 * A broadcast receiver, registered in onResume and unregistered in onPause, reads one value from
 * byte 9 of each device message. It uses that value to update the buttons and play text, record
 * mute and gate type in the shared SessionState singleton, or move to another training fragment or
 * activity. The button handlers build messages from ByteSequences templates, set one value byte
 * and send them on port 0. Some handlers update the UI at once, while others wait for the device
 * to report back. Leaving the screen is a handshake: the return button sets flags, and the
 * receiver finishes the exit when the module confirms the sub-mode.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.ByteSequences;
import app.data.catalog.AppDataLists;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Fragment for recorder training. Its view fields are filled in onCreateView and are used by the
 * listeners and the receiver afterwards, so neither may run before the view exists.
 */
public class TrainingRecorderFragment extends Fragment {
    private View rootView;
    private ImageButton returnButton = null;
    private ImageButton startStopButton = null;
    /**
     * Local play state that picks which image and text the start/stop button shows. It starts true
     * because the screen opens showing the stop image and the now-playing layout.
     */
    private boolean isPlaying = true;
    private ImageButton drumButton = null;
    private ImageButton clickButton = null;
    /**
     * Cached click state. The click button uses it to choose the value to send, but only
     * ClickPlayDevice reports and onCreateView change it.
     */
    private boolean isClickOn = false;
    private TextView nowPlayingText = null;
    private TextView space1 = null;
    private TextView space2 = null;
    private TextView space3 = null;
    private TextView space4 = null;
    /**
     * Set by the return button so that a later SUBMODEDevice report with value 1 is treated as
     * confirmation to leave. Without it, that report would be ignored.
     */
    private boolean returnRequested = false;
    /**
     * Set in onResume so the first SongPlayDevice report after resuming decides whether the
     * drum-mute layout is shown or hidden. It is cleared once that report has been applied.
     */
    private boolean awaitingSongPlayState = false;
    /**
     * Set in onResume so the first ClickPlayDevice report after resuming decides whether the click
     * button is shown or hidden. It is cleared once applied.
     */
    private boolean awaitingClickState = false;
    /**
     * True while an exit started by the return button is pending. A TrainingTypeDevice report of 9
     * then skips re-sending the recorder setup requests.
     */
    private boolean isLeaving = false;
    /**
     * Receives device broadcasts for this fragment and works out what each one means. It reaches
     * the fragment's fields through the outer instance, so it assumes the view is still attached
     * when a broadcast arrives.
     */
    public class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Holds the case number chosen from the action string. Unknown actions get -1, and
            // DisconnectDTX402 gets 6. Neither has a case in the second switch, so both fall to
            // the default and do nothing.
            int i;
            String action = intent.getAction();
            if (action != null) {
                // Map the action to the case handled below
                switch (action) {
                    case "ClickPlayDevice":
                        i = 2;
                        break;
                    case "SongPlayDevice":
                        i = 4;
                        break;
                    case "RecorderRun":
                        i = 1;
                        break;
                    case "ConnectDTX402":
                        i = 5;
                        break;
                    case "SUBMODEDevice":
                        i = 0;
                        break;
                    case "DisconnectDTX402":
                        i = 6;
                        break;
                    case "TrainingTypeDevice":
                        i = 7;
                        break;
                    case "DrumMuteChangeoOnDevice":
                        i = 3;
                        break;
                    default:
                        i = -1;
                        break;
                }
                // Byte 9 of each device message carries its value
                switch (i) {
                    case 0:
                        // Every case that reads a payload checks it with hasDeviceValue first, so
                        // a missing extra or a payload shorter than ten bytes is dropped without
                        // an exception.
                        byte[] subModeData = intent.getByteArrayExtra("SUBMODEDevice");
                        if (!hasDeviceValue(subModeData)) {
                            break;
                        }
                        // Value 1 is acted on only after the return button set returnRequested.
                        // The receiver then sends the sub-mode message back with value 1 and
                        // replaces the activity with the training mode screen. It calls finish so
                        // this screen is not left beneath it.
                        if (subModeData[9] == 1 && TrainingRecorderFragment.this.returnRequested) {
                            byte[] subModeMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                            subModeMessage[9] = 1;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, subModeMessage);
                            Intent modeIntent = new Intent(TrainingRecorderFragment.this.getActivity(), DTXTrainingModeActivity.class);
                            TrainingRecorderFragment.this.startActivity(modeIntent);
                            TrainingRecorderFragment.this.getActivity().finish();
                            break;
                        } else if (subModeData[9] == 0) {
                            // Value 0 makes the module re-enter recorder training. First the
                            // training type message is sent with value 9, which is the same value
                            // the TrainingTypeDevice case maps to Recorder. Then the recorder
                            // switch message is sent with value 1.
                            byte[] typeMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingTypeMessage.toArray());
                            typeMessage[9] = 9;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, typeMessage);
                            byte[] recorderMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderSwitchMessage.toArray());
                            recorderMessage[9] = 1;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, recorderMessage);
                            break;
                        }
                        // Any other sub-mode value, including 1 when no return was requested,
                        // changes nothing.
                        break;
                    case 1:
                        byte[] recorderData = intent.getByteArrayExtra("RecorderRun");
                        if (!hasDeviceValue(recorderData)) {
                            break;
                        }
                        // Recorder states are decoded as follows. A value of 3 shows the stop
                        // image and marks the recorder as playing. A value of 5 shows the play
                        // image and marks it as stopped. A value of 2 pops the parent back stack.
                        // Any other value is ignored.
                        if (recorderData[9] != 3) {
                            if (recorderData[9] != 5) {
                                if (recorderData[9] == 2) {
                                    // popBackStack is asynchronous. The fragment may therefore
                                    // still get broadcasts until it is paused and its receiver is
                                    // unregistered.
                                    TrainingRecorderFragment.this.getParentFragmentManager().popBackStack();
                                    break;
                                }
                            } else {
                                // These lines mirror the stopped branch of the start/stop
                                // listener, so a state change made on the device and one made on
                                // screen look the same.
                                TrainingRecorderFragment.this.startStopButton.setImageResource(R.drawable.dtx_songbutton_play);
                                TrainingRecorderFragment.this.isPlaying = false;
                                TrainingRecorderFragment.this.nowPlayingText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Recorder_Stop_msg));
                                break;
                            }
                        } else {
                            TrainingRecorderFragment.this.startStopButton.setImageResource(R.drawable.dtx_songbutton_stop);
                            TrainingRecorderFragment.this.isPlaying = true;
                            TrainingRecorderFragment.this.nowPlayingText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Recorder_Now_Playing_msg));
                            break;
                        }
                        break;
                    case 2:
                        byte[] clickData = intent.getByteArrayExtra("ClickPlayDevice");
                        if (!hasDeviceValue(clickData)) {
                            break;
                        }
                        // Visibility is decided only on the first report after onResume. For
                        // example, a first report of 0 sets the click button to GONE (8) and shows
                        // spacers 1 and 2 (0 is VISIBLE) in its place.
                        if (TrainingRecorderFragment.this.awaitingClickState) {
                            if (clickData[9] == 0) {
                                TrainingRecorderFragment.this.clickButton.setVisibility(8);
                                TrainingRecorderFragment.this.space1.setVisibility(0);
                                TrainingRecorderFragment.this.space2.setVisibility(0);
                            } else {
                                TrainingRecorderFragment.this.clickButton.setVisibility(0);
                                TrainingRecorderFragment.this.space1.setVisibility(8);
                                TrainingRecorderFragment.this.space2.setVisibility(8);
                            }
                            TrainingRecorderFragment.this.awaitingClickState = false;
                        }
                        // This part runs for every click report. Value 0 only switches to the off
                        // image and leaves visibility as it is. Any non-zero value also forces the
                        // button visible and hides the spacers, so turning the click on from the
                        // device always reveals the button.
                        if (clickData[9] == 0) {
                            TrainingRecorderFragment.this.clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                            TrainingRecorderFragment.this.isClickOn = false;
                            break;
                        } else {
                            TrainingRecorderFragment.this.clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                            TrainingRecorderFragment.this.clickButton.setVisibility(0);
                            TrainingRecorderFragment.this.space1.setVisibility(8);
                            TrainingRecorderFragment.this.space2.setVisibility(8);
                            TrainingRecorderFragment.this.isClickOn = true;
                            break;
                        }
                    case 3:
                        byte[] drumMuteData = intent.getByteArrayExtra("DrumMuteChangeoOnDevice");
                        if (!hasDeviceValue(drumMuteData)) {
                            break;
                        }
                        // The device's mute report overwrites the shared SessionState flag and the
                        // drum button image. Drum mute set on the module therefore wins over the
                        // last value set on screen.
                        if (drumMuteData[9] == 0) {
                            SessionState.getInstance().setMuted(false);
                            TrainingRecorderFragment.this.drumButton.setImageResource(R.drawable.dtx_drumbutton_off);
                            break;
                        } else {
                            SessionState.getInstance().setMuted(true);
                            TrainingRecorderFragment.this.drumButton.setImageResource(R.drawable.dtx_drumbutton_on);
                            break;
                        }
                    case 4:
                        byte[] songData = intent.getByteArrayExtra("SongPlayDevice");
                        if (!hasDeviceValue(songData)) {
                            break;
                        }
                        // The first song report after resuming sets drum layout visibility either
                        // way: 0 hides it and shows spacers 3 and 4. Later reports can only reveal
                        // the layout when the value is 1. A later 0 leaves it as it is.
                        if (TrainingRecorderFragment.this.awaitingSongPlayState) {
                            if (songData[9] == 0) {
                                // The drum layout is looked up by id on each use rather than kept
                                // in a field. This relies on rootView still being the inflated
                                // layout.
                                TrainingRecorderFragment.this.rootView.findViewById(R.id.button_dram_layout).setVisibility(8);
                                TrainingRecorderFragment.this.space3.setVisibility(0);
                                TrainingRecorderFragment.this.space4.setVisibility(0);
                            } else {
                                TrainingRecorderFragment.this.rootView.findViewById(R.id.button_dram_layout).setVisibility(0);
                                TrainingRecorderFragment.this.space3.setVisibility(8);
                                TrainingRecorderFragment.this.space4.setVisibility(8);
                            }
                            TrainingRecorderFragment.this.awaitingSongPlayState = false;
                            break;
                        } else if (songData[9] == 1) {
                            TrainingRecorderFragment.this.rootView.findViewById(R.id.button_dram_layout).setVisibility(0);
                            TrainingRecorderFragment.this.space3.setVisibility(8);
                            TrainingRecorderFragment.this.space4.setVisibility(8);
                            break;
                        }
                        break;
                    case 5:
                        // On reconnection the module is asked for its state again, but only when
                        // the session reports ready. The replies then come back through the other
                        // cases.
                        if (SessionState.getInstance().isReady()) {
                            TrainingRecorderFragment.this.sendStateRequest();
                            return;
                        }
                        return;
                    case 7:
                        byte[] trainingTypeData = intent.getByteArrayExtra("TrainingTypeDevice");
                        if (!hasDeviceValue(trainingTypeData)) {
                            return;
                        }
                        // Maps the reported training type onto a GateType and the fragment for
                        // that mode. For example, a value of 2 stores DynamicGate and swaps in
                        // DynamicGateFragment, while 9 keeps this recorder screen. Values outside
                        // 0 to 9 do nothing.
                        switch (trainingTypeData[9]) {
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                TrainingRecorderFragment.this.replaceFragment(new TrainingStartFragment2());
                                return;
                            case 1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                TrainingRecorderFragment.this.replaceFragment(new TrainingStartFragment2());
                                return;
                            case 2:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                TrainingRecorderFragment.this.replaceFragment(new DynamicGateFragment());
                                return;
                            case 3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                TrainingRecorderFragment.this.replaceFragment(new TrainingSongPartFragment());
                                return;
                            case 4:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                TrainingRecorderFragment.this.replaceFragment(new SongScoreStartFragment());
                                return;
                            case 5:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                TrainingRecorderFragment.this.replaceFragment(new MeasureBreakFragment());
                                return;
                            case 6:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                TrainingRecorderFragment.this.replaceFragment(new TrainingChangeUpFragment());
                                return;
                            case 7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                TrainingRecorderFragment.this.replaceFragment(new PartMuteFragment());
                                return;
                            case 8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                TrainingRecorderFragment.this.replaceFragment(new FastBlastEndFragment());
                                return;
                            case 9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                // Type 9 means the module is in recorder training. Unless an exit
                                // is pending, the receiver re-queries recorder mode and state and
                                // sends the three setup requests, in that order.
                                if (!TrainingRecorderFragment.this.isLeaving) {
                                    TrainingRecorderFragment.this.sendRecorderModeRequest();
                                    TrainingRecorderFragment.this.sendRecorderStateRequest();
                                    TrainingRecorderFragment.this.sendSetupRequests();
                                    return;
                                }
                                return;
                            default:
                                return;
                        }
                    default:
                        return;
                }
            }
        }
    }

    /**
     * Created in onCreateView and registered once per filter in onResume. The same instance must
     * be passed to unregisterReceiver in onPause.
     */
    private DeviceEventReceiver receiver = null;
    /**
     * One filter per action. Each filter holds the same action string that the receiver's first
     * switch matches.
     */
    private IntentFilter subModeFilter = null;
    private IntentFilter recorderRunFilter = null;
    private IntentFilter songPlayFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter drumMuteFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;
    /**
     * Built from the same RecorderRun action as recorderRunFilter.
     */
    private IntentFilter extraRecorderRunFilter = null;

    /**
     * Guards every read of index 9. The array must have at least ten elements: length 10 passes,
     * while length 9 or null fails.
     */
    private static boolean hasDeviceValue(byte[] data) {
        return data != null && data.length > 9;
    }

    /**
     * Sends the three setup templates in a fixed order on port 0. It does nothing when there is no
     * active connection.
     */
    private void sendSetupRequests() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            byte[] firstRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.firstSetupRequest.toArray());
            byte[] secondRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.secondSetupRequest.toArray());
            byte[] thirdRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.thirdSetupRequest.toArray());
            DTXHandleMidiPortMidi.getInstance().sendData(0, firstRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, secondRequest);
            DTXHandleMidiPortMidi.getInstance().sendData(0, thirdRequest);
        }
    }

    /**
     * Asks the module for its recorder state. The answer is expected as a RecorderRun broadcast.
     * Nothing is sent without an active connection.
     */
    private void sendRecorderStateRequest() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            DTXHandleMidiPortMidi.getInstance().sendData(0, DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderStateRequest.toArray()));
        }
    }

    /**
     * Sends the recorder mode request template on port 0, but only while a connection is active.
     */
    private void sendRecorderModeRequest() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            DTXHandleMidiPortMidi.getInstance().sendData(0, DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderModeRequest.toArray()));
        }
    }

    /**
     * Sends the general state request that onResume and the reconnect case rely on to refresh the
     * screen. It is skipped when no connection is active.
     */
    private void sendStateRequest() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
            DTXHandleMidiPortMidi.getInstance().sendData(0, DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stateRequest.toArray()));
        }
    }

    @Override
    public void onPause() {
        // Unregisters before the superclass call so no broadcast reaches views of a paused
        // fragment. This assumes onResume registered this same receiver.
        getActivity().unregisterReceiver(this.receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within the app. The
        // filters exist because onCreateView always runs before onResume.
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.recorderRunFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.drumMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.songPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.extraRecorderRunFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The awaiting flags are set before the state request is sent, so the replies to that
        // request are the ones that set initial button visibility.
        this.awaitingSongPlayState = true;
        this.awaitingClickState = true;
        sendStateRequest();
    }

    /**
     * Flips drum mute on screen and on the device. SessionState and the button image change right
     * away, and the message carries the new state in byte 9: 1 when muting, 0 when unmuting.
     */
    public void toggleDrumMute() {
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.drumMuteMessage.toArray());
        if (SessionState.getInstance().isMuted()) {
            message[9] = 0;
            SessionState.getInstance().setMuted(false);
            this.drumButton.setImageResource(R.drawable.dtx_drumbutton_off);
        } else {
            message[9] = 1;
            SessionState.getInstance().setMuted(true);
            this.drumButton.setImageResource(R.drawable.dtx_drumbutton_on);
        }
        // The send does not check for an active connection, unlike the request helpers.
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    // Clears the back stack, then shows the given fragment
    private void replaceFragment(Fragment fragment) {
        // The transaction is begun before the back stack is popped. The pop is queued by the
        // manager, and the replace into R.id.container is then committed.
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // A null name with flag 1 (POP_BACK_STACK_INCLUSIVE) pops every entry on the parent back
        // stack.
        manager.popBackStack(null, 1);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The layout is inflated without attaching, as onCreateView requires. The same root is
        // kept for later findViewById lookups by the receiver.
        this.rootView = layoutInflater.inflate(R.layout.fragment_dtx_training_recorder_score, viewGroup, false);
        ((TextView) this.rootView.findViewById(R.id.toolbar_title_training)).setText(AppDataLists.TrainingLists.TrainingTitles.recorderTitle);
        ImageButton leftButton = (ImageButton) this.rootView.findViewById(R.id.toolbar_left_button);
        ImageButton settingButton = (ImageButton) this.rootView.findViewById(R.id.settingBtn);
        // A visibility of 4 (INVISIBLE) hides the toolbar's left and settings buttons while
        // keeping their space in the layout.
        leftButton.setVisibility(4);
        settingButton.setVisibility(4);
        this.space1 = (TextView) this.rootView.findViewById(R.id.space1);
        this.space2 = (TextView) this.rootView.findViewById(R.id.space2);
        this.space3 = (TextView) this.rootView.findViewById(R.id.space3);
        this.space4 = (TextView) this.rootView.findViewById(R.id.space4);
        this.returnButton = (ImageButton) this.rootView.findViewById(R.id.retBtnRecord);
        this.startStopButton = (ImageButton) this.rootView.findViewById(R.id.start_stop_button);
        this.startStopButton.setImageResource(R.drawable.dtx_songbutton_stop);
        this.isPlaying = true;
        this.nowPlayingText = (TextView) this.rootView.findViewById(R.id.nowplaying);
        this.drumButton = (ImageButton) this.rootView.findViewById(R.id.button_dram);
        // Initial drum layout visibility comes from the shared mute flag. The first SongPlayDevice
        // report after onResume may then override it.
        if (!SessionState.getInstance().isMuted()) {
            this.rootView.findViewById(R.id.button_dram_layout).setVisibility(0);
        } else {
            this.rootView.findViewById(R.id.button_dram_layout).setVisibility(8);
            this.space3.setVisibility(0);
            this.space4.setVisibility(0);
        }
        this.clickButton = (ImageButton) this.rootView.findViewById(R.id.clickBtn);
        // When the session is not loaded, the click button starts GONE and spacers 1 and 2 fill
        // its place. Otherwise isClickOn is set from isLoaded, which is true in that branch.
        if (!SessionState.getInstance().isLoaded()) {
            this.clickButton.setVisibility(8);
            this.space1.setVisibility(0);
            this.space2.setVisibility(0);
        } else {
            this.isClickOn = SessionState.getInstance().isLoaded();
            if (this.isClickOn) {
                this.clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
            } else {
                this.clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
            }
        }
        // Starts the exit handshake. It records the request and tells the module to switch the
        // recorder off with value 0. It then marks the exit as pending so that recorder setup is
        // not re-sent.
        this.returnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainingRecorderFragment.this.returnRequested = true;
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderSwitchMessage.toArray());
                message[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                TrainingRecorderFragment.this.isLeaving = true;
                // When the session is not ready, no SUBMODEDevice confirmation is awaited. The
                // pending flag is cleared and the training mode activity opens at once.
                if (!SessionState.getInstance().isReady()) {
                    TrainingRecorderFragment.this.isLeaving = false;
                    Intent intent = new Intent(TrainingRecorderFragment.this.getActivity(), DTXTrainingModeActivity.class);
                    TrainingRecorderFragment.this.startActivity(intent);
                    TrainingRecorderFragment.this.getActivity().finish();
                }
            }
        });
        // Sends the same message pair in both branches: the start/stop template with byte 10 set
        // to 1, then the same template with byte 10 set to 0. Only the image, flag and text that
        // follow differ with the current isPlaying state.
        this.startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TextView textView;
                int i;
                // When stopped, the listener switches to the stop image and the now-playing text.
                // When playing, it switches to the play image and the stop text. The choice of
                // string id is made in the branch, and the text is set once at the end.
                if (!TrainingRecorderFragment.this.isPlaying) {
                    byte[] pressMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKeyMessage.toArray());
                    pressMessage[10] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, pressMessage);
                    byte[] releaseMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKeyMessage.toArray());
                    releaseMessage[10] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, releaseMessage);
                    TrainingRecorderFragment.this.startStopButton.setImageResource(R.drawable.dtx_songbutton_stop);
                    TrainingRecorderFragment.this.isPlaying = true;
                    textView = TrainingRecorderFragment.this.nowPlayingText;
                    i = R.string.UIKeys_Training_Recorder_Now_Playing_msg;
                } else {
                    byte[] pressMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKeyMessage.toArray());
                    pressMessage[10] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, pressMessage);
                    byte[] releaseMessage = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopKeyMessage.toArray());
                    releaseMessage[10] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, releaseMessage);
                    TrainingRecorderFragment.this.startStopButton.setImageResource(R.drawable.dtx_songbutton_play);
                    TrainingRecorderFragment.this.isPlaying = false;
                    textView = TrainingRecorderFragment.this.nowPlayingText;
                    i = R.string.UIKeys_Training_Recorder_Stop_msg;
                }
                textView.setText(DTXHandleMidiPortMidi.getResourceString(i));
            }
        });
        this.drumButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TrainingRecorderFragment.this.toggleDrumMute();
            }
        });
        // Requests the opposite of isClickOn by sending the click switch template with byte 9 set
        // to 0 or 1. The flag and image are left unchanged until the device confirms through a
        // ClickPlayDevice broadcast.
        this.clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (TrainingRecorderFragment.this.isClickOn) {
                    byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickSwitchMessage.toArray());
                    message[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                    return;
                }
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickSwitchMessage.toArray());
                message[9] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        // Receiver and filters are built last, after every view field they touch has been
        // assigned, and before onResume registers them.
        this.receiver = new DeviceEventReceiver();
        this.subModeFilter = new IntentFilter("SUBMODEDevice");
        this.recorderRunFilter = new IntentFilter("RecorderRun");
        this.clickPlayFilter = new IntentFilter("ClickPlayDevice");
        this.drumMuteFilter = new IntentFilter("DrumMuteChangeoOnDevice");
        this.songPlayFilter = new IntentFilter("SongPlayDevice");
        this.connectFilter = new IntentFilter("ConnectDTX402");
        this.disconnectFilter = new IntentFilter("DisconnectDTX402");
        this.trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        // Gives RecorderRun a second filter, which onResume registers alongside the first one.
        this.extraRecorderRunFilter = new IntentFilter("RecorderRun");
        return this.rootView;
    }
}
