/*
 * Drives the part-mute training screen: the user can toggle seven drum and instrument parts, step
 * through songs, set the tempo and press start/stop, and each change is sent to the connected
 * instrument as a MIDI byte sequence. The same state also flows the other way, because a broadcast
 * receiver applies mute, tempo, song and mode changes that the device reports. muteStates,
 * songIndex and tempo are held in fields and written back to the SessionState singleton, so that
 * other screens and later visits start from the same values. onCreateView builds the views and the
 * receiver, onResume registers it and pushes settings, and onPause unregisters it.
 */
package app.training;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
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

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;

import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * The fragment owns no MIDI connection of its own. Every send goes through the
 * DTXHandleMidiPortMidi singleton on port 0, and most sends first check that it has an active
 * connection.
 */
public class PartMuteFragment2 extends Fragment
{
    private ImageButton startStopButton = null;
    private ImageButton changeSongUpButton = null;
    private ImageButton changeSongDownButton = null;
    /**
     * Slots 1 to 7 hold the hi-hat, snare, kick, tom, cymbal, bass and other buttons, in that
     * order. The loop and the listeners in onCreateView only ever touch indexes 1 to 7.
     */
    private ImageButton[] muteButtons = new ImageButton[9];
    /**
     * Indexes match muteButtons. true is drawn with the "off" image and white text, and it is sent
     * to the device as 1. This array is replaced in onCreateView by the one from SessionState.
     */
    private boolean[] muteStates = new boolean[9];
    private TextView songTitleText = null;
    /**
     * Position in AppDataLists.TrainingLists.genreLabels. The arrow buttons move it by one, and a
     * SongSelectDevice broadcast sets it directly. Either way the value is kept within 0 to
     * size-1.
     */
    private int songIndex = 0;
    private DTXSeekBar tempoSeekBar;
    private TextView bpmText;
    private ImageButton tempoUpButton;
    private ImageButton tempoDownButton;
    /**
     * Last accepted tempo value. It is the reference both for the ±30 jump check in the seek bar
     * listener and for the step done by the arrow buttons.
     */
    private int tempo = 0;
    private TextView startButtonText;
    /**
     * Set when a touch on the tempo bar begins. The first progress change after that is then
     * checked against tempo, so that a touch landing far from the current thumb cannot make the
     * value jump.
     */
    private boolean tempoTracking = false;
    /**
     * Set when that first check fails. Until the finger is lifted, every further progress change
     * is pushed back to tempo.
     */
    private boolean tempoLocked = false;

    private TextView hihatText;
    private TextView snareText;
    private TextView kickText;
    private TextView tomText;
    private TextView cymText;
    private TextView bassText;
    private TextView otherText;

    /**
     * Created in onCreateView, registered in onResume and unregistered in onPause. Each of the
     * thirteen filters below matches a single action string that onReceive switches on.
     */
    private TrainingReceiver receiver = null;
    private IntentFilter subModeFilter = null;
    private IntentFilter hihatMuteFilter = null;
    private IntentFilter snareMuteFilter = null;
    private IntentFilter kickMuteFilter = null;
    private IntentFilter tomMuteFilter = null;
    private IntentFilter cymMuteFilter = null;
    private IntentFilter bassMuteFilter = null;
    private IntentFilter otherMuteFilter = null;
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter trainingTypeFilter = null;

    /**
     * Sends the full set of part-mute messages: first the init sequence, then the setup sequence,
     * then one state message for each of the seven parts. It is called only when the device
     * reports training type 7.
     */
    private void sendMuteStates()
    {
        // Nothing is sent and no field changes when no connection is active, so it is safe to call
        // while disconnected.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        // The init and setup messages go out before any per-part message. The order of the sends
        // here is the order in which the device receives them.
        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteInitSequence.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        byte[] sendData1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteSetupSequence.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData1);

        // A separate conversion of the state template is made for each part. Only index 8 differs
        // between them, and it is set just before each send.
        byte[] sendDatahihat = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDatasnare = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDatakick = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDatatom = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDatacym = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDatabass = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());
        byte[] sendDataother = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStateSequence.toArray());

        // The values at index 8, 0x1F through 0x25, are the same per-part values the click
        // listeners put in their toggle messages for buttons 1 to 7. These state messages do not
        // write muteStates into index 9.
        sendDatahihat[8] = 0x1F;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatahihat);
        sendDatasnare[8] = 0x20;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatasnare);
        sendDatakick[8] = 0x21;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatakick);
        sendDatatom[8] = 0x22;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatatom);
        sendDatacym[8] = 0x23;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatacym);
        sendDatabass[8] = 0x24;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDatabass);
        sendDataother[8] = 0x25;
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendDataother);
    }

    /**
     * Guards every read from broadcast byte arrays. It returns false for a null array, a negative
     * index or an index at or past the end. For example, a 9-byte array fails for index 9 and
     * passes for index 8.
     */
    private static boolean hasIndex(byte[] data, int index)
    {
        return data != null && index >= 0 && index < data.length;
    }

    /**
     * Sends the training start sequence unchanged. It returns silently when there is no
     * connection.
     */
    private void sendTrainingStart()
    {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingStartSequence.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
    }

    /**
     * Sends the training settings sequence unchanged, or does nothing without a connection. It is
     * called from onResume and when a connect broadcast arrives while the session is ready.
     */
    private void sendTrainingSettings()
    {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingSettingsSequence.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
    }

    /**
     * Flips muteStates[index], redraws the button and its label to match, and stores the array in
     * SessionState. The redraw checks the state before it flips, so a part that was true is drawn
     * with the "on" image and black text and then becomes false. An index outside 1 to 7 draws
     * nothing but still flips the flag.
     */
    private void toggleMute(final ImageButton button, int index)
    {
        // Branches on the state before the flip. The drawing in each branch therefore shows the
        // new state.
        if(muteStates[index])
        {//ON
            if(index == 1)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                hihatText.setTextColor(Color.BLACK);
            }
            else if(index == 2)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                snareText.setTextColor(Color.BLACK);
            }
            else if(index == 3)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                kickText.setTextColor(Color.BLACK);
            }
            else if(index == 4)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                tomText.setTextColor(Color.BLACK);
            }
            else if(index == 5)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                cymText.setTextColor(Color.BLACK);
            }
            else if(index == 6)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                bassText.setTextColor(Color.BLACK);
            }
            else if(index == 7)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                otherText.setTextColor(Color.BLACK);
            }
            // The flag is flipped only after the redraw, which is why this branch draws the "on"
            // look for the value it is about to set to false.
            muteStates[index] = false;
            SessionState.getInstance().setPartMuteStates(muteStates);
        }
        else
        {//OFF
            if(index == 1)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                hihatText.setTextColor(Color.WHITE);
            }
            else if(index == 2)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                snareText.setTextColor(Color.WHITE);
            }
            else if(index == 3)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                kickText.setTextColor(Color.WHITE);
            }
            else if(index == 4)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                tomText.setTextColor(Color.WHITE);
            }
            else if(index == 5)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                cymText.setTextColor(Color.WHITE);
            }
            else if(index == 6)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                bassText.setTextColor(Color.WHITE);
            }
            else if(index == 7)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                otherText.setTextColor(Color.WHITE);
            }
            // Mirror of the branch above: a false entry gets the "off" image and white text and
            // then becomes true.
            muteStates[index] = true;
            SessionState.getInstance().setPartMuteStates(muteStates);
        }
    }

    /**
     * Redraws one button and label from the stored state without changing it. onCreateView uses it
     * to show the values loaded from SessionState. The mapping matches toggleMute after a flip:
     * false gives the "on" image with black text, and true gives "off" with white text.
     */
    private void updateMuteLabel(final ImageButton button, int index)
    {
        if(!muteStates[index])
        {//ON
            if(index == 1)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                hihatText.setTextColor(Color.BLACK);
            }
            else if(index == 2)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                snareText.setTextColor(Color.BLACK);
            }
            else if(index == 3)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                kickText.setTextColor(Color.BLACK);
            }
            else if(index == 4)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                tomText.setTextColor(Color.BLACK);
            }
            else if(index == 5)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                cymText.setTextColor(Color.BLACK);
            }
            else if(index == 6)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                bassText.setTextColor(Color.BLACK);
            }
            else if(index == 7)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_on);
                otherText.setTextColor(Color.BLACK);
            }
        }
        else
        {//OFF
            if(index == 1)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                hihatText.setTextColor(Color.WHITE);
            }
            else if(index == 2)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                snareText.setTextColor(Color.WHITE);
            }
            else if(index == 3)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                kickText.setTextColor(Color.WHITE);
            }
            else if(index == 4)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                tomText.setTextColor(Color.WHITE);
            }
            else if(index == 5)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                cymText.setTextColor(Color.WHITE);
            }
            else if(index == 6)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                bassText.setTextColor(Color.WHITE);
            }
            else if(index == 7)
            {
                button.setImageResource(R.drawable.dtx_mutebutton_off);
                otherText.setTextColor(Color.WHITE);
            }
        }
    }

    /**
     * Sends the current tempo only when the argument is the tempo seek bar itself. Any other
     * object, or the lack of a connection, sends nothing. The value is read back from the bar
     * rather than from the tempo field.
     */
    private void sendTempo(Object obj)
    {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null)
            return;

        // The callers that change tempo set the seek bar first and then call this method, so the
        // value read here is the new one.
        if (obj == tempoSeekBar)
        {
            //TEMPO
            byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoSequence.toArray());
            int nValue = tempoSeekBar.getValue();

            // The tempo is split into two 7-bit parts: the quotient by 128 goes to index 9 and the
            // remainder to index 10. For example, 130 gives 1 at index 9 and 2 at index 10. Both
            // parts stay in 0 to 127 for any value below 16384.
            int nHighMidi = nValue / 128;
            sendData[9] = (byte)nHighMidi;

            int nLowMidi = nValue - nHighMidi * 128;
            sendData[10] = (byte)nLowMidi;
            DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
        }
    }

    /**
     * Swaps this screen for another training fragment in R.id.container. Before that it pops every
     * back stack entry, so the new screen replaces the whole stack instead of stacking on top of
     * it.
     */
    private void showFragment(Fragment fragment)
    {
        FragmentManager fragmentManager = getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // The null name together with POP_BACK_STACK_INCLUSIVE clears all entries, not just the
        // top one.
        fragmentManager.popBackStack(null,   FragmentManager.POP_BACK_STACK_INCLUSIVE);
        fragmentTransaction.replace(R.id.container, fragment);
        fragmentTransaction.commit();
    }

    /**
     * Inflates the layout, loads song, tempo and mute state from SessionState, wires every
     * control, and builds the receiver and filters. Registration is left to onResume, which runs
     * after this method.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        final View root = inflater.inflate(R.layout.fragment_dtx_training_partmute,container,false);
        bpmText = (TextView) root.findViewById(R.id.bpm_val_training);
        // The label is shown from the stored tempo first. It is set again from the seek bar once
        // the bar is set up.
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        TextView subModeNameText = (TextView) root.findViewById(R.id.toolbar_title_training);
        ImageButton subModeLeftButton = (ImageButton) root.findViewById(R.id.toolbar_left_button);
        ImageButton subModeinfoButton = (ImageButton) root.findViewById(R.id.settingBtn);

        // This screen has no back or settings action in the toolbar, so both buttons are hidden
        // but still take up their space.
        subModeLeftButton.setVisibility(View.INVISIBLE);
        subModeinfoButton.setVisibility(View.INVISIBLE);
        subModeNameText.setText(AppDataLists.TrainingLists.TrainingTitles.partMuteTitle);

        startStopButton = (ImageButton) root.findViewById(R.id.start_stop_button);
        // The screen opens in the running state, so the button starts with the stop image and
        // label.
        startStopButton.setImageResource(R.drawable.dtx_stopbutton_l);
        startButtonText = (TextView) root.findViewById(R.id.startBtnTxt);
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Stop));
        startStopButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The start/stop message always carries 1 at index 9. This handler does not check
                // the connection before sending.
                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopSequence.toArray());
                sendData[9] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
                // When the session is not ready, the press also leaves this screen by popping the
                // parent back stack.
                if(!SessionState.getInstance().isReady())
                    getParentFragmentManager().popBackStack();
            }
        });

        changeSongUpButton = (ImageButton) root.findViewById(R.id.changeSongUpBtn);
        changeSongDownButton = (ImageButton) root.findViewById(R.id.changeSongDownBtn);
        songTitleText = (TextView) root.findViewById(R.id.songTitle);
        songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
        // songIndex is loaded from SessionState here. After the listeners are attached, the title
        // and both arrow images are set again from the same stored value.
        songIndex = SessionState.getInstance().getSongIndex();

        // Lets holding either song arrow repeat its click, so each repeat goes through the bound
        // checks in the click listeners.
        RepeatClickHelper.attachRepeat(changeSongUpButton);
        RepeatClickHelper.attachRepeat(changeSongDownButton);

        if(songIndex == 0)
        {
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        }
        else if(songIndex <= 10)
        {
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        changeSongDownButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Does nothing at the first song, so songIndex never drops below 0.
                if (songIndex - 1 < 0)
                    return;
                songIndex--;
                songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                // The new index is stored in SessionState through setScore, and the same call is
                // used by the up button and the song-select broadcast.
                SessionState.getInstance().setScore(songIndex);
                // After stepping down there is always a later song, so the up arrow is shown
                // enabled again.
                if(songIndex < AppDataLists.TrainingLists.genreLabels.size())
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                if(songIndex <= 0)
                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                // The song-select message carries the new index at index 10, cast to a byte.
                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectSequence.toArray());
                sendData[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
            }
        });
        changeSongUpButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v) {
                // Returns when songIndex is already the last index. With five songs, index 3 gives
                // 5 > 5, which is false, so it moves to 4. Index 4 gives 6 > 5 and returns.
                if (songIndex + 2 > AppDataLists.TrainingLists.genreLabels.size())
                    return;
                songIndex++;
                songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setScore(songIndex);
                if (songIndex > 0)
                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                // Greys the up arrow as soon as the last song is reached. With five songs that
                // happens when songIndex becomes 4.
                if (songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size())
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectSequence.toArray());
                sendData[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, sendData);
            }
        });
        // Sets the title and both arrows from the stored index, using the same rules as the
        // song-select broadcast: up is grey at the last song and down is grey at index 0.
        songIndex = SessionState.getInstance().getSongIndex();
        songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
        if(songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size())
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        else
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        if(songIndex <= 0)
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        else
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);

        // Entry 0 of tempoRange is used as the minimum and entry 2 as the maximum, with the stored
        // tempo as the starting value. The arrow buttons check the same two entries.
        int initTempo = SessionState.getInstance().getTempo();
        tempoSeekBar = (DTXSeekBar) root.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(
                AppDataLists.MidiValueLists.tempoRange.get(0).intValue(),
                initTempo,
                AppDataLists.MidiValueLists.tempoRange.get(2).intValue());
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While locked, every change, including one from the finger still dragging, is
                // forced back to the last accepted tempo. Nothing is sent until the touch ends.
                if (tempoLocked) {
                    tempoSeekBar.setProgressInternal(tempo);
                    return;
                }

                DTXSeekBar seek = (DTXSeekBar)seekBar;
                // Keeps the value inside the bar's range before it is compared or shown.
                seek.clampToRange();

                // Only the first change of a touch is checked. With tempo 120, moving to 145 is
                // accepted and ends the check. Moving to 170 is more than 30 away, so the bar
                // snaps back to 120 and locks.
                if (tempoTracking) {
                    if (seek.getValue() <= tempo + 30 &&
                            seek.getValue() >= tempo - 30)
                        tempoTracking = false;
                    else {
                        tempoSeekBar.setProgressInternal(tempo);
                        tempoLocked = true;
                        return;
                    }
                }

                // The label and the tempo field follow the bar even for changes the program makes
                // itself. Only user touches cause a send from this listener.
                bpmText.setText(String.valueOf(seek.getValue()));
                tempo = seek.getValue();
                // A program-made change is not sent from here. Callers such as the arrow buttons
                // call sendTempo themselves.
                if (fromUser) {
                    //fromUserがtrueなら通常タッチ。
                    sendTempo(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tempoTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger clears both flags, so the next touch is checked afresh.
                tempoLocked = false;
                tempoTracking = false;
            }
        });
        tempoUpButton = (ImageButton) root.findViewById(R.id.partMutetempoUpArrow);
        tempoDownButton = (ImageButton) root.findViewById(R.id.partMutetempoUnArrow);

        RepeatClickHelper.attachRepeat(tempoUpButton);
        RepeatClickHelper.attachRepeat(tempoDownButton);

        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the range minimum. A step down happens only while tempo is above it, so
                // it can reach the minimum but never go below.
                if (AppDataLists.MidiValueLists.tempoRange.get(0).intValue() >= tempo)
                    return;
                tempo--;
                // The bar is updated before sendTempo because sendTempo reads the value from the
                // bar, not from the tempo field.
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the range maximum, mirroring the down button.
                if (AppDataLists.MidiValueLists.tempoRange.get(2).intValue() <= tempo)
                    return;
                tempo++;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });
        // Shows the value the bar actually holds after setRange, which may differ from the stored
        // tempo if the bar adjusted it.
        bpmText.setText(String.valueOf(tempoSeekBar.getValue()));

        // The order here sets the part numbering used across this class: 1 hi-hat, 2 snare, 3
        // kick, 4 tom, 5 cymbal, 6 bass, 7 other.
        muteButtons[1] = (ImageButton) root.findViewById(R.id.button_hi_hat);
        muteButtons[2] = (ImageButton) root.findViewById(R.id.button_snare);
        muteButtons[3] = (ImageButton) root.findViewById(R.id.button_kick);
        muteButtons[4] = (ImageButton) root.findViewById(R.id.button_tom);
        muteButtons[5] = (ImageButton) root.findViewById(R.id.button_cym);
        muteButtons[6] = (ImageButton) root.findViewById(R.id.button_bass);
        muteButtons[7] = (ImageButton) root.findViewById(R.id.button_ohter);

        hihatText = (TextView)root.findViewById(R.id.hihatTxt);
        snareText = (TextView)root.findViewById(R.id.snareTxt );
        kickText= (TextView)root.findViewById(R.id.kickTxt);
        tomText= (TextView)root.findViewById(R.id.tomTxt);
        cymText= (TextView)root.findViewById(R.id.cymTxt);
        bassText= (TextView)root.findViewById(R.id.bassTxt);
        otherText= (TextView)root.findViewById(R.id.otherTxt);

        // From here on the fields refer to the array returned by SessionState, and later toggles
        // and broadcasts change that array.
        muteStates = SessionState.getInstance().getPartMuteStates();

        // Runs from 1 to 7 only, matching the slots that have buttons and labels.
        for(int i = 1; i < 8; i ++)
        {
            updateMuteLabel(muteButtons[i], i);
        }

        // Each mute listener follows the same steps. It flips and redraws through toggleMute,
        // stores the states, then sends a toggle message whose index 8 names the part and whose
        // index 9 is 1 when the new state is true and 0 otherwise.
        muteButtons[1].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[1], 1);
                // SessionState is set again here after toggleMute has already stored it. The
                // message is built afterwards, so it uses the flipped value.
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                // The value at index 8 for each part is the same one sendMuteStates uses for that
                // part, 0x1F for the hi-hat through 0x25 for other.
                sendData[8] = 0x1F;
                // The value sent is the state after the toggle. If the hi-hat was false before the
                // press, it is now true and 1 is sent.
                if(muteStates[1])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        muteButtons[2].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[2], 2);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x20;
                if(muteStates[2])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        muteButtons[3].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[3], 3);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x21;
                if(muteStates[3])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        muteButtons[4].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[4], 4);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x22;
                if(muteStates[4])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        muteButtons[5].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[5], 5);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x23;
                if(muteStates[5])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        muteButtons[6].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[6], 6);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x24;
                if(muteStates[6])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });
        // The last part uses 0x25, the highest of the seven values sent at index 8.
        muteButtons[7].setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                toggleMute(muteButtons[7], 7);
                SessionState.getInstance().setPartMuteStates(muteStates);

                byte[] sendData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteToggleSequence.toArray());
                sendData[8] = 0x25;
                if(muteStates[7])
                    sendData[9] = (byte)1;
                else
                    sendData[9] = (byte)0;
                DTXHandleMidiPortMidi.getInstance().sendData(0 , sendData);
            }
        });

        // One receiver instance handles all thirteen actions. The filters are kept in fields so
        // that onResume can register each of them.
        receiver = new TrainingReceiver();
        subModeFilter = new IntentFilter("SUBMODEDevice");
        hihatMuteFilter = new IntentFilter("HihatMuteDevice");
        snareMuteFilter = new IntentFilter("SnareMuteDevice");
        kickMuteFilter = new IntentFilter("KickMuteDevice");
        tomMuteFilter = new IntentFilter("TomMuteDevice");
        cymMuteFilter = new IntentFilter("CymMuteDevice");
        bassMuteFilter = new IntentFilter("BassMuteDevice");
        otherMuteFilter = new IntentFilter("OtherMuteDevice");
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return root;
        
    }

    /**
     * Applies device-side events to this screen. Mute broadcasts mirror the click handlers without
     * sending anything back, tempo and song broadcasts update the display and SessionState, and a
     * training-type broadcast either stays here or swaps to another fragment.
     */
    public class TrainingReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            // An intent with no action is ignored, because the string switch below would otherwise
            // receive null.
            if (action == null)
                return;
            switch (action)
            {
                case "SUBMODEDevice":
                    // The sub-mode payload is read from index 9. Only the value 1 leaves this
                    // screen, and any other value, or a too-short or missing array, changes
                    // nothing.
                    byte[] srt = intent.getByteArrayExtra("SUBMODEDevice");
                    if (!hasIndex(srt, 9))
                        break;
                    int SU = (int) srt[9];
                    if (SU == 1)
                    {
                        getParentFragmentManager().popBackStack();
                    }
                    break;
                case "HihatMuteDevice":
                    // Each mute case reads the byte array stored under its own action name and
                    // ignores it if index 9 is missing.
                    byte[] hihatmuteButtonByteBuffer = intent.getByteArrayExtra("HihatMuteDevice");
                    if (!hasIndex(hihatmuteButtonByteBuffer, 9))
                        break;
                    // A value of 1 sets the part to true, with the "off" image and white text. Any
                    // other value, including 0 or a negative byte, sets it to false.
                    int hihatMuteButtonResID = (int) hihatmuteButtonByteBuffer[9];
                    if( hihatMuteButtonResID == 1)
                    {
                        muteButtons[1].setImageResource(R.drawable.dtx_mutebutton_off);
                        hihatText.setTextColor(Color.WHITE);
                        muteStates[1] = true;
                    }
                    else
                    {
                        muteButtons[1].setImageResource(R.drawable.dtx_mutebutton_on);
                        hihatText.setTextColor(Color.BLACK);
                        muteStates[1] = false;
                    }
                    // The device's state is stored, but no toggle message is sent back, so the
                    // device and the app stay in step without echoing.
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "SnareMuteDevice":
                    // Same handling as the hi-hat case, for part 2 and its label.
                    byte[] snaremuteButtonByteBuffer = intent.getByteArrayExtra("SnareMuteDevice");
                    if (!hasIndex(snaremuteButtonByteBuffer, 9))
                        break;
                    int snareMuteButtonResID = (int) snaremuteButtonByteBuffer[9];
                    if( snareMuteButtonResID == 1)
                    {
                        muteButtons[2].setImageResource(R.drawable.dtx_mutebutton_off);
                        snareText.setTextColor(Color.WHITE);
                        muteStates[2] = true;
                    }
                    else
                    {
                        muteButtons[2].setImageResource(R.drawable.dtx_mutebutton_on);
                        snareText.setTextColor(Color.BLACK);
                        muteStates[2] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "KickMuteDevice":
                    // Same handling for part 3, the kick button and label.
                    byte[] kickmuteButtonByteBuffer = intent.getByteArrayExtra("KickMuteDevice");
                    if (!hasIndex(kickmuteButtonByteBuffer, 9))
                        break;
                    int kickMuteButtonResID = (int) kickmuteButtonByteBuffer[9];
                    if( kickMuteButtonResID == 1)
                    {
                        muteButtons[3].setImageResource(R.drawable.dtx_mutebutton_off);
                        kickText.setTextColor(Color.WHITE);
                        muteStates[3] = true;
                    }
                    else
                    {
                        muteButtons[3].setImageResource(R.drawable.dtx_mutebutton_on);
                        kickText.setTextColor(Color.BLACK);
                        muteStates[3] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "TomMuteDevice":
                    // Same handling for part 4, the tom button and label.
                    byte[] tommuteButtonByteBuffer = intent.getByteArrayExtra("TomMuteDevice");
                    if (!hasIndex(tommuteButtonByteBuffer, 9))
                        break;
                    int tomMuteButtonResID = (int) tommuteButtonByteBuffer[9];
                    if( tomMuteButtonResID == 1)
                    {
                        muteButtons[4].setImageResource(R.drawable.dtx_mutebutton_off);
                        tomText.setTextColor(Color.WHITE);
                        muteStates[4] = true;
                    }
                    else
                    {
                        muteButtons[4].setImageResource(R.drawable.dtx_mutebutton_on);
                        tomText.setTextColor(Color.BLACK);
                        muteStates[4] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "CymMuteDevice":
                    // Same handling for part 5, the cymbal button and label.
                    byte[] cymmuteButtonByteBuffer = intent.getByteArrayExtra("CymMuteDevice");
                    if (!hasIndex(cymmuteButtonByteBuffer, 9))
                        break;
                    int cymMuteButtonResID = (int) cymmuteButtonByteBuffer[9];
                    if( cymMuteButtonResID == 1)
                    {
                        muteButtons[5].setImageResource(R.drawable.dtx_mutebutton_off);
                        cymText.setTextColor(Color.WHITE);
                        muteStates[5] = true;
                    }
                    else
                    {
                        muteButtons[5].setImageResource(R.drawable.dtx_mutebutton_on);
                        cymText.setTextColor(Color.BLACK);
                        muteStates[5] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "BassMuteDevice":
                    // Same handling for part 6, the bass button and label.
                    byte[] bassmuteButtonByteBuffer = intent.getByteArrayExtra("BassMuteDevice");
                    if (!hasIndex(bassmuteButtonByteBuffer, 9))
                        break;
                    int bassMuteButtonResID = (int) bassmuteButtonByteBuffer[9];
                    if( bassMuteButtonResID == 1)
                    {
                        muteButtons[6].setImageResource(R.drawable.dtx_mutebutton_off);
                        bassText.setTextColor(Color.WHITE);
                        muteStates[6] = true;
                    }
                    else
                    {
                        muteButtons[6].setImageResource(R.drawable.dtx_mutebutton_on);
                        bassText.setTextColor(Color.BLACK);
                        muteStates[6] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "OtherMuteDevice":
                    // Same handling for part 7, the "other" button and label.
                    byte[] othermuteButtonByteBuffer = intent.getByteArrayExtra("OtherMuteDevice");
                    if (!hasIndex(othermuteButtonByteBuffer, 9))
                        break;
                    int otherMuteButtonResID = (int) othermuteButtonByteBuffer[9];
                    if(otherMuteButtonResID == 1)
                    {
                        muteButtons[7].setImageResource(R.drawable.dtx_mutebutton_off);
                        otherText.setTextColor(Color.WHITE);
                        muteStates[7] = true;
                    }
                    else
                    {
                        muteButtons[7].setImageResource(R.drawable.dtx_mutebutton_on);
                        otherText.setTextColor(Color.BLACK);
                        muteStates[7] = false;
                    }
                    SessionState.getInstance().setPartMuteStates(muteStates);
                    break;
                case "TempoChangeOndevice":
                    // The tempo arrives as an int extra under a different key from the action
                    // name. A missing extra gives 0.
                    int currentTempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    //Session
                    SessionState.getInstance().setTempo(currentTempo);
                    bpmText.setText(String.valueOf(currentTempo));
                    // The bar, the label, the field and SessionState are all set from the device
                    // value, and no tempo message is sent back.
                    tempoSeekBar.setProgressInternal(currentTempo);
                    tempo = currentTempo;
                    break;
                case "ConnectDTX402":
                    // A new connection gets the training settings only when the session is ready.
                    if (SessionState.getInstance().isReady())
                    {
                        sendTrainingSettings();
                    }
                    break;
                // A disconnect is matched but changes nothing on this screen.
                case "DisconnectDTX402":
                    break;
                case "SongSelectDevice":
                    byte[] songSelUpDown = intent.getByteArrayExtra("SongSelectDevice");
                    // The song index is read from byte 10, the same position the arrow buttons
                    // write.
                    if (!hasIndex(songSelUpDown, 10))
                        break;
                    int selectedSong = (int) songSelUpDown[10];
                    // Values outside the song list are dropped. With five songs, 5 or -1 is
                    // ignored while 4 is accepted.
                    if (selectedSong < 0 || selectedSong >= AppDataLists.TrainingLists.genreLabels.size())
                        break;
                    songIndex = selectedSong;

                    SessionState.getInstance().setScore(songIndex);
                    songTitleText.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                    // The arrow images follow the same rules as in onCreateView, so a
                    // device-driven selection leaves the controls looking the same as a tap would.
                    if(songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size())
                        changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                    else
                        changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                    if(songIndex <= 0)
                        changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    else
                        changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    break;
                // Byte 9 selects the training type. Each case stores the matching gate type in
                // SessionState before acting.
                case "TrainingTypeDevice": //Change Mode
                    byte[] trainingTypeByteBuffer = intent.getByteArrayExtra("TrainingTypeDevice");
                    if (!hasIndex(trainingTypeByteBuffer, 9))
                        break;
                    int typeid = (int) trainingTypeByteBuffer[9];
                    // Values 0 to 9 are handled. Any other value leaves the gate type and the
                    // screen as they are.
                    switch(typeid)
                    {
                        case 0:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            Fragment fragment8 = new TrainingStartFragment2();
                            showFragment(fragment8);
                            break;
                        }
                        case 1:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            Fragment fragment8 = new TrainingStartFragment2();
                            showFragment(fragment8);
                            break;
                        }
                        case 2:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            Fragment fragment8 = new DynamicGateFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 3:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            Fragment fragment8 = new TrainingSongPartFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 4:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            Fragment fragment8 = new SongScoreStartFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 5:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            Fragment fragment8 = new MeasureBreakFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 6:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            Fragment fragment8 = new TrainingChangeUpFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 7:
                        {
                            // Type 7 is part mute itself, so no fragment swap happens. The start
                            // sequence goes first, then the full set of mute messages.
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            sendTrainingStart();
                            sendMuteStates();
                            break;
                        }
                        case 8:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            Fragment fragment8 = new FastBlastEndFragment();
                            showFragment(fragment8);
                            break;
                        }
                        case 9:
                        {
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            Fragment fragment8 = new TrainingStartFragment();
                            showFragment(fragment8);
                            break;
                        }
                    }
                // After an inner case the outer case continues here, which only breaks, so no
                // other action is handled.
                default:
                    break;
            }
        }
    }

    /**
     * Unregisters the receiver while the screen is not in the foreground, so broadcasts are not
     * applied to a paused view.
     */
    @Override
    public void onPause()
    {
        getActivity().unregisterReceiver(receiver);

        super.onPause();
    }

    @Override
    public void onResume()
    {
        // The tempo is reloaded from SessionState each time the screen resumes, so changes made
        // elsewhere while it was paused are shown.
        super.onResume();

        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        tempo = SessionState.getInstance().getTempo();
        tempoSeekBar.setProgressInternal(tempo);

        // Each filter is registered separately on the same receiver as not exported, so only
        // broadcasts from within the app reach it.
        ContextCompat.registerReceiver(getActivity(), receiver , subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , hihatMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , snareMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , kickMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , tomMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , cymMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , bassMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , otherMuteFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver , trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The settings are sent after registration, on every resume. Without an active connection
        // this does nothing.
        sendTrainingSettings();
    }
}
