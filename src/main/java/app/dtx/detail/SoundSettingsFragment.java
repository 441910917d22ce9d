/*
 * Keeps a settings screen for a connected drum module in step with the device for voice guidance
 * volume, operation sound volume, high and low EQ gain, and a stereo/mono switch. onCreateView
 * builds the controls, seeds each stored value, and creates the broadcast receiver and its
 * filters. onResume registers that receiver and onPause unregisters it, so onCreateView must run
 * first. A change from a slider, an up/down button or the segment becomes a stored change sequence
 * whose byte at index 9 is replaced with the new value, then sent on port 0. Broadcasts about
 * changes made on the device flow the other way, moving sliders, labels and the segment. The
 * touchActive and snapBack flags are shared by all four sliders.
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
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.SegmentSwitch;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Acts as the segment's value listener through onValueSelected. The sliders and buttons use
 * anonymous listeners instead, and all of them read and write the per-control value fields below.
 */
public class SoundSettingsFragment extends Fragment implements OnValueSelectedListener {

    private Bundle savedState = null;

    /**
     * Created in onCreateView; its listener is attached only between onResume and onPause.
     */
    private SegmentSwitch stereoMonoSegment = null;
    private DTXSeekBar voiceSeekBar = null;
    private ImageButton voiceUpButton = null;
    private ImageButton voiceDownButton = null;
    /**
     * Last accepted voice volume. The slider's jump check compares against it, the up/down buttons
     * step it, and a snap-back restores the slider to it.
     */
    private int voiceValue = 0;
    private TextView voiceText = null;

    private DTXSeekBar soundSeekBar = null;
    private ImageButton soundUpButton = null;
    private ImageButton soundDownButton = null;
    /**
     * Last accepted operation sound volume, used the same way as voiceValue.
     */
    private int soundValue = 0;
    private TextView soundText = null;

    private DTXSeekBar highSeekBar = null;
    private ImageButton highUpButton = null;
    private ImageButton highDownButton = null;
    /**
     * Last accepted EQ high gain in slider units, before the 64 offset is added for sending.
     */
    private int highValue = 0;
    private TextView highText = null;

    private DTXSeekBar lowSeekBar = null;
    private ImageButton lowUpButton = null;
    private ImageButton lowDownButton = null;
    /**
     * Last accepted EQ low gain in slider units, before the 64 offset is added for sending.
     */
    private int lowValue = 0;
    private TextView lowText = null;

    /**
     * Set when any slider's drag begins. It is cleared by the first progress event that lands
     * within tolerance of the stored value, or when the drag ends. While it is set, a larger jump
     * is rejected.
     */
    private boolean touchActive = false;
    /**
     * Once a rejected jump sets this, every further progress event resets its slider to the stored
     * value, and only onStopTrackingTouch clears it. Because it is shared, it also pins the other
     * sliders' progress events until that drag ends.
     */
    private boolean snapBack = false;

    /**
     * One receiver instance is registered under nine filters, and the single unregisterReceiver
     * call in onPause removes all of those registrations.
     */
    private StatusReceiver statusReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    /**
     * The preset kit and reverb actions map to no case in StatusReceiver, so those broadcasts are
     * received and then ignored.
     */
    private IntentFilter presetKitFilter = null;
    private IntentFilter reverbFilter = null;
    private IntentFilter voiceGuidanceFilter = null;
    private IntentFilter stereoMonoFilter = null;
    private IntentFilter operationSoundFilter = null;
    private IntentFilter eqHighFilter = null;
    private IntentFilter eqLowFilter = null;


    /**
     * Sends the five stored request sequences to port 0, each converted to bytes, in this order:
     * voice guidance, operation sound, stereo/mono, EQ high, EQ low. It does nothing without an
     * active connection, and both callers also check SessionState readiness first.
     */
    private void sendAllSettings() {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        // Convert the stored sequences
        byte[] voiceRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.voiceGuidanceVolumeRequest.toArray());
        byte[] soundRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.operationSoundVolumeRequest.toArray());
        byte[] stereoMonoRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stereoMonoRequest.toArray());
        byte[] highRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqHighGainRequest.toArray());
        byte[] lowRequest = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqLowGainRequest.toArray());

        // Send them to the device
        DTXHandleMidiPortMidi.getInstance().sendData(0, voiceRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, soundRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, stereoMonoRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, highRequest);
        DTXHandleMidiPortMidi.getInstance().sendData(0, lowRequest);

    }

    /**
     * Picks the change sequence for the control passed in, matched by reference identity, and
     * overwrites index 9 with that control's current value before sending on port 0. An object
     * that matches none of the five controls is ignored, and so is every call made while no
     * connection is active.
     */
    private void sendChangedValue(Object obj) {

        int midiValue;
        byte[] sequence;

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        if (obj == voiceSeekBar) {
            sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.voiceGuidanceVolumeChange.toArray());
            // The byte cast keeps only the low 8 bits of the int, so what reaches the device
            // depends on the voice guidance range set in onCreateView.
            sequence[9] = (byte) voiceSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        } else if (obj == soundSeekBar) {
            sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.operationSoundVolumeChange.toArray());
            sequence[9] = (byte) soundSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        } else if (obj == highSeekBar) {
            sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqHighGainChange.toArray());
            // EQ gains are sent with an offset of 64
            midiValue = highSeekBar.getValue() + 64;
            // Worked values for this offset: a slider value of -6 becomes 58, 0 becomes 64 and +6
            // becomes 70.
            sequence[9] = (byte) midiValue;
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        } else if (obj == lowSeekBar) {
            sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqLowGainChange.toArray());
            // Uses the same offset as the high band, so a low gain of 3 goes out as 67.
            midiValue = lowSeekBar.getValue() + 64;
            sequence[9] = (byte) midiValue;
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        } else if (obj == stereoMonoSegment) {
            sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stereoMonoChange.toArray());
            // The segment was set up with Stereo first and Mono second, and its selected index is
            // sent unchanged.
            sequence[9] = (byte) stereoMonoSegment.getSelectedIndex();
            DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);
        }

    }

    /**
     * Turns device broadcasts into UI updates. The action string is first mapped to a small id and
     * then dispatched, and an action without a mapping keeps id -1 and matches no case in either
     * switch.
     */
    public class StatusReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // A broadcast without an action is dropped here, because switching on a null string
            // would throw a NullPointerException.
            if (action == null)
                return;

            int actionId = -1;

            switch (action) {
                case "ConnectDTX402":
                    actionId = 0;
                    break;
                case "DisconnectDTX402":
                    actionId = 1;
                    break;
                case "VoiceGuidanceVolChangeOnDevice":
                    actionId = 2;
                    break;
                case "OperationSoundVolChangeOnDevice":
                    actionId = 3;
                    break;
                case "EQHighGainDevice":
                    actionId = 4;
                    break;
                case "EQLowGainDevice":
                    actionId = 5;
                    break;
                case "StereoMonoChangeOnDevice":
                    actionId = 6;
                    break;

            }

            switch (actionId) {

                case 0:
                    // On connect, the current settings are requested only when the session is
                    // ready. onResume does the same for a connection that already exists.
                    if (SessionState.getInstance().isReady())
                        sendAllSettings();
                break;

                case 1:
                // A disconnect is received but changes nothing on this screen.
                break;

                case 2:
                    // The extra is used both as the slider position and as an index into the voice
                    // guidance labels, so it must lie within that list. A missing extra defaults
                    // to 0, which is the first label.
                    int voiceVal = intent.getIntExtra("VoiceguidanceVolCurrentOnDevice", 0);
                    voiceSeekBar.setProgressInternal(voiceVal);
                    voiceText.setText(AppDataLists.SettingLists.voiceGuidanceVolumes.get(voiceVal));
                break;

                case 3:
                    // Reads the extra whose key equals the action name, and takes the label from
                    // the operation sound list by the same index.
                    int soundVal = intent.getIntExtra("OperationSoundVolChangeOnDevice", 0);
                    soundSeekBar.setProgressInternal(soundVal);
                    soundText.setText(AppDataLists.SettingLists.operationSoundVolumes.get(soundVal));
                break;

                case 4:
                    // Unlike the outgoing path, no 64 offset is involved here: the extra is used
                    // directly as the slider value and as the displayed number.
                    int highVal = intent.getIntExtra("EQHighGainDevice", 0);
                    highSeekBar.setProgressInternal(highVal);
                    highText.setText(String.valueOf(highVal));
                break;

                case 5:
                    int lowVal = intent.getIntExtra("EQLowGainDevice", 0);
                    lowSeekBar.setProgressInternal(lowVal);
                    lowText.setText(String.valueOf(lowVal));
                break;

                case 6:
                    // A default of -1 marks a missing extra, in which case the current selection
                    // is kept.
                    int swVal = intent.getIntExtra("StereoMonoCurrentOnDevice", -1);
                    if (swVal != -1)
                        stereoMonoSegment.setSelectedIndex(swVal);
                break;

            }
        }
    }

    @Override
    public void onPause() {

        // Detaches the segment listener first, so no selection change is sent while paused. It
        // then unregisters the receiver that onResume registered; unregisterReceiver throws if
        // that registration is absent, so pause and resume must stay paired.
        stereoMonoSegment.removeListener();

        getActivity().unregisterReceiver(statusReceiver);

        if (savedState == null)
            savedState = new Bundle();

        super.onPause();

    }

    // Registers the device status receiver and the segment listener.
    @Override
    public void onResume() {

        super.onResume();

        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app, and each of the nine
        // filters is added to the same receiver instance.
        ContextCompat.registerReceiver(getActivity(), statusReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, presetKitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, reverbFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, voiceGuidanceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, stereoMonoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, operationSoundFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, eqHighFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, eqLowFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Reattached here because onPause removes it.
        stereoMonoSegment.setListener(this);

        if (SessionState.getInstance().isReady())
            sendAllSettings();

    }

    // A method that is called when the value of each SegmentSwitch changes.
    @Override
    public void onValueSelected(Object obj) {

        // Sliders report through their own listeners, so only the segment is forwarded here.
        if (obj == stereoMonoSegment)
            sendChangedValue(obj);

    }

    /**
     * Builds the four slider groups and the segment in one pattern, then creates the receiver and
     * filters that onResume needs. Each group's range list supplies the lower bound at index 0,
     * the starting value at index 1 and the upper bound at index 2.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_dtx_settings, container, false);

        voiceSeekBar = view.findViewById(R.id.dtx_seekbar_voice);
        voiceSeekBar.setRangeEnabled(false);
        voiceSeekBar.setRange(AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(0), AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(1), AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(2));

        voiceText = view.findViewById(R.id.voice_val);
        voiceText.setText(String.valueOf(voiceSeekBar.getValue()));
        // The stored value starts at index 1 of the range list, the same value passed to setRange
        // as its second argument.
        voiceValue = AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(1);

        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While a rejected drag is still in progress, each event pins the slider back to
                // voiceValue, and nothing is stored or sent.
                if (snapBack) {
                    voiceSeekBar.setProgressInternal(voiceValue);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();
                // A touch that jumps away from the current value is reverted
                if (touchActive) {
                    // Example: with voiceValue 5, a first touch landing on 4, 5 or 6 clears
                    // touchActive and is accepted. Landing on 8 pins the slider back to 5 and sets
                    // snapBack for the rest of that drag.
                    if(dtxSeekBar.getValue() > voiceValue + 1
                            || dtxSeekBar.getValue() < voiceValue - 1){
                        voiceSeekBar.setProgressInternal(voiceValue);
                        snapBack = true;
                        return;
                    } else
                        touchActive = false;
                }
                // Only accepted values reach this point. The label shown is the entry of the voice
                // guidance label list at index voiceValue.
                voiceValue = dtxSeekBar.getValue();
                voiceText.setText(AppDataLists.SettingLists.voiceGuidanceVolumes.get(voiceValue));
                // Only changes flagged as coming from the user are sent. Other changes just update
                // the stored value and label.
                if (fromUser)
                    sendChangedValue(voiceSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the jump check for the first progress event of this drag.
                touchActive = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending the drag clears both flags, so the next touch on any slider starts fresh.
                snapBack = false;
                touchActive = false;
            }

        });

        voiceUpButton = view.findViewById(R.id.voiceUpArrowBtn);
        voiceDownButton = view.findViewById(R.id.voiceUnArrowBtn);

        RepeatClickHelper.attach(voiceUpButton);
        RepeatClickHelper.attach(voiceDownButton);

        voiceDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                byte[] sequence;

                // The down button stops at the lower bound from index 0. At or below that bound
                // the click is ignored, so this button never takes voiceValue under it.
                if(AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(0) >= voiceValue)
                    return;

                --voiceValue;
                voiceSeekBar.setProgressInternal(voiceValue);
                // A button step builds and sends the change sequence here directly, using the
                // already stepped voiceValue, rather than going through sendChangedValue.
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.voiceGuidanceVolumeChange.toArray());
                sequence[9] = (byte) voiceValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });

        voiceUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                byte[] sequence;

                // The up button stops at the upper bound from index 2, so this button never takes
                // voiceValue above it.
                if(AppDataLists.MidiValueLists.voiceGuidanceVolumeRange.get(2) <= voiceValue)
                    return;

                ++voiceValue;
                voiceSeekBar.setProgressInternal(voiceValue);
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.voiceGuidanceVolumeChange.toArray());
                sequence[9] = (byte) voiceValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });


        // Same arrangement as the voice group: a jump tolerance of one step and labels taken from
        // the operation sound list.
        soundSeekBar = view.findViewById(R.id.dtx_seekbar_sound);
        soundSeekBar.setRangeEnabled(false);
        soundSeekBar.setRange(AppDataLists.MidiValueLists.operationSoundVolumeRange.get(0), AppDataLists.MidiValueLists.operationSoundVolumeRange.get(1), AppDataLists.MidiValueLists.operationSoundVolumeRange.get(2));

        soundText = view.findViewById(R.id.sound_val);
        soundText.setText(String.valueOf(soundSeekBar.getValue()));
        soundValue = AppDataLists.MidiValueLists.operationSoundVolumeRange.get(1);

        soundSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (snapBack) {
                    soundSeekBar.setProgressInternal(soundValue);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();
                if (touchActive) {
                    // Example: with soundValue 3, a first touch on 2 to 4 is accepted, while a
                    // touch on 6 is pinned back to 3.
                    if(dtxSeekBar.getValue() > soundValue + 1
                            || dtxSeekBar.getValue() < soundValue - 1){
                        soundSeekBar.setProgressInternal(soundValue);
                        snapBack = true;
                        return;
                    } else
                        touchActive = false;
                }
                soundValue = dtxSeekBar.getValue();
                soundText.setText(AppDataLists.SettingLists.operationSoundVolumes.get(soundValue));
                if (fromUser)
                    sendChangedValue(soundSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchActive = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                snapBack = false;
                touchActive = false;
            }

        });

        soundUpButton = view.findViewById(R.id.soundUpArrowBtn);
        soundDownButton = view.findViewById(R.id.soundUnArrowBtn);

        RepeatClickHelper.attach(soundUpButton);
        RepeatClickHelper.attach(soundDownButton);

        soundDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                byte[] sequence;

                // Ignored at or below the lower bound from index 0.
                if(AppDataLists.MidiValueLists.operationSoundVolumeRange.get(0) >= soundValue)
                    return;

                --soundValue;
                soundSeekBar.setProgressInternal(soundValue);
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.operationSoundVolumeChange.toArray());
                sequence[9] = (byte) soundValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });

        soundUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                byte[] sequence;

                // Ignored at or above the upper bound from index 2.
                if(AppDataLists.MidiValueLists.operationSoundVolumeRange.get(2) <= soundValue)
                    return;

                ++soundValue;
                soundSeekBar.setProgressInternal(soundValue);
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.operationSoundVolumeChange.toArray());
                sequence[9] = (byte) soundValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });


        // EQ high allows a wider jump tolerance of two steps and shows the raw gain number instead
        // of a label.
        highSeekBar = view.findViewById(R.id.dtx_seekbar_high);
        highSeekBar.setRangeEnabled(true);
        highSeekBar.setRange(AppDataLists.MidiValueLists.eqHighGainRange.get(0), AppDataLists.MidiValueLists.eqHighGainRange.get(1), AppDataLists.MidiValueLists.eqHighGainRange.get(2));

        highText = view.findViewById(R.id.high_val);
        highText.setText(String.valueOf(highSeekBar.getValue()));
        highValue = AppDataLists.MidiValueLists.eqHighGainRange.get(1);

        highSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (snapBack) {
                    highSeekBar.setProgressInternal(highValue);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();
                if (touchActive) {
                    // Example: with highValue 0, a first touch landing between -2 and 2 is
                    // accepted, while landing on 3 pins the slider back to 0.
                    if(dtxSeekBar.getValue() > highValue + 2
                            || dtxSeekBar.getValue() < highValue - 2){
                        highSeekBar.setProgressInternal(highValue);
                        snapBack = true;
                        return;
                    } else
                        touchActive = false;
                }
                highText.setText(String.valueOf(dtxSeekBar.getValue()));
                highValue = dtxSeekBar.getValue();
                if (fromUser)
                    sendChangedValue(highSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchActive = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                snapBack = false;
                touchActive = false;
            }

        });

        highUpButton = view.findViewById(R.id.highUpArrowBtn);
        highDownButton = view.findViewById(R.id.highUnArrowBtn);

        RepeatClickHelper.attach(highUpButton);
        RepeatClickHelper.attach(highDownButton);

        highDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int midiValue;
                byte[] sequence;

                if(AppDataLists.MidiValueLists.eqHighGainRange.get(0) >= highValue)
                    return;

                --highValue;
                highSeekBar.setProgressInternal(highValue);
                // Adds the same 64 offset as sendChangedValue, so stepping down from 1 to 0 sends
                // 64.
                midiValue = highValue + 64;
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqHighGainChange.toArray());
                sequence[9] = (byte) midiValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });

        highUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int midiValue;
                byte[] sequence;

                if(AppDataLists.MidiValueLists.eqHighGainRange.get(2) <= highValue)
                    return;

                ++highValue;
                // Stepping up from 5 to 6 sends 70.
                midiValue = highValue + 64;
                highSeekBar.setProgressInternal(highValue);
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqHighGainChange.toArray());
                sequence[9] = (byte) midiValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });


        // Same arrangement as EQ high, using the low gain range, the low gain change sequence and
        // the two-step tolerance.
        lowSeekBar = view.findViewById(R.id.dtx_seekbar_low);
        lowSeekBar.setRangeEnabled(true);
        lowSeekBar.setRange(AppDataLists.MidiValueLists.eqLowGainRange.get(0), AppDataLists.MidiValueLists.eqLowGainRange.get(1), AppDataLists.MidiValueLists.eqLowGainRange.get(2));

        lowText = view.findViewById(R.id.low_val);
        lowText.setText(String.valueOf(lowSeekBar.getValue()));
        lowValue = AppDataLists.MidiValueLists.eqLowGainRange.get(1);

        lowSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (snapBack) {
                    lowSeekBar.setProgressInternal(lowValue);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();
                if (touchActive) {
                    // Example: with lowValue -4, a first touch on -6 through -2 is accepted, while
                    // a touch on 0 is pinned back to -4.
                    if(dtxSeekBar.getValue() > lowValue + 2
                            || dtxSeekBar.getValue() < lowValue - 2){
                        lowSeekBar.setProgressInternal(lowValue);
                        snapBack = true;
                        return;
                    } else
                        touchActive = false;
                }
                lowText.setText(String.valueOf(dtxSeekBar.getValue()));
                lowValue = dtxSeekBar.getValue();
                if (fromUser)
                    sendChangedValue(lowSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                touchActive = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                snapBack = false;
                touchActive = false;
            }
        });

        lowUpButton = view.findViewById(R.id.lowUpArrowBtn);
        lowDownButton = view.findViewById(R.id.lowUnArrowBtn);

        RepeatClickHelper.attach(lowUpButton);
        RepeatClickHelper.attach(lowDownButton);

        lowDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int midiValue;
                byte[] sequence;

                if(AppDataLists.MidiValueLists.eqLowGainRange.get(0) >= lowValue)
                    return;

                --lowValue;
                lowSeekBar.setProgressInternal(lowValue);
                // The offset matches the slider path, so a low gain of -3 goes out as 61.
                midiValue = lowValue + 64;
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqLowGainChange.toArray());
                sequence[9] = (byte) midiValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });

        lowUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                int midiValue;
                byte[] sequence;

                if(AppDataLists.MidiValueLists.eqLowGainRange.get(2) <= lowValue)
                    return;

                ++lowValue;
                lowSeekBar.setProgressInternal(lowValue);
                // Stepping up from -1 to 0 sends 64.
                midiValue = lowValue + 64;
                sequence = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.eqLowGainChange.toArray());
                sequence[9] = (byte) midiValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sequence);

            }
        });

        View switchView = view.findViewById(R.id.stereoMono_segment);
        // The segment is a plain object that wraps the inflated view rather than a view itself.
        // Its labels come from string resources, Stereo first and Mono second.
        stereoMonoSegment = new SegmentSwitch();
        stereoMonoSegment.setup(switchView,
                DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Segmented_Control_Stereo),
                DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Segmented_Control_Mono));

        // The receiver and filters are created here and registered only in onResume. A broadcast
        // changes the UI only if its action string also appears as a case in StatusReceiver.
        statusReceiver = new StatusReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        presetKitFilter = new IntentFilter("PresetKitChangeOnDevice");
        reverbFilter = new IntentFilter("ReverbChangeOnDevice");
        voiceGuidanceFilter = new IntentFilter("VoiceGuidanceVolChangeOnDevice");
        stereoMonoFilter = new IntentFilter("StereoMonoChangeOnDevice");
        operationSoundFilter = new IntentFilter("OperationSoundVolChangeOnDevice");
        eqHighFilter = new IntentFilter("EQHighGainDevice");
        eqLowFilter = new IntentFilter("EQLowGainDevice");

        return view;
    }

}
