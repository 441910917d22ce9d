/*
 * Runs the dynamic gate training screen: a grid of 18 toggles, six instruments by three levels
 * (low, mid, hi), whose on/off flags live in gateStates and are copied into the SessionState
 * singleton after each change. User taps go out as MIDI messages through DTXHandleMidiPortMidi via
 * sendPadState and sendInstrumentSettings. Device broadcasts arrive through DynamicGateReceiver
 * and flow back through applyPadStatus into the same toggles and array. onCreateView must run
 * first, because it binds the toggles, loads the grid from SessionState and builds the receiver
 * and its filters; onResume then registers the receiver and requests start status, and onPause
 * unregisters it. Some broadcasts instead switch to another training screen or change the
 * session's gate type or timer index.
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
import android.widget.ToggleButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import app.data.catalog.ByteSequences;
import app.data.catalog.AppDataLists.TrainingLists.TrainingTitles;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Lives inside the activity's R.id.container. Every navigation from here replaces that container,
 * either pushing onto the back stack or clearing it through replaceFragment.
 */
public class DynamicGateFragment extends Fragment
{

    /**
     * Bound in onCreateView; its click handler sends the start/stop message pair and may open
     * DynamicGateFragment2.
     */
    private ImageButton startStopButton = null;

    /**
     * Each instrument has three toggles, indexed low=0, mid=1, hi=2, matching the columns of
     * gateStates and byte 8 of the pad messages. All toggles stay null until onCreateView binds
     * them, so applyPadStatus and refreshButtonStates must not run before that.
     */
    private ToggleButton hihatLowToggle = null;
    private ToggleButton hihatMidToggle = null;
    private ToggleButton hihatHiToggle = null;

    private ToggleButton snareLowToggle = null;
    private ToggleButton snareMidToggle = null;
    private ToggleButton snareHiToggle = null;

    private ToggleButton kickLowToggle = null;
    private ToggleButton kickMidToggle = null;
    private ToggleButton kickHiToggle = null;

    /**
     * One tom row drives three pad ports (1, 2 and 3): a tap sends to all three, and a report from
     * any of them updates these toggles.
     */
    private ToggleButton tomLowToggle = null;
    private ToggleButton tomMidToggle = null;
    private ToggleButton tomHiToggle = null;

    private ToggleButton rideLowToggle = null;
    private ToggleButton rideMidToggle = null;
    private ToggleButton rideHiToggle = null;

    /**
     * The crash row covers pad ports 5 and 8, which are handled together in both directions.
     */
    private ToggleButton crashLowToggle = null;
    private ToggleButton crashMidToggle = null;
    private ToggleButton crashHiToggle = null;

    /**
     * Label under startStopButton, filled from string resources through
     * DTXHandleMidiPortMidi.getResourceString.
     */
    private TextView startButtonText = null;

    /**
     * Rows are instruments: 0 hihat, 1 snare, 2 kick, 3 tom, 4 ride, 5 crash. Columns are levels:
     * 0 low, 1 mid, 2 hi. This all-false grid is replaced in onCreateView by whatever
     * SessionState.getDynamicGateStates returns, and each change is passed back through
     * setDynamicGateStates.
     */
    private boolean[][] gateStates = {
            {false, false, false},
            {false, false, false},
            {false, false, false},
            {false, false, false},
            {false, false, false},
            {false, false, false}
    };

    /**
     * A single receiver instance is registered once per filter in onResume. It is built in
     * onCreateView, so onResume depends on that having happened first, which the fragment
     * lifecycle ensures.
     */
    private DynamicGateReceiver receiver = null;
    /**
     * Each filter matches exactly one action string, the same strings the receiver's switch
     * dispatches on.
     */
    private IntentFilter submodeFilter = null;
    private IntentFilter hiFilter = null;
    private IntentFilter midFilter = null;
    private IntentFilter lowFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter trainingTimerFilter = null;

    /**
     * A non-static inner class, so it can reach the fragment's toggles, gateStates and fragment
     * manager directly. It runs on the main thread, as receivers registered without a handler do.
     */
    public class DynamicGateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast with no action carries nothing to dispatch on and is dropped.
            String action = intent.getAction();
            if (action == null) {
                return;
            }

            // Maps the action string to a branch code. An unknown action leaves -1 and falls
            // through every branch. "DisconnectDTX402" maps to 5, which has no branch below, so it
            // is received but changes nothing here.
            int menu = -1;
            switch (action) {
                case "HiDevice":           menu = 1; break;
                case "MidDevice":          menu = 2; break;
                case "LowDevice":          menu = 3; break;
                case "ConnectDTX402":      menu = 4; break;
                case "DisconnectDTX402":   menu = 5; break;
                case "SUBMODEDevice":      menu = 0; break;
                case "TrainingTypeDevice": menu = 6; break;
                case "TrainingTimerDevice":menu = 7; break;
            }
            // Sub-mode report: byte 9 selects the next screen. For example, message[9] == 2 opens
            // DynamicGateFragment2 and 3 opens TrainingScoreFragment; any other value leaves this
            // screen as it is.
            if (menu == 0) {
                byte[] message = intent.getByteArrayExtra("SUBMODEDevice");
                // The payload must hold at least ten bytes because index 9 is read next; null or
                // shorter arrays are ignored rather than throwing.
                if (message == null || message.length < 10) {
                    return;
                }
                byte numberP1 = message[9];
                if (numberP1 == 2) {
                    FragmentManager fm2 = getFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft2 = fm2.beginTransaction();
                    ft2.replace(R.id.container, new DynamicGateFragment2());
                    // Unlike replaceFragment, this keeps the current back stack and adds to it, so
                    // Back returns to this screen.
                    ft2.addToBackStack(null);
                    ft2.commit();
                } else if (numberP1 == 3) {
                    FragmentManager fm3 = getFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft3 = fm3.beginTransaction();
                    ft3.replace(R.id.container, new TrainingScoreFragment());
                    ft3.addToBackStack(null);
                    ft3.commit();
                }
            } else if (menu == 1) {
                // The Hi, Mid and Low actions all feed the same parser. Which toggle changes is
                // decided by bytes 7 and 8 inside the message, not by which action carried it.
                byte[] message = intent.getByteArrayExtra("HiDevice");
                applyPadStatus(message);
            } else if (menu == 2) {
                byte[] message = intent.getByteArrayExtra("MidDevice");
                applyPadStatus(message);
            } else if (menu == 3) {
                byte[] message = intent.getByteArrayExtra("LowDevice");
                applyPadStatus(message);
            } else if (menu == 4) {
                // On a connect broadcast, the start-status request goes out only when the session
                // reports ready; otherwise nothing is sent.
                if (SessionState.getInstance().isReady()) {
                    sendStartStatus();
                }
            } else if (menu == 6) {
                // Training-type report: byte 9 picks the gate type. It is stored in SessionState
                // before the matching screen is shown, so that screen can read the new type.
                byte[] message = intent.getByteArrayExtra("TrainingTypeDevice");
                if (message == null || message.length < 10) {
                    return;
                }
                byte numberP1 = message[9];
                // For example, message[9] == 5 sets MeasureBreak and replaces the container with
                // MeasureBreakFragment, clearing the back stack. Values outside 0 to 9 match no
                // case and change nothing.
                switch (numberP1) {
                    case 0:
                        SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                        replaceFragment(new TrainingStartFragment2());
                        break;
                    case 1:
                        SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                        replaceFragment(new TrainingStartFragment2());
                        break;
                    // Case 2 is this screen's own gate type, so no fragment swap happens; the
                    // device pads are reset instead.
                    case 2:
                        SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                        // Defaults are sent before the 27 per-pad state requests so that the
                        // requests follow the reset. Each call returns silently when there is no
                        // active MIDI connection.
                        sendPadDefaults();
                        sendAllPadSettings();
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
                    case 9:
                        SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                        replaceFragment(new TrainingStartFragment());
                        break;
                }
            } else if (menu == 7) {
                // Timer report: only byte 9 is used, and it is stored as the session's timer index
                // with no range check here.
                byte[] message = intent.getByteArrayExtra("TrainingTimerDevice");
                if (message == null || message.length < 10) {
                    return;
                }
                byte numberP3 = message[9];
                SessionState.getInstance().setTimerIndex(numberP3);
            }
        }
    }

    /**
     * Applies one pad report to the grid. message[7] is the pad port, message[8] the level column
     * and message[9] the status, where any nonzero value means on. For example, bytes 7..9 = 4, 1,
     * 1 check rideMidToggle, set gateStates[4][1] to true and push the array to SessionState.
     * Port-to-row mapping: 0 snare, 1-3 tom, 4 ride, 5 and 8 crash, 6 hihat, 7 kick.
     */
    private void applyPadStatus(byte[] message) {
        if (message == null || message.length < 10) {
            return;
        }
        // Java bytes are signed, so a value of 0x80 or above reads as negative here.
        byte paramP1 = message[7];
        byte paramP2 = message[8];
        byte paramP3 = message[9];
        // Limits the level to the width of row 0, three in the default grid. Negative or too-large
        // levels return before any toggle or array write, which also keeps the index into
        // gateStates in bounds.
        if (paramP2 < 0 || paramP2 >= gateStates[0].length) {
            return;
        }
        // Port 0 drives the snare row. Ports above 8, or negative, match no branch and leave both
        // the toggles and the session untouched.
        if (paramP1 == 0) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    snareLowToggle.setChecked(true);
                    gateStates[1][0] = true;
                } else {
                    snareLowToggle.setChecked(false);
                    gateStates[1][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    snareMidToggle.setChecked(true);
                    gateStates[1][1] = true;
                } else {
                    snareMidToggle.setChecked(false);
                    gateStates[1][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    snareHiToggle.setChecked(true);
                    gateStates[1][2] = true;
                } else {
                    snareHiToggle.setChecked(false);
                    gateStates[1][2] = false;
                }
            } else {
                gateStates[1][paramP2] = false;
            }
            // The whole array is handed to the session after each report, so the session's view
            // matches the toggles.
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 1) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    tomLowToggle.setChecked(true);
                    gateStates[3][0] = true;
                } else {
                    tomLowToggle.setChecked(false);
                    gateStates[3][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    tomMidToggle.setChecked(true);
                    gateStates[3][1] = true;
                } else {
                    tomMidToggle.setChecked(false);
                    gateStates[3][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    tomHiToggle.setChecked(true);
                    gateStates[3][2] = true;
                } else {
                    tomHiToggle.setChecked(false);
                    gateStates[3][2] = false;
                }
            } else {
                gateStates[3][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 2) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    tomLowToggle.setChecked(true);
                    gateStates[3][0] = true;
                } else {
                    tomLowToggle.setChecked(false);
                    gateStates[3][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    tomMidToggle.setChecked(true);
                    gateStates[3][1] = true;
                } else {
                    tomMidToggle.setChecked(false);
                    gateStates[3][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    tomHiToggle.setChecked(true);
                    gateStates[3][2] = true;
                } else {
                    tomHiToggle.setChecked(false);
                    gateStates[3][2] = false;
                }
            } else {
                gateStates[3][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 3) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    tomLowToggle.setChecked(true);
                    gateStates[3][0] = true;
                } else {
                    tomLowToggle.setChecked(false);
                    gateStates[3][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    tomMidToggle.setChecked(true);
                    gateStates[3][1] = true;
                } else {
                    tomMidToggle.setChecked(false);
                    gateStates[3][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    tomHiToggle.setChecked(true);
                    gateStates[3][2] = true;
                } else {
                    tomHiToggle.setChecked(false);
                    gateStates[3][2] = false;
                }
            } else {
                gateStates[3][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 4) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    rideLowToggle.setChecked(true);
                    gateStates[4][0] = true;
                } else {
                    rideLowToggle.setChecked(false);
                    gateStates[4][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    rideMidToggle.setChecked(true);
                    gateStates[4][1] = true;
                } else {
                    rideMidToggle.setChecked(false);
                    gateStates[4][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    rideHiToggle.setChecked(true);
                    gateStates[4][2] = true;
                } else {
                    rideHiToggle.setChecked(false);
                    gateStates[4][2] = false;
                }
            } else {
                gateStates[4][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 5) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    crashLowToggle.setChecked(true);
                    gateStates[5][0] = true;
                } else {
                    crashLowToggle.setChecked(false);
                    gateStates[5][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    crashMidToggle.setChecked(true);
                    gateStates[5][1] = true;
                } else {
                    crashMidToggle.setChecked(false);
                    gateStates[5][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    crashHiToggle.setChecked(true);
                    gateStates[5][2] = true;
                } else {
                    crashHiToggle.setChecked(false);
                    gateStates[5][2] = false;
                }
            } else {
                gateStates[5][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 8) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    crashLowToggle.setChecked(true);
                    gateStates[5][0] = true;
                } else {
                    crashLowToggle.setChecked(false);
                    gateStates[5][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    crashMidToggle.setChecked(true);
                    gateStates[5][1] = true;
                } else {
                    crashMidToggle.setChecked(false);
                    gateStates[5][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    crashHiToggle.setChecked(true);
                    gateStates[5][2] = true;
                } else {
                    crashHiToggle.setChecked(false);
                    gateStates[5][2] = false;
                }
            } else {
                gateStates[5][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 6) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    hihatLowToggle.setChecked(true);
                    gateStates[0][0] = true;
                } else {
                    hihatLowToggle.setChecked(false);
                    gateStates[0][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    hihatMidToggle.setChecked(true);
                    gateStates[0][1] = true;
                } else {
                    hihatMidToggle.setChecked(false);
                    gateStates[0][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    hihatHiToggle.setChecked(true);
                    gateStates[0][2] = true;
                } else {
                    hihatHiToggle.setChecked(false);
                    gateStates[0][2] = false;
                }
            } else {
                gateStates[0][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        } else if (paramP1 == 7) {
            if (paramP2 == 0) {
                if (paramP3 != 0) {
                    kickLowToggle.setChecked(true);
                    gateStates[2][0] = true;
                } else {
                    kickLowToggle.setChecked(false);
                    gateStates[2][0] = false;
                }
            } else if (paramP2 == 1) {
                if (paramP3 != 0) {
                    kickMidToggle.setChecked(true);
                    gateStates[2][1] = true;
                } else {
                    kickMidToggle.setChecked(false);
                    gateStates[2][1] = false;
                }
            } else if (paramP2 == 2) {
                if (paramP3 != 0) {
                    kickHiToggle.setChecked(true);
                    gateStates[2][2] = true;
                } else {
                    kickHiToggle.setChecked(false);
                    gateStates[2][2] = false;
                }
            } else {
                gateStates[2][paramP2] = false;
            }
            SessionState.getInstance().setDynamicGateStates(gateStates);
        }
    }

    /**
     * Requests the state of each of the 27 pad cells: ports 0 to 8, each with levels 0, 1 and 2.
     * It does not touch the toggles or gateStates.
     */
    private void sendAllPadSettings() {
        // Without an active connection there is nowhere to send, so the whole batch is skipped.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        // Each request starts from the padStateRequest template, and only byte 7 (port) and byte 8
        // (level) are overwritten.
        byte[] message1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message1[7] = 0x00;
        message1[8] = 0x00;
        byte[] message2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message2[7] = 0x00;
        message2[8] = 0x01;
        byte[] message3 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message3[7] = 0x00;
        message3[8] = 0x02;
        byte[] message4 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message4[7] = 0x01;
        message4[8] = 0x00;
        byte[] message5 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message5[7] = 0x01;
        message5[8] = 0x01;
        byte[] message6 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message6[7] = 0x01;
        message6[8] = 0x02;
        byte[] message7 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message7[7] = 0x02;
        message7[8] = 0x00;
        byte[] message8 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message8[7] = 0x02;
        message8[8] = 0x01;
        byte[] message9 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message9[7] = 0x02;
        message9[8] = 0x02;
        byte[] message10 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message10[7] = 0x03;
        message10[8] = 0x00;
        byte[] message11 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message11[7] = 0x03;
        message11[8] = 0x01;
        byte[] message12 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message12[7] = 0x03;
        message12[8] = 0x02;
        byte[] message13 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        // The port order here runs 0, 1, 2, 3, 7, 5, 6, 4, 8, and the send order below follows it.
        message13[7] = 0x07;
        message13[8] = 0x00;
        byte[] message14 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message14[7] = 0x07;
        message14[8] = 0x01;
        byte[] message15 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message15[7] = 0x07;
        message15[8] = 0x02;
        byte[] message16 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message16[7] = 0x05;
        message16[8] = 0x00;
        byte[] message17 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message17[7] = 0x05;
        message17[8] = 0x01;
        byte[] message18 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message18[7] = 0x05;
        message18[8] = 0x02;
        byte[] message19 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message19[7] = 0x06;
        message19[8] = 0x00;
        byte[] message20 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message20[7] = 0x06;
        message20[8] = 0x01;
        byte[] message21 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message21[7] = 0x06;
        message21[8] = 0x02;
        byte[] message22 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message22[7] = 0x04;
        message22[8] = 0x00;
        byte[] message23 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message23[7] = 0x04;
        message23[8] = 0x01;
        byte[] message24 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message24[7] = 0x04;
        message24[8] = 0x02;
        byte[] message25 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message25[7] = 0x08;
        message25[8] = 0x00;
        byte[] message26 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message26[7] = 0x08;
        message26[8] = 0x01;
        byte[] message27 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateRequest.toArray());
        message27[7] = 0x08;
        message27[8] = 0x02;
        // All 27 arrays are built before the first send, then sent in numeric order on port index
        // 0.
        DTXHandleMidiPortMidi.getInstance().sendData(0, message1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message3);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message4);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message5);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message6);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message7);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message8);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message9);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message10);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message11);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message12);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message13);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message14);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message15);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message16);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message17);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message18);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message19);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message20);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message21);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message22);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message23);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message24);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message25);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message26);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message27);
    }

    /**
     * Sends two fixed template messages with no bytes patched. Like the other bulk senders, it
     * does nothing when no connection is active.
     */
    private void sendPadDefaults() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        byte[] message1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padDefaultsFirstMessage.toArray());
        byte[] message2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padDefaultsSecondMessage.toArray());
        // The first message is sent before the second; the caller relies on both going out before
        // sendAllPadSettings.
        DTXHandleMidiPortMidi.getInstance().sendData(0, message1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, message2);
    }
    /**
     * Sends the unmodified start-status template. It is called on every onResume and on connect
     * broadcasts while the session is ready.
     */
    private void sendStartStatus() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStatusRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Sends one pad on/off message, then records the result. padPort goes into byte 7, padLocation
     * into byte 8 (and is also the gateStates column), and padStatus into byte 9. padType selects
     * the gateStates row, for example 3 for tom even though the port may be 1, 2 or 3.
     */
    private void sendPadState(byte padPort, byte padLocation, byte padStatus, int padType){
        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.padStateMessage.toArray());
        message[7] = padPort;
        message[8] = padLocation;
        message[9] = padStatus;
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        // Only 0x00 means off; any other status marks the cell on.
        if (padStatus == (byte) 0x00)
        {
            gateStates[padType][padLocation] = false;
        } else {
            gateStates[padType][padLocation] = true;
        }
        // Pushes the whole grid to the session after each single-cell change, so several calls in
        // a row each publish an intermediate state.
        SessionState.getInstance().setDynamicGateStates(gateStates);
    }

    /**
     * Sends instrument setting messages built from instrumentSettingMessage, with byte 10 and byte
     * 11 patched. The byte 10 values match the pad ports used for the same instrument in
     * sendPadState. An unmatched name sends nothing; every caller passes one of the six literals.
     */
    private void sendInstrumentSettings(String inst){
        if (inst.equals("hihat")){
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            // One array is reused for all four hihat sends. Byte 11 is rewritten between sends, so
            // each sendData call goes out with the values set just before it.
            message[10] = 0x06;
            message[11] = 0x08;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[11] = 0x0B;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[11] = 0x0A;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[11] = 0x09;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (inst.equals("snare")) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            // Snare keeps byte 10 at 0x00 and sends three times, changing only byte 11.
            message[10] = 0x00;
            message[11] = 0x00;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[11] = 0x02;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[11] = 0x01;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (inst.equals("tom")) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            // Tom sends one message per tom port, changing both bytes each time: (1, 3), (2, 4),
            // then (3, 5).
            message[10] = 0x01;
            message[11] = 0x03;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[10] = 0x02;
            message[11] = 0x04;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[10] = 0x03;
            message[11] = 0x05;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (inst.equals("ride")) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            // Ride and kick each need a single message.
            message[10] = 0x04;
            message[11] = 0x06;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (inst.equals("kick")) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            message[10] = 0x07;
            message[11] = 0x0C;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (inst.equals("crash")) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.instrumentSettingMessage.toArray());
            // Crash sends one message for port 5 and one for port 8, matching the two crash pad
            // ports.
            message[10] = 0x05;
            message[11] = 0x07;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            message[10] = 0x08;
            message[11] = 0x0D;
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        }
    }

    /**
     * Swaps to another training screen and clears the navigation history. Every back-stack entry
     * is popped, and the new fragment is not added to the stack, so Back will not return to this
     * screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
        // POP_BACK_STACK_INCLUSIVE with a null name pops all entries. The transaction is begun
        // before the pop is requested and committed after it.
        fm.popBackStack(null, androidx.fragment.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Copies the session's grid onto the 18 toggles. It walks 6 rows by 3 columns, so the session
     * array must be at least that size or indexing throws. The toggles must already be bound.
     */
    private void refreshButtonStates() {
        for (int i = 0; i < 6; i++) {
            for (int j = 0; j < 3; j++) {
                // Reads the session grid fresh on each of the 18 cells rather than using
                // gateStates.
                boolean state = SessionState.getInstance().getDynamicGateStates()[i][j];
                if (i == 1) {
                    // snare
                    if (j == 0) {
                        // setChecked changes only the visual state; it does not fire the
                        // OnClickListeners, so refreshing sends no MIDI.
                        snareLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        snareMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        snareHiToggle.setChecked(state ? true : false);
                    }
                } else if (i == 3) {
                    // tom
                    if (j == 0) {
                        tomLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        tomMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        tomHiToggle.setChecked(state ? true : false);
                    }
                } else if (i == 4) {
                    // ride
                    if (j == 0) {
                        rideLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        rideMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        rideHiToggle.setChecked(state ? true : false);
                    }
                } else if (i == 5) {
                    // crash
                    if (j == 0) {
                        crashLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        crashMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        crashHiToggle.setChecked(state ? true : false);
                    }
                } else if (i == 0) {
                    // hihat
                    if (j == 0) {
                        hihatLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        hihatMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        hihatHiToggle.setChecked(state ? true : false);
                    }
                } else if (i == 2) {
                    // kick
                    if (j == 0) {
                        kickLowToggle.setChecked(state ? true : false);
                    } else if (j == 1) {
                        kickMidToggle.setChecked(state ? true : false);
                    } else if (j == 2) {
                        kickHiToggle.setChecked(state ? true : false);
                    }
                }
            }
        }
    }

    /**
     * Runs before the base class pause. A single unregisterReceiver call removes all eight filter
     * registrations, since they share one receiver instance.
     */
    @Override
    public void onPause() {
        FragmentActivity activity = getActivity();
        activity.unregisterReceiver(receiver);
        super.onPause();
    }

    /**
     * Registers after the base class resume, then asks the device for start status each time the
     * screen comes back.
     */
    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts from reaching this receiver. One call
        // per filter registers the same receiver for each action.
        ContextCompat.registerReceiver(activity, receiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, hiFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, midFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, lowFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(activity, receiver, trainingTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendStartStatus();
    }

    /**
     * Order matters here. Listeners are attached as each toggle row is bound, and the grid is
     * loaded and shown only after all 18 toggles exist. The receiver and filters are built last,
     * before onResume needs them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtx_training_dynamic_gate, container, false);

        TextView toolbarTitle = view.findViewById(R.id.toolbar_title_training);
        ImageButton TopCancelButton = view.findViewById(R.id.toolbar_left_button);
        ImageButton settingButton = view.findViewById(R.id.settingBtn);

        // The toolbar title comes from a catalog constant, not a string resource.
        toolbarTitle.setText(TrainingTitles.dynamicGateTitle);

        // Leaves training entirely: the session label is set to "Song", the exit message goes out
        // with byte 9 forced to 0x00, and the hosting activity closes with the close animations.
        TopCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.exitTrainingMessage.toArray());
                message[9] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);

                // finish() ends the whole activity, not just this fragment, so any fragments on
                // the back stack go with it.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        // Opens the settings screen on top of this one, added to the back stack so Back returns
        // here.
        settingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment dynamicSettingFrag = new DynamicGateSettingFragment();
                FragmentManager fm = getFragmentManager();

                androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                // The four animations cover enter, exit, pop-enter and pop-exit, so the return
                // trip uses the close pair.
                ft.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                ft.replace(R.id.container, dynamicSettingFrag);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

        startStopButton = view.findViewById(R.id.startandStopBtn);
        startButtonText = view.findViewById(R.id.startBtnTxt);
        // Both texts are set in sequence, and the last call decides what is shown, here the Start
        // label.
        startStopButton.setImageResource(R.drawable.dtx_startbutton_l);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Stop));
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Start));

        // Sends the start/stop template twice, first with byte 10 = 0x01, then with 0x00, in that
        // order. If the session is not ready afterwards, it pushes DynamicGateFragment2 onto the
        // back stack.
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SessionState.getInstance().setLabel("Song");
                byte[] message1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopMessage.toArray());
                message1[10] = 0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message1);
                byte[] message2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopMessage.toArray());
                message2[10] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message2);
                // The readiness check runs after both messages have been handed to sendData.
                if (!SessionState.getInstance().isReady()) {
                    FragmentManager fm = getFragmentManager();
                    androidx.fragment.app.FragmentTransaction ft = fm.beginTransaction();
                    ft.replace(R.id.container, new DynamicGateFragment2());
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }
        });

        // Hihat toggles use pad port 0x06 and gateStates row 0. The level passed as byte 8 matches
        // the toggle's column.
        hihatLowToggle = view.findViewById(R.id.hihatLowButton);
        hihatMidToggle = view.findViewById(R.id.HihatMidBtn);
        hihatHiToggle = view.findViewById(R.id.hihatHiBtn);
        hihatLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A ToggleButton flips its checked state before onClick runs, so isChecked here is
                // the new state: checked sends status 0x01, unchecked sends 0x00.
                if (hihatLowToggle.isChecked()) {
                    sendPadState((byte) 0x06, (byte) 0x00, (byte) 0x01, 0);
                } else {
                    sendPadState((byte) 0x06, (byte) 0x00, (byte) 0x00, 0);
                }
                // Instrument settings are sent after the pad state, on every tap, whether the
                // toggle went on or off.
                sendInstrumentSettings("hihat");
            }
        });
        hihatMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hihatMidToggle.isChecked()) {
                    sendPadState((byte) 0x06, (byte) 0x01, (byte) 0x01, 0);
                } else {
                    sendPadState((byte) 0x06, (byte) 0x01, (byte) 0x00, 0);
                }
                sendInstrumentSettings("hihat");
            }
        });
        hihatHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (hihatHiToggle.isChecked()) {
                    sendPadState((byte) 0x06, (byte) 0x02, (byte) 0x01, 0);
                } else {
                    sendPadState((byte) 0x06, (byte) 0x02, (byte) 0x00, 0);
                }
                sendInstrumentSettings("hihat");
            }
        });

        // Snare toggles use pad port 0x00 and gateStates row 1.
        snareLowToggle = view.findViewById(R.id.snareLowBtn);
        snareMidToggle = view.findViewById(R.id.snareMidBtn);
        snareHiToggle = view.findViewById(R.id.snareHiBtn);
        snareLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snareLowToggle.isChecked()) {
                    sendPadState((byte) 0x00, (byte) 0x00, (byte) 0x01, 1);
                } else {
                    sendPadState((byte) 0x00, (byte) 0x00, (byte) 0x00, 1);
                }
                sendInstrumentSettings("snare");
            }
        });
        snareMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snareMidToggle.isChecked()) {
                    sendPadState((byte) 0x00, (byte) 0x01, (byte) 0x01, 1);
                } else {
                    sendPadState((byte) 0x00, (byte) 0x01, (byte) 0x00, 1);
                }
                sendInstrumentSettings("snare");
            }
        });
        snareHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (snareHiToggle.isChecked()) {
                    sendPadState((byte) 0x00, (byte) 0x02, (byte) 0x01, 1);
                } else {
                    sendPadState((byte) 0x00, (byte) 0x02, (byte) 0x00, 1);
                }
                sendInstrumentSettings("snare");
            }
        });

        // Kick toggles use pad port 0x07 and gateStates row 2.
        kickLowToggle = view.findViewById(R.id.kickLowBtn);
        kickMidToggle = view.findViewById(R.id.kickMidBtn);
        kickHiToggle = view.findViewById(R.id.kickHiBtn);
        kickLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kickLowToggle.isChecked()) {
                    sendPadState((byte) 0x07, (byte) 0x00, (byte) 0x01, 2);
                } else {
                    sendPadState((byte) 0x07, (byte) 0x00, (byte) 0x00, 2);
                }
                sendInstrumentSettings("kick");
            }
        });
        kickMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kickMidToggle.isChecked()) {
                    sendPadState((byte) 0x07, (byte) 0x01, (byte) 0x01, 2);
                } else {
                    sendPadState((byte) 0x07, (byte) 0x01, (byte) 0x00, 2);
                }
                sendInstrumentSettings("kick");
            }
        });
        kickHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (kickHiToggle.isChecked()) {
                    sendPadState((byte) 0x07, (byte) 0x02, (byte) 0x01, 2);
                } else {
                    sendPadState((byte) 0x07, (byte) 0x02, (byte) 0x00, 2);
                }
                sendInstrumentSettings("kick");
            }
        });

        // Tom toggles send to ports 0x01, 0x02 and 0x03 at the same level, each updating row 3.
        // For example, turning tomMid on sends three messages with byte 8 = 1 and status 1, and
        // publishes gateStates three times.
        tomLowToggle = view.findViewById(R.id.tomLowBtn);
        tomMidToggle = view.findViewById(R.id.tomMidBtn);
        tomHiToggle = view.findViewById(R.id.tomHiBtn);
        tomLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tomLowToggle.isChecked()) {
                    sendPadState((byte) 0x01, (byte) 0x00, (byte) 0x01, 3);
                    sendPadState((byte) 0x02, (byte) 0x00, (byte) 0x01, 3);
                    sendPadState((byte) 0x03, (byte) 0x00, (byte) 0x01, 3);
                } else {
                    sendPadState((byte) 0x01, (byte) 0x00, (byte) 0x00, 3);
                    sendPadState((byte) 0x02, (byte) 0x00, (byte) 0x00, 3);
                    sendPadState((byte) 0x03, (byte) 0x00, (byte) 0x00, 3);
                }
                sendInstrumentSettings("tom");
            }
        });
        tomMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tomMidToggle.isChecked()) {
                    sendPadState((byte) 0x01, (byte) 0x01, (byte) 0x01, 3);
                    sendPadState((byte) 0x02, (byte) 0x01, (byte) 0x01, 3);
                    sendPadState((byte) 0x03, (byte) 0x01, (byte) 0x01, 3);
                } else {
                    sendPadState((byte) 0x01, (byte) 0x01, (byte) 0x00, 3);
                    sendPadState((byte) 0x02, (byte) 0x01, (byte) 0x00, 3);
                    sendPadState((byte) 0x03, (byte) 0x01, (byte) 0x00, 3);
                }
                sendInstrumentSettings("tom");
            }
        });
        tomHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tomHiToggle.isChecked()) {
                    sendPadState((byte) 0x01, (byte) 0x02, (byte) 0x01, 3);
                    sendPadState((byte) 0x02, (byte) 0x02, (byte) 0x01, 3);
                    sendPadState((byte) 0x03, (byte) 0x02, (byte) 0x01, 3);
                } else {
                    sendPadState((byte) 0x01, (byte) 0x02, (byte) 0x00, 3);
                    sendPadState((byte) 0x02, (byte) 0x02, (byte) 0x00, 3);
                    sendPadState((byte) 0x03, (byte) 0x02, (byte) 0x00, 3);
                }
                sendInstrumentSettings("tom");
            }
        });

        // Ride toggles use pad port 0x04 and gateStates row 4.
        rideLowToggle = view.findViewById(R.id.rideLowBtn);
        rideMidToggle = view.findViewById(R.id.rideMidBtn);
        rideHiToggle = view.findViewById(R.id.rideHiBtn);
        rideLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rideLowToggle.isChecked()) {
                    sendPadState((byte) 0x04, (byte) 0x00, (byte) 0x01, 4);
                } else {
                    sendPadState((byte) 0x04, (byte) 0x00, (byte) 0x00, 4);
                }
                sendInstrumentSettings("ride");
            }
        });
        rideMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rideMidToggle.isChecked()) {
                    sendPadState((byte) 0x04, (byte) 0x01, (byte) 0x01, 4);
                } else {
                    sendPadState((byte) 0x04, (byte) 0x01, (byte) 0x00, 4);
                }
                sendInstrumentSettings("ride");
            }
        });
        rideHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (rideHiToggle.isChecked()) {
                    sendPadState((byte) 0x04, (byte) 0x02, (byte) 0x01, 4);
                } else {
                    sendPadState((byte) 0x04, (byte) 0x02, (byte) 0x00, 4);
                }
                sendInstrumentSettings("ride");
            }
        });

        // Crash toggles send to ports 0x05 and 0x08 at the same level, both recorded in row 5.
        crashLowToggle = view.findViewById(R.id.crashLowBtn);
        crashMidToggle = view.findViewById(R.id.crashMidBtn);
        crashHiToggle = view.findViewById(R.id.crashHiBtn);
        crashLowToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crashLowToggle.isChecked()) {
                    sendPadState((byte) 0x05, (byte) 0x00, (byte) 0x01, 5);
                    sendPadState((byte) 0x08, (byte) 0x00, (byte) 0x01, 5);
                } else {
                    sendPadState((byte) 0x05, (byte) 0x00, (byte) 0x00, 5);
                    sendPadState((byte) 0x08, (byte) 0x00, (byte) 0x00, 5);
                }
                sendInstrumentSettings("crash");
            }
        });
        crashMidToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crashMidToggle.isChecked()) {
                    sendPadState((byte) 0x05, (byte) 0x01, (byte) 0x01, 5);
                    sendPadState((byte) 0x08, (byte) 0x01, (byte) 0x01, 5);
                } else {
                    sendPadState((byte) 0x05, (byte) 0x01, (byte) 0x00, 5);
                    sendPadState((byte) 0x08, (byte) 0x01, (byte) 0x00, 5);
                }
                sendInstrumentSettings("crash");
            }
        });
        crashHiToggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (crashHiToggle.isChecked()) {
                    sendPadState((byte) 0x05, (byte) 0x02, (byte) 0x01, 5);
                    sendPadState((byte) 0x08, (byte) 0x02, (byte) 0x01, 5);
                } else {
                    sendPadState((byte) 0x05, (byte) 0x02, (byte) 0x00, 5);
                    sendPadState((byte) 0x08, (byte) 0x02, (byte) 0x00, 5);
                }
                sendInstrumentSettings("crash");
            }
        });

        // Retrieve current grid state
        gateStates = SessionState.getInstance().getDynamicGateStates();
        // This must come after every findViewById above, because it calls setChecked on all 18
        // toggles.
        refreshButtonStates();

        // Receiver and filters for device messages, registered in onResume
        receiver = new DynamicGateReceiver();
        // The action names here must match the strings in DynamicGateReceiver's switch and the
        // extra keys it reads, or broadcasts will be missed or ignored.
        submodeFilter = new IntentFilter("SUBMODEDevice");
        hiFilter = new IntentFilter("HiDevice");
        midFilter = new IntentFilter("MidDevice");
        lowFilter = new IntentFilter("LowDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        trainingTimerFilter = new IntentFilter("TrainingTimerDevice");

        // The returned view holds the bound toggles and listeners. The receiver is not yet
        // listening until onResume registers it.
        return view;
    }
}
