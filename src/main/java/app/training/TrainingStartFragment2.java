/*
 * Shows the training start screen, keeps it in step with a connected device over MIDI, and sends
 * the device commands from user input. onCreateView inflates the layout, sets the song/click
 * selectors, the song arrows, the start, settings and back buttons from the shared SessionState
 * singleton, and creates one receiver with nine action filters. onResume registers that receiver
 * and requests device status, and onPause unregisters it, so broadcasts are handled only while the
 * fragment is resumed. Device broadcasts update tempo, song index, playback mode and gate type, or
 * replace this fragment with another screen. Outgoing messages copy a ByteSequences list into a
 * byte array, sometimes patch byte 9 or 10, and send it on port 0.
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

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * View fields are assigned in onCreateView, and the receiver callbacks and onResume dereference
 * them without null checks (except toolbarTitle), so they rely on the view having been created
 * first.
 */
public class TrainingStartFragment2 extends Fragment {

    private TextView toolbarTitle = null;
    private ImageButton startButton = null;
    private ImageButton songCheckbox = null;
    /**
     * The song and click flags are set as a pair by every listener and by the restore step in
     * onCreateView, so after view creation exactly one of them is true.
     */
    private boolean songChecked = true;
    private ImageButton clickCheckbox = null;
    private boolean clickChecked = false;
    private TextView tempoText = null;
    private TextView songTitleText = null;
    private ImageButton changeSongUpButton = null;
    private ImageButton changeSongDownButton = null;
    /**
     * Index into genreLabels for the selected song; every change made here is also written to
     * SessionState so other screens read the same value.
     */
    private int songIndex = 0;

    /**
     * Created in onCreateView, registered under all nine filters in onResume and unregistered in
     * onPause; a single unregisterReceiver call removes every registration of this instance.
     */
    private TrainingReceiver receiver = null;
    /**
     * Each filter matches one action string, and each is registered separately against the same
     * receiver.
     */
    private IntentFilter subModeFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter songPlayFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter trainingTimerFilter = null;

    /**
     * Dispatches device broadcasts on the action string; receivers registered without a handler
     * run on the main thread, so the view updates here happen on the UI thread.
     */
    public class TrainingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A switch on a null String throws NullPointerException, so actionless intents are
            // dropped first.
            if(action==null) return;
            switch(action) {
                case "TempoChangeOndevice":
                    // A missing extra yields 0, which is stored in the session and displayed as
                    // the tempo.
                    int tempoCurrent = intent.getIntExtra("TempoCurrentOnDevice",0);
                    SessionState.getInstance().setTempo(tempoCurrent);
                    tempoText.setText(String.valueOf(tempoCurrent));
                    break;
                case "SongSelectDevice":
                    byte[] byteSong = intent.getByteArrayExtra("SongSelectDevice");
                    // Byte 10 is read below, so the payload must hold at least 11 bytes; shorter
                    // or missing arrays are ignored.
                    if(byteSong == null || byteSong.length <= 10) break;
                    // Java bytes are signed, so payload values from 0x80 upward arrive negative
                    // (0xFF becomes -1) and are rejected by the range check below.
                    int selectedSong = byteSong[10];
                    // Only indexes inside genreLabels are accepted; with 12 labels, 0 to 11 pass
                    // and 12 is ignored, leaving the current song unchanged.
                    if(selectedSong < 0 || selectedSong >= AppDataLists.TrainingLists.genreLabels.size()) break;
                    songIndex = selectedSong;
                    SessionState.getInstance().setSongIndex(songIndex);
                    songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                    // Right arrow is grayed only at the last index and the left arrow only at
                    // index 0, the same rule used at the end of onCreateView.
                    if(songIndex+1==AppDataLists.TrainingLists.genreLabels.size()) changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                    else changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                    if(songIndex <= 0) changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    else changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    break;
                case "SUBMODEDevice":
                    byte[] byteSub = intent.getByteArrayExtra("SUBMODEDevice");
                    // Byte 9 is read, so at least 10 bytes are required.
                    if(byteSub == null || byteSub.length <= 9) break;
                    // A value of 0x02 opens the stop screen and 0x03 the score screen; both are
                    // pushed on the back stack so Back returns here, and any other value changes
                    // nothing.
                    if(byteSub[9] == 0x02) {
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new TrainingStopFragment3());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    if(byteSub[9] == 0x03) {
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                        transaction.replace(R.id.container, new TrainingScoreFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                case "ConnectDTX402" :
                    // A connect broadcast triggers a status request only when the session reports
                    // it is ready.
                    if(SessionState.getInstance().isReady()) {
                        sendDeviceStatus();
                    }
                    break;
                case "SongPlayDevice" :
                    // Song playback means click playback is off; RhythmGate keeps its own click
                    // flag while every other gate type writes the general one, the same split used
                    // by the checkboxes and start button.
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(false);
                    else SessionState.getInstance().setClickPlay(false);
                    break;
                case "ClickPlayDevice" :
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(true);
                    else SessionState.getInstance().setClickPlay(true);
                    break;
                case "TrainingTimerDevice":
                    byte[] bytes = intent.getByteArrayExtra("TrainingTimerDevice");
                    if(bytes == null || bytes.length <= 9) break;
                    // The raw byte is stored as the timer index without any range check.
                    SessionState.getInstance().setTimerIndex(bytes[9]);
                    break;
                case "TrainingTypeDevice" :
                    byte[] trainingType = intent.getByteArrayExtra("TrainingTypeDevice");
                    if(trainingType == null || trainingType.length <= 9) break;
                    // Types 0x00 and 0x01 keep this fragment, retitle it and request fresh
                    // settings; 0x02 to 0x09 set the gate type and make another fragment the root
                    // screen; other values leave everything as is.
                    switch(trainingType[9]) {
                        case 0x00:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            updateTitle();
                            // Training settings, status and data requests are sent before the song
                            // settings request.
                            sendTrainingSettings();
                            sendSongSettings();
                            break;
                        case 0x01:
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            updateTitle();
                            sendTrainingSettings();
                            sendSongSettings();
                            break;
                        case 0x02:
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        case 0x03:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceFragment(new TrainingSongPartFragment());
                            break;
                        case 0x04:
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            replaceFragment(new SongScoreStartFragment());
                            break;
                        case 0x05:
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        case 0x06:
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            replaceFragment(new TrainingChangeUpFragment());
                            break;
                        case 0x07:
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        case 0x08:
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        case 0x09:
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                        default:
                            break;
                    }
                // The training type case has no break after its inner switch, so control continues
                // into this case, which only breaks.
                case "DisconnectDTX402":
                    break;
            }
        }
    }


    /**
     * Requests the song settings; nothing is sent or queued when the MIDI handler has no active
     * connection.
     */
    private void sendSongSettings() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        Byte[] bytes = (Byte[]) ByteSequences.songSettingsRequest.toArray();
        byte[] bySong = DTXHandleMidiPortMidi.getInstance().toByteArray(bytes);
        DTXHandleMidiPortMidi.getInstance().sendData(0,bySong);
    }

    /**
     * Sends three requests in a fixed order, settings, then status, then data, all on port 0; with
     * no active connection none of them is sent.
     */
    private void sendTrainingSettings() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        Byte[] settingsRequest = (Byte[]) ByteSequences.trainingSettingsRequest.toArray();
        Byte[] statusRequest = (Byte[]) ByteSequences.trainingStatusRequest.toArray();
        Byte[] dataRequest = (Byte[]) ByteSequences.trainingDataRequest.toArray();

        byte[] by1 = DTXHandleMidiPortMidi.getInstance().toByteArray(settingsRequest);
        byte[] by2 = DTXHandleMidiPortMidi.getInstance().toByteArray(statusRequest);
        byte[] by3 = DTXHandleMidiPortMidi.getInstance().toByteArray(dataRequest);

        DTXHandleMidiPortMidi.getInstance().sendData(0,by1);
        DTXHandleMidiPortMidi.getInstance().sendData(0,by2);
        DTXHandleMidiPortMidi.getInstance().sendData(0,by3);
    }


    /**
     * Asks the device for its status; called on every resume and on a connect broadcast when the
     * session is ready, and skipped without a connection.
     */
    private void sendDeviceStatus() {
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        Byte[] bytes = (Byte[]) ByteSequences.deviceStatusRequest.toArray();
        byte[] bySubBytes = DTXHandleMidiPortMidi.getInstance().toByteArray(bytes);
        DTXHandleMidiPortMidi.getInstance().sendData(0,bySubBytes);
    }

    /**
     * Makes the given fragment the only screen in the container, used when the device switches to
     * a training type this screen does not show.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Popping with a null name and the inclusive flag clears the whole back stack; the pop is
        // queued before the commit below, so the new fragment ends up with nothing beneath it and
        // Back does not lead here.
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Only the two RhythmGate types have a title here; for any other gate type the current title
     * text is left as it is, and nothing happens before the view has set toolbarTitle.
     */
    private void updateTitle() {
        if(toolbarTitle==null) return;
        if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) toolbarTitle.setText(AppDataLists.TrainingLists.TrainingTitles.rhythmGateTitle);
        else if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGateTriplet) toolbarTitle.setText(AppDataLists.TrainingLists.TrainingTitles.rhythmGateTripletTitle);
        else return;
    }

    @Override
    public void onPause() {
        // Undoes all nine registrations made in onResume, before the base class pauses.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Tempo is shown again from SessionState because it may have changed while this fragment
        // was not resumed.
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app; each filter is one
        // action, so nine calls cover the nine actions.
        ContextCompat.registerReceiver(getActivity(), receiver, subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, songPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, trainingTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // A status request is sent on each resume, after all filters are registered.
        sendDeviceStatus();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dtx_training_start, container, false);

        toolbarTitle = v.findViewById(R.id.toolbar_title_training);
        ImageButton toolbarBackBtn = v.findViewById(R.id.toolbar_left_button);
        ImageButton settingBtn = v.findViewById(R.id.settingBtn);
        toolbarBackBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode command is copied and byte 9 set to 0x00 before sending; the activity
                // then finishes with the closing animation.
                byte[] bytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.modeCommand.toArray());
                bytes[9] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0,bytes);
                getActivity().finish();
                TrainingStartFragment2.this.getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = new TrainingSettingFragment2();
                // The four animations apply to enter and exit going forward, then to pop enter and
                // pop exit when Back returns here.
                transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                transaction.replace(R.id.container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        songCheckbox = v.findViewById(R.id.songCheckbox);
        clickCheckbox = v.findViewById(R.id.clickCheckbox);
        // Song is the default choice until the saved playback mode is applied further down.
        songChecked = true;

        tempoText = v.findViewById(R.id.tempvaltxt);
        tempoText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        clickCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches select click and clear song, so tapping an already selected box
                // keeps it selected and the pair behaves like radio buttons.
                if (clickChecked) {
                    songChecked = false;
                    songCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
                    clickChecked = true;
                    clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(true);
                    else SessionState.getInstance().setClickPlay(true);
                    return;
                } else {
                    clickChecked = true;
                    clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
                    songChecked = false;
                    songCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(true);
                    else SessionState.getInstance().setClickPlay(true);
                    return;
                }
            }
        });

        songCheckbox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the click listener: either branch selects song, clears click and stores
                // click playback as false for the current gate type.
                if (songChecked) {
                    clickChecked = false;
                    clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
                    songChecked = true;
                    songCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(false);
                    else SessionState.getInstance().setClickPlay(false);
                    return;
                } else {
                    songChecked = true;
                    songCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
                    clickChecked = false;
                    clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(false);
                    else SessionState.getInstance().setClickPlay(false);
                    return;
                }

            }
        });

        // Restores the selector from the flag for the current gate type, where true means click
        // mode; for example RhythmGate with its click flag true checks click and unchecks song.
        final boolean playback = SessionState.GateType.RhythmGate == SessionState.getInstance().getGateType() ? SessionState.getInstance().isRhythmGateClickPlay() : SessionState.getInstance().isClickPlay();
        if(playback) {
                songChecked = false;
                songCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
                clickChecked = true;
                clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
            } else {
                songChecked = true;
                songCheckbox.setImageResource(R.drawable.dtx_checkbutton_on);
                clickChecked = false;
                clickCheckbox.setImageResource(R.drawable.dtx_checkbutton_off);
            }
        startButton = v.findViewById(R.id.startBtn);

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The stored flag is updated first, then the play command is sent twice, byte 10
                // set to 0x01 and then 0x00, each a fresh copy of the sequence.
                if (songChecked) {
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(false);
                    else SessionState.getInstance().setClickPlay(false);

                    byte[] by1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPlayCommand.toArray());
                    by1[10] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,by1);

                    byte[] by2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songPlayCommand.toArray());
                    by2[10] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,by2);
                }
                // Same two-message pattern with the click command; the flags are exclusive, so
                // only one of these two blocks runs per tap.
                if (clickChecked) {
                    if(SessionState.getInstance().getGateType() == SessionState.GateType.RhythmGate) SessionState.getInstance().setRhythmGateClickPlay(true);
                    else SessionState.getInstance().setClickPlay(true);

                    byte[] by1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickPlayCommand.toArray());
                    by1[10] = 0x01;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,by1);

                    byte[] by2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.clickPlayCommand.toArray());
                    by2[10] = 0x00;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,by2);
                }
                // Only switch screens here when no device is connected
                if(SessionState.getInstance().isReady()) {
                    return;
                }
                // When no device is ready, the stop screen is pushed here directly, and Back
                // returns to this screen.
                FragmentManager fm = getParentFragmentManager();
                FragmentTransaction transaction = fm.beginTransaction();
                Fragment fragment = new TrainingStopFragment3();
                transaction.replace(R.id.container,fragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        changeSongUpButton = v.findViewById(R.id.changeSongUpBtn);
        changeSongDownButton = v.findViewById(R.id.changeSongDownBtn);

        songTitleText = v.findViewById(R.id.songTitle);
        // Uses the field's current value before it is read from SessionState; the title and both
        // arrows are set again from the session at the end of this method.
        songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));

        songIndex = SessionState.getInstance().getSongIndex();

        RepeatClickHelper.attach(changeSongUpButton);
        RepeatClickHelper.attach(changeSongDownButton);

        // These arrow images are overwritten by the recomputation after the listeners are
        // attached.
        if(songIndex == 0) {
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if(songIndex <= 10){
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        changeSongDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at index 0; from index 0 a tap changes nothing and sends nothing.
                if(songIndex-1 < 0) return;
                songIndex--;
                songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setSongIndex(songIndex);
                // After a valid decrement the index is always below the list size, so the right
                // arrow is re-enabled.
                if(songIndex<AppDataLists.TrainingLists.genreLabels.size()){
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if(songIndex <= 0) {
                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }
                byte[] bytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectCommand.toArray());
                // The index goes into byte 10 as a narrowing cast, so indexes above 127 would be
                // sent as negative bytes.
                bytes[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0,bytes);
            }
        });

        changeSongUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns when the index is already the last one: with 12 labels, index 11 gives
                // 13 > 12 and returns, while index 10 moves to 11 and grays the right arrow.
                if(songIndex+2> AppDataLists.TrainingLists.genreLabels.size()) return;
                songIndex++;
                songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setSongIndex(songIndex);
                if(songIndex>0){
                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                if(songIndex+1 == AppDataLists.TrainingLists.genreLabels.size()) {
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }

                byte[] bytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectCommand.toArray());
                bytes[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0,bytes);
            }
        });

        // The session index is authoritative, so title and both arrows are recomputed from it,
        // replacing the earlier images.
        songIndex = SessionState.getInstance().getSongIndex();
        songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
        if(songIndex+1==AppDataLists.TrainingLists.genreLabels.size()) changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        else changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        if(songIndex <= 0) changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        else changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);

        // The receiver and filters must exist before onResume registers them; they are created
        // only here, on each view creation.
        receiver = new TrainingReceiver();
        subModeFilter = new IntentFilter("SUBMODEDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        songPlayFilter = new IntentFilter("SongPlayDevice");
        trainingTimerFilter = new IntentFilter("TrainingTimerDevice");

        return v;
    }
}
