/*
 * Shows the trigger settings of the kit picked by the session level: a stepper for the velocity
 * curve, and three seek bars, each with up and down arrow buttons, for cross talk, gain and
 * minimum level. There are also arrows for moving between kits. Each user change copies a byte
 * template from ByteSequences, fills it in and sends it through the DTXHandleMidiPortMidi
 * singleton. Changing kit, connecting, or a pad or preset kit change reported by broadcast asks
 * the device for all four settings again through sendSettingsToDevice. Broadcasts that carry a
 * device-side value only update the matching view. onResume registers the receiver and the stepper
 * listener and onPause removes both, so device updates reach the views only while the fragment is
 * resumed.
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
import android.widget.ImageView;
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
import jp.co.dalratix.emi.dtx402touch.Control.StepperControl;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TriggerSettingsFragment extends Fragment implements OnValueSelectedListener{

    /**
     * Stepper that drives the curve graph and value text; its selected index is sent minus one and
     * is saved in savedState across a pause.
     */
    private StepperControl velocityCurveControl = null;
    /**
     * Created on the first pause and holding only the stepper's selected index; it lives in this
     * fragment instance, so it does not outlast recreation of the fragment.
     */
    private Bundle savedState = null;
    private DTXSeekBar crossTalkSeekBar = null;
    private TextView crossTalkValText = null;
    private ImageButton crossTalkUpButton = null;
    private ImageButton crossTalkDownButton = null;
    /**
     * Last accepted cross talk value; the jump check, the revert and both arrow buttons all
     * compare against it. It starts at 0, not from the range list.
     */
    private int crossTalkValue = 0;

    private DTXSeekBar gainSeekBar = null;
    private TextView gainValText = null;
    private ImageButton gainUpButton = null;
    private ImageButton gainDownButton = null;
    /**
     * Last accepted gain value, with the same role as crossTalkValue; it is seeded from element 1
     * of gainRange when the view is built.
     */
    private int gainValue = 0;

    private DTXSeekBar minimumLevelSeekBar = null;
    private TextView minimumLevelValText = null;
    private ImageButton minimumLevelUpButton = null;
    private ImageButton minimumLevelDownButton = null;
    /**
     * Last accepted minimum level value, with the same role as crossTalkValue; like crossTalkValue
     * it starts at 0.
     */
    private int minimumLevelValue = 0;

    private TextView kitTitleText = null;
    private ImageButton kitNextButton = null;
    private ImageButton kitPrevButton = null;
    /**
     * Position in settingBarTitles of the kit shown. The arrows copy it into the SessionState
     * level, and a pad select broadcast copies it back from there.
     */
    private int kitIndex = 0;

    private boolean isTracking = false; // Set when the user starts dragging a seek bar
    private boolean isRevertingProgress = false; // Set when a drag jumped too far; progress is held until the touch ends
    /**
     * One receiver instance serves all eight filters below, and the single unregisterReceiver call
     * in onPause removes every one of its registrations.
     */
    private DeviceStatusReceiver deviceReceiver = null;
    /**
     * Filters are built once per view and registered on every onResume; their action strings must
     * match the case labels in DeviceStatusReceiver.onReceive, or the broadcast is dropped there.
     */
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter selectPadFilter = null;
    private IntentFilter padVelocityCurveFilter = null;
    private IntentFilter crossTalkFilter = null;
    private IntentFilter gainFilter = null;
    private IntentFilter minimumLevelFilter = null;
    private IntentFilter presetKitFilter = null;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_dtx_trigger_settings, container, false);
        // This panel is handed to the stepper as the home of its plus and minus buttons.
        final View buttonPanel = view.findViewById(R.id.padvelocitycurve_plusMinusBtn);

        velocityCurveControl = new StepperControl();
        // The stepper gets the first three elements of smallIntegerValues, in order; what each
        // argument means is decided inside StepperControl.
        velocityCurveControl.init(AppDataLists.IntegerLists.smallIntegerValues.get(0),
                (AppDataLists.IntegerLists.smallIntegerValues.get(1)),
                (AppDataLists.IntegerLists.smallIntegerValues.get(2)), buttonPanel);
        final ImageView graph = (ImageView) view.findViewById(R.id.padvlocitycurve_graph);
        // Graph and value text are paired with the icon and kit number lists, so each selected
        // index picks an entry from those lists.
        velocityCurveControl.setGraph(graph, AppDataLists.IconLists.challengeIcons);

        final TextView value = (TextView) view.findViewById(R.id.padvelocitycurve_val);
        velocityCurveControl.setValueView(value, AppDataLists.SettingLists.kitNumbers);

        crossTalkSeekBar = (DTXSeekBar)view.findViewById(R.id.dtx_seekbar_crossTalk);
        crossTalkSeekBar.setRangeEnabled(false);
        // The range is set from elements 0, 1 and 2 of crossTalkRange; the arrow handlers below
        // treat element 0 as the lower stop and element 2 as the upper stop.
        crossTalkSeekBar.setRange(AppDataLists.MidiValueLists.crossTalkRange.get(0),
                AppDataLists.MidiValueLists.crossTalkRange.get(1),
                AppDataLists.MidiValueLists.crossTalkRange.get(2));
        crossTalkValText = (TextView)view.findViewById(R.id.crossTalk_val);
        // Shows the bar's value right after setRange, before any value arrives from the device.
        crossTalkValText.setText(String.valueOf(crossTalkSeekBar.getValue()));
        crossTalkSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                        // While a rejected touch is being held, every progress change is snapped
                        // back to crossTalkValue and returns early. The dragged value therefore
                        // reaches neither the text nor the device until onStopTrackingTouch clears
                        // the flag.
                        if (isRevertingProgress)
                        {
                            crossTalkSeekBar.setProgressInternal(crossTalkValue);
                            return;
                        }
                        DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                        // Clamped before getValue is read, so the jump compare and the sent byte
                        // stay inside the range set above.
                        dtxSeekBar.clampToRange();
                        // A first touch far from the current value is ignored
                        if(isTracking) {
                            // Only the first change of a touch is checked. Example with stored
                            // value 20: a touch landing at 30 is above 28, so it is restored and
                            // held; a touch at 25 lies within 12..28, so isTracking is cleared and
                            // the rest of that drag is not checked.
                            if ((dtxSeekBar.getValue() > (crossTalkValue + 8))
                                    || (dtxSeekBar.getValue() < (crossTalkValue - 8))) {
                                crossTalkSeekBar.setProgressInternal(crossTalkValue);
                                // Both flags are fields shared by all three bars, so while one bar
                                // is held any other bar whose progress changes before the touch
                                // ends is also snapped back.
                                isRevertingProgress = true;
                                return;
                            }
                            else {
                                isTracking = false;
                            }
                        }
                        crossTalkValText.setText(String.valueOf(dtxSeekBar.getValue()));
                        // Stored only after the check passes, so the next comparison and the next
                        // arrow press start from the value now shown.
                        crossTalkValue = dtxSeekBar.getValue();
                        // Only changes the SeekBar reports as user-made go to sendSeekBarValue,
                        // which itself returns early when there is no active connection.
                        if (fromUser)
                        {
                            sendSeekBarValue(crossTalkSeekBar);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Arms the jump check for the first progress change of this touch.
                        isTracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Releasing clears both flags, so the next touch is checked afresh and a
                        // held bar accepts changes again.
                        isRevertingProgress = false;
                        isTracking = false;
                    }
                });
        crossTalkUpButton = (ImageButton)view.findViewById(R.id.crossTalkUpArrowBtn);
        crossTalkDownButton = (ImageButton)view.findViewById(R.id.crossTalkUnArrowBtn);

        // RepeatClickHelper is attached to every arrow button here; how held presses repeat is
        // decided inside that helper.
        RepeatClickHelper.attach(crossTalkUpButton);
        RepeatClickHelper.attach(crossTalkDownButton);

        crossTalkDownButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Lower stop: a press is ignored once the value is at or below element 0. With
                    // element 0 equal to 0, a value of 1 becomes 0 and is sent, and the next press
                    // does nothing.
                    if (AppDataLists.MidiValueLists.crossTalkRange.get(0) >= crossTalkValue)
                    {
                        return;
                    }
                    --crossTalkValue;
                    crossTalkSeekBar.setProgressInternal(crossTalkValue);

                    // A fresh array is copied from the template on each press. Unlike
                    // sendSeekBarValue, this handler sends without checking for an active
                    // connection, and the (byte) casts keep only the low 8 bits.
                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.crossTalkChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)crossTalkValue;
                    // Port 0 is used for every send in this class.
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );
        crossTalkUpButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Upper stop: a press is ignored once the value is at or above element 2 of
                    // crossTalkRange.
                    if (AppDataLists.MidiValueLists.crossTalkRange.get(2) <= crossTalkValue)
                    {
                        return;
                    }
                    ++crossTalkValue;
                    crossTalkSeekBar.setProgressInternal(crossTalkValue);

                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.crossTalkChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)crossTalkValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );

        // Gain
        gainSeekBar = (DTXSeekBar)view.findViewById(R.id.dtx_seekbar_gain);
        // Gain follows the same pattern as cross talk, with a wider jump tolerance.
        gainSeekBar.setRangeEnabled(false);
        gainSeekBar.setRange(AppDataLists.MidiValueLists.gainRange.get(0),
                AppDataLists.MidiValueLists.gainRange.get(1),
                AppDataLists.MidiValueLists.gainRange.get(2));
        gainValText = (TextView)view.findViewById(R.id.gain_val);
        gainValText.setText(String.valueOf(gainSeekBar.getValue()));
        // Seeding from element 1 makes the first jump check and the first arrow press start from
        // that element instead of 0.
        gainValue = AppDataLists.MidiValueLists.gainRange.get(1);
        gainSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (isRevertingProgress)
                        {
                            gainSeekBar.setProgressInternal(gainValue);
                            return;
                        }
                        DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                        dtxSeekBar.clampToRange();
                        if(isTracking) {
                            // Tolerance is 10 here. With a stored value of 50, a first touch at 61
                            // is rejected and held, while a touch at 60 is accepted.
                            if ((dtxSeekBar.getValue() > (gainValue + 10))
                                    || (dtxSeekBar.getValue() < (gainValue - 10))) {
                                gainSeekBar.setProgressInternal(gainValue);
                                isRevertingProgress = true;
                                return;
                            }
                            else {
                                isTracking = false;
                            }
                        }
                        gainValText.setText(String.valueOf(dtxSeekBar.getValue()));
                        gainValue = dtxSeekBar.getValue();
                        if (fromUser)
                        {
                            sendSeekBarValue(gainSeekBar);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isTracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isRevertingProgress = false;
                        isTracking = false;
                    }
                });
        gainUpButton = (ImageButton)view.findViewById(R.id.gainUpArrowBtn);
        gainDownButton = (ImageButton)view.findViewById(R.id.gainUnArrowBtn);

        RepeatClickHelper.attach(gainUpButton);
        RepeatClickHelper.attach(gainDownButton);

        gainDownButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Lower stop at element 0 of gainRange: a press at or below it changes and
                    // sends nothing.
                    if (AppDataLists.MidiValueLists.gainRange.get(0) >= gainValue)
                    {
                        return;
                    }
                    --gainValue;
                    gainSeekBar.setProgressInternal(gainValue);

                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.gainChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)gainValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );
        gainUpButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Upper stop at element 2 of gainRange; at or above it the press is ignored.
                    if (AppDataLists.MidiValueLists.gainRange.get(2) <= gainValue)
                    {
                        return;
                    }
                    ++gainValue;
                    gainSeekBar.setProgressInternal(gainValue);

                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.gainChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)gainValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );

        //MinimumLevel
        minimumLevelSeekBar = (DTXSeekBar)view.findViewById(R.id.dtx_seekbar_minimumlevel);
        // Minimum level follows the cross talk pattern with a tolerance of 8; minimumLevelValue is
        // not seeded from the range list.
        minimumLevelSeekBar.setRangeEnabled(false);
        minimumLevelSeekBar.setRange(AppDataLists.MidiValueLists.minimumLevelRange.get(0),
                AppDataLists.MidiValueLists.minimumLevelRange.get(1),
                AppDataLists.MidiValueLists.minimumLevelRange.get(2));
        minimumLevelValText = (TextView)view.findViewById(R.id.minimumlevel_val);
        minimumLevelValText.setText(String.valueOf(minimumLevelSeekBar.getValue()));
        minimumLevelSeekBar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (isRevertingProgress)
                        {
                            minimumLevelSeekBar.setProgressInternal(minimumLevelValue);
                            return;
                        }

                        DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                        dtxSeekBar.clampToRange();
                        if(isTracking) {
                            // Example with a stored value of 10: a first touch at 19 is rejected
                            // and held, while a touch at 18 is accepted and ends checking for that
                            // drag.
                            if ((dtxSeekBar.getValue() > (minimumLevelValue + 8))
                                    || (dtxSeekBar.getValue() < (minimumLevelValue - 8))) {
                                minimumLevelSeekBar.setProgressInternal(minimumLevelValue);
                                isRevertingProgress = true;
                                return;
                            }
                            else {
                                isTracking = false;
                            }
                        }

                        minimumLevelValText.setText(String.valueOf(dtxSeekBar.getValue()));
                        minimumLevelValue = dtxSeekBar.getValue();
                        if (fromUser)
                        {
                            sendSeekBarValue(minimumLevelSeekBar);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        isTracking = true;
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        isRevertingProgress = false;
                        isTracking = false;
                    }
                });
        minimumLevelUpButton = (ImageButton)view.findViewById(R.id.minimumLevelUpArrowBtn);
        minimumLevelDownButton = (ImageButton)view.findViewById(R.id.minimumLevelUnArrowBtn);

        RepeatClickHelper.attach(minimumLevelUpButton);
        RepeatClickHelper.attach(minimumLevelDownButton);

        minimumLevelDownButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Lower stop at element 0 of minimumLevelRange, checked before the value is
                    // decremented.
                    if (AppDataLists.MidiValueLists.minimumLevelRange.get(0) >= minimumLevelValue)
                    {
                        return;
                    }
                    --minimumLevelValue;
                    minimumLevelSeekBar.setProgressInternal(minimumLevelValue);

                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.minimumLevelChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)minimumLevelValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );
        minimumLevelUpButton.setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Upper stop at element 2 of minimumLevelRange, checked before the value is
                    // incremented.
                    if (AppDataLists.MidiValueLists.minimumLevelRange.get(2) <= minimumLevelValue)
                    {
                        return;
                    }
                    ++minimumLevelValue;
                    minimumLevelSeekBar.setProgressInternal(minimumLevelValue);

                    byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                            .toByteArray((Byte[]) ByteSequences.minimumLevelChange.toArray());
                    sendData[7] = (byte)SessionState.getInstance().getLevel();
                    sendData[9] = (byte)minimumLevelValue;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
                }
            }
        );


        kitTitleText = (TextView)view.findViewById(R.id.kitTitleTxt);
        // The session level indexes settingBarTitles directly, so it must lie in 0..size-1 or get
        // throws IndexOutOfBoundsException.
        int level = SessionState.getInstance().getLevel();
        kitTitleText.setText(
                AppDataLists.SettingLists.settingBarTitles.get(level).toCharArray(),
                0, AppDataLists.SettingLists.settingBarTitles.get(level).length()
        );
        kitNextButton = (ImageButton)view.findViewById(R.id.kitUpArrowBtn);
        kitPrevButton = (ImageButton)view.findViewById(R.id.kitUnArrowBtn);
        // kitIndex starts from the same level, so the first arrow press moves relative to the kit
        // being shown.
        kitIndex = SessionState.getInstance().getLevel();
        kitTitleText.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));
        RepeatClickHelper.attach(kitNextButton);
        RepeatClickHelper.attach(kitPrevButton);
        // Greys an arrow that has no kit beyond it; because of the else-if, at most one of the two
        // arrows is greyed here.
        if (kitIndex <= 0)
        {
            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        }
        else if (kitIndex + 1 == AppDataLists.SettingLists.settingBarTitles.size())
        {
            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        kitPrevButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at index 0. From index 1 a press moves to 0, greys the previous
                        // arrow and sends the requests for kit 0.
                        if (kitIndex - 1 < 0)
                        {
                            return;
                        }
                        --kitIndex;
                        kitTitleText.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));
                        // After a step back there is always a kit to the right, so the next arrow
                        // returns to its normal image.
                        if (kitIndex < AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }
                        if (kitIndex <= 0)
                        {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        }

                        // The level is set before sendSettingsToDevice because that method reads
                        // the level into every request; in the reverse order the requests would
                        // name the old kit.
                        SessionState.getInstance().setLevel(kitIndex);
                        sendSettingsToDevice();
                    }
                }
        );
        kitNextButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Stops at the last index. With 5 titles, index 4 gives 6 > 5 and returns;
                        // index 3 moves to 4 and greys the next arrow.
                        if (kitIndex + 2 > AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            return;
                        }
                        ++kitIndex;
                        kitTitleText.setText(AppDataLists.SettingLists.settingBarTitles.get(kitIndex));

                        if (kitIndex > 0)
                        {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }
                        if (kitIndex + 1 == AppDataLists.SettingLists.settingBarTitles.size())
                        {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        }

                        // Same order as the previous button: update the level first, then request
                        // the settings for it.
                        SessionState.getInstance().setLevel(kitIndex);
                        sendSettingsToDevice();
                    }
                }
        );

        // The receiver and filters are only created here; they are registered in onResume.
        deviceReceiver = new DeviceStatusReceiver();
        connectFilter =  new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        selectPadFilter  = new IntentFilter("SelectPadChangeOnDevice");
        padVelocityCurveFilter  = new IntentFilter("PadVelocityCurveChangeOnDevice");
        crossTalkFilter  = new IntentFilter("CrosstalkChangeOnDevice");
        gainFilter  = new IntentFilter("GainChangeOnDevice");
        minimumLevelFilter  = new IntentFilter("MinimumLevelChangeOnDevice");
        presetKitFilter  = new IntentFilter("PresetKitChangeOnDevice");

        return view;
    }

    @Override
    public void onPause()
    {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered, so this relies on onResume having run its registrations first.
        velocityCurveControl.unregister();
        getActivity().unregisterReceiver(deviceReceiver);

        // The bundle is created on the first pause and reused after that; only the stepper's
        // selection is put into it.
        if (savedState == null)
        {
            savedState = new Bundle();
        }
        savedState.putInt("savePadVelocitySelect", velocityCurveControl.getSelectedIndex());


        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        crossTalkSeekBar.reset();

        // On the first resume savedState is still null, so the stepper keeps the state it got from
        // init; after a pause it gets back the index saved in onPause.
        if (savedState != null)
        {
            velocityCurveControl.setVelocityCurve(savedState.getInt("savePadVelocitySelect"));
        }

        // The same receiver is registered once for each filter; RECEIVER_NOT_EXPORTED makes it
        // take only broadcasts sent from inside this app.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, selectPadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, padVelocityCurveFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, crossTalkFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, gainFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, minimumLevelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, presetKitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        velocityCurveControl.register(this);
        // The requests are sent only when the session is ready; otherwise they wait for the
        // connect broadcast, which resends them from the receiver.
        if (SessionState.getInstance().isReady())
        {
            sendSettingsToDevice();
        }

    }

    @Override
    public void onValueSelected(Object sender) {
        // Only the stepper is handled here; the seek bars call sendSeekBarValue directly from
        // their listeners, and any other sender is ignored.
        if (sender == velocityCurveControl) {
            sendSeekBarValue(sender);
        }
    }

    // Byte 7 carries the kit, byte 9 the new value
    private void sendSeekBarValue(Object sender) {

        // With no active connection the change stays on screen but is not sent; after a connect
        // broadcast the receiver requests the device's values again.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
        {
            return;
        }
        // The message type is chosen by comparing references with the four control fields; any
        // other object sends nothing.
        if (sender == velocityCurveControl)
        {
            final byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                    .toByteArray((Byte[]) ByteSequences.velocityCurveChange.toArray());
            sendData[7] = (byte)SessionState.getInstance().getLevel();
            // The selected index is sent minus one, so an index of 3 goes out as 2.
            sendData[9] = (byte)(velocityCurveControl.getSelectedIndex() - 1);
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
        else if (sender == crossTalkSeekBar)
        {
            final byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                    .toByteArray((Byte[]) ByteSequences.crossTalkChange.toArray());
            sendData[7] = (byte)SessionState.getInstance().getLevel();
            // Reads the value after the listener's clampToRange, so it is inside the range set at
            // creation.
            sendData[9] = (byte)(crossTalkSeekBar.getValue());
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
        else if (sender == gainSeekBar)
        {
            final byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                    .toByteArray((Byte[]) ByteSequences.gainChange.toArray());
            sendData[7] = (byte)SessionState.getInstance().getLevel();
            sendData[9] = (byte)(gainSeekBar.getValue());
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
        else if (sender == minimumLevelSeekBar)
        {
            final byte[] sendData = DTXHandleMidiPortMidi.getInstance()
                    .toByteArray((Byte[]) ByteSequences.minimumLevelChange.toArray());
            sendData[7] = (byte)SessionState.getInstance().getLevel();
            sendData[9] = (byte)(minimumLevelSeekBar.getValue());
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
    }

    // Sends the four messages for the current kit
    private void sendSettingsToDevice()
    {
        // Without an active connection no request is sent, and nothing is queued for later.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
        {
            return;
        }

        // Each request has only index 7 filled with the current level; the rest of the template is
        // sent as copied.
        final byte[] sendData0 = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.velocityCurveRequest.toArray());
        sendData0[7] = (byte)SessionState.getInstance().getLevel();

        final byte[] sendData1 = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.crossTalkRequest.toArray());
        sendData1[7] = (byte)SessionState.getInstance().getLevel();

        final byte[] sendData2 = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.gainRequest.toArray());
        sendData2[7] = (byte)SessionState.getInstance().getLevel();

        final byte[] sendData3 = DTXHandleMidiPortMidi.getInstance()
                .toByteArray((Byte[]) ByteSequences.minimumLevelRequest.toArray());
        sendData3[7] = (byte)SessionState.getInstance().getLevel();

        // The four requests go out in a fixed order: velocity curve, cross talk, gain, minimum
        // level.
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData0);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData3);
    }

    /**
     * This is an inner class, so it reads and writes the fragment's views and fields directly; it
     * works only while those views exist.
     */
    public class DeviceStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // An intent with a null action is ignored entirely.
            String action = intent.getAction();

            if (action != null)
            {
                // Maps each action string to a code; an action not listed leaves -1, which ends in
                // the default branch and returns.
                int type = -1;
                switch(action)
                {
                    case "ConnectDTX402":
                        type = 0;
                        break;
                    case "DisconnectDTX402":
                        type = 1;
                        break;
                    case "SelectPadChangeOnDevice":
                        type = 2;
                        break;
                    case "PresetKitChangeOnDevice":
                        type = 3;
                        break;
                    case "PadVelocityCurveChangeOnDevice":
                        type = 4;
                        break;
                    case "CrosstalkChangeOnDevice":
                        type = 5;
                        break;
                    case "GainChangeOnDevice":
                        type = 6;
                        break;
                    case "MinimumLevelChangeOnDevice":
                        type = 7;
                        break;
                }

                int curIndex = -1;

                // Connect, pad select and kit change resend the settings; the rest only update the views
                switch (type) {

                    case 0:
                        // A connect while the session is not ready sends nothing; onResume covers
                        // the ready case later.
                        if (!SessionState.getInstance().isReady())
                            return;
                        break;
                    case 1:
                        // A disconnect needs no view change and sends nothing.
                        return;
                    case 2:
                        // The new kit is read back from the session level; -1 means no kit, so the
                        // views are left alone.
                        curIndex = SessionState.getInstance().getLevel();
                        if (curIndex == -1) {
                            return;
                        }

                        kitTitleText.setText(
                                AppDataLists.SettingLists.settingBarTitles.get(curIndex).toCharArray(),
                                0, AppDataLists.SettingLists.settingBarTitles.get(curIndex).length()
                        );
                        // Both arrows are set explicitly here, because the kit may jump by more
                        // than one step from the device side.
                        if (curIndex + 1 == AppDataLists.SettingLists.settingBarTitles.size()) {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        } else {
                            kitNextButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }
                        if (curIndex <= 0) {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        } else {
                            kitPrevButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }

                        // kitIndex is synced so that later arrow presses continue from the kit the
                        // device picked.
                        kitIndex = curIndex;
                        break;
                    case 3:

                        // A preset kit change updates no view here and only leads to the resend
                        // for the current level.
                        break;
                    case 4:
                        // getIntExtra falls back to 0 when the extra is missing; the value goes
                        // straight to the stepper.
                        curIndex = intent.getIntExtra("PadVelocityCurveCurrentOnDevice", 0);
                        velocityCurveControl.setVelocityCurve(curIndex);

                        return;
                    case 5:
                        curIndex = intent.getIntExtra("CrosstalkCurrentOnDevice", 0);

                        // The text and the bar are both set from the extra. Returning here means a
                        // value reported by the device never triggers a request back.
                        crossTalkValText.setText(String.valueOf(curIndex));
                        crossTalkSeekBar.setProgressInternal(curIndex);

                        return;
                    case 6:
                        curIndex = intent.getIntExtra("GainCurrentOnDevice", 0);

                        // Same handling as cross talk, using the gain extra, which also falls back
                        // to 0 when absent.
                        gainValText.setText(String.valueOf(curIndex));
                        gainSeekBar.setProgressInternal(curIndex);

                        return;
                    case 7:
                        curIndex = intent.getIntExtra("MinimumLevelCurrentOnDevice", 0);

                        // Same handling for minimum level; the shown text comes from the extra,
                        // not from the bar's clamped value.
                        minimumLevelValText.setText(String.valueOf(curIndex));
                        minimumLevelSeekBar.setProgressInternal(curIndex);

                        return;
                    default:
                        return;

                }

                // Reached only for a connect with the session ready, a pad select with a valid
                // level, or a preset kit change.
                sendSettingsToDevice();
            }
        }
    }

}
