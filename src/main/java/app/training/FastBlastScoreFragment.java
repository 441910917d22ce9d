/*
 * Shows a drum-training score screen whose numbers arrive as broadcasts carrying MIDI replies, and
 * answers those replies with further MIDI messages to the device. onCreateView binds the views and
 * reads the timer index, the best score and the score array from SessionState, then builds one
 * IntentFilter per action. onResume registers one ScoreReceiver on all of them and sends a
 * score-init message; onPause unregisters it. A total-hits reply is shown, checked against the
 * best score and followed by a pad-score request, and each pad reply is shown and followed by the
 * next request, so the pad values arrive as a chain. Sub-mode and training-type replies move to
 * another fragment or restart the mode on the device.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.io.FileOutputStream;
import java.io.IOException;

import app.data.catalog.ByteSequences;
import app.data.catalog.TempoSysex;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class FastBlastScoreFragment extends Fragment {
    private ImageButton okButton = null;
    private TextView hitValue = null;
    private TextView hitValue2 = null;
    private LinearLayout bestScoreSet = null;
    private LinearLayout bestScoreSet2 = null;
    /**
     * Latest total decoded from an AttackCountsDevice reply and compared with the stored best
     * score.
     */
    private int currentScore = 0;
    private ImageView bestScoreImage = null;
    private TextView hihatValue = null;
    private TextView snareValue = null;
    private TextView kickValue = null;
    private TextView tomValue = null;
    private TextView cymbalValue = null;
    /**
     * Running sum for the tom row: Tom1 assigns it and Tom2 and Tom3 add to it, so Tom1 must
     * arrive first in each chain or the previous round's sum carries over.
     */
    private int tomTotal = 0;
    /**
     * Running sum for the cymbal row: Ride assigns it, and Crash and Pad add to it.
     */
    private int cymbalTotal = 0;
    private TextView bestScoreValue = null;
    private TextView bestScoreValue2 = null;
    private TextView timerMinValue = null;
    private TextView timerSecValue = null;
    private TextView timerMinLabel = null;
    private TextView timerSecLabel = null;
    private TextView hitsText = null;
    private TextView bestScoreText = null;
    private LinearLayout bestScoreValSet = null;

    /**
     * Ten slots, one per timer index 0 to 9 (the range updateTimerDisplay handles). onCreateView
     * replaces these zeros with the array from SessionState, and saveBestScore writes all ten.
     */
    private int[] scores = {0, 0, 0, 0, 0, 0, 0, 0, 0, 0};

    /**
     * Holds the FastBlast timer index, not a gate type; it picks the case in updateTimerDisplay.
     */
    private int trainingType = 0;
    /**
     * Total from the latest AttackCountsDevice reply; the pad handlers use it to choose four- or
     * nine-digit formatting so that the pad rows match the total's width.
     */
    private int lastScore = 0;

    /**
     * One receiver instance serves every filter below, so a single unregister call removes it from
     * all of them.
     */
    private ScoreReceiver scoreReceiver = null;
    private IntentFilter subModeFilter = null;
    private IntentFilter attackCountsFilter = null;
    private IntentFilter bestScoreFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter hihatFilter = null;
    private IntentFilter snareFilter = null;
    private IntentFilter tom1Filter = null;
    private IntentFilter tom2Filter = null;
    private IntentFilter tom3Filter = null;
    private IntentFilter kickFilter = null;
    private IntentFilter cymbalFilter = null;
    private IntentFilter rideFilter = null;
    private IntentFilter crashFilter = null;
    private IntentFilter padFilter = null;
    private IntentFilter trainingTypeFilter = null;

    /**
     * Unregisters before calling super. One unregister call drops every filter added in onResume,
     * because all sixteen registrations use the same receiver.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(scoreReceiver);

        super.onPause();
    }

    /**
     * The filters are built in onCreateView, which runs before onResume, so none are null here.
     * RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from inside this app.
     */
    @Override
    public void onResume() {
        super.onResume();
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, attackCountsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, bestScoreFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, hihatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, snareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom1Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom2Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, tom3Filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, kickFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, rideFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, cymbalFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, crashFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, padFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Sent on every resume, so coming back to this screen sends it again. Without a connection
        // it does nothing, and the ConnectDTX402 case sends it later.
        sendScoreInit();
    }

    /**
     * An inner class, so it reads and writes the fragment's views and counters directly. For each
     * action the payload is a byte array stored under an extra with the same name as the action.
     */
    public class ScoreReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Returns early because a switch on a null String throws NullPointerException. Any
            // action that matches no case below is ignored.
            if (action == null) {
                return;
            }
            byte[] array = null;
            switch (action) {
                // After a reconnect, init is sent again only when SessionState reports the session
                // as ready.
                case "ConnectDTX402":
                    if (SessionState.getInstance().isReady()) {
                        sendScoreInit();
                    }
                    break;
                // Matched with no effect, so a disconnect leaves the scores on screen as they are.
                case "DisconnectDTX402":
                    break;
                // Byte 9 picks one of three responses. 1 sends the sub-mode message back with byte
                // 9 set to 2. 0 sends it with byte 9 set to 1, then a button press and release. 2
                // opens the end screen. Any other value does nothing.
                case "SUBMODEDevice":
                    array = intent.getByteArrayExtra("SUBMODEDevice");
                    if (array[9] == 0x01) {
                        // toByteArray turns the shared template into a new byte[], so setting byte
                        // 9 here leaves ByteSequences.subModeMessage unchanged for later sends.
                        byte[] sendBytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                        sendBytes[9] = 0x02;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                    } else if (array[9] == 0x00) {
                        byte[] sendBytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.subModeMessage.toArray());
                        sendBytes[9] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                        // Sends the button message twice, first with byte 10 = 1 and then with 0.
                        // This is the same pair the OK button sends.
                        sendBytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.buttonMessage.toArray());
                        sendBytes[10] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                        sendBytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.buttonMessage.toArray());
                        sendBytes[10] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                    } else if (array[9] == 0x02) {
                        // Unlike showFragment, this transaction adds the end screen to the back
                        // stack, so Back returns to this score screen.
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        FastBlastEndFragment nextFragment = new FastBlastEndFragment();
                        transaction.setCustomAnimations(R.anim.close_enter, R.anim.close_exit);
                        transaction.replace(R.id.container, nextFragment);
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                case "AttackCountsDevice":
                    array = intent.getByteArrayExtra("AttackCountsDevice");
                    // Joins four 7-bit groups, most significant first. Bytes 0x00, 0x00, 0x01,
                    // 0x05 give (1 << 7) + 5 = 133. The total can use up to 28 bits.
                    currentScore = ((array[9] << 21) + (array[10] << 14) + (array[11] << 7) + array[12]);
                    // Only one of the two hit fields is visible at a time. Above 9999 the
                    // nine-digit field is shown, so 12345 becomes "000012345"; otherwise the
                    // four-digit field is shown, so 133 becomes "0133".
                    if (currentScore > 9999) {
                        hitValue2.setText(String.valueOf(String.format("%09d", currentScore)));
                        hitValue.setVisibility(View.GONE);
                        hitValue2.setVisibility(View.VISIBLE);
                    } else {
                        hitValue.setText(String.valueOf(String.format("%04d", currentScore)));
                        hitValue2.setVisibility(View.GONE);
                        hitValue.setVisibility(View.VISIBLE);
                    }
                    // Saved before any pad reply arrives, so every pad row in this chain uses the
                    // width chosen here.
                    lastScore = currentScore;
                    // A strictly greater total counts as a new best; a tie does not. The
                    // best-score rows and the hits caption are hidden, the best image is shown,
                    // the texts turn orange, and the total is stored in the slot for the current
                    // timer index before the file is rewritten. SessionState's best score is only
                    // read here, so a later total in this screen is still compared with the old
                    // best.
                    if (currentScore > SessionState.getInstance().getBestScore()) {
                        bestScoreSet.setVisibility(View.GONE);
                        bestScoreSet2.setVisibility(View.GONE);
                        hitsText.setVisibility(View.GONE);
                        bestScoreValSet.setVisibility(View.GONE);
                        bestScoreImage.setVisibility(View.VISIBLE);
                        bestScoreText.setTextColor(getResources().getColor(R.color.DTXOrange));
                        hitValue.setTextColor(getResources().getColor(R.color.DTXOrange));
                        hitValue2.setTextColor(getResources().getColor(R.color.DTXOrange));
                        bestScoreText.setTypeface(Typeface.DEFAULT_BOLD);
                        scores[SessionState.getInstance().getFastBlastTimerIndex()] = currentScore;
                        saveBestScore();
                    }

                    // After every total, new best or not, this starts the pad chain by sending the
                    // request with selector 0x08 in byte 7.
                    array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                    array[7] = 0x08;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, array);

                    break;
                case "HihatScoreDevice":
                    array = intent.getByteArrayExtra("HihatScoreDevice");
                    // A reply is shown, and the chain continues, only when byte 10 is zero. Any
                    // other value drops the reply and sends no further request, so the chain stops
                    // here.
                    if (array[10] == 0) {
                        int score = (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        // The width follows lastScore, not this pad's own value. With a total of
                        // 12345 and a hi-hat value of 40, the row shows "000000040".
                        if (lastScore > 9999) {
                            hihatValue.setText(String.valueOf(String.format("%09d", score)));
                        } else {
                            hihatValue.setText(String.valueOf(String.format("%04d", score)));
                        }
                        // Each handled reply sends the next request, with its own selector in byte
                        // 7, so the pad values arrive one at a time.
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "SnareScoreDevice":
                    array = intent.getByteArrayExtra("SnareScoreDevice");
                    if (array[10] == 0) {
                        int score = (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            snareValue.setText(String.valueOf(String.format("%09d", score)));
                        } else {
                            snareValue.setText(String.valueOf(String.format("%04d", score)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x0c;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "Tom1ScoreDevice":
                    array = intent.getByteArrayExtra("Tom1ScoreDevice");
                    if (array[10] == 0) {
                        // Assigning here clears the previous round's sum. For tom replies of 10,
                        // 20 and 5, the row shows "0010", then "0030", then "0035".
                        tomTotal = (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            tomValue.setText(String.valueOf(String.format("%09d", tomTotal)));
                        } else {
                            tomValue.setText(String.valueOf(String.format("%04d", tomTotal)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x04;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "Tom2ScoreDevice":
                    array = intent.getByteArrayExtra("Tom2ScoreDevice");
                    if (array[10] == 0) {
                        // Adds to the value Tom1 set. If this reply arrives without a Tom1 reply
                        // first in the chain, the previous sum is included.
                        tomTotal += (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            tomValue.setText(String.valueOf(String.format("%09d", tomTotal)));
                        } else {
                            tomValue.setText(String.valueOf(String.format("%04d", tomTotal)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x05;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "Tom3ScoreDevice":
                    array = intent.getByteArrayExtra("Tom3ScoreDevice");
                    if (array[10] == 0) {
                        tomTotal += (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            tomValue.setText(String.valueOf(String.format("%09d", tomTotal)));
                        } else {
                            tomValue.setText(String.valueOf(String.format("%04d", tomTotal)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x06;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "KickScoreDevice":
                    array = intent.getByteArrayExtra("KickScoreDevice");
                    if (array[10] == 0) {
                        int score = (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            kickValue.setText(String.valueOf(String.format("%09d", score)));
                        } else {
                            kickValue.setText(String.valueOf(String.format("%04d", score)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x03;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "RideScoreDevice":
                    array = intent.getByteArrayExtra("RideScoreDevice");
                    if (array[10] == 0) {
                        // Ride resets the cymbal sum, so after Crash and Pad the row shows the
                        // total of all three.
                        cymbalTotal = (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            cymbalValue.setText(String.valueOf(String.format("%09d", cymbalTotal)));
                        } else {
                            cymbalValue.setText(String.valueOf(String.format("%04d", cymbalTotal)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x07;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "CrashScoreDevice":
                    array = intent.getByteArrayExtra("CrashScoreDevice");
                    if (array[10] == 0) {
                        cymbalTotal += (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            cymbalValue.setText(String.valueOf(String.format("%09d", cymbalTotal)));
                        } else {
                            cymbalValue.setText(String.valueOf(String.format("%04d", cymbalTotal)));
                        }
                        array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) TempoSysex.padScoreRequest.toArray());
                        array[7] = 0x0d;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, array);
                    }
                    break;
                case "PadScoreDevice":
                    array = intent.getByteArrayExtra("PadScoreDevice");
                    // This reply ends the chain: it adds to the cymbal sum and sends no further
                    // request.
                    if (array[10] == 0) {
                        cymbalTotal += (array[11] << 21) + (array[12] << 14) + (array[13] << 7) + array[14];
                        if (lastScore > 9999) {
                            cymbalValue.setText(String.valueOf(String.format("%09d", cymbalTotal)));
                        } else {
                            cymbalValue.setText(String.valueOf(String.format("%04d", cymbalTotal)));
                        }
                    }
                    break;
                case "TrainingTypeDevice":
                    // Byte 9 chooses the gate type. It is stored in SessionState before the
                    // fragment is swapped, so the next screen can read it. 0x08 keeps this screen
                    // and sends the FastBlast start message, then a measure reset. Values above
                    // 0x09 match no case and are ignored.
                    array = intent.getByteArrayExtra("TrainingTypeDevice");
                    switch(array[9]) {
                        case 0x00:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            showFragment(new TrainingStartFragment2());
                            break;
                        case 0x01:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            showFragment(new TrainingStartFragment2());
                            break;
                        case 0x02:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            showFragment(new DynamicGateFragment());
                            break;
                        case 0x03:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            showFragment(new TrainingSongPartFragment());
                            break;
                        case 0x04:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            showFragment(new SongScoreStartFragment());
                            break;
                        case 0x05:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            showFragment(new MeasureBreakFragment());
                            break;
                        case 0x06:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            showFragment(new TrainingChangeUpFragment());
                            break;
                        case 0x07:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            showFragment(new PartMuteFragment());
                            break;
                        case 0x08:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            sendFastBlastStart();
                            sendMeasureReset();
                            break;
                        case 0x09:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            showFragment(new TrainingStartFragment());
                            break;
                    }
                    break;
            }
        }
    }

    /**
     * Writes all ten slots as decimal text, each followed by a comma, so {0,133,0,...} becomes
     * "0,133,0,0,0,0,0,0,0,0,". MODE_PRIVATE replaces any existing content. The stream is closed
     * by try-with-resources, and an IOException is only printed. getContext() needs the fragment
     * to be attached.
     */
    private void saveBestScore() {
        try (FileOutputStream fos = getContext().openFileOutput("bestScore.bin", Context.MODE_PRIVATE)) {
            for (int i = 0; i < scores.length; i++) {
                fos.write(Integer.toString(scores[i]).getBytes());
                fos.write(",".getBytes());
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns without sending when there is no active MIDI connection. The start and init senders
     * below follow the same rule.
     */
    private void sendMeasureReset() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] sendBytes = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.measureResetMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
    }

    private void sendFastBlastStart() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] sendBytes = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.fastBlastStartMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
    }

    private void sendScoreInit() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] sendBytes = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.scoreInitMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
    }

    /**
     * Pops the whole back stack (null name with POP_BACK_STACK_INCLUSIVE), then replaces the
     * container without adding to the back stack, so Back from the new screen does not return
     * here. The pop is queued before this transaction's commit, so it runs first.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Maps the timer index to a displayed time: 1 is 0:10, 2 is 0:30, 3 is 1:00, 4 is 1:30, 5 is
     * 2:00, 6 is 3:00, 7 is 5:00, 8 is 8:00 and 9 is 10:00. Any value outside 0 to 9 leaves the
     * views as inflated.
     */
    private void updateTimerDisplay() {
        switch (trainingType) {
            // Index 0 means no timer. The minute label is reused to show the "off" text. The
            // minute value is INVISIBLE and keeps its space, while the second value is GONE and
            // gives up its space.
            case 0:
                timerMinValue.setVisibility(View.INVISIBLE);
                timerSecValue.setVisibility(View.GONE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off));
                timerSecLabel.setVisibility(View.INVISIBLE);
                break;
            case 1:
                // Each timed case sets all four views to VISIBLE itself, so its result does not
                // depend on the visibility in the layout file.
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("0");
                timerSecValue.setText("10");
                break;
            case 2:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("0");
                timerSecValue.setText("30");
                break;
            case 3:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("1");
                timerSecValue.setText("00");
                break;
            case 4:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("1");
                timerSecValue.setText("30");
                break;
            case 5:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("2");
                timerSecValue.setText("00");
                break;
            case 6:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("3");
                timerSecValue.setText("00");
                break;
            case 7:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("5");
                timerSecValue.setText("00");
                break;
            case 8:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("8");
                timerSecValue.setText("00");
                break;
            case 9:
                timerMinValue.setVisibility(View.VISIBLE);
                timerMinLabel.setVisibility(View.VISIBLE);
                timerSecValue.setVisibility(View.VISIBLE);
                timerSecLabel.setVisibility(View.VISIBLE);
                timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
                timerMinValue.setText("10");
                timerSecValue.setText("00");
                break;
        }
    }

    /**
     * Timer views are bound before updateTimerDisplay uses them. The filters are created last, but
     * they must exist before onResume registers them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(
                R.layout.fragment_dtx_training_fastbrast_score, container, false);

        hihatValue = (TextView) v.findViewById(R.id.hihatVal);
        snareValue = (TextView) v.findViewById(R.id.snareVal);
        kickValue = (TextView) v.findViewById(R.id.kickVal);
        tomValue = (TextView) v.findViewById(R.id.TomVal);
        cymbalValue = (TextView) v.findViewById(R.id.cymVal);

        timerMinValue = (TextView)v.findViewById(R.id.timerTitleMinVal);
        timerSecValue =(TextView)v.findViewById(R.id.timerTitleSecVal);
        timerMinLabel = (TextView )v.findViewById(R.id.timerTitleMin);
        timerSecLabel =(TextView)v.findViewById(R.id.timerTitleSec);
        trainingType = SessionState.getInstance().getFastBlastTimerIndex();
        updateTimerDisplay();

        bestScoreValue = (TextView)v.findViewById(R.id.text_best_score_value);
        bestScoreValue2 = (TextView)v.findViewById(R.id.text_best_score_value2);
        // Both best-score fields get the same number; the check below decides which row is
        // visible.
        bestScoreValue.setText(String.valueOf(SessionState.getInstance().getBestScore()));
        bestScoreValue2.setText(String.valueOf(SessionState.getInstance().getBestScore()));

        bestScoreValSet = (LinearLayout)v.findViewById(R.id.BestscoreValSet);
        bestScoreSet = (LinearLayout)v.findViewById(R.id.bestScoreSet);
        bestScoreSet2 = (LinearLayout)v.findViewById(R.id.bestScoreSet2);
        bestScoreImage = (ImageView)v.findViewById(R.id.bestScoreImage);
        bestScoreImage.setVisibility(View.GONE);
        // A best score above 9999 switches to the second row, for the wider value; otherwise the
        // layout's own visibility stands.
        if (SessionState.getInstance().getBestScore() > 9999) {
            bestScoreSet.setVisibility(View.GONE);
            bestScoreSet2.setVisibility(View.VISIBLE);
        }

        hitsText = (TextView)v.findViewById(R.id.hits_Txt);
        bestScoreText = (TextView)v.findViewById(R.id.text_best_score);

        trainingType = SessionState.getInstance().getFastBlastTimerIndex();
        // The slot write in the AttackCountsDevice case goes into whatever array SessionState
        // returns here.
        scores = SessionState.getInstance().getPadValues();

        okButton = (ImageButton) v.findViewById(R.id.okBtn);
        // OK sends a button press and release. When the session is not ready, it then opens the
        // training-mode activity and finishes this one, so Back does not return here.
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] sendBytes = DTXHandleMidiPortMidi.getInstance()
                        .toByteArray((Byte[]) ByteSequences.buttonMessage.toArray());
                sendBytes[10] = 0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                sendBytes = DTXHandleMidiPortMidi.getInstance()
                        .toByteArray((Byte[]) ByteSequences.buttonMessage.toArray());
                sendBytes[10] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sendBytes);
                if (!SessionState.getInstance().isReady()) {
                    Intent intent = new Intent(getActivity(), DTXTrainingModeActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                }
            }
        });

        hitValue = (TextView)v.findViewById(R.id.text_hit_value);
        hitValue2 = (TextView)v.findViewById(R.id.text_hit_value2);
        // The first value uses space padding, so 42 shows as "  42", while replies use zero
        // padding. Both fields are filled, and the first AttackCountsDevice reply decides which
        // one is visible.
        hitValue.setText(String.valueOf(String.format("%4d",
                SessionState.getInstance().getAttackCount())));
        hitValue2.setText(String.valueOf(String.format("%9d",
                SessionState.getInstance().getAttackCount())));

        // Broadcast filters
        scoreReceiver = new ScoreReceiver();
        // Each action string must match a case in ScoreReceiver to have any effect, and its
        // payload is read from an extra with the same name.
        subModeFilter = new IntentFilter("SUBMODEDevice");
        attackCountsFilter = new IntentFilter("AttackCountsDevice");
        bestScoreFilter = new IntentFilter("kBestScoreDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        hihatFilter = new IntentFilter("HihatScoreDevice");
        snareFilter = new IntentFilter("SnareScoreDevice");
        tom1Filter = new IntentFilter("Tom1ScoreDevice");
        tom2Filter = new IntentFilter("Tom2ScoreDevice");
        tom3Filter = new IntentFilter("Tom3ScoreDevice");

        kickFilter = new IntentFilter("KickScoreDevice");
        rideFilter = new IntentFilter("RideScoreDevice");
        cymbalFilter = new IntentFilter("CymScoreDevice");
        crashFilter = new IntentFilter("CrashScoreDevice");
        padFilter = new IntentFilter("PadScoreDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return v;
    }
}
