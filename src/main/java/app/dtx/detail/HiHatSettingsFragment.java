/*
 * Shows four hi-hat settings (clutch position, splash sensitivity, foot close position and foot
 * close velocity), each as a seek bar with up and down step buttons, and sends each change to the
 * connected device as a MIDI message on port 0. Every control keeps its last accepted value in an
 * int field, which the seek bar listener, the step buttons and the broadcast receiver all read and
 * write. onCreateView builds the controls and the receiver, onResume registers the receiver and
 * pushes the fixed sync sequences, and onPause unregisters it. Broadcasts of changes made on the
 * device update the fields, labels and bars without sending anything back.
 */
package app.dtx.detail;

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

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class HiHatSettingsFragment extends Fragment {

    private DTXSeekBar clutchSeekBar = null;
    private TextView clutchValueText = null;
    private ImageButton clutchUpButton = null;
    private ImageButton clutchDownButton = null;
    /**
     * Last accepted clutch position. It is seeded from the seek bar in onCreateView and changed by
     * drags, step buttons and device broadcasts. The drag guard measures jumps from it, and the
     * step buttons compare it with the range bounds.
     */
    private int clutchValue = 0x00;
    private DTXSeekBar splashSeekBar = null;
    private TextView splashValueText = null;
    private ImageButton splashUpButton = null;
    private ImageButton splashDownButton = null;
    /**
     * Last accepted splash sensitivity, kept in the same way as clutchValue.
     */
    private int splashValue = 0x00;
    private DTXSeekBar footCloseSeekBar = null;
    private TextView footCloseValueText = null;
    private ImageButton footCloseUpButton = null;
    private ImageButton footCloseDownButton = null;
    /**
     * Last accepted foot close position as shown on the bar. The byte sent to the device is this
     * value plus 32.
     */
    private int footCloseValue = 0x00;
    private DTXSeekBar footCloseVelSeekBar = null;
    private TextView footCloseVelValueText = null;
    private ImageButton footCloseVelUpButton = null;
    private ImageButton footCloseVelDownButton = null;
    /**
     * Last accepted foot close velocity, kept in the same way as clutchValue.
     */
    private int footCloseVelValue = 0x00;
    /**
     * Set when any of the four bars starts a touch. It stays set until the first progress change
     * of that touch is judged, or the touch ends. It is shared by all four bars because only one
     * is dragged at a time.
     */
    private boolean tracking = false;
    /**
     * Set when the first move of a touch jumps too far; while set, every progress change on any
     * bar is reverted to its stored value. Only onStopTrackingTouch clears it, so a rejected touch
     * stays rejected until the finger lifts.
     */
    private boolean ignoreChanges = false;

    /**
     * Sends the four prebuilt sync sequences unchanged; no field value is written into them. It
     * returns at once without an active connection. It is called from onResume and on a connect
     * broadcast, each time only when the session reports ready.
     */
    private void sendAllSettings() {
        /* Process:
         * - Send the four fixed hi-hat sync messages to the DTX */
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) { return; }

        /* Build messages */
        byte[] clutchMessageSegments = DTXHandleMidiPortMidi.getInstance().toByteArray(
                (Byte[]) ByteSequences.clutchPositionSync.toArray());
        byte[] splashMessageSegments = DTXHandleMidiPortMidi.getInstance().toByteArray(
                (Byte[]) ByteSequences.splashSensitivitySync.toArray());
        byte[] footCloseMessageSegments = DTXHandleMidiPortMidi.getInstance().toByteArray(
                (Byte[]) ByteSequences.footClosePositionSync.toArray());
        byte[] footCloseVelMessageSegments = DTXHandleMidiPortMidi.getInstance().toByteArray(
                (Byte[]) ByteSequences.footCloseVelocitySync.toArray());

        // Sent in a fixed order: clutch, splash, foot close position, foot close velocity, all on
        // port 0.
        DTXHandleMidiPortMidi.getInstance().sendData(0, clutchMessageSegments);
        DTXHandleMidiPortMidi.getInstance().sendData(0, splashMessageSegments);
        DTXHandleMidiPortMidi.getInstance().sendData(0, footCloseMessageSegments);
        DTXHandleMidiPortMidi.getInstance().sendData(0, footCloseVelMessageSegments);
    }

    /**
     * Picks the message template by comparing the caller against the four seek bars by identity.
     * It patches byte 9 with the bar's current value and sends it. Any other object sends nothing,
     * and nothing is sent without an active connection. Only the seek bar listeners call it, and
     * only for user changes.
     */
    private void sendSettingChange(Object fromComponent) {
        /* Process:
         * - Send setting change to the DTX */
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) { return; }

        /* Send message */
        if (fromComponent == clutchSeekBar) {
            /* Get and send */
            byte[] clutch = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clutchPositionChange.toArray());
            // The narrowing cast keeps the low 8 bits, so a bar value of 64 is sent as byte 64.
            // The range lists bound what the bar can reach.
            clutch[9] = (byte)clutchSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, clutch);
        } else if (fromComponent == splashSeekBar) {
            /* Get and send */
            byte[] splash = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.splashSensitivityChange.toArray());
            splash[9] = (byte)splashSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, splash);
        } else if (fromComponent == footCloseSeekBar) {
            /* Get and send */
            byte[] footclose = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footClosePositionChange.toArray());
            // Foot close position goes out offset by 32: a bar value of 5 is sent as 37. The step
            // buttons apply the same offset as 0x20.
            footclose[9] = (byte)(footCloseSeekBar.getValue() + 32);
            DTXHandleMidiPortMidi.getInstance().sendData(0, footclose);
        } else if (fromComponent == footCloseVelSeekBar) {
            /* Get and send */
            byte[] footCloseVel = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footCloseVelocityChange.toArray());
            footCloseVel[9] = (byte)footCloseVelSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, footCloseVel);
        }
    }

    /** Connection and on-device setting change listener **/
    public class SettingsReceiver extends BroadcastReceiver {
        /**
         * Handles the six actions registered in onResume. A connect broadcast resends the sync
         * sequences when the session is ready. Each on-device change copies the reported value
         * into its field, label and seek bar. A disconnect broadcast is accepted but does nothing
         * here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // An intent without an action cannot match any case, so it is dropped before the
            // switch.
            if (action == null) return;
            switch (action) {
                case "ConnectDTX402":
                    if (SessionState.getInstance().isReady()) sendAllSettings();
                    break;

                case "DisconnectDTX402":
                    break;

                case "ClutchPositionChangeOnDevice":
                    // A missing extra reads as 0, which then replaces the stored clutch value and
                    // the display.
                    int clutchPositionValue = intent.getIntExtra(
                            "ClutchPositionCurrentOnDevice", 0);
                    // The field is written before the bar moves, so it already holds the device
                    // value when the bar changes. If the ignoreChanges path runs, it reverts to
                    // this new value rather than the old one.
                    clutchValue = clutchPositionValue;
                    clutchValueText.setText(String.valueOf(clutchPositionValue));
                    clutchSeekBar.setProgressInternal(clutchPositionValue);
                    break;

                case "SplashSensitivityChangeOnDevice":
                    int splashSensitivityValue = intent.getIntExtra(
                            "SplashSensitivityCurrentOnDevice", 0);
                    splashValue = splashSensitivityValue;
                    splashValueText.setText(String.valueOf(splashSensitivityValue));
                    splashSeekBar.setProgressInternal(splashSensitivityValue);
                    break;

                case "FootClosePositionChangeOnDevice":
                    int footClosePositionValue = intent.getIntExtra(
                            "FootClosePositionCurrentOnDevice", 0);
                    footCloseValue = footClosePositionValue;
                    footCloseValueText.setText(String.valueOf(footClosePositionValue));
                    footCloseSeekBar.setProgressInternal(footClosePositionValue);
                    break;

                case "FootCloseVelocityChangeOnDevice":
                    int footCloseVelCurrentOnDevice = intent.getIntExtra(
                            "FootCloseVelocityCurrentOnDevice", 0);
                    footCloseVelValue = footCloseVelCurrentOnDevice;
                    footCloseVelValueText.setText(String.valueOf(footCloseVelCurrentOnDevice));
                    footCloseVelSeekBar.setProgressInternal(footCloseVelCurrentOnDevice);
                    break;
            }
        }
    }
    /**
     * Created in onCreateView and registered in onResume. The fragment lifecycle runs onCreateView
     * first, so the receiver and filters exist before registration.
     */
    private SettingsReceiver settingsReceiver = null;
    /**
     * One filter per action string; each string must match a case label in onReceive exactly, or
     * that broadcast is never handled.
     */
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter clutchFilter = null;
    private IntentFilter splashFilter = null;
    private IntentFilter footCloseFilter = null;
    private IntentFilter footCloseVelFilter = null;

    /**
     * A single unregisterReceiver call removes the receiver from all six filters registered in
     * onResume, so while paused no device broadcast reaches the views.
     */
    @Override
    public void onPause() {
        getContext().unregisterReceiver(settingsReceiver);
        super.onPause();
    }

    /**
     * The order is: reset the four bars, register the receiver once per filter, then send the sync
     * sequences if the session is ready. Registration is limited to broadcasts from inside the app
     * by RECEIVER_NOT_EXPORTED. Because it runs before the sync, a connect broadcast arriving
     * during the send is already heard.
     */
    @Override
    public void onResume() {
        super.onResume();

        /* Reset seek bars */
        clutchSeekBar.reset();
        splashSeekBar.reset();
        footCloseSeekBar.reset();
        footCloseVelSeekBar.reset();

        /* Listen for changes */
        ContextCompat.registerReceiver(getContext(), settingsReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getContext(), settingsReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getContext(), settingsReceiver, clutchFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getContext(), settingsReceiver, splashFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getContext(), settingsReceiver, footCloseFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getContext(), settingsReceiver, footCloseVelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        /* If the session is ready, send settings */
        if (SessionState.getInstance().isReady()) sendAllSettings();
    }

    /**
     * Inflates the layout and wires four identical control groups: a bar ranged from a three-entry
     * list, a label and field seeded from the bar, a drag listener with a jump limit, and two step
     * buttons. It then creates the receiver and the six filters used by onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /* Create */
        View layout = inflater.inflate(R.layout.fragment_dtx_hi_hat_settings, container, false);

        clutchSeekBar = layout.findViewById(R.id.dtx_seekbar_clutchPosition);
        clutchSeekBar.setRangeEnabled(false);
        // The three entries of clutchPositionRange are passed to setRange. The step buttons below
        // use entry 0 as the lower stop and entry 2 as the upper stop.
        clutchSeekBar.setRange(AppDataLists.MidiValueLists.clutchPositionRange.get(0),
                AppDataLists.MidiValueLists.clutchPositionRange.get(1),
                AppDataLists.MidiValueLists.clutchPositionRange.get(2));
        clutchValueText = layout.findViewById(R.id.clutchPosition_val);
        // The label and the stored value start from whatever value the bar holds after setRange,
        // so all three agree before any input.
        clutchValueText.setText(String.valueOf(clutchSeekBar.getValue()));
        clutchValue = clutchSeekBar.getValue();
        clutchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While a touch is rejected, every change is pushed back to the stored value and
                // nothing is shown or sent.
                if (ignoreChanges) {
                    clutchSeekBar.setProgressInternal(clutchValue);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                // The value is clamped into the bar's range before it is compared or stored, so
                // later reads see only in-range values.
                dtxSeekBar.clampToRange();
                // Only the first change of a touch is checked. With clutchValue 10, a touch
                // landing at 16 or above, or at 4 or below, snaps back and sets ignoreChanges. A
                // touch landing at 13 is accepted, tracking is cleared, and the rest of the drag
                // is unchecked.
                if (tracking) {
                    if ((dtxSeekBar.getValue() > (clutchValue + 5)) ||
                            (dtxSeekBar.getValue() < (clutchValue - 5))) {
                        clutchSeekBar.setProgressInternal(clutchValue);
                        ignoreChanges = true;
                        return;
                    }
                    // Clearing tracking here means later moves of the same drag can travel any
                    // distance.
                    tracking = false;
                }
                clutchValueText.setText(String.valueOf(dtxSeekBar.getValue()));
                clutchValue = dtxSeekBar.getValue();
                // Only user changes are sent. Programmatic moves still update the label and field
                // but produce no MIDI message.
                if (fromUser) { sendSettingChange(clutchSeekBar); }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }

            // Lifting the finger ends any rejection and any pending first-move check, so the next
            // touch is judged fresh.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { ignoreChanges = false; tracking = false;}
        });

        clutchUpButton = layout.findViewById(R.id.clutchPositionUpArrowBtn);
        clutchDownButton = layout.findViewById(R.id.clutchPositionUnArrowBtn);
        RepeatClickHelper.attach(clutchUpButton);
        RepeatClickHelper.attach(clutchDownButton);
        // Steps the clutch down by one, moves the bar and sends the change message with the new
        // value in byte 9. With a lower stop of 0 and clutchValue 0, the click returns without a
        // change.
        clutchDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.clutchPositionRange.get(0) >= clutchValue) {
                    return;
                } else {
                    clutchValue--;
                    clutchSeekBar.setProgressInternal(clutchValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clutchPositionChange.toArray());
                    msg[9] = (byte)clutchValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });
        clutchUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper stop is entry 2 of the range list. At or above it the click is
                // ignored; otherwise the value goes up by one and is sent in the same way as the
                // down step.
                if (AppDataLists.MidiValueLists.clutchPositionRange.get(2) <= clutchValue) {
                    return;
                } else {
                    clutchValue++;
                    clutchSeekBar.setProgressInternal(clutchValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clutchPositionChange.toArray());
                    msg[9] = (byte)clutchValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });

        // The splash group follows the clutch pattern, with its own range list and a jump limit of
        // 10.
        splashSeekBar = layout.findViewById(R.id.dtx_seekbar_splashSensitivity);
        splashSeekBar.setRangeEnabled(false);
        splashSeekBar.setRange(AppDataLists.MidiValueLists.splashSensitivityRange.get(0),
                AppDataLists.MidiValueLists.splashSensitivityRange.get(1),
                AppDataLists.MidiValueLists.splashSensitivityRange.get(2));
        splashValueText = layout.findViewById(R.id.splashSensitivity_val);
        splashValueText.setText(String.valueOf(splashSeekBar.getValue()));
        splashValue = splashSeekBar.getValue();
        splashSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ignoreChanges) {
                    splashSeekBar.setProgressInternal(splashValue);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                dtxSeekBar.clampToRange();
                if (tracking) {
                    // With splashValue 50, a first touch at 61 or above, or at 39 or below, is
                    // rejected until release; a first touch at 58 is accepted.
                    if ((dtxSeekBar.getValue() > (splashValue + 10)) ||
                            (dtxSeekBar.getValue() < (splashValue - 10))) {
                        splashSeekBar.setProgressInternal(splashValue);
                        ignoreChanges = true;
                        return;
                    }
                    tracking = false;
                }
                splashValueText.setText(String.valueOf(dtxSeekBar.getValue()));
                splashValue = dtxSeekBar.getValue();
                if (fromUser) { sendSettingChange(splashSeekBar); }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { ignoreChanges = false; tracking = false; }
        });

        splashUpButton = layout.findViewById(R.id.splashUpArrowBtn);
        splashDownButton = layout.findViewById(R.id.splashUnArrowBtn);
        RepeatClickHelper.attach(splashUpButton);
        RepeatClickHelper.attach(splashDownButton);
        splashDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at entry 0 of the splash range. Otherwise it decrements by one, moves the
                // bar and sends the change message with the value in byte 9.
                if (AppDataLists.MidiValueLists.splashSensitivityRange.get(0) >= splashValue) {
                    return;
                } else {
                    splashValue--;
                    splashSeekBar.setProgressInternal(splashValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.splashSensitivityChange.toArray());
                    msg[9] = (byte)splashValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });
        splashUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at entry 2 of the splash range; the increment and send mirror the down
                // button.
                if (AppDataLists.MidiValueLists.splashSensitivityRange.get(2) <= splashValue) {
                    return;
                } else {
                    splashValue++;
                    splashSeekBar.setProgressInternal(splashValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.splashSensitivityChange.toArray());
                    msg[9] = (byte)splashValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });

        // The foot close position group follows the same pattern with the smallest jump limit, 3,
        // and sends its value offset by 32.
        footCloseSeekBar = layout.findViewById(R.id.dtx_seekbar_footClosePosition);
        footCloseSeekBar.setRangeEnabled(false);
        footCloseSeekBar.setRange(AppDataLists.MidiValueLists.footClosePositionRange.get(0),
                AppDataLists.MidiValueLists.footClosePositionRange.get(1),
                AppDataLists.MidiValueLists.footClosePositionRange.get(2));
        footCloseValueText = layout.findViewById(R.id.footClosePosition_val);
        footCloseValueText.setText(String.valueOf(footCloseSeekBar.getValue()));
        footCloseValue = footCloseSeekBar.getValue();
        footCloseSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ignoreChanges) {
                    footCloseSeekBar.setProgressInternal(footCloseValue);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                dtxSeekBar.clampToRange();
                if (tracking) {
                    // With footCloseValue 8, a first touch at 12 or above, or at 4 or below, is
                    // rejected; a first touch at 10 is accepted.
                    if ((dtxSeekBar.getValue() > (footCloseValue + 3)) ||
                            (dtxSeekBar.getValue() < (footCloseValue - 3))) {
                        footCloseSeekBar.setProgressInternal(footCloseValue);
                        ignoreChanges = true;
                        return;
                    }
                    tracking = false;
                }
                footCloseValueText.setText(String.valueOf(dtxSeekBar.getValue()));
                footCloseValue = dtxSeekBar.getValue();
                if (fromUser) { sendSettingChange(footCloseSeekBar); }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { ignoreChanges = false; tracking = false; }
        });

        footCloseUpButton = layout.findViewById(R.id.footClosePosUpArrowBtn);
        footCloseDownButton = layout.findViewById(R.id.footClosePosUnArrowBtn);
        RepeatClickHelper.attach(footCloseUpButton);
        RepeatClickHelper.attach(footCloseDownButton);
        footCloseDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.footClosePositionRange.get(0) >= footCloseValue) {
                    return;
                } else {
                    footCloseValue--;
                    footCloseSeekBar.setProgressInternal(footCloseValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footClosePositionChange.toArray());
                    // 0x20 is the same offset of 32 used in sendSettingChange: a field value of 7
                    // after the step is sent as 39, and the bar shows 7.
                    msg[9] = (byte)(footCloseValue + 0x20);
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });
        footCloseUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.footClosePositionRange.get(2) <= footCloseValue) {
                    return;
                } else {
                    footCloseValue++;
                    footCloseSeekBar.setProgressInternal(footCloseValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footClosePositionChange.toArray());
                    // The up step sends with the same +0x20 offset, so both buttons and drags
                    // agree on the byte sent.
                    msg[9] = (byte)(footCloseValue + 0x20);
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });

        // The foot close velocity group follows the clutch pattern with a jump limit of 10 and no
        // offset on the sent value.
        footCloseVelSeekBar = layout.findViewById(R.id.dtx_seekbar_footCloseVelocity);
        footCloseVelSeekBar.setRangeEnabled(false);
        footCloseVelSeekBar.setRange(AppDataLists.MidiValueLists.footCloseVelocityRange.get(0),
                AppDataLists.MidiValueLists.footCloseVelocityRange.get(1),
                AppDataLists.MidiValueLists.footCloseVelocityRange.get(2));
        footCloseVelValueText = layout.findViewById(R.id.footCloseVelocity_val);
        footCloseVelValueText.setText(String.valueOf(footCloseVelSeekBar.getValue()));
        footCloseVelValue = footCloseVelSeekBar.getValue();
        footCloseVelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (ignoreChanges) {
                    footCloseVelSeekBar.setProgressInternal(footCloseVelValue);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                dtxSeekBar.clampToRange();
                if (tracking) {
                    // With footCloseVelValue 40, a first touch at 51 or above, or at 29 or below,
                    // is rejected; a first touch at 45 is accepted.
                    if ((dtxSeekBar.getValue() > (footCloseVelValue + 10)) ||
                            (dtxSeekBar.getValue() < (footCloseVelValue - 10))) {
                        footCloseVelSeekBar.setProgressInternal(footCloseVelValue);
                        ignoreChanges = true;
                        return;
                    }
                    tracking = false;
                }
                footCloseVelValueText.setText(String.valueOf(dtxSeekBar.getValue()));
                footCloseVelValue = dtxSeekBar.getValue();
                if (fromUser) { sendSettingChange(footCloseVelSeekBar); }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) { tracking = true; }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) { ignoreChanges = false; tracking = false; }
        });

        footCloseVelUpButton = layout.findViewById(R.id.footCloseVelUpArrowBtn);
        footCloseVelDownButton = layout.findViewById(R.id.footCloseVelUnArrowBtn);
        RepeatClickHelper.attach(footCloseVelUpButton);
        RepeatClickHelper.attach(footCloseVelDownButton);
        footCloseVelDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a lower stop of 1 and footCloseVelValue 1, the click returns. With value 2,
                // it steps to 1 and sends byte 1.
                if (AppDataLists.MidiValueLists.footCloseVelocityRange.get(0) >= footCloseVelValue) {
                    return;
                } else {
                    footCloseVelValue--;
                    footCloseVelSeekBar.setProgressInternal(footCloseVelValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footCloseVelocityChange.toArray());
                    msg[9] = (byte)footCloseVelValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });
        footCloseVelUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At or above entry 2 of the velocity range the click does nothing; otherwise it
                // steps up one and sends the raw value.
                if (AppDataLists.MidiValueLists.footCloseVelocityRange.get(2) <= footCloseVelValue) {
                    return;
                } else {
                    footCloseVelValue++;
                    footCloseVelSeekBar.setProgressInternal(footCloseVelValue);
                    byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.footCloseVelocityChange.toArray());
                    msg[9] = (byte)footCloseVelValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
                }
            }
        });

        /* Initialize device broadcast receiver and filters */
        settingsReceiver = new SettingsReceiver();
        // The receiver and filters are built last. They are not registered here but in onResume,
        // which pairs each registration with the single unregister in onPause.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clutchFilter = new IntentFilter("ClutchPositionChangeOnDevice");
        splashFilter = new IntentFilter("SplashSensitivityChangeOnDevice");
        footCloseFilter = new IntentFilter("FootClosePositionChangeOnDevice");
        footCloseVelFilter = new IntentFilter("FootCloseVelocityChangeOnDevice");

        /* Return */
        return layout;
    }
}
