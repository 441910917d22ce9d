/*
 * Shows and edits the dynamic gate training settings: a lower and an upper level-gate value and a
 * training timer step. Each value is kept in the shared SessionState singleton, and each change is
 * sent over port 0 of DTXHandleMidiPortMidi as a byte message. onCreateView builds the views,
 * bounds and listeners and creates the broadcast receiver. onResume then reloads values from
 * SessionState, registers the receiver for five actions and sends the request messages; onPause
 * unregisters the receiver. Broadcasts bring back device values for the two bars, or a training
 * type that swaps this screen for the fragment of that mode.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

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
 * Holds the current lower and upper values in minLevel and maxLevel. The seek bar listeners, the
 * arrow buttons and the receiver all read and write those two fields, so any change path must keep
 * them in step with the bars.
 */
public class DynamicGateSettingFragment extends Fragment {

    private DTXSeekBar minSeekBar = null;
    private DTXSeekBar maxSeekBar = null;
    /**
     * Shown in the two value labels only until onResume replaces them with the SessionState
     * values.
     */
    private int minLevelDefault = 2;
    private int maxLevelDefault = 100;

    /**
     * Zero means the timer is off; the up and down handlers keep it between 0 and 9.
     */
    private int timerIndex = 0;

    private TextView minValText = null;
    private TextView maxValText = null;

    private ImageButton minUpButton = null;
    private ImageButton minDownButton = null;
    /**
     * Last accepted lower value. The arrow buttons step from it, and the drag rule measures the
     * first reported position of a drag against it.
     */
    private int minLevel = 00;
    private ImageButton maxUpButton = null;
    private ImageButton maxDownButton = null;
    /**
     * Last accepted upper value, used the same way as minLevel for the upper bar and its buttons.
     */
    private int maxLevel = 00;
    private ImageButton timerUpButton = null;
    private ImageButton timerDownButton = null;
    private TextView timerMinVal = null;
    private TextView timerSecVal = null;
    private TextView timerMinLabel = null;
    private TextView timerSecLabel = null;
    private TextView centerSpace = null;


    /**
     * Set when a touch on either bar starts, and cleared once the first reported value is accepted
     * or the touch ends. Both bar listeners share this flag.
     */
    private boolean isDraggingMin = false;
    /**
     * Once set, both bars snap back to their stored level on every change until
     * onStopTrackingTouch clears it.
     */
    private boolean isClamping = false;



    /**
     * Created in onCreateView and registered with each of the five filters below in onResume, so
     * all five actions reach the same onReceive.
     */
    private TrainingTypeReceiver trainingTypeReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter minDeviceFilter = null;
    private IntentFilter maxDeviceFilter = null;
    private IntentFilter trainingTypeFilter = null;
    public class TrainingTypeReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the action string. A missing action is ignored, and an action that matches
         * no case does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "ConnectDTX402":
                    // Reconnecting resends the request messages only when the session reports it
                    // is ready.
                    if (SessionState.getInstance().isReady()) {
                        sendAllSettings();
                    }
                    break;
                case "DisconnectDTX402":
                    break;
                case "LevelGateMinDevice":
                    // A missing extra reads as 0. The label, the bar and SessionState are all
                    // updated, so a later onResume shows the device value.
                    int minDevice = intent.getIntExtra("LevelGateMinDevice", 0);
                    minValText.setText(String.valueOf(minDevice));
                    minSeekBar.setProgressInternal(minDevice);
                    SessionState.getInstance().setLevelGateMin(minDevice);
                    break;
                case "LevelGateMaxDevice":
                    int maxDevice = intent.getIntExtra("LevelGateMaxDevice", 0);
                    maxValText.setText(String.valueOf(maxDevice));
                    maxSeekBar.setProgressInternal(maxDevice);
                    SessionState.getInstance().setLevelGateMax(maxDevice);
                    break;
                case "TrainingTypeDevice":
                    byte[] trainingType = intent.getByteArrayExtra("TrainingTypeDevice");
                    // The mode byte sits at index 9, so arrays of 10 bytes or fewer are skipped.
                    if (trainingType == null || trainingType.length <= 9) {
                        break;
                    }
                    // Maps the mode byte to a gate type and, for every mode except this one,
                    // replaces this screen with that mode's fragment. Values outside 0 to 9 change
                    // nothing.
                    switch (trainingType[9]) {
                        case 0:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 1:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        // Dynamic gate is this screen's own mode, so only the gate type is stored
                        // and the fragment stays.
                        case 2:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);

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
                    break;
            }
        }
    }


    /**
     * Does nothing without an active connection. Otherwise it builds five request messages from
     * the ByteSequences templates and sends them on port 0 in a fixed order. Called from onResume
     * and after a reconnect broadcast.
     */
    private void sendAllSettings() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

            byte[] lowerV_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_9.toArray());
            byte[] lowerN1_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_0Alt.toArray());
            byte[] lowerN_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_0.toArray());
            byte[] lowerK_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_28.toArray());
            byte[] lowerL_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_29.toArray());


        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerV_Array);

        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerN1_Array);
        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerN_Array);

        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerK_Array);

        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerL_Array);


    }
    /**
     * Sends only when obj is one of the two bars; any other object sends nothing. It also needs an
     * active connection.
     */
    private void sendLevelGate(Object obj) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        if (obj == this.minSeekBar) {
            byte[] lowerI_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_28_2.toArray());

            // Byte 9 of the copied template carries the bar value. The cast keeps only its low
            // eight bits.
            lowerI_Array[9] = (byte)this.minSeekBar.getValue();    // value

            DTXHandleMidiPortMidi.getInstance().sendData(0, lowerI_Array);
        } else if (obj == this.maxSeekBar) {
            byte[] lowerJ_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_29_2.toArray());

            lowerJ_Array[9] = (byte)this.maxSeekBar.getValue();    // value

            DTXHandleMidiPortMidi.getInstance().sendData(0, lowerJ_Array);
        }
    }
    /**
     * Clears the whole back stack and puts the given fragment in R.id.container. The pop is queued
     * before the commit, so it runs first.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = DynamicGateSettingFragment.this.getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
    @Override
    public void onPause() {
        // unregisterReceiver drops the receiver for all five filters it was registered with in
        // onResume.
        getActivity().unregisterReceiver(this.trainingTypeReceiver);
        super.onPause();
    }
    /**
     * Runs after onCreateView, so the views, the receiver and the filters used here already exist.
     */
    @Override
    public void onResume() {
        super.onResume();

        minValText.setText(String.valueOf(SessionState.getInstance().getLevelGateMin()));
        maxValText.setText(String.valueOf(SessionState.getInstance().getLevelGateMax()));

        // The fields must match SessionState here, because the arrow buttons and the drag rule
        // step from minLevel and maxLevel.
        maxLevel = SessionState.getInstance().getLevelGateMax();
        minLevel = SessionState.getInstance().getLevelGateMin();
        maxSeekBar.setProgressInternal(SessionState.getInstance().getLevelGateMax());
        minSeekBar.setProgressInternal(SessionState.getInstance().getLevelGateMin());

        // Each registration adds one action to the same receiver; a single unregister in onPause
        // undoes all five.
        registerTrainingReceiver(this.connectFilter);
        registerTrainingReceiver(this.disconnectFilter);
        registerTrainingReceiver(this.minDeviceFilter);
        registerTrainingReceiver(this.maxDeviceFilter);
        registerTrainingReceiver(this.trainingTypeFilter);

        sendAllSettings();
    }
    private void registerTrainingReceiver(IntentFilter filter) {
        // From Android 13 a runtime receiver needs an export flag. RECEIVER_NOT_EXPORTED limits it
        // to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(this.trainingTypeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(this.trainingTypeReceiver, filter);
        }
    }
    /**
     * Ten entries. updateTimerArrows uses this length, so index 9 counts as the last timer step.
     */
    private String[] timerLabels = {
            "Off",
            "0 min 30 sec",
            "1 min 00 sec",
            "1 min 30 sec",
            "2 min 00 sec",
            "2 min 30 sec",
            "3 min 00 sec",
            "5 min 00 sec",
            "8 min 00 sec",
            "10 min 00 sec"
    };
    /**
     * At index 0 the down arrow is grey and the up arrow normal. At index 9 (9 + 1 >= 10) the up
     * arrow is grey. Between them both arrows are normal.
     */
    private void updateTimerArrows() {
        int upImage = R.drawable.dtx_arrowrightbutton;
        if (timerIndex <= 0) {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if (timerIndex + 1 >= timerLabels.length) {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
            timerUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
            return;
        } else {
            timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);

        }
        timerUpButton.setImageResource(upImage);
    }
    /**
     * Index 0 hides both numbers, the seconds label and the spacer, and puts the Off text in the
     * minutes label. Any other index shows them all, filled from the two AppDataLists lists at
     * that index.
     */
    private void updateTimerViews() {
        if (timerIndex <= 0) {
            timerMinVal.setVisibility(View.GONE);
            timerMinLabel.setText(
                    DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_Off)
            );
            centerSpace.setVisibility(View.GONE);
            timerSecVal.setVisibility(View.GONE);
            timerSecLabel.setVisibility(View.GONE);
        } else {
            timerMinVal.setVisibility(View.VISIBLE);
            timerMinLabel.setVisibility(View.VISIBLE);
            timerMinLabel.setText(
                    DTXHandleMidiPortMidi.getResourceString(R.string.kTrainingTimer_min)
            );
            timerSecVal.setVisibility(View.VISIBLE);
            timerSecLabel.setVisibility(View.VISIBLE);
            centerSpace.setVisibility(View.VISIBLE);

            // Both lists must have at least ten elements, or index 9 throws.
            timerMinVal.setText(AppDataLists.beatCounts.get(timerIndex));
            timerSecVal.setText(AppDataLists.beatOffsets.get(timerIndex));
        }
    }
    /**
     * Wires the back button, the timer, both bars and the four level arrows, then creates the
     * receiver and its filters for onResume to register.
     */
    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container, android.os.Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_dtx_training_dynamicgate_setting, container, false);

        TextView title = (TextView) rootView.findViewById(R.id.toolbar_title_training);
        ImageButton leftButton = (ImageButton) rootView.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = (ImageButton) rootView.findViewById(R.id.settingBtn);
        // INVISIBLE hides the button but keeps its layout space.
        settingBtn.setVisibility(View.INVISIBLE);
        title.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Setting_Settings));
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops a single entry, unlike replaceFragment, which clears the whole stack.
                getParentFragmentManager().popBackStack();
            }
        });

        timerUpButton = (ImageButton) rootView.findViewById(R.id.changeTimerUpBtn);
        timerDownButton = (ImageButton) rootView.findViewById(R.id.changeTimerDownBtn);
        timerMinVal = (TextView) rootView.findViewById(R.id.timerTitleMinVal);
        timerSecVal = (TextView) rootView.findViewById(R.id.timerTitleSecVal);
        timerMinLabel = (TextView) rootView.findViewById(R.id.timerTitleMin);
        timerSecLabel = (TextView) rootView.findViewById(R.id.timerTitleSec);
        centerSpace = (TextView) rootView.findViewById(R.id.centerSpace);
        // updateTimerArrows below resets this image from the stored index.
        timerDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        timerIndex = SessionState.getInstance().getTimerIndex();
        RepeatClickHelper.attach(timerUpButton);
        RepeatClickHelper.attach(timerDownButton);
        updateTimerViews();
        updateTimerArrows();
        timerDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // At index 0 the press is ignored. Otherwise the index is decremented, the views
                // are refreshed, byte 9 of the timer template carries the new index, and
                // SessionState is updated.
                int nextIndex = timerIndex - 1;
                if (nextIndex < 0) {
                    return;
                } else {
                    timerIndex--;
                    updateTimerViews();
                    updateTimerArrows();

                    int value = timerIndex;

                    byte[] lowerM_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_0_0.toArray());

                    lowerM_Array[9] = (byte)value;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerM_Array);
                    SessionState.getInstance().setTimerIndex(timerIndex);
                }
            };
        });
        timerUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // timerIndex + 2 > 10 holds from index 9 on. For example, at 8 the check gives 10,
                // so the index becomes 9; at 9 it gives 11, so the press is ignored.
                int nextIndex = timerIndex + 2;
                if (nextIndex > 10) {
                    return;
                } else {
                    timerIndex++;
                    updateTimerViews();
                    updateTimerArrows();

                    int value = timerIndex;

                    byte[] lowerM_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_0_0.toArray());

                    lowerM_Array[9] = (byte)value;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerM_Array);
                    SessionState.getInstance().setTimerIndex(timerIndex);
                }
            };
        });
        // Both bars get their bounds from the three-element AppDataLists range lists. The arrow
        // handlers treat element 0 as the lowest allowed value and element 2 as the highest.
        this.minSeekBar = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_levelGate_min);
        this.maxSeekBar = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_levelGate_max);
        this.minSeekBar.setRangeEnabled(false);
        this.maxSeekBar.setRangeEnabled(false);
        this.minSeekBar.setRangeEnabled(false);
        this.maxSeekBar.setRangeEnabled(false);
        this.minValText = (TextView) rootView.findViewById(R.id.min_val);
        this.maxValText = (TextView) rootView.findViewById(R.id.max_val);
        this.minValText.setText(String.valueOf(this.minLevelDefault));
        this.maxValText.setText(String.valueOf(this.maxLevelDefault));

        this.minSeekBar.setRange(
                AppDataLists.MidiValueLists.levelGateMinRange.get(0),
                AppDataLists.MidiValueLists.levelGateMinRange.get(1),
                AppDataLists.MidiValueLists.levelGateMinRange.get(2)
        );

        this.maxSeekBar.setRange(
                AppDataLists.MidiValueLists.levelGateMaxRange.get(0),
                AppDataLists.MidiValueLists.levelGateMaxRange.get(1),
                AppDataLists.MidiValueLists.levelGateMaxRange.get(2)
        );
        this.minSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // While a rejected drag is still under the finger, each change is undone by
                // restoring minLevel.
                if (isClamping) {
                    minSeekBar.setProgressInternal(minLevel);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                // The value is clamped before any check, so the checks below see a value inside
                // the range.
                dtxSeekBar.clampToRange();
                // The first value of a drag must lie within 8 of minLevel. For example, with
                // minLevel 20, a first value of 25 is accepted and later moves follow freely. A
                // first value of 40 snaps back to 20 and sets isClamping, so the bar is frozen
                // until the touch ends.
                if (isDraggingMin) {
                    if (dtxSeekBar.getValue() > minLevel + 8
                            || dtxSeekBar.getValue() < minLevel - 8) {
                        minSeekBar.setProgressInternal(minLevel);
                        isClamping = true;
                        return;
                    } else {
                        isDraggingMin = false;
                    }
                }
                minValText.setText(String.valueOf(dtxSeekBar.getValue()));
                minLevel = dtxSeekBar.getValue();
                SessionState.getInstance().setLevelGateMin(dtxSeekBar.getValue());
                // Only user moves are sent to the device; programmatic moves only update the
                // label, the field and SessionState.
                if (fromUser) {
                    sendLevelGate(minSeekBar);
                }
                // A lower value above the stored upper one pushes the upper bar to the same value.
                // Both session values are then stored from what the two labels show.
                if (dtxSeekBar.getValue() > SessionState.getInstance().getLevelGateMax()) {
                    maxSeekBar.setProgressInternal(dtxSeekBar.getValue());
                    SessionState.getInstance().setLevelGateMin(Integer.parseInt(String.valueOf(minValText.getText())));
                    SessionState.getInstance().setLevelGateMax(Integer.parseInt(String.valueOf(maxValText.getText())));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the first-value check in onProgressChanged.
                isDraggingMin = true;
            }
            // Ending the touch lifts any freeze and stores both session values from the labels.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isClamping = false;
                isDraggingMin = false;
                SessionState.getInstance().setLevelGateMin(Integer.parseInt(String.valueOf(minValText.getText())));
                SessionState.getInstance().setLevelGateMax(Integer.parseInt(String.valueOf(maxValText.getText())));
            }
        });
        // Mirrors the lower bar's listener for the upper value. It uses the same shared
        // isDraggingMin and isClamping flags, so the same 8-step rule for the first value applies.
        this.maxSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (isClamping) {
                    maxSeekBar.setProgressInternal(maxLevel);
                    return;
                }
                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();
                if (isDraggingMin) {
                    if (dtxSeekBar.getValue() > maxLevel + 8
                            || dtxSeekBar.getValue() < maxLevel - 8) {
                        maxSeekBar.setProgressInternal(maxLevel);
                        isClamping = true;
                        return;
                    } else {
                        isDraggingMin = false;
                    }
                }
                maxValText.setText(String.valueOf(dtxSeekBar.getValue()));
                maxLevel = dtxSeekBar.getValue();
                SessionState.getInstance().setLevelGateMax(dtxSeekBar.getValue());
                if (fromUser) {
                    sendLevelGate(maxSeekBar);
                }
                // An upper value below the stored lower one pulls the lower bar down to the same
                // value.
                if (dtxSeekBar.getValue() < SessionState.getInstance().getLevelGateMin()) {
                    minSeekBar.setProgressInternal(dtxSeekBar.getValue());
                    SessionState.getInstance().setLevelGateMin(Integer.parseInt(String.valueOf(minValText.getText())));
                    SessionState.getInstance().setLevelGateMax(Integer.parseInt(String.valueOf(maxValText.getText())));
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isDraggingMin = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isClamping = false;
                isDraggingMin = false;
                SessionState.getInstance().setLevelGateMin(Integer.parseInt(String.valueOf(minValText.getText())));
                SessionState.getInstance().setLevelGateMax(Integer.parseInt(String.valueOf(maxValText.getText())));
            }
        });
        this.minUpButton = (ImageButton) rootView.findViewById(R.id.minUpArrowBtn);
        this.minDownButton = (ImageButton) rootView.findViewById(R.id.minUnArrowBtn);
        RepeatClickHelper.attach(minUpButton);
        RepeatClickHelper.attach(minDownButton);
        this.minDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at range element 0. For example, if that element is 2 and minLevel is 3,
                // one press gives 2 and the next press does nothing.
                if (AppDataLists.MidiValueLists.levelGateMinRange.get(0) >= minLevel) {
                    return;
                } else {
                    minLevel--;
                    // The bar is moved first, then the new value is sent in byte 9 of the
                    // lower-value template.
                    minSeekBar.setProgressInternal(minLevel);
                    byte[] lowerI_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_28_2.toArray());

                    lowerI_Array[9] = (byte)minLevel;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerI_Array);
                }
            };
        });
        this.minUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at range element 2, the highest allowed lower value.
                if (AppDataLists.MidiValueLists.levelGateMinRange.get(2) <= minLevel) {
                    return;
                } else {
                    minLevel++;
                    minSeekBar.setProgressInternal(minLevel);
                    byte[] lowerI_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_28_2.toArray());

                    lowerI_Array[9] = (byte)minLevel;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerI_Array);
                }
            };
        });
        this.maxUpButton = (ImageButton) rootView.findViewById(R.id.maxUpArrowBtn);
        this.maxDownButton = (ImageButton) rootView.findViewById(R.id.maxUnArrowBtn);
        RepeatClickHelper.attach(maxUpButton);
        RepeatClickHelper.attach(maxDownButton);
        // Stops at range element 0 of the upper range. Otherwise it decrements maxLevel, moves the
        // bar and sends the value in byte 9 of the upper-value template.
        this.maxDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.levelGateMaxRange.get(0) >= maxLevel) {
                    return;
                } else {
                    maxLevel--;
                    maxSeekBar.setProgressInternal(maxLevel);
                    byte[] lowerJ_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_29_2.toArray());

                    lowerJ_Array[9] = (byte)maxLevel;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerJ_Array);
                }
            };
        });
        // Stops at range element 2 of the upper range. Otherwise it increments maxLevel, moves the
        // bar and sends the value in the same way.
        this.maxUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (AppDataLists.MidiValueLists.levelGateMaxRange.get(2) <= maxLevel) {
                    return;
                } else {
                    maxLevel++;
                    maxSeekBar.setProgressInternal(maxLevel);
                    byte[] lowerJ_Array = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change50_0_29_2.toArray());

                    lowerJ_Array[9] = (byte)maxLevel;    // value

                    DTXHandleMidiPortMidi.getInstance().sendData(0, lowerJ_Array);
                }
            }
        });

        // BroadcastReceiver
        trainingTypeReceiver = new TrainingTypeReceiver();
        // Each filter matches one action string handled in onReceive; onResume registers all five.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        minDeviceFilter = new IntentFilter("LevelGateMinDevice");
        maxDeviceFilter = new IntentFilter("LevelGateMaxDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        // The receiver and the filters must be set before this return, because onResume uses them.
        return rootView;
    }
}
