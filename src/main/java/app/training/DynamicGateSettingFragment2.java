/*
 * Lets the user set a linked max and min level for a dynamic gate exercise, plus a timer step, and
 * keeps the shared session store and a connected MIDI device in step. onCreateView binds the views
 * and seeds the timer index and both levels from SessionState. It also wires seek bars and
 * repeating arrow buttons whose handlers update maxLevel, minLevel and cntTimer, write them back
 * to SessionState and send a patched copy of a fixed byte message. onResume reloads the levels,
 * registers one receiver for five broadcast actions and sends a fixed set of messages, and onPause
 * unregisters that receiver. The receiver applies levels reported by the device, resends the
 * settings on reconnect and swaps to another fragment when the device reports a training type.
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
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Dynamic Gate Training Setting Fragment
 */
public class DynamicGateSettingFragment2 extends Fragment {

    //===============================================================================================
    // Members
    //===============================================================================================

    private DTXSeekBar maxLevelSeekBar = null;
    private DTXSeekBar minLevelSeekBar = null;
    /**
     * Bounds passed to setRange for the max and min bars: 1 to 9 and 2 to 10, so the min bar's
     * range starts one step above the max bar's.
     */
    private int maxLevelMin = 1, maxLevelMax = 9;
    private int minLevelMin = 2, minLevelMax = 10;
    /**
     * Starting positions; onCreateView overwrites both with the session's columns and rows before
     * they are passed to setRange.
     */
    private int maxLevelInitial = 3;
    private int minLevelInitial = 4;
    private ImageButton upArrowMaxButton = null;
    private ImageButton downArrowMaxButton = null;
    private ImageButton upArrowMinButton = null;
    private ImageButton downArrowMinButton = null;
    /**
     * Max and min levels as this fragment last applied them. The seek bar listeners compare new
     * values against these and write them back to session columns (max) and rows (min).
     */
    private int maxLevel = 0;
    private int minLevel = 0;
    /**
     * Timer step index from 0 to 9; 0 shows Off, and each arrow press moves it by exactly one.
     */
    private int cntTimer = 0;
    private TextView maxValTV = null;
    private TextView minValTV = null;
    private TextView title3Txt = null;
    private TextView title2Txt = null;
    /**
     * Only its length is read, by updateTimerUpDownButtonState, to find the last step (length 10,
     * so index 9); the shown labels come from AppDataLists.
     */
    private String[] listTimerText = {
        "Off", "0 min 30 sec", "1 min 00 sec", "1 min 30 sec", "2 min 00 sec",
        "2 min 30 sec", "3 min 00 sec", "5 min 00 sec", "8 min 00 sec", "10 min 00 sec"
    };
    private ImageButton upArrowTimerButton = null;
    private ImageButton downArrowTimerButton = null;
    private TextView minValTimerVal = null;
    private TextView secValTimerVal = null;
    private TextView minTimerVal = null;
    private TextView secTimerVal = null;
    private TextView centerSpace = null;
    /**
     * Both flags are shared by the two seek bars. onTouch is set when a drag starts and cleared
     * after its first accepted change, so only that first change is tested for a jump.
     * seekChanged, once set by a rejected jump, makes every further change snap back until the
     * touch ends.
     */
    private boolean onTouch = false;
    private boolean seekChanged = false;


    //===============================================================================================
    // Life cycle event method
    //===============================================================================================

    @Override
    public void onPause() {
        // Must pair with the registrations in onResume; unregistering a receiver that is not
        // registered throws, so the two callbacks have to stay balanced.
        getActivity().unregisterReceiver(mTrainingReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();


        //Default value bind Seekbar TextView
        maxValTV.setText(String.valueOf(SessionState.getInstance().getColumns()));
        minValTV.setText(String.valueOf(SessionState.getInstance().getRows()));

        // The levels are re-read on every resume because the session store may have changed while
        // paused; this relies on the views bound in onCreateView.
        maxLevel = SessionState.getInstance().getColumns();
        minLevel = SessionState.getInstance().getRows();

        maxLevelSeekBar.setProgressInternal(SessionState.getInstance().getColumns());
        minLevelSeekBar.setProgressInternal(SessionState.getInstance().getRows());


        //====== Register Receiver ====================================

        registerTrainingReceiver(mMeasureDeviceFilter);
        // The filters are built in onCreateView, which runs before onResume, so they are set here;
        // all five actions share mTrainingReceiver, which branches on the action string.
        registerTrainingReceiver(mMeasureSizeDeviceFilter);
        registerTrainingReceiver(mConnectFilter);
        registerTrainingReceiver(mDisconnectFilter);
        registerTrainingReceiver(mTrainingTypeFilter);

        /* Send All Settings */

        sendAllSettings();


    }

    /**
     * Binds every view and listener. Fields assigned here (seek bars, text views, filters,
     * receiver) are used by onResume and the receiver, so this must run first.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_dtx_training_dynamicgate_setting, container, false);


        // Toolbar set up
        TextView titleTxt = (TextView) rootView.findViewById(R.id.toolbar_title_training);
        ImageButton infoBackBtn = (ImageButton) rootView.findViewById(R.id.toolbar_left_button);
        ImageButton btnSetting = (ImageButton) rootView.findViewById(R.id.settingBtn);
        // The settings button stays in the layout but is hidden on this screen.
        btnSetting.setVisibility(View.INVISIBLE);
        titleTxt.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Settings));


        //backボタン設定
        infoBackBtn.setOnClickListener(new View.OnClickListener() {
            // Pops the top back stack entry, returning to the previous screen.
            @Override
            public void onClick(View v) {
                // BACK STACK CHANGE
                getParentFragmentManager().popBackStack();
            }
        });



        //====== Timer ====================================

        upArrowTimerButton = (ImageButton)rootView.findViewById(R.id.changeTimerUpBtn);
        downArrowTimerButton = (ImageButton)rootView.findViewById(R.id.changeTimerDownBtn);

        minValTimerVal = rootView.findViewById(R.id.timerTitleMinVal);
        secValTimerVal = rootView.findViewById(R.id.timerTitleSecVal);
        minTimerVal = rootView.findViewById(R.id.timerTitleMin);
        secTimerVal = rootView.findViewById(R.id.timerTitleSec);
        centerSpace = rootView.findViewById(R.id.centerSpace);

        // The grey left arrow is set first; updateTimerUpDownButtonState below picks the real
        // images once cntTimer is loaded from the session.
        downArrowTimerButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);

        //set counter
        cntTimer = SessionState.getInstance().getTimerIndex();

        //add feature on hold down button.
        RepeatClickHelper.attach(upArrowTimerButton);
        RepeatClickHelper.attach(downArrowTimerButton);

        //update counter and label
        updateTimerLabels();
        //update up and down button enable state
        updateTimerUpDownButtonState();

        downArrowTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Down step: at 0 (Off) the press is ignored, so the index never goes below 0. The
                // arrow images only look disabled, so this guard is what actually stops it.
                int newValue = cntTimer - 1;
                if (newValue < 0) {
                    return;
                }

                cntTimer = newValue;
                //update counter and label
                updateTimerLabels();
                //update up and down button enable state
                updateTimerUpDownButtonState();

                //send timer value
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSettingMessage.toArray());
                // Takes the fixed timer message and overwrites the byte at index 9 with the new
                // index; for example, stepping from 3 to 2 sends 2 there.
                repeatValue[9] = (byte) cntTimer;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);

                //update counter to Session
                SessionState.getInstance().setTimerIndex(cntTimer);

            }
        });

        upArrowTimerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Up step: newValue is the index plus two and the stored index is newValue minus
                // one, so the net step is +1. For example, 8 becomes 9, while at 9 newValue is 11,
                // the test fails and the press is ignored.
                int newValue = cntTimer + 2;
                if (newValue > 10) {
                    return;
                }

                cntTimer = newValue - 1;
                //update counter and label
                updateTimerLabels();
                //update up and down button enable state
                updateTimerUpDownButtonState();

                //send timer value
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSettingMessage.toArray());
                // Same message and patch position as the down button, so both directions report
                // the index the same way.
                repeatValue[9] = (byte) cntTimer;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);

                //update counter to Session
                SessionState.getInstance().setTimerIndex(cntTimer);
            }
        });




        // Titles set up
        title3Txt = (TextView) rootView.findViewById(R.id.title3Txt);
        title2Txt = (TextView) rootView.findViewById(R.id.title2Txt);


        //get String
        title3Txt.setText(AppDataLists.TrainingLists.MeasureStrings.measureText);
        title2Txt.setText(AppDataLists.TrainingLists.MeasureStrings.measureSizeText);


        // SeekBar bind
        maxLevelSeekBar = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_levelGate_max);
        minLevelSeekBar = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_levelGate_min);

        // SeekBar Settings
        maxLevelSeekBar.setRangeEnabled(false);
        minLevelSeekBar.setRangeEnabled(false);

        //Default value Set
        maxLevelInitial = SessionState.getInstance().getColumns();
        minLevelInitial = SessionState.getInstance().getRows();

        //Default value bind Seekbar TextView
        maxValTV = (TextView) rootView.findViewById(R.id.max_val);
        minValTV = (TextView) rootView.findViewById(R.id.min_val);
        maxValTV.setText(String.valueOf(maxLevelInitial));
        minValTV.setText(String.valueOf(minLevelInitial));

        // Called with lower bound, start value and upper bound from the fields above, using the
        // session values as start.
        maxLevelSeekBar.setRange(maxLevelMin, maxLevelInitial, maxLevelMax);
        minLevelSeekBar.setRange(minLevelMin, minLevelInitial, minLevelMax);

        // SeekBar Change EventListener
        maxLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                /* If cancel Seek requested, reset the progress on the seek bar and return. */
                if (seekChanged) {
                    // While a rejected jump is active, every change snaps the bar back to the
                    // stored maxLevel and does nothing else.
                    maxLevelSeekBar.setProgressInternal(maxLevel);
                    return;
                }

                DTXSeekBar seekBarDTX = (DTXSeekBar) seekBar;

                if (onTouch) {
                    // The first change of a touch may move at most one step from the stored level.
                    // With maxLevel 3, a tap landing on 4 is accepted, but one on 7 is reverted to
                    // 3 and seekChanged blocks the rest of that touch.
                    if (seekBarDTX.getValue() > maxLevel + 1 || seekBarDTX.getValue() < maxLevel -1  ) {
                        maxLevelSeekBar.setProgressInternal(maxLevel);
                        seekChanged = true;
                        return;
                    }
                    // After the first accepted step, later changes in the same touch skip the jump
                    // test, so the bar can then be dragged freely.
                    onTouch = false;
                }
                maxValTV.setText(String.valueOf(seekBarDTX.getValue()));
                maxLevel = seekBarDTX.getValue();

                SessionState.getInstance().setColumnsValue((maxLevel));

                // Keeps max strictly below min. If the new max reaches the session's rows, min is
                // pushed to max plus one: max 5 with rows 5 gives min 6, the min bar is moved and
                // the device is sent the new min level.
                if (maxLevel >= SessionState.getInstance().getRows()) {
                    minLevel = maxLevel + 1;
                    minLevelSeekBar.setProgressInternal(minLevel);
                    SessionState.getInstance().setColumnsValue(maxLevel);
                    SessionState.getInstance().setRowsValue(minLevel);

                    //Send MIDI for min level
                    byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.minLevelMessage.toArray());
                    repeatValue[9] = (byte) minLevel;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
                }
                // Only user-driven changes send the max level here; moves made from code send
                // their own messages where needed.
                if (fromUser) {
                    sendLevelForSeekBar(maxLevelSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the one-step jump test for the first change of this touch.
                onTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Ending the touch clears both flags, releasing any snap-back so the next touch
                // starts fresh.
                seekChanged = false;
                onTouch = false;

            }
        });
        // MIN SeekBar EventListener
        minLevelSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                /* If cancel Seek requested, reset the progress on the seek bar and return. */
                if (seekChanged) {
                    // Same snap-back as the max bar, restoring the stored minLevel.
                    minLevelSeekBar.setProgressInternal(minLevel);
                    return;
                }
                DTXSeekBar seekBarDTX = (DTXSeekBar) seekBar;


                // Min bar values are pulled back into the bar's range before they are read.
                seekBarDTX.clampToRange();

                if (onTouch) {
                    // Same one-step rule as the max bar: with minLevel 6, a first change to 5 or 7
                    // is accepted and one to 9 is reverted.
                    if (seekBarDTX.getValue() > minLevel + 1 || seekBarDTX.getValue() < minLevel - 1  ) {
                        minLevelSeekBar.setProgressInternal(minLevel);
                        seekChanged = true;
                        return;
                    }
                    onTouch = false;
                }
                minValTV.setText(String.valueOf(seekBarDTX.getValue()));
                minLevel = seekBarDTX.getValue();

                SessionState.getInstance().setRowsValue((minLevel));

                // Mirror of the max rule. If the new min falls to the session's columns or below,
                // max is pulled to min minus one: min 4 with columns 4 gives max 3, and the max
                // level message is sent.
                if (minLevel <= SessionState.getInstance().getColumns()) {
                    maxLevel = minLevel - 1;
                    maxLevelSeekBar.setProgressInternal(maxLevel);
                    SessionState.getInstance().setColumnsValue(maxLevel);
                    SessionState.getInstance().setRowsValue(minLevel);

                    //Send MIDI for max level
                    byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.maxLevelMessage.toArray());
                    repeatValue[9] = (byte) maxLevel;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
                }
                if (fromUser) {
                    sendLevelForSeekBar(minLevelSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                onTouch = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                seekChanged = false;
                onTouch = false;

            }
        });

        // MAX Button Set
        upArrowMaxButton = (ImageButton) rootView.findViewById(R.id.maxUpArrowBtn);
        // These arrows step the max level by one and keep firing while held, through
        // RepeatClickHelper.
        downArrowMaxButton = (ImageButton) rootView.findViewById(R.id.maxUnArrowBtn);

        //hold down button add feature
        RepeatClickHelper.attach(upArrowMaxButton);
        RepeatClickHelper.attach(downArrowMaxButton);

        // MAX DownButton Click eventListener
        downArrowMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The lower bound is element 0 of maxLevelRange; at or below it the press is
                // ignored.
                if (AppDataLists.MidiValueLists.maxLevelRange.get(0) >= maxLevel) {
                    return;
                }

                // Order: bar first, then session columns, then the device message with the new
                // level at index 9.
                maxLevel = maxLevel -1;
                maxLevelSeekBar.setProgressInternal(maxLevel);

                SessionState.getInstance().setColumnsValue(maxLevel);

                //Send MIDI for max level
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.maxLevelMessage.toArray());
                repeatValue[9] = (byte) maxLevel;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
            }
        });

        //MAX UpButton Click eventListener
        upArrowMaxButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upper bound is element 2 of maxLevelRange; at or above it the press is
                // ignored.
                if (AppDataLists.MidiValueLists.maxLevelRange.get(2) <= maxLevel) {
                    return;
                }

                maxLevel = maxLevel +1;

                SessionState.getInstance().setColumnsValue(maxLevel);

                maxLevelSeekBar.setProgressInternal(maxLevel);

                //Send MIDI for max level
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.maxLevelMessage.toArray());
                repeatValue[9] = (byte) maxLevel;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
            }
        });


        // MIN Button Set

        upArrowMinButton = (ImageButton) rootView.findViewById(R.id.minUpArrowBtn);
        // These arrows step the min level by one and repeat while held, like the max arrows.
        downArrowMinButton = (ImageButton) rootView.findViewById(R.id.minUnArrowBtn);

        //hold down button add feature
        RepeatClickHelper.attach(downArrowMinButton);
        RepeatClickHelper.attach(upArrowMinButton);

        // MIN DownButton Click eventListener
        downArrowMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The lower bound is element 0 of minLevelRange.
                if (AppDataLists.MidiValueLists.minLevelRange.get(0) >= minLevel) {
                    return;
                }

                minLevel = minLevel -1;
                minLevelSeekBar.setProgressInternal(minLevel);

                SessionState.getInstance().setRowsValue(minLevel);

                //Send MIDI for min level
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.minLevelMessage.toArray());
                repeatValue[9] = (byte) minLevel;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
            }
        });

        //MIN UpButton Click eventListener
        upArrowMinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The upper bound is element 2 of minLevelRange.
                if (AppDataLists.MidiValueLists.minLevelRange.get(2) <= minLevel) {
                    return;
                }

                minLevel = minLevel +1;
                minLevelSeekBar.setProgressInternal(minLevel);

                SessionState.getInstance().setRowsValue(minLevel);

                //Send MIDI for min level
                byte[] repeatValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.minLevelMessage.toArray());
                repeatValue[9] = (byte) minLevel;
                DTXHandleMidiPortMidi.getInstance().sendData(0, repeatValue);
            }

        });


        // setup broadcaster receiver
        mTrainingReceiver = new TrainingReceiver();
        // Action strings must match what senders broadcast and the cases in onReceive. The
        // receiver is registered as not exported, so only broadcasts from this app reach it.
        mMeasureDeviceFilter = new IntentFilter("MeasureDevice");
        mMeasureSizeDeviceFilter = new IntentFilter("MeasureSizeDevice");
        mConnectFilter = new IntentFilter("ConnectDTX402");
        mDisconnectFilter = new IntentFilter("DisconnectDTX402");
        mTrainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return rootView;
    }



	/*プライベートメソット***********************************************************************/

	/* ========  Timer ============ */


    /**
     * @description Timer label update
     */
    private void updateTimerLabels() {
        // Index 0 or below hides the value fields and reuses the minute label for the Off text.
        // The else branch makes that label visible again and resets its text.
        if (cntTimer <= 0) {
            minValTimerVal.setVisibility(View.GONE);
            minTimerVal.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off));
            centerSpace.setVisibility(View.GONE);
            secValTimerVal.setVisibility(View.GONE);
            secTimerVal.setVisibility(View.GONE);
        }else {
            minValTimerVal.setVisibility(View.VISIBLE);
            minTimerVal.setVisibility(View.VISIBLE);
            minTimerVal.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
            secValTimerVal.setVisibility(View.VISIBLE);
            secTimerVal.setVisibility(View.VISIBLE);
            centerSpace.setVisibility(View.VISIBLE);
            // Minute and second strings are looked up by the same index in two parallel lists, so
            // each needs an entry at every index up to 9 or get throws.
            minValTimerVal.setText(AppDataLists.beatCounts.get(cntTimer));
            secValTimerVal.setText(AppDataLists.beatOffsets.get(cntTimer));
        }


    }

    /**
     * @description Timer up and down button update
     */
    private void updateTimerUpDownButtonState() {
        // Only the arrow images change; the click handlers' own bounds do the blocking. At index 0
        // the left arrow is grey, at index 9 (length 10 minus 1) the right arrow is grey, and
        // otherwise both are normal.
        if (cntTimer <= 0) {
            //downArrow Button disable
            downArrowTimerButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
            upArrowTimerButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        } else if (cntTimer + 1 >= listTimerText.length) {
            //upArrow Button disable
            downArrowTimerButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            upArrowTimerButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else {
            //upArrow, downArrow Button enable
            downArrowTimerButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            upArrowTimerButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
    }

    /**
     * @description Send method
     */
    private void sendAllSettings() {

        // Without an active connection, nothing is built or sent.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }


        // Build the fixed messages, then send them in order
        final byte[] cntTotal = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.totalCountMessage.toArray());

        // All five messages are sent as stored, with no byte patched from the current fields; the
        // local named cntTimer is a byte array that shadows the int field.
        final byte[] cntCurrentHits = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.currentHitsMessage.toArray());

        final byte[] cntTimer = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerMessage.toArray());

        final byte[] gateType = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.gateTypeMessage.toArray());

        final byte[] levelGateMinValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.levelGateMinMessage.toArray());


        // Sent one at a time on port 0 in this order: total count, current hits, timer, gate type,
        // then the level gate min message.
        byte[] sendMidi = cntTotal;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendMidi);

        sendMidi = cntCurrentHits;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendMidi);

        sendMidi = cntTimer;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendMidi);

        sendMidi = gateType;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendMidi);

        sendMidi = levelGateMinValue;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendMidi);
    }

    /**
     * Sends the level of whichever bar is passed, matched by reference. Any other object sends
     * nothing, as does a missing connection.
     */
    private void sendLevelForSeekBar(Object seekBar) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        if (seekBar == maxLevelSeekBar) {

            byte[] levelGateMaxValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.maxLevelMessage.toArray());
            // The bar value goes into the byte at index 9, narrowed to a byte.
            levelGateMaxValue[9] = (byte) maxLevelSeekBar.getValue();

            DTXHandleMidiPortMidi.getInstance().sendData(0, levelGateMaxValue);

        } else if (seekBar == minLevelSeekBar) {
            byte[] levelGateMinValue = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.minLevelMessage.toArray());
            levelGateMinValue[9] = (byte) minLevelSeekBar.getValue();

            DTXHandleMidiPortMidi.getInstance().sendData(0, levelGateMinValue);
        }

    }

    private void registerTrainingReceiver(IntentFilter filter) {
        // Uses the host activity as context, so the fragment must be attached; onPause unregisters
        // through the same activity.
        ContextCompat.registerReceiver(getActivity(), mTrainingReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    private void replaceFragment(Fragment nextfm) {

        // Clears the parent manager's back stack and swaps the container's fragment for nextfm
        // without adding a stack entry.
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Flag 1 is FragmentManager.POP_BACK_STACK_INCLUSIVE; with a null name it pops every
        // entry. Both the pop and the commit are queued rather than run at once.
        fm.popBackStack(null, 1);
        transaction.replace(R.id.container, nextfm);
        transaction.commit();

    }

    //================================================================================================
    // Receiver
    //================================================================================================

    public class TrainingReceiver extends BroadcastReceiver {
        /**
         * Receivers registered this way run on the main thread, so views can be updated directly.
         * Each action carries its payload under an extra with the same name as the action.
         */
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "MeasureDevice": {
                        //MAXだけでOK
                        byte[] setByteArray = intent.getByteArrayExtra("MeasureDevice");
                        // The payload must reach index 9, the only byte read; missing or shorter
                        // arrays are ignored.
                        if (setByteArray == null || setByteArray.length <= 9) {
                            break;
                        }
                        // param is a signed byte, widened to int for the bar, label and session;
                        // only the max side is updated.
                        byte param = setByteArray[9];

                        maxLevelSeekBar.setProgressInternal(param);
                        maxValTV.setText(String.valueOf(param));

                        SessionState.getInstance().setColumnsValue(param);

                        break;
                    }
                    case "MeasureSizeDevice": {
                        //MINだけでOK
                        byte[] setByteArray = intent.getByteArrayExtra("MeasureSizeDevice");
                        if (setByteArray == null || setByteArray.length <= 9) {
                            break;
                        }
                        // Same index 9 read for the min side; only the min bar, label and session
                        // rows change.
                        byte param = setByteArray[9];

                        minLevelSeekBar.setProgressInternal(param);
                        minValTV.setText(String.valueOf(param));

                        SessionState.getInstance().setRowsValue(param);


                        break;
                    }
                    case "ConnectDTX402": {
                        // On reconnect all settings are resent, but only once the session reports
                        // ready.
                        if (SessionState.getInstance().isReady() == true) {
                            sendAllSettings();
                        }
                        break;
                    }
                    case "DisconnectDTX402":
                        // nothing to do on disconnect
                        break;
                    case "TrainingTypeDevice":
                        byte[] setByteArray = intent.getByteArrayExtra("TrainingTypeDevice");
                        if (setByteArray == null || setByteArray.length <= 9) {
                            break;
                        }

                        // Index 9 selects the gate type. Each case records it in the session, and
                        // all but one also replace this screen with that gate's fragment.
                        switch (setByteArray[9]) {

                            // RhythmGate
                            case 0: {

                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                replaceFragment(new TrainingStartFragment2());

                                break;
                            }
                            // RhythmGateTriplet
                            case 1: {
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                replaceFragment(new TrainingStartFragment2());

                                break;
                            }
                            // DynamicGate
                            case 2: {

                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                replaceFragment(new DynamicGateFragment());

                                break;
                            }
                            // SongPartGate
                            case 3: {
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                replaceFragment(new TrainingSongPartFragment());

                                break;
                            }
                            // SongScoreGate
                            case 4: {
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                replaceFragment(new SongScoreStartFragment());

                                break;
                            }
                            // MeasureBreak
                            case 5:
                                // MeasureBreak only records the type and stays on this screen;
                                // values outside 0 to 9 match no case and are ignored.
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                break;

                            // ChangeUp
                            case 6: {
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                replaceFragment(new TrainingChangeUpFragment());

                                break;
                            }

                            // PartMute
                            case 7: {
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                replaceFragment(new PartMuteFragment());

                                break;
                            }
                            // FastBlast
                            case 8: {
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                replaceFragment(new FastBlastEndFragment());

                                break;
                            }
                            // Recorder
                            case 9: {
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                replaceFragment(new TrainingStartFragment());
                                break;
                            }
                        }
                        break;
                }
            }
        }
    }

    //=================================================================================
    //Member
    //=================================================================================
    private TrainingReceiver mTrainingReceiver = null;
    /**
     * Filters are created in onCreateView and registered in onResume, one per action, all on the
     * same receiver.
     */
    private IntentFilter mMeasureDeviceFilter = null;
    private IntentFilter mMeasureSizeDeviceFilter = null;
    private IntentFilter mConnectFilter = null;
    private IntentFilter mDisconnectFilter = null;
    private IntentFilter mTrainingTypeFilter = null;
}
