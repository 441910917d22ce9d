/*
 * Shows the recorder's end screen and keeps it in step with a connected drum device through
 * app-wide broadcasts. onCreateView builds the views, the receiver and one intent filter per
 * action. onResume registers that single receiver under all six filters and then asks the device
 * for its status, and onPause removes it again. The receiver reads the value each payload reports.
 * It switches screens for recorder-run and training-type reports, and it updates the shared
 * SessionState for training-type, click-play and drum-mute reports. Outgoing messages are built
 * from stored byte sequences and sent only while the MIDI handler has an active connection.
 */
package app.training;

import android.app.Activity;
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

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingRecorderEndFragment extends Fragment
{
    /**
     * Created in onCreateView; it must exist before onResume registers it, so the view has to be
     * created first.
     */
    private RecorderEventReceiver receiver = null;
    /**
     * One filter per broadcast action. All six are registered against the same receiver, and
     * onReceive tells them apart by the intent action.
     */
    private IntentFilter recorderRunFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter drumMuteFilter = null;

    /**
     * Converts a stored boxed sequence to primitive bytes through the handler singleton and sends
     * it with first argument 0; when no connection is active it returns without sending.
     */
    private void sendStopMessage() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null){
            return;
        }
        Byte[] sequenceRecorderRun = (Byte[]) ByteSequences.request123_0_9.toArray();
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray(sequenceRecorderRun);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Built the same way as sendStopMessage but from a different stored sequence. The recorder
     * branch of the receiver calls this before sendStopMessage, so this message goes out first.
     */
    private void sendRecordMessage() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null){
            return;
        }
        Byte[] sequenceRecorderRun = (Byte[]) ByteSequences.request123_0_0Alt.toArray();
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray(sequenceRecorderRun);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Sent on every resume and on reconnect, so the broadcasts that follow can bring this screen
     * up to date with the device.
     */
    private void requestDeviceStatus() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null){
            return;
        }
        Byte[] statusRequest = (Byte[]) ByteSequences.request50_0_9.toArray();
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray(statusRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Guards every read of index 9. For example, a 10-byte array passes while a 9-byte array or
     * null fails, so a short payload is ignored instead of throwing.
     */
    private static boolean hasReportedValue(byte[] buffer) {
        return buffer != null && buffer.length > 9;
    }

    /**
     * Clears the whole back stack and then shows the new screen, so Back will not return to
     * earlier training screens. The pop is queued before this transaction is committed, which
     * means the replace runs on the emptied stack.
     */
    private void replaceFragment(Fragment next) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.replace(R.id.container, next);
        fragmentTransaction.commit();
    }

    /**
     * Unregistering the receiver drops all six filter registrations at once, so no broadcast
     * reaches this fragment while it is paused.
     */
    @Override
    public void onPause()
    {
        Activity activity = getActivity();
        activity.unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Registration happens on every resume because onPause removed it. RECEIVER_NOT_EXPORTED
     * limits delivery to broadcasts from this app.
     */
    @Override
    public void onResume() {
        super.onResume();

        Activity activity = getActivity();
        ContextCompat.registerReceiver(activity, receiver, this.recorderRunFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, this.connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, this.disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, this.trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, this.clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, this.drumMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Called after registration so the device's answer arrives while the receiver is
        // listening.
        requestDeviceStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_dtx_training_recorder_end, container, false);

        TextView label = view.findViewById(R.id.toolbar_title_training);
        ImageButton leftButton = view.findViewById(R.id.toolbar_left_button);
        ImageButton settingButton = view.findViewById(R.id.settingBtn);
        // The back and settings buttons stay hidden, so leaving this screen depends on device
        // reports.
        leftButton.setVisibility(View.INVISIBLE);
        settingButton.setVisibility(View.INVISIBLE);

        label.setText(AppDataLists.TrainingLists.TrainingTitles.recorderTitle);

        this.receiver = new RecorderEventReceiver();
        this.recorderRunFilter = new IntentFilter("RecorderRun");
        this.connectFilter = new IntentFilter("ConnectDTX402");
        this.disconnectFilter = new IntentFilter("DisconnectDTX402");
        this.trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        this.clickPlayFilter = new IntentFilter("ClickPlayDevice");
        this.drumMuteFilter = new IntentFilter("DrumMuteChangeoOnDevice");

        return view;
    }

    // Reacts to device broadcasts; byte 9 of each payload carries the reported value
    public class RecorderEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case "RecorderRun" :
                        byte[] buffer = intent.getByteArrayExtra("RecorderRun");
                        if (!hasReportedValue(buffer)) {
                            break;
                        }
                        // Values 3 and 5 push the recorder screen onto the back stack, so a later
                        // pop returns here. Any other value besides 1 changes nothing.
                        if ((buffer[9] == 0x03) || (buffer[9] == 0x05)) {
                            FragmentManager fm = getParentFragmentManager();
                            FragmentTransaction ft = fm.beginTransaction();
                            ft.replace(R.id.container, new TrainingRecorderFragment());
                            ft.addToBackStack(null);
                            ft.commit();
                        } else if (buffer[9] == 0x01) {
                            FragmentManager fm =  getParentFragmentManager();
                            fm.popBackStack();
                        }
                        break;

                    case "ConnectDTX402" :
                        // Status is requested only when the session reports ready; otherwise the
                        // connect broadcast is ignored.
                        if (SessionState.getInstance().isReady()) {
                            requestDeviceStatus();
                        }
                        break;

                    // A disconnect is consumed without any change to the screen or the session.
                    case "DisconnectDTX402" :
                        break;

                    case "TrainingTypeDevice" :
                        byte[] abBuffer = intent.getByteArrayExtra("TrainingTypeDevice");
                        if (!hasReportedValue(abBuffer)) {
                            break;
                        }
                        // Each recognised value stores its gate type first and then opens the
                        // matching screen. For example, 2 sets DynamicGate and opens
                        // DynamicGateFragment. Values outside 0 to 9 are ignored.
                        switch(abBuffer[9]) {
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                // Values 0 and 1 open the same start screen and differ only in the
                                // stored gate type.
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
                                replaceFragment(new TrainingChangeUpFragment());
                                break;
                            case 7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                replaceFragment(new PartMuteFragment());
                                break;
                            case 8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                replaceFragment(new FastBlastEndFragment());
                                break;
                            // The recorder type keeps this screen and sends the record and stop
                            // messages in that order. Each send is skipped on its own if no
                            // connection is active.
                            case 9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                sendRecordMessage();
                                sendStopMessage();
                                break;
                            default:
                                break;
                        }
                        break;

                    case "ClickPlayDevice" :
                        byte[] cpbuffer = intent.getByteArrayExtra("ClickPlayDevice");
                        if (!hasReportedValue(cpbuffer)) {
                            break;
                        }
                        // Only zero clears the loaded flag. Any other byte, including negative
                        // ones such as 0x80, sets it.
                        if (cpbuffer[9] == 0) {
                            SessionState.getInstance().setLoaded(false);
                        } else {
                            SessionState.getInstance().setLoaded(true);
                        }
                        break;

                    case "DrumMuteChangeoOnDevice" :
                        byte[] dmbuffer = intent.getByteArrayExtra("DrumMuteChangeoOnDevice");
                        if (!hasReportedValue(dmbuffer)) {
                            break;
                        }
                        // Same rule as click-play: zero unmutes, and every nonzero value mutes.
                        if (dmbuffer[9] == 0) {
                            SessionState.getInstance().setMuted(false);
                        } else {
                            SessionState.getInstance().setMuted(true);
                        }
                        break;
                }
            }
        }
    }

}
