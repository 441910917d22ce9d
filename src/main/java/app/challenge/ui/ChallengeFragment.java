/*
 * Shows the ten-challenge score screen and sends the messages that start a challenge on a
 * connected device. onCreateView binds the views, wires one click listener per challenge, and
 * creates the broadcast filters and the receiver. onResume registers that receiver, reloads
 * progress from the ChallengeScore.bin file into SessionState, and redraws. A challenge tap stores
 * the index in selected, writes several patched byte sequences to the MIDI port, and sets
 * waitingForDevice. ScoreReceiver then reacts to the device's replies, changing SessionState and
 * opening the challenge or training activity. SessionState is the shared store: the fragment's
 * arrays feed it, and the redraw reads most values back from it.
 */
package app.challenge.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Arrays;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXChallengeModeActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXTrainingModeActivity;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * A Fragment, so onCreateView runs before onResume; the receiver and filters that onResume
 * registers exist only after onCreateView.
 */
public class ChallengeFragment extends Fragment implements OnValueSelectedListener {

    private ImageButton challenge1Button = null;
    private ImageButton challenge2Button = null;
    private ImageButton challenge3Button = null;
    private ImageButton challenge4Button = null;
    private ImageButton challenge5Button = null;
    private ImageButton challenge6Button = null;
    private ImageButton challenge7Button = null;
    private ImageButton challenge8Button = null;
    private ImageButton challenge9Button = null;
    private ImageButton challenge10Button = null;

    /**
     * Overlay images, one per challenge in the same genre order as the buttons;
     * updateChallengeButtons hides all ten once unlocked[0] is true.
     */
    private ImageButton[] maskButtons = {null,null,null,null,null,null,null,null,null,null};
    /**
     * Unlock flags per challenge. onResume first takes them from SessionState.getSelected(), then
     * loadScores overwrites each element from the file. Only element 0 decides whether buttons 2
     * to 10 are enabled.
     */
    private boolean[] unlocked = {false,false,false,false,false,false,false,false,false,false};

    private Button debugBtn = null;
    /**
     * Cleared flags, with rows for the ten challenges and columns for up to eight lessons.
     * loadScores fills this array and hands it to SessionState.setMatrix; the redraw reads the
     * matrix back from SessionState, not from this field.
     */
    private boolean[][] clearedLesson = {{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},
            {false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false},{false,false,false,false,false,false,false,false}};
    /**
     * Per-lesson scores in the same 10x8 layout, filled by loadScores and only passed on through
     * SessionState.setIntMatrix.
     */
    private int[][] lessonScore = {{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0},
            {0,0,0,0,0,0,0,0},{0,0,0,0,0,0,0,0}};
    /**
     * Index 0 to 9 of the last tapped challenge button. It is written into outgoing device
     * messages and stored with SessionState.setScore.
     */
    private int selected = 0;
    private View rootView = null;
    /**
     * Text views for each challenge's score, in the same order as the buttons and masks.
     */
    private TextView scoreText[] = {null,null,null,null,null,null,null,null,null,null};
    /**
     * Challenge scores read from the file. They pick the medal images and decide whether the
     * certificate button is shown.
     */
    private int score[] = {0,0,0,0,0,0,0,0,0,0};
    /**
     * Medal image per challenge, chosen in refreshScoreViews by score band.
     */
    private ImageView[] medal = {null,null,null,null,null,null,null,null,null,null};
    /**
     * Lesson indicator circles, one array per genre row. The lengths are 8, 6, 6, 6, 6, 6, 6, 5, 6
     * and 5, so each row of the cleared matrix is read only up to its genre's lesson count.
     */
    private ImageView[] pop1 = {null,null,null,null,null,null,null,null};
    private ImageView[] pop2 = {null,null,null,null,null,null};
    private ImageView[] rock1 = {null,null,null,null,null,null};
    private ImageView[] rock2 = {null,null,null,null,null,null};
    private ImageView[] metal = {null,null,null,null,null,null};
    private ImageView[] funk = {null,null,null,null,null,null};
    private ImageView[] hiphop = {null,null,null,null,null,null};
    private ImageView[] edm = {null,null,null,null,null};
    private ImageView[] jazz = {null,null,null,null,null,null};
    private ImageView[] latin = {null,null,null,null,null};
    private TextView totalScoreVal = null;
    private ImageButton certificateBtn = null;
    /**
     * Set when a challenge is started from this screen and cleared by the next song-part
     * broadcast. While set, song-part messages count as the reply that opens the challenge, and
     * song-select messages are ignored.
     */
    private boolean waitingForDevice = false;
    private ScoreReceiver scoreReceiver = null;
    /**
     * One filter per broadcast action. All ten are registered to the single scoreReceiver and
     * dispatched by action name inside it.
     */
    private IntentFilter intentFilterConnect = null;
    private IntentFilter intentFilterDisconnect = null;
    private IntentFilter intentFilterFirmwareFilter = null;
    private IntentFilter intentFilterPresetKit = null;
    private IntentFilter intentFilterTempo = null;
    private IntentFilter intentFilterSong = null;
    private IntentFilter intentFilterSongPart = null;
    private IntentFilter intentFilterGenre = null;
    private IntentFilter intentFilterSubMode = null;
    private IntentFilter intentFilterTrainingType = null;


    /**
     * Registers the receiver once for each action. Progress is then loaded in a fixed order: the
     * unlock flags come from SessionState first, loadScores can replace them from the file, and
     * the buttons and views are redrawn from the result. refreshScoreViews runs here as well, so
     * the screen is drawn even when no file exists and loadScores returns early.
     */
    @Override
    public void onResume() {
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterConnect, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterDisconnect, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterFirmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterPresetKit, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterTempo, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterSong, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterSongPart, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterGenre, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterSubMode, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), scoreReceiver, intentFilterTrainingType, ContextCompat.RECEIVER_NOT_EXPORTED);
        SessionState.getInstance().getCurrentSongId();
        // Pulls the unlock flags kept in SessionState; loadScores below overrides them if the file
        // can be read.
        unlocked = SessionState.getInstance().getSelected();
        loadScores();
        updateChallengeButtons();
        refreshScoreViews();
        super.onResume();
    }

    /**
     * Android's unregisterReceiver removes every filter registered for that receiver, so this one
     * call undoes all ten registrations made in onResume.
     */
    @Override
    public void onPause() {
        getActivity().unregisterReceiver(scoreReceiver);
        super.onPause();
    }

    /**
     * The listener interface is implemented, but selected values are ignored here.
     */
    @Override
    public void onValueSelected(Object value) {}
    /**
     * Inflates the layout and binds every view by id. It then attaches the click handlers, resets
     * the session score to 0, and builds the receiver with its filters for onResume to register.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        rootView = inflater.inflate(R.layout.fragment_dtxchallenge_main, container, false);
        debugBtn = rootView.findViewById(R.id.debugBtn);
        challenge1Button = rootView.findViewById(R.id.challenge1Image);
        challenge2Button = rootView.findViewById(R.id.challenge2Image);
        challenge3Button = rootView.findViewById(R.id.challenge3Image);
        challenge4Button = rootView.findViewById(R.id.challenge4Image);
        challenge5Button = rootView.findViewById(R.id.challenge5Image);
        challenge6Button = rootView.findViewById(R.id.challenge6Image);
        challenge7Button = rootView.findViewById(R.id.challenge7Image);
        challenge8Button = rootView.findViewById(R.id.challenge8Image);
        challenge9Button = rootView.findViewById(R.id.challenge9Image);
        challenge10Button = rootView.findViewById(R.id.challenge10Image);

        // Mask order follows the genre order pop, pop2, rock, rock2, metal, funk, hiphop, edm,
        // jazz, latin, matching the challenge buttons and the score rows.
        maskButtons[0] = rootView.findViewById(R.id.imageMaskPop1);
        maskButtons[1] = rootView.findViewById(R.id.imageMaskPop2);
        maskButtons[2] = rootView.findViewById(R.id.imageMaskRock);
        maskButtons[3] = rootView.findViewById(R.id.imageMaskRock2);
        maskButtons[4] = rootView.findViewById(R.id.imageMaskMetal);
        maskButtons[5] = rootView.findViewById(R.id.imageMaskFunk);
        maskButtons[6] = rootView.findViewById(R.id.imageMaskHiphop);
        maskButtons[7] = rootView.findViewById(R.id.imageMaskEdm);
        maskButtons[8] = rootView.findViewById(R.id.imageMaskJazz);
        maskButtons[9] = rootView.findViewById(R.id.imageMaskLatin);

        // Each of the ten handlers differs only in the index it stores (0 for the first button, up
        // to 9 for the tenth) before calling startSelectedChallenge.
        challenge1Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 0;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });

        challenge2Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 1;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });

        challenge3Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 2;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge4Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 3;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge5Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 4;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge6Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 5;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge7Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 6;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge8Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 7;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge9Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 8;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        challenge10Button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selected = 9;
                ChallengeFragment.this.startSelectedChallenge();
            }
        });
        // Score text, medal and lesson views are indexed in the same genre order, so index i
        // refers to one challenge in every array.
        scoreText[0] = rootView.findViewById(R.id.scorevalPop1);
        scoreText[1] = rootView.findViewById(R.id.scorevalPop2);
        scoreText[2] = rootView.findViewById(R.id.scorevalRock1);
        scoreText[3] = rootView.findViewById(R.id.scorevalRock2);
        scoreText[4] = rootView.findViewById(R.id.scorevalMetal);
        scoreText[5] = rootView.findViewById(R.id.scorevalFunk);
        scoreText[6] = rootView.findViewById(R.id.scorevalHiphop);
        scoreText[7] = rootView.findViewById(R.id.scorevalEdm);
        scoreText[8] = rootView.findViewById(R.id.scorevalJazz);
        scoreText[9] = rootView.findViewById(R.id.scorevalLatin);

        medal[0] = rootView.findViewById(R.id.medalpop1);
        medal[1] = rootView.findViewById(R.id.medalpop2);
        medal[2] = rootView.findViewById(R.id.medalRock1);
        medal[3] = rootView.findViewById(R.id.medalRock2);
        medal[4] = rootView.findViewById(R.id.medalmetal);
        medal[5] = rootView.findViewById(R.id.medalfunk);
        medal[6] = rootView.findViewById(R.id.medalhiphop);
        medal[7] = rootView.findViewById(R.id.medaledm);
        medal[8] = rootView.findViewById(R.id.medaljazz);
        medal[9] = rootView.findViewById(R.id.medallatin);

        pop1[0] = rootView.findViewById(R.id.lesson1pop1);
        pop1[1] = rootView.findViewById(R.id.lesson2pop1);
        pop1[2] = rootView.findViewById(R.id.lesson3pop1);
        pop1[3] = rootView.findViewById(R.id.lesson4pop1);
        pop1[4] = rootView.findViewById(R.id.lesson5pop1);
        pop1[5] = rootView.findViewById(R.id.lesson6pop1);
        pop1[6] = rootView.findViewById(R.id.lesson7pop1);
        pop1[7] = rootView.findViewById(R.id.lesson8pop1);

        pop2[0] = rootView.findViewById(R.id.lesson1pop2);
        pop2[1] = rootView.findViewById(R.id.lesson2pop2);
        pop2[2] = rootView.findViewById(R.id.lesson3pop2);
        pop2[3] = rootView.findViewById(R.id.lesson4pop2);
        pop2[4] = rootView.findViewById(R.id.lesson5pop2);
        pop2[5] = rootView.findViewById(R.id.lesson6pop2);

        rock1[0] = rootView.findViewById(R.id.lesson1rock1);
        rock1[1] = rootView.findViewById(R.id.lesson2rock1);
        rock1[2] = rootView.findViewById(R.id.lesson3rock1);
        rock1[3] = rootView.findViewById(R.id.lesson4rock1);
        rock1[4] = rootView.findViewById(R.id.lesson5rock1);
        rock1[5] = rootView.findViewById(R.id.lesson6rock1);

        rock2[0] = rootView.findViewById(R.id.lesson1rock2);
        rock2[1] = rootView.findViewById(R.id.lesson2rock2);
        rock2[2] = rootView.findViewById(R.id.lesson3rock2);
        rock2[3] = rootView.findViewById(R.id.lesson4rock2);
        rock2[4] = rootView.findViewById(R.id.lesson5rock2);
        rock2[5] = rootView.findViewById(R.id.lesson6rock2);

        metal[0] = rootView.findViewById(R.id.lesson1metal);
        metal[1] = rootView.findViewById(R.id.lesson2metal);
        metal[2] = rootView.findViewById(R.id.lesson3metal);
        metal[3] = rootView.findViewById(R.id.lesson4metal);
        metal[4] = rootView.findViewById(R.id.lesson5metal);
        metal[5] = rootView.findViewById(R.id.lesson6metal);

        funk[0] = rootView.findViewById(R.id.lesson1funk);
        funk[1] = rootView.findViewById(R.id.lesson2funk);
        funk[2] = rootView.findViewById(R.id.lesson3funk);
        funk[3] = rootView.findViewById(R.id.lesson4funk);
        funk[4] = rootView.findViewById(R.id.lesson5funk);
        funk[5] = rootView.findViewById(R.id.lesson6funk);

        hiphop[0] = rootView.findViewById(R.id.lesson1hiphop);
        hiphop[1] = rootView.findViewById(R.id.lesson2hiphop);
        hiphop[2] = rootView.findViewById(R.id.lesson3hiphop);
        hiphop[3] = rootView.findViewById(R.id.lesson4hiphop);
        hiphop[4] = rootView.findViewById(R.id.lesson5hiphop);
        hiphop[5] = rootView.findViewById(R.id.lesson6hiphop);

        edm[0] = rootView.findViewById(R.id.lesson1edm);
        edm[1] = rootView.findViewById(R.id.lesson2edm);
        edm[2] = rootView.findViewById(R.id.lesson3edm);
        edm[3] = rootView.findViewById(R.id.lesson4edm);
        edm[4] = rootView.findViewById(R.id.lesson5edm);

        jazz[0] = rootView.findViewById(R.id.lesson1jazz);
        jazz[1] = rootView.findViewById(R.id.lesson2jazz);
        jazz[2] = rootView.findViewById(R.id.lesson3jazz);
        jazz[3] = rootView.findViewById(R.id.lesson4jazz);
        jazz[4] = rootView.findViewById(R.id.lesson5jazz);
        jazz[5] = rootView.findViewById(R.id.lesson6jazz);

        latin[0] = rootView.findViewById(R.id.lesson1latin);
        latin[1] = rootView.findViewById(R.id.lesson2latin);
        latin[2] = rootView.findViewById(R.id.lesson3latin);
        latin[3] = rootView.findViewById(R.id.lesson4latin);
        latin[4] = rootView.findViewById(R.id.lesson5latin);
        totalScoreVal = rootView.findViewById(R.id.totalScoreVal);

        // Opens the challenge activity with the "certificate" extra set to true. The button is
        // made visible only by updateCertificateVisibility.
        certificateBtn = rootView.findViewById(R.id.certifaceImage);
        certificateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The intent is built from the Application context, then started through the
                // fragment.
                Intent intent = new Intent(ChallengeFragment.this.getActivity().getApplication(),DTXChallengeModeActivity.class);
                intent.putExtra("certificate",true);
                ChallengeFragment.this.startActivity(intent);
            }
        });
        SessionState.getInstance().setScore(0);
        scoreReceiver = new ScoreReceiver();
        // These action strings must match the ones the sender broadcasts exactly. onReceive
        // switches on the same literals.
        intentFilterConnect = new IntentFilter("ConnectDTX402");
        intentFilterDisconnect = new IntentFilter("DisconnectDTX402");
        intentFilterFirmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        intentFilterPresetKit = new IntentFilter("PresetKitChangeOnDevice");
        intentFilterTempo = new IntentFilter("TempoChangeOndevice");
        intentFilterSong = new IntentFilter("SongSelectDevice");
        intentFilterSongPart = new IntentFilter("SongPartChoiceDevice");
        intentFilterGenre = new IntentFilter("GenreGetDevice");
        intentFilterSubMode = new IntentFilter("SUBMODEDevice");
        intentFilterTrainingType = new IntentFilter("TrainingTypeDevice");
        SessionState.getInstance().setIgnoredFlag(true);

        // The debug button is always hidden on this screen.
        debugBtn.setVisibility(View.INVISIBLE);
        return rootView;
    }

    /**
     * Starts the tapped challenge. When a MIDI connection exists, it converts fixed byte templates
     * to arrays, overwrites one byte in each, and sends them on port 0. It then marks the session
     * as finished, with the song-part gate and the chosen index, and waits for the device. For the
     * third button, selected is 2, so byte 10 of the change message and byte 7 of the
     * training-part message both become 2.
     */
    private void startSelectedChallenge()
    {
        //Select challenge song
        if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            byte[] playerSettingCmd = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingTypeMessage.toArray());
            // Byte 9 is set to 0x03. The receiver's training-type case checks the same byte and
            // value when the device echoes it.
            playerSettingCmd[9] = 0x03;
            DTXHandleMidiPortMidi.getInstance().sendData(0,playerSettingCmd);
        }
        // Gate type, index and finished flag are set whether or not a device is connected. The
        // finished flag is what lets the submode broadcast open the challenge activity later.
        SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
        SessionState.getInstance().setScore(selected);
        SessionState.getInstance().setFinished(true);
        // Marks that the next song-part broadcast answers this tap, not a change made on the
        // device.
        waitingForDevice = true;

        if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            byte[] trainingType = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_2_0_0.toArray());
            // selected is always 0 to 9, so the byte cast keeps its value.
            trainingType[10] = (byte)selected;
            DTXHandleMidiPortMidi.getInstance().sendData(0,trainingType);
        }

        if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            byte[] trainingPart = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingPartMessage.toArray());
            trainingPart[7] = (byte)selected;
            DTXHandleMidiPortMidi.getInstance().sendData(0,trainingPart);
        }
        if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
        {
            byte[] swingSetting = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.swingSettingMessage.toArray());
            // Byte 9 of the swing setting is forced to 0 before every challenge start.
            swingSetting[9] = 0;
            DTXHandleMidiPortMidi.getInstance().sendData(0,swingSetting);
        }
        // When SessionState is not ready, the activity opens at once. Otherwise it opens later
        // from the song-part broadcast handler.
        if(!SessionState.getInstance().isReady())
        {
            Intent intent = new Intent(ChallengeFragment.this.getActivity().getApplication(),DTXChallengeModeActivity.class);
            startActivity(intent);
        }
    }

    /**
     * Only unlocked[0] is consulted. When true, buttons 2 to 10 are enabled and all ten masks are
     * removed. When false, those nine buttons are disabled and mask visibility is left as it was.
     * The first button is never changed here.
     */
    private void updateChallengeButtons() {
        if (unlocked[0]) {
            challenge2Button.setEnabled(true);
            challenge3Button.setEnabled(true);
            challenge4Button.setEnabled(true);
            challenge5Button.setEnabled(true);
            challenge6Button.setEnabled(true);
            challenge7Button.setEnabled(true);
            challenge8Button.setEnabled(true);
            challenge9Button.setEnabled(true);
            challenge10Button.setEnabled(true);
            for (int i = 0; i < maskButtons.length ; i++) {
                maskButtons[i].setVisibility(View.GONE);
            }
        } else {
            challenge2Button.setEnabled(false);
            challenge3Button.setEnabled(false);
            challenge4Button.setEnabled(false);
            challenge5Button.setEnabled(false);
            challenge6Button.setEnabled(false);
            challenge7Button.setEnabled(false);
            challenge8Button.setEnabled(false);
            challenge9Button.setEnabled(false);
            challenge10Button.setEnabled(false);

        }
    }

    /**
     * Reads ChallengeScore.bin from app storage and parses only its last line into the fields,
     * then copies them into SessionState and redraws. The line holds 180 numbers (80 cleared
     * flags, 10 unlocked flags, 80 lesson scores and 10 challenge scores), then the user name,
     * then three colours. If the file does not exist, nothing changes.
     */
    public void loadScores()
    {
        // Builds the same path that openFileInput uses with that name, so the existence check and
        // the read refer to one file.
        String fileName = getContext().getFilesDir().getPath() + "/" + "ChallengeScore.bin";
        File file = new File(fileName);
        String data = null;
        if (file.exists()) {
            try
            {
                FileInputStream fis = getContext().openFileInput("ChallengeScore.bin");
                try (BufferedReader reader = new BufferedReader(new InputStreamReader(fis,"UTF-8"))) {
                    String line;
                    // Every line is read but each one replaces data, so only the last line
                    // survives. An empty file leaves data null.
                    while ((line = reader.readLine()) != null)
                    {
                        data = line;
                    }
                }
                if(fis!=null)
                {
                    fis.close();
                }
            }
            catch (IOException e)
            {
                // After a read failure, data can still be null. The split below then throws
                // NullPointerException, which the second catch handles, leaving every field
                // unchanged.
                e.printStackTrace();
            }
            try
            {
                // Last line: cleared lessons (10x8), unlocked flags (10), lesson scores (10x8), challenge scores (10), user name, 3 colours
                String cleared[] = data.split(",",0);
                int count = 0;
                for( int i=0; i<10; i++)
                {
                    for( int j=0; j<8; j++)
                    {
                        // Only the value 1 counts as cleared; any other number gives false. The
                        // unlocked flags below follow the same rule.
                        if(Integer.parseInt(cleared[count])==1)
                        {
                            clearedLesson[i][j]=true;
                        }
                        else {
                            clearedLesson[i][j]=false;
                        }
                        count++;
                    }
                }
                for( int i=0; i<10; i++)
                {
                    if(Integer.parseInt(cleared[count])==1)
                    {
                        unlocked[i]=true;
                    }
                    else {
                        unlocked[i]=false;
                    }
                    count++;
                }
                for( int i=0; i<10; i++)
                {
                    for( int j=0; j<8; j++)
                    {
                        lessonScore[i][j] = Integer.parseInt(cleared[count]);
                        count++;
                    }
                }
                for( int i=0; i<10; i++)
                {
                    score[i] = Integer.parseInt(cleared[count]);
                    count++;
                }
                // The name takes every field between index 180 and the three colour fields at the
                // end, joined back with commas, so a name that contains commas is restored whole.
                // With 185 fields, for example, fields 180 to 181 form the name and fields 182 to
                // 184 are the colours.
                SessionState.getInstance().setUsername(TextUtils.join(",", Arrays.copyOfRange(cleared, count, cleared.length - 3)));
                // The colour fields are located from the end of the record, independent of how
                // many fields the name took.
                count = cleared.length - 3;
                // The colour array obtained from SessionState is filled in place, then handed back
                // through setColors.
                int color[] = SessionState.getInstance().getColors();
                for( int i=0; i<3; i++)
                {
                    color[i] = Integer.parseInt(cleared[count]);
                    count++;
                }
                // Challenge scores become SessionState's ranks, which refreshScoreViews uses for
                // the score text and the total.
                SessionState.getInstance().setRanks(score);
                SessionState.getInstance().setSelected(unlocked);
                SessionState.getInstance().setIntMatrix(lessonScore);
                SessionState.getInstance().setMatrix(clearedLesson);
                SessionState.getInstance().setColors(color);
                refreshScoreViews();
            }
            catch(NullPointerException eNullPoint)
            {
                eNullPoint.printStackTrace();
            }
        }
    }

    /**
     * Redraws the screen from state. Score text and the total come from SessionState ranks, medals
     * come from the local score array, and lesson circles come from SessionState's cleared matrix.
     * It finishes by checking the certificate condition.
     */
    private void refreshScoreViews() {
        for(int i=0; i< scoreText.length; i++)
        {
            // A rank of exactly 1 is shown as 0 / 100, and the total below skips it in the same
            // way.
            if(SessionState.getInstance().getRanks()[i]==1)
            {
                scoreText[i].setText(String.valueOf(0)+" / 100");
            }
            else {
                scoreText[i].setText(String.valueOf(SessionState.getInstance().getRanks()[i]) +" / 100");
            }
        }
        for(int i=0; i< score.length; i++)
        {
            // Medal bands: 70 to 89 gives bronze, 90 to 97 silver, 98 or more gold, and anything
            // below 70 the clear image. A score of 85 is bronze, 97 is silver, and 98 is gold.
            if(score[i]>=70 && score[i]<90)
            {
                medal[i].setImageResource(R.drawable.challengemedalbronze);
            }
            else if(score[i]>=90 && score[i]<98)
            {
                medal[i].setImageResource(R.drawable.challengemedalsilver);
            }
            else if(score[i]>=98)
            {
                medal[i].setImageResource(R.drawable.challengemedalgold);
            }
            else
            {
                medal[i].setImageResource(R.drawable.clear);
            }
        }
        // Row i of this matrix is the challenge i row that loadScores filled. Each genre loop
        // below reads its own row up to the length of its view array.
        boolean[][] lessonClearPosision = SessionState.getInstance().getMatrix();
        // A cleared lesson is drawn as a white circle and an uncleared one as a gray circle. The
        // same rule repeats for every genre row.
        for(int i=0; i< pop1.length; i++)
        {
            if(lessonClearPosision[0][i])
            {
                pop1[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                pop1[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< pop2.length; i++)
        {
            if(lessonClearPosision[1][i])
            {
                pop2[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                pop2[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< rock1.length; i++)
        {
            if(lessonClearPosision[2][i])
            {
                rock1[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                rock1[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< rock2.length; i++)
        {
            if(lessonClearPosision[3][i])
            {
                rock2[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                rock2[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< metal.length; i++)
        {
            if(lessonClearPosision[4][i])
            {
                metal[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                metal[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< funk.length; i++)
        {
            if(lessonClearPosision[5][i])
            {
                funk[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                funk[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< hiphop.length; i++)
        {
            if(lessonClearPosision[6][i])
            {
                hiphop[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                hiphop[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< edm.length; i++)
        {
            if(lessonClearPosision[7][i])
            {
                edm[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                edm[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< jazz.length; i++)
        {
            if(lessonClearPosision[8][i])
            {
                jazz[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                jazz[i].setImageResource(R.drawable.circlegray);
            }
        }
        for(int i=0; i< latin.length; i++)
        {
            if(lessonClearPosision[9][i])
            {
                latin[i].setImageResource(R.drawable.circlewhite);
            }
            else
            {
                latin[i].setImageResource(R.drawable.circlegray);
            }
        }
        // Adds all ranks except those equal to 1. Ranks of {1, 80, 95} with the rest 0 give 175,
        // shown as "175 / 1000", the maximum for ten challenges of 100 each.
        int total=0;
        for(int i=0; i< SessionState.getInstance().getRanks().length;i++) {
            if(SessionState.getInstance().getRanks()[i]!=1) {
                total += SessionState.getInstance().getRanks()[i];
            }
        }
        totalScoreVal.setText(String.valueOf(total)+" / 1000");
        updateCertificateVisibility();
    }

    /**
     * Guards against a null array and against a short one. A 10-byte array passes for index 9 but
     * fails for index 10.
     */
    private static boolean hasIndex(byte[] data, int index)
    {
        return data != null && data.length > index;
    }

    /**
     * Shows the certificate button once all ten challenge scores are 70 or more. The method never
     * hides the button again. The local flag here is separate from the unlocked field.
     */
    private void updateCertificateVisibility()
    {
        // Nếu cả 10 bài đều >= 70, hiện nút Certificate
        boolean unlocked = true;
        for (int i = 0; i < score.length; i++) {
            if (score[i] < 70) {
                unlocked = false;
                break;
            }
        }
        if (unlocked) {
            certificateBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * An inner class, so it reads the fragment's selected and waitingForDevice fields and starts
     * activities through the fragment. Each case acts on one broadcast action registered in
     * onResume.
     */
    public class ScoreReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                // On connect, and only when SessionState is ready, the finished flag is cleared
                // and the enable template is sent to port 0.
                case "ConnectDTX402":
                    if(SessionState.getInstance().isReady())
                    {
                        SessionState.getInstance().setFinished(false);
                        byte[] enable = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.enableMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, enable);
                    }
                    break;

                // A disconnect clears the finished flag, so a later submode broadcast will not
                // open the challenge activity.
                case "DisconnectDTX402":
                    SessionState.getInstance().setFinished(false);
                    break;

                // The training-type byte at index 9 decides the branch. 0x03 is the value
                // startSelectedChallenge writes. With that value, and with the lesson stage at
                // Challenge, the selected part is sent again and the session is reset to Lesson1
                // at offset 0. Any other value resets the session and opens the training activity.
                case "TrainingTypeDevice":
                    byte[] trainingType = intent.getByteArrayExtra("TrainingTypeDevice");
                    // Messages with fewer than 10 bytes are dropped before index 9 is read. The
                    // other device-data cases use the same guard.
                    if (!hasIndex(trainingType, 9)) {
                        return;
                    }
                    if (trainingType[9] == 0x03) {
                        if(SessionState.getInstance().getLesson() == SessionState.LessonStage.Challenge){
                            if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                                byte[] trainingPart = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingPartMessage.toArray());
                                trainingPart[7] = (byte)selected;
                                DTXHandleMidiPortMidi.getInstance().sendData(0,trainingPart);
                            }

                            SessionState.getInstance().setScore(selected);
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);
                            SessionState.getInstance().setOffset(0x00);
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                        }
                    } else {
                        SessionState.getInstance().setFinished(false);
                        SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);
                        SessionState.getInstance().setOffset(0x00);
                        SessionState.getInstance().setScore(0);
                        Intent iTrainingType = new Intent(ChallengeFragment.this.getActivity().getApplication(), DTXTrainingModeActivity.class);
                        startActivity(iTrainingType);
                    }
                    break;

                // Opens the challenge activity with the START extra when byte 9 is 1 or 2 and the
                // finished flag is still set. startSelectedChallenge sets that flag; connect,
                // disconnect and other training types clear it.
                case "SUBMODEDevice":
                    byte[] mode = intent.getByteArrayExtra("SUBMODEDevice");
                    if (!hasIndex(mode, 9)) {
                        return;
                    }
                    if (mode[9] == 0x01 || mode[9] == 0x02) {
                        if (SessionState.getInstance().isFinished()) {
                            Intent iSubmod = new Intent(ChallengeFragment.this.getActivity().getApplication(), DTXChallengeModeActivity.class);
                            iSubmod.putExtra("START",true);
                            startActivity(iSubmod);
                        }
                    }
                    break;

                // Song-part message: byte 9 is the lesson offset and byte 7 the value stored as
                // the score.
                case "SongPartChoiceDevice":
                    byte[] song = intent.getByteArrayExtra("SongPartChoiceDevice");
                    if (!hasIndex(song, 9)) {
                        return;
                    }
                    // Without a pending tap, the change came from the device. A repeat of the
                    // current offset is ignored. Any other offset sends the swing and part-0
                    // messages and resets the session to Lesson1, offset 0 and score 0.
                    if (!waitingForDevice)
                    {
                        // The byte is sign-extended to int before the comparison, so offsets 0 to
                        // 8 compare as 0 to 8.
                        if(SessionState.getInstance().getOffset() == ((int) song[9])){
                            return;
                        }
                        byte[] swingSetting = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.swingSettingMessage.toArray());
                        swingSetting[9] = 0;
                        DTXHandleMidiPortMidi.getInstance().sendData(0,swingSetting);

                        if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                        {
                            byte[] trainingPart = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingPartMessage.toArray());
                            trainingPart[7] = 0;
                            DTXHandleMidiPortMidi.getInstance().sendData(0,trainingPart);
                        }
                        SessionState.getInstance().setOffset(0x00);
                        SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);
                        SessionState.getInstance().setScore(0);
                        return;
                    }
                    // The pending tap is consumed here, so only the first song-part reply after a
                    // tap opens the activity.
                    waitingForDevice = false;
                    // Offsets 0 to 7 map to Lesson1 to Lesson8 and 8 maps to Challenge. Other
                    // values leave the lesson stage unchanged. An offset of 0x08 therefore sets
                    // the Challenge stage and stores offset 8 below.
                    switch ((int) song[9])
                    {
                        case 0x00:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);
                            break;
                        case 0x01:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson2);
                            break;
                        case 0x02:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson3);
                            break;
                        case 0x03:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson4);
                            break;
                        case 0x04:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson5);
                            break;
                        case 0x05:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson6);
                            break;
                        case 0x06:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson7);
                            break;
                        case 0x07:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson8);
                            break;
                        case 0x08:
                            SessionState.getInstance().setLesson(SessionState.LessonStage.Challenge);
                            break;
                    }
                    // Byte 7 and byte 9 are saved before the challenge activity is opened, so the
                    // activity starts with the device's values.
                    SessionState.getInstance().setScore(song[7]);
                    SessionState.getInstance().setOffset(song[9]);
                    Intent gateIntent = new Intent(ChallengeFragment.this.getActivity().getApplication(), DTXChallengeModeActivity.class);
                    startActivity(gateIntent);
                    break;

                // Song-select message: byte 10 is compared with the current song id and with the
                // stored offset.
                case "SongSelectDevice":
                    byte[] message = intent.getByteArrayExtra("SongSelectDevice");
                    if (!hasIndex(message, 10)) {
                        return;
                    }
                    // The message is ignored when it repeats the current song, while a tap is
                    // pending, or when it equals the stored offset. Only a different song chosen
                    // on the device resets the session.
                    if(SessionState.getInstance().getCurrentSongId() == message[10] || waitingForDevice || (SessionState.getInstance().getOffset() == ((int) message[10]) )){
                        return;
                    }
                    // Resets the device to swing byte 0 and training part 0, matching the session
                    // reset to Lesson1, offset 0 and score 0 just below.
                    byte[] swingSetting = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.swingSettingMessage.toArray());
                    swingSetting[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0,swingSetting);

                    if ( DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null)
                    {
                        byte[] trainingPart = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingPartMessage.toArray());
                        trainingPart[7] = 0;
                        DTXHandleMidiPortMidi.getInstance().sendData(0,trainingPart);
                    }
                    SessionState.getInstance().setOffset(0x00);
                    SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);
                    SessionState.getInstance().setScore(0);
                    break;

                // The firmware, preset kit, tempo and genre actions are registered but have no
                // effect here.
                default:
                    // Các action khác (Tempo, PresetKit...) nếu cần
                    break;
            }
        }
    }
}
