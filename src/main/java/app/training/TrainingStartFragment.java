/*
 * Hosts the recorder training start screen for a connected drum module and keeps it in step with
 * the device over MIDI. The user can change tempo, song, click and drum mute here, and each change
 * is sent as a patched copy of a byte template from ByteSequences. Broadcasts from the device flow
 * through the inner receiver, which mirrors device-side changes into the widgets and the
 * SessionState singleton. Some broadcasts swap this screen for a recorder or training fragment.
 * The receiver is registered in onResume and removed in onPause, so device updates reach this
 * screen only while it is resumed.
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
 * Screen state is split between these fields and SessionState: tempo, song index and mute are
 * written to SessionState, while the click flag and the drag guards stay local.
 */
public class TrainingStartFragment extends Fragment
{
    private ImageButton btnStart = null;
    private ImageButton btnSongUpArrow = null;
    private ImageButton btnSongUnArrow = null;
    private ImageButton btnDrum = null;
    private ImageButton btnClick = null;
    /**
     * Local mirror of the click state; the click button sends the opposite of this value and the
     * receiver overwrites it when the device reports its click state.
     */
    private boolean boolClick = false;
    private TextView txtSongTitle = null;
    /**
     * Index into genreLabels for the selected song; it is also the value sent at index 10 of the
     * song select message.
     */
    private int partNo = 0;
    private DTXSeekBar sbBpm = null;
    private TextView txtBpmValue = null;
    private ImageButton tempoupArrow = null;
    private ImageButton tempodownArrow = null;
    /**
     * Last tempo accepted from the seek bar, arrows or device; the drag guard measures jumps
     * against it and the arrows step it by one.
     */
    private int bpm = 0;
    /**
     * Set only by the start button; a later recorder-run report with value 0x02 checks it to
     * decide whether to mark the session muted.
     */
    private boolean startFlg = false;
    /**
     * True from touch start until the first accepted progress change, so only that first change is
     * checked for a large jump.
     */
    private boolean trackingFlg = false;
    /**
     * Once set by a rejected jump, every further progress change snaps back to bpm until the
     * finger lifts.
     */
    private boolean resetFlg = false;

    /**
     * One receiver instance serves all nine filters; these are built in onCreateView, which runs
     * before onResume registers them.
     */
    private DeviceReceiver deviceReceiver = null;
    private IntentFilter filterRecorderRunDeviceMidi = null;
    private IntentFilter attackCountFilter = null;
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter songSelectDeviceFilter = null;
    private IntentFilter clickPlayDeviceFilter = null;
    private IntentFilter drumChangeDeviceFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter recordTrainingtypeFilter = null;

    /**
     * Sends the three start setting templates in a fixed order on port 0; nothing is sent when
     * there is no active connection.
     */
    private void sendStartSetting()
    {
        DTXHandleMidiPortMidi handler = DTXHandleMidiPortMidi.getInstance();
        if (handler.getActiveConnection() == null) {
            return;
        }

        byte[] firstData = handler.toByteArray((Byte[]) ByteSequences.startSettingFirst.toArray());
        byte[] secondData = handler.toByteArray((Byte[]) ByteSequences.startSettingSecond.toArray());
        byte[] thirdData = handler.toByteArray((Byte[]) ByteSequences.startSettingThird.toArray());

        handler.sendData(0, firstData);
        handler.sendData(0, secondData);
        handler.sendData(0, thirdData);
    }

    /**
     * Sends the start mode template unchanged; this is the second of the three steps run when the
     * device reports training type 9.
     */
    private void setSartMode()
    {
        DTXHandleMidiPortMidi handler = DTXHandleMidiPortMidi.getInstance();
        if (handler.getActiveConnection() == null) return;
        byte[] rec = handler.toByteArray((Byte[]) ByteSequences.startModeMessage.toArray());
        handler.sendData(0, rec);
    }

    /**
     * Sends the recorder mode template; the receiver calls it first, before start mode and the
     * start settings.
     */
    private void setRecorderMode()
    {
        DTXHandleMidiPortMidi handler = DTXHandleMidiPortMidi.getInstance();
        if (handler.getActiveConnection() == null) return;
        byte[] rec = handler.toByteArray((Byte[]) ByteSequences.recorderModeMessage.toArray());
        handler.sendData(0, rec);
    }

    /**
     * Sends the device start info template; it runs on every resume and again on a connect
     * broadcast when the session is ready.
     */
    private void sendDeviceStartInfo()
    {
        DTXHandleMidiPortMidi handler = DTXHandleMidiPortMidi.getInstance();
        if (handler.getActiveConnection() == null) return;
        byte[] rec = handler.toByteArray((Byte[]) ByteSequences.deviceStartInfoMessage.toArray());
        handler.sendData(0, rec);
    }

    /**
     * Only the seek bar is accepted as the source, so any other argument sends nothing.
     */
    private void sendTempoChange(Object obj)
    {
        DTXHandleMidiPortMidi handler = DTXHandleMidiPortMidi.getInstance();
        if (handler.getActiveConnection() == null) return;

        if (obj == sbBpm) {
            byte[] tempo = handler.toByteArray((Byte[]) ByteSequences.tempoMessage.toArray());
            int bpm = sbBpm.getValue();
            // The tempo is split into two 7-bit bytes, high part at index 9 and low part at index
            // 10; for example 200 gives m = 1 and a low byte of 200 - 128 = 72.
            int m = bpm / 128;
            tempo[9] = (byte) (m);
            tempo[10] = (byte) (bpm - (m * 128));

            handler.sendData(0, tempo);
        }
    }

    /**
     * Unlike the recorder-run switch in the receiver, this clears the whole back stack first, so
     * back navigation does not return to this screen.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Passing null with the inclusive flag pops every entry on the back stack before the new
        // fragment is committed.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * A single unregister call removes the receiver from all nine filters it was registered with
     * in onResume.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The label is set to "Quick" on every resume; the toolbar and start buttons switch it to
        // "Song".
        SessionState.getInstance().setLabel("Quick");

        super.onResume();
        // Not exported, so only broadcasts sent from within this app reach the receiver.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, filterRecorderRunDeviceMidi, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, attackCountFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickPlayDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, drumChangeDeviceFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, recordTrainingtypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sent after the receivers are in place, so a device reply that comes back as one of these
        // broadcasts can be caught.
        sendDeviceStartInfo();

        // Each resume clears the loaded and muted session flags; later broadcasts or the drum
        // button set them again.
        SessionState.getInstance().setLoaded(false);
        SessionState.getInstance().setMuted(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle b) {
        View v = inflater.inflate(R.layout.fragment_dtx_training_recorder_start, container, false);

        TextView txt = (TextView)v.findViewById(R.id.toolbar_title_training);
        ImageButton btnCties = (ImageButton) v.findViewById(R.id.toolbar_left_button);
        ImageButton btnSet = (ImageButton) v.findViewById(R.id.settingBtn);
        btnSet.setVisibility(View.INVISIBLE);
        txt.setText(AppDataLists.TrainingLists.TrainingTitles.recorderTitle);
        // Left toolbar button: sends the training exit message with index 9 set to 0, then closes
        // the whole activity with the close animation.
        btnCties.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] pro = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingExitMessage.toArray());
                // Index 9 is forced to 0 whatever the template holds there.
                pro[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, pro);

                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        btnStart = (ImageButton) v.findViewById(R.id.button_start);
        // Start sends the recorder start template twice, first with index 10 set to 0x01 and then
        // with 0x00.
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded here so a later recorder-run report of 0x02 does not set the session's
                // muted flag.
                startFlg = true;

                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderStartMessage.toArray());
                data[10] = 0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.recorderStartMessage.toArray());
                data2[10] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data2);

                SessionState.getInstance().setLabel("Song");
            }
        });


        // Despite its name, this local holds the saved session tempo; it becomes the seek bar's
        // middle range argument and the first value of bpm.
        int sessionState = SessionState.getInstance().getTempo();

        sbBpm = (DTXSeekBar) v.findViewById(R.id.dtx_seekbar_bpm_training);
        sbBpm.setRangeEnabled(false);
        // The bounds come from tempoRange entries 0 and 2, the same entries that limit the arrow
        // buttons.
        sbBpm.setRange(AppDataLists.MidiValueLists.tempoRange.get(0),
                sessionState,
                AppDataLists.MidiValueLists.tempoRange.get(2));
        bpm = sessionState;
        // Guards against a touch that lands far from the current tempo. For example, with bpm 120,
        // a touch that first reports 160 is 40 away, beyond 30, so the bar is put back to 120 and
        // locked there until release. A first report of 140 is accepted, clears the tracking flag,
        // and later moves follow freely.
        sbBpm.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                // While locked by a rejected jump, every change is undone until
                // onStopTrackingTouch clears the flag.
                if (resetFlg == true) {
                    sbBpm.setProgressInternal(bpm);
                }
                else {
                    DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                    dtxSeekBar.clampToRange();

                    // Only the first change after touch start is range-checked; the check is
                    // within 30 either side of the last accepted bpm.
                    if (trackingFlg == true) {
                        if (dtxSeekBar.getValue() > bpm + 30 || dtxSeekBar.getValue() < bpm - 30) {
                            //来た場合値をもとにもどす。resetをtrueにする。
                            sbBpm.setProgressInternal(bpm);
                            resetFlg = true;
                            return;
                        }
                        // The first change was within range, so later changes in this drag are not
                        // checked.
                        trackingFlg = false;
                    }
                    txtBpmValue.setText(String.valueOf(dtxSeekBar.getValue()));
                    bpm = dtxSeekBar.getValue();
                    // Only user drags send a tempo message; programmatic changes update the label
                    // and bpm without sending.
                    if (b) {  //fromUser
                        sendTempoChange(sbBpm);
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the jump check for the first progress report of this drag.
                trackingFlg = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger ends any lock and disarms the check, so the next touch starts
                // fresh.
                resetFlg = false;
                trackingFlg = false;
            }
        });

        tempoupArrow = (ImageButton) v.findViewById(R.id.tempoUpArrow);
        tempodownArrow = (ImageButton) v.findViewById(R.id.tempoUnArrow);

        // Both tempo arrows use RepeatClickHelper, and each click moves bpm by one.
        RepeatClickHelper.attach(tempoupArrow);
        RepeatClickHelper.attach(tempodownArrow);

        tempodownArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Down stops at the range minimum: with a minimum of 40 and bpm 41, one click
                // gives 40 and the next is ignored.
                if(AppDataLists.MidiValueLists.tempoRange.get(0) < bpm) {
                    bpm--;
                    sbBpm.setProgressInternal(bpm);
                    sendTempoChange(sbBpm);
                }
            }
        });
        tempoupArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Up stops at the range maximum; the new value is pushed into the bar and sent
                // straight away.
                if(AppDataLists.MidiValueLists.tempoRange.get(2) > bpm) {
                    bpm++;
                    sbBpm.setProgressInternal(bpm);
                    sendTempoChange(sbBpm);
                }
            }
        });

        txtBpmValue = (TextView) v.findViewById(R.id.bpm_val_training);
        txtBpmValue.setText(String.valueOf(sbBpm.getValue()));


        btnSongUpArrow = (ImageButton) v.findViewById(R.id.changeSongUpBtn);
        btnSongUnArrow = (ImageButton) v.findViewById(R.id.changeSongDownBtn);
        txtSongTitle = (TextView) v.findViewById(R.id.songTitle);

        txtSongTitle.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(partNo)));
        // partNo is read from the session again further down, after the arrow listeners are set.
        partNo = SessionState.getInstance().getSongIndex();

        RepeatClickHelper.attach(btnSongUpArrow);
        RepeatClickHelper.attach(btnSongUnArrow);
        // These arrow images are replaced by the block after the listeners, which sets both arrows
        // from the reread partNo.
        if (partNo == 0)
            btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        else if (partNo <= 10)
            btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton_gray);

        btnSongUnArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first song; otherwise it steps back one, saves the index and sends
                // it at index 10 of the song select template.
                if (partNo - 1 < 0)
                    return;
                partNo--;
                txtSongTitle.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(partNo)));
                SessionState.getInstance().setSongIndex(partNo);
                if(partNo < AppDataLists.TrainingLists.genreLabels.size())
                    btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton);
                if (partNo <= 0)
                    btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                byte[] setValues = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectMessage.toArray());
                setValues[10] = (byte)partNo;
                DTXHandleMidiPortMidi.getInstance().sendData(0, setValues);
            }
        });

        btnSongUpArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Allows a step only while partNo is at most size - 2. With 5 labels, partNo 3
                // moves to 4 and greys the right arrow, while partNo 4 returns because 6 > 5.
                if (partNo + 2 > AppDataLists.TrainingLists.genreLabels.size())
                    return;
                partNo++;
                txtSongTitle.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(partNo)));
                SessionState.getInstance().setSongIndex(partNo);
                if(partNo > 0)
                    btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton);
                // Greys the right arrow when the new index is the last label.
                if(partNo + 1 == AppDataLists.TrainingLists.genreLabels.size())
                    btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton_gray);

                byte[] setValues = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectMessage.toArray());
                setValues[10] = (byte)partNo;
                DTXHandleMidiPortMidi.getInstance().sendData(0, setValues);
            }
        });

        // Sets the starting title and arrow images from the saved song index: right arrow grey on
        // the last label, left arrow grey at index 0.
        partNo = SessionState.getInstance().getSongIndex();
        txtSongTitle.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(partNo)));
        if(partNo + 1 == AppDataLists.TrainingLists.genreLabels.size())
            btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        else
            btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton);


        if(partNo <= 0)
            btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        else
            btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton);



        btnDrum = (ImageButton) v.findViewById(R.id.button_dram);
        // The drum icon starts from the session muted flag; onResume later clears that flag but
        // leaves the icon as set here.
        if (SessionState.getInstance().isMuted() == true) {
            btnDrum.setImageResource(R.drawable.dtx_drumbutton_on);
        }
        else {
            btnDrum.setImageResource(R.drawable.dtx_drumbutton_off);
        }
        btnDrum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                changeDrum();
            }
        });


        btnClick = (ImageButton) v.findViewById(R.id.clickBtn);
        // Toggles the click by sending the opposite of boolClick at index 9. The local flag and
        // icon flip here only when the session is not ready; otherwise they change when a
        // ClickPlayDevice broadcast reaches the receiver.
        btnClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                byte[] data;
                if (boolClick == true) {
                    data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickPlayMessage.toArray());
                    data[9] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                }
                else {
                    data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickPlayMessage.toArray());
                    data[9] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                }
                // When ready, the device's echo through the receiver is what updates the icon and
                // flag.
                if (SessionState.getInstance().isReady() == false) {
                    if (boolClick == true) {
                        btnClick.setImageResource(R.drawable.dtx_clickbutton_off);
                        boolClick = false;
                    }
                    else {
                        btnClick.setImageResource(R.drawable.dtx_clickbutton_on);
                        boolClick = true;
                    }
                }
            }
        });

        SessionState.getInstance().setLabel("Quick");


        // Each filter matches one action constant of DeviceReceiver; onResume registers all of
        // them with this one receiver.
        deviceReceiver = new DeviceReceiver();
        filterRecorderRunDeviceMidi = new IntentFilter(DeviceReceiver.deliveryRecorderRunDeviceMidi);
        attackCountFilter = new IntentFilter(DeviceReceiver.deliveryAttackCountDevice);
        tempoChangeFilter = new IntentFilter(DeviceReceiver.deliveryTempoChangeDevice);
        songSelectDeviceFilter = new IntentFilter(DeviceReceiver.deliverySongSelectDevice);
        clickPlayDeviceFilter = new IntentFilter(DeviceReceiver.deliveryClickPlayDevice);
        drumChangeDeviceFilter = new IntentFilter(DeviceReceiver.deliveryDrumMuteChangeOnDevice);
        connectFilter = new IntentFilter(DeviceReceiver.deliveryConnectValue);
        disconnectFilter = new IntentFilter(DeviceReceiver.deliveryDisconnectValue);
        recordTrainingtypeFilter = new IntentFilter(DeviceReceiver.deliveryTrainingTypeDevice);

        return v;
    }

    /**
     * Flips the session muted flag and the drum icon together, and sends the drum mute template
     * with index 9 set to 1 when muting or 0 when unmuting.
     */
    public void changeDrum() {
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.drumMuteMessage.toArray());
        if (SessionState.getInstance().isMuted() == true) {
            data[9] = 0;
            SessionState.getInstance().setMuted(false);
            btnDrum.setImageResource(R.drawable.dtx_drumbutton_off);
        }
        else {
            data[9] = 1;
            SessionState.getInstance().setMuted(true);
            btnDrum.setImageResource(R.drawable.dtx_drumbutton_on);
        }
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }



    /**
     * Inner, non-static receiver, so it reads and writes the fragment's fields and widgets
     * directly; it handles each action by its exact string.
     */
    public class DeviceReceiver extends BroadcastReceiver {

        /**
         * These action strings must match the actions the broadcasts are sent with; the payload
         * extras use the same strings as their keys.
         */
        private static final String deliveryConnectValue = "ConnectDTX402";
        private static final String deliveryDisconnectValue = "DisconnectDTX402";

        private static final String deliveryRecorderRunDeviceMidi = "RecorderRun";

        private static final String deliveryAttackCountDevice = "AttackCountsDevice";
        private static final String deliveryTempoChangeDevice = "TempoChangeOndevice";
        private static final String deliverySongSelectDevice = "SongSelectDevice";
        private static final String deliveryClickPlayDevice = "ClickPlayDevice";
        private static final String deliveryDrumMuteChangeOnDevice = "DrumMuteChangeoOnDevice";
        private static final String deliveryTrainingTypeDevice = "TrainingTypeDevice";



        /**
         * Ignores intents with no action. Byte payloads are read at fixed positions (index 9 or
         * 10), matching the layout of the outgoing templates.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action != null) {
                switch (action) {
                    case deliveryConnectValue:
                    {
                        // A connect only resends the start info once the session is ready;
                        // otherwise nothing is sent.
                        if (SessionState.getInstance().isReady() == true)
                            sendDeviceStartInfo();
                        break;
                    }
                    case deliveryRecorderRunDeviceMidi:
                    {
                        // Index 9 decides the next screen: 0x02 opens the recorder end screen,
                        // 0x03 or 0x05 the recorder screen, and any other value is ignored.
                        byte[] data = intent.getByteArrayExtra(deliveryRecorderRunDeviceMidi);
                        Fragment tmp = null;
                        if (data[9] == 0x02) {
                            // If the run ended without the start button being pressed here, the
                            // session is marked muted before the end screen opens.
                            if (startFlg == false) {
                                SessionState.getInstance().setMuted(true);
                            }
                            tmp = new TrainingRecorderEndFragment();
                        }
                        else if (data[9] == 0x03 || data[9] == 0x05) {
                            tmp = new TrainingRecorderFragment();
                        }
                        else {
                            break;
                        }
                        // Added to the back stack, unlike replaceFragment, so back returns to this
                        // start screen.
                        FragmentManager fm = getFragmentManager();
                        FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(R.id.container, tmp);
                        transaction.addToBackStack(null);
                        transaction.commit();

                        break;
                    }
                    case deliveryAttackCountDevice:
                    {
                        // An attack count report only sets the session muted flag; the drum icon
                        // is left as it is.
                        SessionState.getInstance().setMuted(true);
                        break;
                    }
                    case deliveryTempoChangeDevice:
                    {
                        // Falls back to 0 when the extra is missing; the value updates the
                        // session, the label, bpm and the bar without sending it back.
                        int tempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                        SessionState.getInstance().setTempo(tempo);
                        txtBpmValue.setText(String.valueOf(tempo));
                        bpm = tempo;
                        sbBpm.setProgressInternal(bpm);

                        break;

                    }
                    case deliverySongSelectDevice:
                    {
                        // Index 10 is the new song index; the title and both arrows are then
                        // updated with the same rules used at startup.
                        byte[] data = intent.getByteArrayExtra(deliverySongSelectDevice);
                        partNo = data[10];

                        SessionState.getInstance().setSongIndex(partNo);
                        txtSongTitle.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(partNo)));

                        if(partNo + 1 == AppDataLists.TrainingLists.genreLabels.size())
                            btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        else
                            btnSongUpArrow.setImageResource(R.drawable.dtx_arrowrightbutton);

                        if(partNo <= 0)
                            btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        else
                            btnSongUnArrow.setImageResource(R.drawable.dtx_arrowleftbutton);

                        break;
                    }
                    case deliveryClickPlayDevice:
                    {
                        // Index 9 of 0x00 means click off; any other value means click on, and the
                        // session loaded flag follows the same state.
                        byte[] data = intent.getByteArrayExtra(deliveryClickPlayDevice);
                        if (data[9] == 0x00) {
                            btnClick.setImageResource(R.drawable.dtx_clickbutton_off);
                            boolClick = false;
                            SessionState.getInstance().setLoaded(false);
                        }
                        else {
                            btnClick.setImageResource(R.drawable.dtx_clickbutton_on);
                            boolClick = true;
                            SessionState.getInstance().setLoaded(true);
                        }
                        break;
                    }
                    case deliveryDrumMuteChangeOnDevice:
                    {
                        byte[] data = intent.getByteArrayExtra(deliveryDrumMuteChangeOnDevice);
                        // Mirrors the device's drum mute into the icon and the session flag
                        // without sending anything back.
                        if (data[9] == 0x00) {
                            btnDrum.setImageResource(R.drawable.dtx_drumbutton_off);
                            SessionState.getInstance().setMuted(false);
                        }
                        else {
                            btnDrum.setImageResource(R.drawable.dtx_drumbutton_on);
                            SessionState.getInstance().setMuted(true);
                        }
                        break;
                    }
                    case deliveryTrainingTypeDevice:
                    {
                        // Index 9 selects the training type: each known value stores a gate type
                        // and picks the fragment that takes over.
                        byte[] data = intent.getByteArrayExtra(deliveryTrainingTypeDevice);
                        Fragment tmp = null;

                        // Cases are not in numeric order; values 0 and 1 both open
                        // TrainingStartFragment2 and differ only in the gate type stored.
                        switch (data[9]) {
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                tmp = new TrainingStartFragment2();
                                break;
                            case 1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                tmp = new TrainingStartFragment2();
                                break;
                            case 6:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                tmp = new TrainingChangeUpFragment();
                                break;
                            case 5:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                tmp = new MeasureBreakFragment();
                                break;
                            case 2:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                tmp = new DynamicGateFragment();
                                break;
                            case 3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                tmp = new TrainingSongPartFragment();
                                break;
                            case 8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                tmp = new FastBlastEndFragment();
                                break;
                            // Type 9 stays on this screen and sends recorder mode, start mode and
                            // the start settings, in that order.
                            case 9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                setRecorderMode();
                                setSartMode();
                                sendStartSetting();
                                return;
                            case 4:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                tmp = new SongScoreStartFragment();
                                break;
                            case 7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                tmp = new PartMuteFragment();
                                break;
                            // Unknown types leave the screen and the gate type unchanged.
                            default:
                                return;
                        }
                        // Reached only with a non-null fragment, since every case that leaves tmp
                        // null returns first.
                        replaceFragment(tmp);
                        break;
                    }
                }
            }
        }
    }


}
