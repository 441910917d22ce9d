/*
 * Shows the training settings screen and keeps its controls in step with a connected MIDI device.
 * Each control change builds a byte message from a ByteSequences template, patches value bytes at
 * offsets 7 and 9, and sends it through the shared MIDI handler singleton. The controls are the
 * loop measure arrows, the timer arrows, the difficulty seek bar and five ignore-group toggles.
 * Timer index and difficulty are saved in SessionState, and the ignore flags start from it. Device
 * broadcasts flow the other way through TrainingReceiver, which is registered in onResume and
 * removed in onPause, so onCreateView must build the receiver and filters before the first resume.
 * On each resume, and on a connect broadcast while the session is ready, every request template is
 * sent.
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
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.math.BigDecimal;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Fragment whose view and receiver fields are all bound in onCreateView; every click handler and
 * every receiver branch assumes that binding has already happened.
 */
public class TrainingSettingFragment extends Fragment {
    /**
     * Its length of ten bounds timerIndex to 0..9; the timer arrow guards and updateTimerButtons
     * compare against timerLabels.length.
     */
    private String[] timerLabels = {"Off", "0 min 30 sec", "1 min 00 sec", "1 min 30 sec",
            "2 min 00 sec", "2 min 30 sec", "3 min 00 sec", "5 min 00 sec", "8 min 00 sec", "10 min 00 sec"};

    private TextView loopMeasureText = null;
    private DTXSeekBar kickVelocitySeekBar = null;

    /**
     * Lower and upper ends handed to the seek bar's setRange. Progress is kept at the difficulty
     * level times 10, so the upper end of 40 lines up with level 4.
     */
    private int kickVelocityStart = 0,
            kickVelocityMax = 40;

    /**
     * timerIndex selects the timer entry and is also the value sent at byte 9 of timer messages;
     * kickVelocity holds the difficulty level (progress divided by 10) that is sent when the
     * finger lifts.
     */
    private int timerIndex = 0,
            kickVelocity = 0;

    private ImageButton loopUpButton = null,
            loopDownButton = null,
            hihatButton = null,
            snareButton = null,
            kickButton = null,
            tomButton = null,
            cymButton = null;

    /**
     * One flag per ignore group, indexed 0 hihat, 1 snare, 2 kick, 3 tom, 4 cymbal; the same index
     * is written to byte 7 of ignore-group messages. onCreateView replaces this array with the one
     * from SessionState.
     */
    private boolean ignoreFlags[] = {false, false, false, false, false};

    private ImageView difficultyBar = null;

    private TextView hihatText = null,
            snareText = null,
            kickText = null,
            tomText = null,
            cymText = null;

    private ImageButton timerUpButton = null,
            timerDownButton = null;

    private TextView timerMinValue = null,
            timerSecValue = null,
            timerMinLabel = null,
            timerSecLabel = null,
            centerSpace = null;

    /**
     * One receiver object is registered once per filter in onResume; the receiver and all six
     * filters are created in onCreateView.
     */
    private TrainingReceiver receiver = null;
    private IntentFilter connectFilter = null,
            disconnectFilter = null,
            ignoreFilter = null,
            loopMeasureFilter = null,
            difficultyFilter = null,
            trainingTypeFilter = null;

    /**
     * Sends the request templates in a fixed order: loop measure, timer, difficulty, hihat, snare,
     * kick, then one ignore-group request per group. Nothing is sent while the handler has no
     * active connection.
     */
    private void sendAllSettings() {

        // dont send unless connected
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        // loop measure sequence
        byte[] loopMeasureData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.loopMeasureRequest.toArray());

        // timer sequence
        byte[] timerData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerRequest.toArray());

        // difficulty sequence
        byte[] difficultyData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.difficultyRequest.toArray());

        // hihat sequence
        byte[] hihatData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.hihatRequest.toArray());

        // snare sequence
        byte[] snareData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.snareRequest.toArray());

        // kick sequence
        byte[] kickData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.kickRequest.toArray());

        // ignore hihat sequence
        byte[] ignoreHihatData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupRequest.toArray());
        // All five ignore requests come from the same template, and byte 7 names the group: 0
        // hihat through 4 cymbal, the same indices used by ignoreFlags, the toggle handlers and
        // the receiver.
        ignoreHihatData[7] = 0;

        // ignore snare sequence
        byte[] ignoreSnareData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupRequest.toArray());
        ignoreSnareData[7] = 1;

        // ignore kick sequence
        byte[] ignoreKickData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupRequest.toArray());
        ignoreKickData[7] = 2;

        // ignore tom sequence
        byte[] ignoreTomData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupRequest.toArray());
        ignoreTomData[7] = 3;

        // ignore cym sequence
        byte[] ignoreCymData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupRequest.toArray());
        ignoreCymData[7] = 4;

        // send all messages
        DTXHandleMidiPortMidi.getInstance().sendData(0, loopMeasureData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, timerData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, difficultyData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, hihatData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, snareData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, kickData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, ignoreHihatData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, ignoreSnareData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, ignoreKickData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, ignoreTomData);
        DTXHandleMidiPortMidi.getInstance().sendData(0, ignoreCymData);

    }

    /**
     * Falls back to 1, the lowest measure count, when the text does not parse as a whole number,
     * for example when it is empty.
     */
    private int getLoopMeasureValue() {
        int i = 1;
        try {
            i = Integer.parseInt(loopMeasureText.getText().toString());
        } catch (Exception ex) {
        }
        return i;
    }

    /**
     * Pops the whole back stack, inclusive of its bottom entry, then puts the new fragment in the
     * container without adding that transaction to the back stack. popBackStack only enqueues the
     * pop, and the replace committed after it is enqueued behind it.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = this.getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, fragment);
        ft.commit();
    }

    /**
     * Greys the left arrow at index 0 and the right arrow at the last index, where timerIndex + 1
     * reaches the ten entries at index 9. Between those ends both arrows are active.
     */
    private void updateTimerButtons() {
        if (timerIndex <= 0) {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
            timerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        } else if ((timerIndex + 1) >= timerLabels.length) {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            timerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            timerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
    }

    /**
     * Index 0 means off: both value fields, the seconds label and the spacer are hidden, and the
     * minute label shows the off text. Any other index shows all of them, filled from
     * AppDataLists.beatCounts and beatOffsets at that same index, so both lists must hold at least
     * ten entries.
     */
    private void updateTimerViews() {
        if (timerIndex <= 0) {
            timerMinValue.setVisibility(View.GONE);
            timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off));
            centerSpace.setVisibility(View.GONE);
            timerSecValue.setVisibility(View.GONE);
            timerSecLabel.setVisibility(View.GONE);
        } else {
            timerMinValue.setVisibility(View.VISIBLE);
            timerMinLabel.setVisibility(View.VISIBLE);
            timerMinLabel.setText(DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min));
            timerSecValue.setVisibility(View.VISIBLE);
            timerSecLabel.setVisibility(View.VISIBLE);
            centerSpace.setVisibility(View.VISIBLE);
            timerMinValue.setText(AppDataLists.beatCounts.get(timerIndex));
            timerSecValue.setText(AppDataLists.beatOffsets.get(timerIndex));
        }
    }

    /**
     * Greys the arrow at each end of the 1..4 range as read back from the text, so a parse
     * fallback of 1 greys the left arrow.
     */
    private void updateLoopButtons() {
        int i = getLoopMeasureValue();
        if (i >= 4) {
            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else if (i <= 1) {
            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        } else {
            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
    }

    @Override
    public void onPause() {
        // unregisterReceiver drops this receiver from every filter it was registered with, which
        // undoes all six registrations made in onResume.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver object serves all six actions as a non-exported receiver and tells
        // them apart by action string in onReceive.
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, ignoreFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, loopMeasureFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, difficultyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Runs on every resume after the six registrations, so broadcasts that follow can reach
        // the receiver; without an active connection it sends nothing.
        sendAllSettings();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Binds every view reference and listener and builds the receiver and its filters; later
        // lifecycle callbacks and broadcasts depend on these fields being set here.
        View view = inflater.inflate(R.layout.fragment_dtx_training_setting, container, false);

        // hide gauge
        view.findViewById(R.id.gaugeSet).setVisibility(View.GONE);

        // define title, left button, right button
        final TextView titleText = view.findViewById(R.id.toolbar_title_training);
        final ImageButton leftButton = view.findViewById(R.id.toolbar_left_button);
        final ImageButton rightButton = view.findViewById(R.id.settingBtn);

        // set up toolbar
        rightButton.setVisibility(View.INVISIBLE);
        titleText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Settings));
        leftButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The back arrow pops a single entry, whereas replaceFragment clears the whole
                // stack.
                getParentFragmentManager().popBackStack();
            }
        });

        // set visibility of loop measure gauge
        view.findViewById(R.id.loopMeasureSet).setVisibility(View.VISIBLE);

        // define loop view components
        this.loopUpButton = view.findViewById(R.id.roopMeasureUpArrowBtn);
        this.loopDownButton = view.findViewById(R.id.roopMeasureDownArrowBtn);
        this.loopMeasureText = (TextView) view.findViewById(R.id.roopMeasureTxt);

        // define defaults
        this.loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);

        // make repeats
        RepeatClickHelper.attach(this.loopUpButton);
        RepeatClickHelper.attach(this.loopDownButton);

        // loop button events
        this.loopUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The loop measure only takes 1, 2 or 4. This guard rejects 3 and above, so
                // nothing happens at 4. From 2 the increment reaches 3 and is bumped to 4, giving
                // the trace 1 -> 2 -> 4.
                if ((getLoopMeasureValue() + 2) > 4)
                    return;

                int value = getLoopMeasureValue();
                if (value < 4) {
                    value++;
                    if (value == 3) {
                        value++;
                    }

                    if (value == 4)
                        loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                    else
                        loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }

                loopMeasureText.setText(String.valueOf(value));
                updateLoopButtons();

                // build loop message
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.loopMeasureSetting.toArray());

                // correct value
                if (value == 4)
                    message[9] = (byte) (value - 2);
                else
                    message[9] = (byte) (value - 1);

                // send message
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        this.loopDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The guard only rejects values below 1. At 1 the branch below is skipped, the
                // value stays 1, and index 0 is still sent. From 4 the decrement reaches 3 and is
                // bumped to 2, and from 2 it goes to 1.
                if ((getLoopMeasureValue() - 1) < 0)
                    return;

                int value = getLoopMeasureValue();
                if (value > 1) {
                    value--;
                    if (value == 3) {
                        value--;
                    }

                    if (value == 1)
                        loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    else
                        loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }

                loopMeasureText.setText(String.valueOf(value));
                updateLoopButtons();

                // build loop message
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.loopMeasureSetting.toArray());

                // correct value
                if (value == 4)
                    message[9] = (byte) (value - 2);
                else
                    message[9] = (byte) (value - 1);

                // send message
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        // get timer buttons
        timerUpButton = view.findViewById(R.id.changeTimerUpBtn);
        timerDownButton = view.findViewById(R.id.changeTimerDownBtn);
        timerMinValue = view.findViewById(R.id.timerTitleMinVal);
        timerSecValue = view.findViewById(R.id.timerTitleSecVal);
        timerMinLabel = view.findViewById(R.id.timerTitleMin);
        timerSecLabel = view.findViewById(R.id.timerTitleSec);
        centerSpace = view.findViewById(R.id.centerSpace);

        // default timer down state
        timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);

        // use timer index from saved state
        timerIndex = SessionState.getInstance().getTimerIndex();

        // make repeats
        RepeatClickHelper.attach(timerUpButton);
        RepeatClickHelper.attach(timerDownButton);

        // update timer views
        updateTimerViews();
        updateTimerButtons();

        // timer buttons events
        timerDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at index 0, which is off. Otherwise the index is lowered, the views and
                // arrows are redrawn, the index is sent at byte 9 of the timer template, and it is
                // saved in the session.
                if ((timerIndex - 1) < 0)
                    return;

                timerIndex--;
                updateTimerViews();
                updateTimerButtons();
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetting.toArray());
                message[9] = (byte) timerIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                SessionState.getInstance().setTimerIndex(timerIndex);
            }
        });
        timerUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timerIndex + 2 > 10 rejects index 9 and above, so after the increment timerIndex
                // stays within 0..9 of the ten timer entries.
                if ((timerIndex + 2) > timerLabels.length)
                    return;

                timerIndex++;
                updateTimerViews();
                updateTimerButtons();
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetting.toArray());
                message[9] = (byte) timerIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                SessionState.getInstance().setTimerIndex(timerIndex);
            }
        });

        // set ranges and amounts for seekbar
        kickVelocitySeekBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_kickvelocity);
        kickVelocitySeekBar.setRangeEnabled(false);
        // The saved difficulty goes in as the middle argument, and kickVelocity starts at that
        // same value. A release without any progress change therefore resends the saved level.
        kickVelocitySeekBar.setRange(kickVelocityStart, SessionState.getInstance().getDifficulty(), kickVelocityMax);
        kickVelocity = SessionState.getInstance().getDifficulty();

        // on seekbar value change
        kickVelocitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // After clamping, progress is snapped to a multiple of 10. The value is divided by
                // 10 and its decimal string is rounded half up: 25 -> 2.5 -> 3, with progress
                // reset to 30; 24 -> 2.4 -> 2, with progress reset to 20. Exact multiples skip the
                // rounding, so 30 gives level 3 directly.
                DTXSeekBar sb = (DTXSeekBar) seekBar;
                sb.clampToRange();

                int current = sb.getValue();
                if (current % 10 != 0) {
                    String value = String.valueOf(current / 10.0);
                    BigDecimal bd = new BigDecimal(value).setScale(0, BigDecimal.ROUND_HALF_UP);
                    kickVelocity = bd.intValue();
                    sb.setProgressInternal(kickVelocity * 10);
                } else {
                    kickVelocity = current / 10;
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The session and the device are updated only when the touch ends, not on each
                // progress step, and the level goes in byte 9 of the difficulty template.
                DTXSeekBar sb = (DTXSeekBar) seekBar;
                SessionState.getInstance().setDifficulty(kickVelocity);
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.difficultySetting.toArray());
                message[9] = (byte) kickVelocity;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        // ignore buttons
        this.hihatButton = view.findViewById(R.id.hihatBtn);
        this.snareButton = view.findViewById(R.id.snareBtn);
        this.kickButton = view.findViewById(R.id.kickBtn);
        this.tomButton = view.findViewById(R.id.tomBtn);
        this.cymButton = view.findViewById(R.id.cymBtn);

        // get defaults
        this.ignoreFlags = SessionState.getInstance().getIgnoreTimingGroups();

        // ignore button labels
        this.hihatText = view.findViewById(R.id.hihatTxt);
        this.snareText = view.findViewById(R.id.snareTxt);
        this.kickText = view.findViewById(R.id.kickTxt);
        this.tomText = view.findViewById(R.id.tomTxt);
        this.cymText = view.findViewById(R.id.CymTxt);

        // ignore button events
        this.hihatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each toggle sends the ignore-group setting template with byte 7 set to its group
                // index and byte 9 set to the new state: 1 when ignore turns on, 0 when it turns
                // off. On uses the on image with black text, and off uses the off image with white
                // text. The snare, kick, tom and cymbal handlers below repeat this with indices 1
                // to 4.
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupSetting.toArray());
                message[7] = 0;

                if (ignoreFlags[0]) {
                    message[9] = 0;
                    hihatButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    hihatText.setTextColor(0xFFFFFFFF);
                    ignoreFlags[0] = false;
                } else {
                    message[9] = 1;
                    hihatButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    hihatText.setTextColor(0xFF000000);
                    ignoreFlags[0] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        this.snareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupSetting.toArray());
                message[7] = 1;

                if (ignoreFlags[1]) {
                    message[9] = 0;
                    snareButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    snareText.setTextColor(0xFFFFFFFF);
                    ignoreFlags[1] = false;
                } else {
                    message[9] = 1;
                    snareButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    snareText.setTextColor(0xFF000000);
                    ignoreFlags[1] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        this.kickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupSetting.toArray());
                message[7] = 2;

                if (ignoreFlags[2]) {
                    message[9] = 0;
                    kickButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    kickText.setTextColor(0xFFFFFFFF);
                    ignoreFlags[2] = false;
                } else {
                    message[9] = 1;
                    kickButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    kickText.setTextColor(0xFF000000);
                    ignoreFlags[2] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        this.tomButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupSetting.toArray());
                message[7] = 3;

                if (ignoreFlags[3]) {
                    message[9] = 0;
                    tomButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    tomText.setTextColor(0xFFFFFFFF);
                    ignoreFlags[3] = false;
                } else {
                    message[9] = 1;
                    tomButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    tomText.setTextColor(0xFF000000);
                    ignoreFlags[3] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        this.cymButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.ignoreGroupSetting.toArray());
                message[7] = 4;

                if (ignoreFlags[4]) {
                    message[9] = 0;
                    cymButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                    cymText.setTextColor(0xFFFFFFFF);
                    ignoreFlags[4] = false;
                } else {
                    message[9] = 1;
                    cymButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                    cymText.setTextColor(0xFF000000);
                    ignoreFlags[4] = true;
                }

                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        // get and update difficulty bar
        difficultyBar = (ImageView) view.findViewById(R.id.barImage);
        // Set to a fixed image once; no other code in this class changes it.
        difficultyBar.setImageResource(R.drawable.dtx_difficultylevel5_bg);

        // define broadcast receiver
        receiver = new TrainingReceiver();

        // define intent filters
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        ignoreFilter = new IntentFilter("IgnoreTimingGroupDevice");
        loopMeasureFilter = new IntentFilter("LoopMeasureDevice");
        difficultyFilter = new IntentFilter("DifficultyLevelDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return view;
    }

    /**
     * As an inner class it reads and writes the fragment's fields and views directly. It is
     * registered without a handler, so onReceive runs on the main thread, where touching views is
     * allowed.
     */
    public class TrainingReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            // Dispatch runs in two steps: the action string becomes a code 0..5, while any other
            // action stays at -1 and matches no case below.
            int actionCode = -1;
            switch (action) {
                case "ConnectDTX402":
                    actionCode = 0;
                    break;
                case "DisconnectDTX402":
                    actionCode = 1;
                    break;
                case "IgnoreTimingGroupDevice":
                    actionCode = 2;
                    break;
                case "LoopMeasureDevice":
                    actionCode = 3;
                    break;
                case "DifficultyLevelDevice":
                    actionCode = 4;
                    break;
                case "TrainingTypeDevice":
                    actionCode = 5;
                    break;
            }

            switch (actionCode) {
                case 0:
                    // Resends every request template after a connect, but only once the session
                    // reports ready; a disconnect changes nothing on this screen.
                    if (SessionState.getInstance().isReady()) {
                        // send all data
                        sendAllSettings();
                    }
                    break;
                case 1:
                    break;
                case 2: {
                    // Byte 7 names the group (0 hihat through 4 cymbal), and byte 9 equal to 1
                    // means ignore on; any other byte 9 value counts as off. Group values outside
                    // 0..4 change nothing. The update mirrors the toggle handlers but sends
                    // nothing back.
                    byte[] byteData = intent.getByteArrayExtra("IgnoreTimingGroupDevice");
                    if (byteData[7] == 0) {
                        // hihat
                        if (byteData[9] == 1) {
                            ignoreFlags[0] = true;
                            hihatButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            hihatText.setTextColor(0xFF000000);
                        } else {
                            ignoreFlags[0] = false;
                            hihatButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            hihatText.setTextColor(0xFFFFFFFF);
                        }
                    } else if (byteData[7] == 1) {
                        // snare
                        if (byteData[9] == 1) {
                            ignoreFlags[1] = true;
                            snareButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            snareText.setTextColor(0xFF000000);
                        } else {
                            ignoreFlags[1] = false;
                            snareButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            snareText.setTextColor(0xFFFFFFFF);
                        }
                    } else if (byteData[7] == 2) {
                        // kick
                        if (byteData[9] == 1) {
                            ignoreFlags[2] = true;
                            kickButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            kickText.setTextColor(0xFF000000);
                        } else {
                            ignoreFlags[2] = false;
                            kickButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            kickText.setTextColor(0xFFFFFFFF);
                        }
                    } else if (byteData[7] == 3) {
                        // tom
                        if (byteData[9] == 1) {
                            ignoreFlags[3] = true;
                            tomButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            tomText.setTextColor(0xFF000000);
                        } else {
                            ignoreFlags[3] = false;
                            tomButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            tomText.setTextColor(0xFFFFFFFF);
                        }
                    } else if (byteData[7] == 4) {
                        // cym
                        if (byteData[9] == 1) {
                            ignoreFlags[4] = true;
                            cymButton.setImageResource(R.drawable.dtx_ignorebutton_on);
                            cymText.setTextColor(0xFF000000);
                        } else {
                            ignoreFlags[4] = false;
                            cymButton.setImageResource(R.drawable.dtx_ignorebutton_off);
                            cymText.setTextColor(0xFFFFFFFF);
                        }
                    }
                    break;
                }
                case 3: {
                    byte[] byteData = intent.getByteArrayExtra("LoopMeasureDevice");
                    // Decodes the device index into the shown count, the inverse of the arrow
                    // handlers' encoding: 0 -> 1, 1 -> 2, 2 -> 4. Any other value leaves the
                    // display unchanged.
                    switch (byteData[9]) {
                        case 0:
                            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                            loopMeasureText.setText("1");
                            break;
                        case 1:
                            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                            loopMeasureText.setText("2");
                            break;
                        case 2:
                            loopDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                            loopUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                            loopMeasureText.setText("4");
                            break;
                    }
                    break;
                }
                case 4: {
                    byte[] byteData = intent.getByteArrayExtra("DifficultyLevelDevice");
                    // Stores the level and moves the bar to level times 10, the same scale
                    // onProgressChanged snaps to; SessionState is written only when a user touch
                    // ends.
                    kickVelocity = byteData[9];
                    kickVelocitySeekBar.setProgressInternal(10 * byteData[9]);
                    break;
                }
                case 5: {
                    byte[] byteData = intent.getByteArrayExtra("TrainingTypeDevice");
                    // Byte 9 picks the training type. Each case stores the gate type in the
                    // session, and every case except 6 then replaces this screen with that type's
                    // fragment through replaceFragment, clearing the back stack. Values outside
                    // 0..9 do nothing.
                    switch (byteData[9]) {
                        case 0: // rhythm gate
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 1: // rhythm gate triplet
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 2: // dynamic gate
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        case 3: // song part gate
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceFragment(new TrainingSongPartFragment());
                            break;
                        case 4: // song score gate
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            replaceFragment(new SongScoreStartFragment());
                            break;
                        case 5: // measure break
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        case 6: // change up
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            break;
                        case 7: // part mute
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        case 8: // fast blast
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        case 9: // recorder
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                    }
                    break;
                }
            }
        }

    }
}
