/*
 * Drives the song-part training screen: it lets the user step through songs, pick one of up to
 * eight drum parts, start training and open a song's score, sending a MIDI command to the DTX402
 * for each choice through the DTXHandleMidiPortMidi singleton. The song index and chosen part are
 * kept both in this fragment and in SessionState, so the screen can be rebuilt from the session in
 * onCreateView and onResume. Each command is built by taking a byte template from ByteSequences
 * and overwriting one or two positions before sending it on port 0. Broadcasts from the device are
 * handled by the inner DeviceReceiver, which is registered in onResume and unregistered in
 * onPause; it keeps the part highlight, song title and arrows in step with the instrument and can
 * swap in another training fragment.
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
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists.TrainingLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class TrainingSongPartFragment extends Fragment {
    /**
     * Number of part buttons to show for each song, indexed by songIndex, so it has one entry per
     * song (ten in all); for example song 7 maps to 5, which shows parts 0 to 4 and hides 5 to 7.
     * Any songIndex outside 0..9 passed here throws an ArrayIndexOutOfBoundsException.
     */
    private static final int[] visiblePartCounts = {8, 6, 6, 6, 6, 6, 6, 5, 6, 5};

    private TextView songTitleView = null;
    private ImageButton startButton = null;
    private ImageButton songUpButton = null;
    private ImageButton songDownButton = null;
    /**
     * Eight parallel arrays indexed by part number 0..7; the views are filled in by onCreateView,
     * so none of the view-touching methods may run before it.
     */
    private ImageButton[] partButtons = { null, null, null, null, null, null, null, null };
    /**
     * Selection flag per part; the code keeps at most one entry true, and part 0 starts selected.
     */
    private boolean[] partSelected = { true, false, false, false, false, false, false, false };
    /**
     * Spacer views between part buttons; only indices 0..6 are ever looked up, so entry 7 stays
     * null and setVisibleParts skips it.
     */
    private TextView[] partSpaces = { null, null, null, null, null, null, null, null };
    private TextView[] partLabels = { null, null, null, null, null, null, null, null };
    private FrameLayout[] partFrames = { null, null, null, null, null, null, null, null };
    /**
     * Filler views shown in place of hidden parts, one inside and one outside each part slot, so
     * the row keeps its layout when a song has fewer than eight parts.
     */
    private TextView[] inNotSpaces = { null, null, null, null, null, null, null, null };
    private TextView[] outNotSpaces = { null, null, null, null, null, null, null, null };

    /**
     * Current song position, from 0 up to the genre label count minus one; it is overwritten from
     * SessionState in onCreateView, onResume and the score handler, and from the device in
     * DeviceReceiver.
     */
    private int songIndex = 0;
    /**
     * Base value added to songIndex when the song number command is built in DeviceReceiver; for
     * songIndex 2 it gives 0x16 + 2 = 0x18.
     */
    private byte songOffset = 0x16;

    /**
     * Marks exactly one part as chosen: the matching label turns black with the "on" button image,
     * and every other part is cleared to white text and the "off" image. A value outside 0..7
     * leaves every part unselected.
     */
    private void highlightPart(int selected) {
        for (int i = 0; i < partButtons.length; i++) {
            if (i == selected) {
                partSelected[i] = true;
                partLabels[i].setTextColor(0xFF000000);
                partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
            } else {
                partSelected[i] = false;
                partLabels[i].setTextColor(0xFFFFFFFF);
                partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
            }
        }
    }

    /**
     * Shows the first partCount part slots and hides the rest, swapping in the two filler views
     * for each hidden slot; for partCount 6, slots 0..5 are visible and 6 and 7 are gone. A count
     * of 8 or more shows all slots, and 0 or less hides all of them.
     */
    private void setVisibleParts(int partCount) {
        for (int i = 0; i < partButtons.length; i++) {
            if (i < partCount) {
                partFrames[i].setVisibility(View.VISIBLE);
                // partSpaces has no view at index 7, so the spacer is only toggled for slots 0..6.
                if (i != 7) {
                    partSpaces[i].setVisibility(View.VISIBLE);
                }
                inNotSpaces[i].setVisibility(View.GONE);
                outNotSpaces[i].setVisibility(View.GONE);
            } else {
                partFrames[i].setVisibility(View.GONE);
                if (i != 7) {
                    partSpaces[i].setVisibility(View.GONE);
                }
                inNotSpaces[i].setVisibility(View.VISIBLE);
                outNotSpaces[i].setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false, since the fragment manager adds the returned view to
        // the container itself.
        View v = inflater.inflate(R.layout.fragment_dtx_training_songpart_start, container, false);
        TextView title = v.findViewById(R.id.toolbar_title_training);
        ImageButton back_action = v.findViewById(R.id.toolbar_left_button);
        ImageButton setting = v.findViewById(R.id.settingBtn);
        title.setText(TrainingLists.TrainingTitles.songPartGateTitle);

        // 戻るボタンの設定
        back_action.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the session label before leaving, then tells the device the gate is off
                // by zeroing byte 9 of the gate settings command before it is sent.
                SessionState.getInstance().setLabel("Song");
                byte[] gateSettings = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.gateSettingsCommand.toArray(new Byte[0]));
                gateSettings[9] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, gateSettings);
                // Closes the hosting activity rather than popping a fragment, and plays the close
                // animation pair for that exit.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        // 設定ボタンの設定
        setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the training settings screen in the same container; adding it to the back
                // stack lets the back key return to this fragment, and the four animations cover
                // both the forward and the return transition.
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                TrainingSettingFragment3 setting = new TrainingSettingFragment3();
                transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                transaction.replace(R.id.container, setting);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // スタートボタンの設定
        startButton = v.findViewById(R.id.startBtn);
        startButton.setImageResource(R.drawable.dtx_startbutton_l);
        startButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(final View v) {
                // Simulates a full press of the device's start key: the same template is sent
                // twice, with byte 10 set to 1 for the press and then 0 for the release, in that
                // order.
                SessionState.getInstance().setLabel("Song");
                byte[] keyPress = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.startKeyCommand.toArray(new Byte[0]));
                keyPress[10] = 0x01;
                DTXHandleMidiPortMidi.getInstance().sendData(0, keyPress);
                byte[] keyRelease = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.startKeyCommand.toArray(new Byte[0]));
                keyRelease[10] = 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, keyRelease);

                // Only when SessionState reports not ready does the screen move on to the stop
                // fragment; otherwise the user stays here after the key press.
                if (!SessionState.getInstance().isReady()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    Fragment Start = new TrainingStopFragment();
                    transaction.replace(R.id.container, Start);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // 演奏曲選択ボタンと曲名の設定
        songUpButton = v.findViewById(R.id.songpartSongUpBtn);
        songDownButton = v.findViewById(R.id.songpartSongDownBtn);
        songTitleView = v.findViewById(R.id.songTitle);
        // At this point songIndex still holds its field value, so this first title comes from that
        // value; the title is set again further down once the session index is known.
        songTitleView.setText(String.valueOf(TrainingLists.genreLabels.get(songIndex)));

        // Pulls the song last chosen in the session so the arrow images below reflect it.
        songIndex = SessionState.getInstance().getSongIndex();

        // リピートクリックを設定
        RepeatClickHelper.setRepeatClick(songUpButton);
        RepeatClickHelper.setRepeatClick(songDownButton);
        // First pass at the arrow images; both images are assigned again after the listeners are
        // set, from a fresh read of the session index.
        if (songIndex == 0) {
            songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if (songIndex <= 10) {
            songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }
        songDownButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Stops at the first song: from songIndex 0 the candidate is -1 and the click does
                // nothing, so the index never goes negative.
                int songCount = songIndex - 1;
                if (songCount < 0) {
                    return;
                }
                songIndex--;
                songTitleView.setText(String.valueOf(TrainingLists.genreLabels.get(songIndex)));
                // Stores the new song index in the session so onResume and the score button pick
                // it up later.
                SessionState.getInstance().setScore(songIndex);
                // Any step down leaves a later song, so the right arrow is shown active again.
                if (songIndex < TrainingLists.genreLabels.size()) {
                    songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if (songIndex <= 0) {
                    songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }
                // 演奏曲変更をDTX402へ送信
                byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songChangeCommand.toArray(new Byte[0]));
                cmd[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                // Resizes the part row to the number of parts the newly chosen song has.
                setVisibleParts(visiblePartCounts[songIndex]);
            }
        });
        songUpButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Allows a step only while a later label exists: with ten labels, songIndex 8
                // gives 10, which is not above 10, so it moves to 9; at 9 it gives 11 and the
                // click is ignored, keeping the index at most size minus one.
                int songCount = songIndex + 2;
                if (songCount > TrainingLists.genreLabels.size()) {
                    return;
                }
                songIndex++;
                songTitleView.setText(String.valueOf(TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setScore(songIndex);
                if (songIndex > 0) {
                    songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                // Grays the right arrow once the last label is reached, for example at songIndex 9
                // with ten labels.
                if ((songIndex + 1) == TrainingLists.genreLabels.size()) {
                    songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }
                // 演奏曲変更をDTX402へ送信
                byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songChangeCommand.toArray(new Byte[0]));
                cmd[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                setVisibleParts(visiblePartCounts[songIndex]);
            }
        });

        // 前回選択された曲を選択
        songIndex = SessionState.getInstance().getSongIndex();
        songTitleView.setText(String.valueOf(TrainingLists.genreLabels.get(songIndex)));
        // The right arrow is gray only on the last song; the left arrow below is gray only on the
        // first.
        if ((songIndex + 1) == TrainingLists.genreLabels.size()) {
            songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else {
            songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
        if (songIndex <= 0) {
            songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else {
            songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
        }

        // 参加するパートボタンの設定
        partButtons[0] = v.findViewById(R.id.oneBtn);
        partButtons[1] = v.findViewById(R.id.twoBtn);
        partButtons[2] = v.findViewById(R.id.threeBtn);
        partButtons[3] = v.findViewById(R.id.fourthBtn);
        partButtons[4] = v.findViewById(R.id.fifthBtn);
        partButtons[5] = v.findViewById(R.id.sixthBtn);
        partButtons[6] = v.findViewById(R.id.seventhBtn);
        partButtons[7] = v.findViewById(R.id.eightBtn);

        partSpaces[0] = v.findViewById(R.id.oneBtnSpace);
        partSpaces[1] = v.findViewById(R.id.twoBtnSpace);
        partSpaces[2] = v.findViewById(R.id.threeBtnSpace);
        partSpaces[3] = v.findViewById(R.id.fourthBtnSpace);
        partSpaces[4] = v.findViewById(R.id.fifthBtnSpace);
        partSpaces[5] = v.findViewById(R.id.sixthBtnSpace);
        partSpaces[6] = v.findViewById(R.id.seventhBtnSpace);
        partFrames[0] = v.findViewById(R.id.oneFrame);
        partFrames[1] = v.findViewById(R.id.twoFrame);
        partFrames[2] = v.findViewById(R.id.threeFrame);
        partFrames[3] = v.findViewById(R.id.fourthFrame);
        partFrames[4] = v.findViewById(R.id.fifthFrame);
        partFrames[5] = v.findViewById(R.id.sixthFrame);
        partFrames[6] = v.findViewById(R.id.seventhFrame);
        partFrames[7] = v.findViewById(R.id.eightFrame);

        partLabels[0] = v.findViewById(R.id.oneTxt);
        partLabels[1] = v.findViewById(R.id.twoTxt);
        partLabels[2] = v.findViewById(R.id.threeTxt);
        partLabels[3] = v.findViewById(R.id.fourthTxt);
        partLabels[4] = v.findViewById(R.id.fifthTxt);
        partLabels[5] = v.findViewById(R.id.sixthTxt);
        partLabels[6] = v.findViewById(R.id.seventhTxt);
        partLabels[7] = v.findViewById(R.id.eightTxt);

        inNotSpaces[0] = v.findViewById(R.id.inNotSpace1);
        inNotSpaces[1] = v.findViewById(R.id.inNotSpace2);
        inNotSpaces[2] = v.findViewById(R.id.inNotSpace3);
        inNotSpaces[3] = v.findViewById(R.id.inNotSpace4);
        inNotSpaces[4] = v.findViewById(R.id.inNotSpace5);
        inNotSpaces[5] = v.findViewById(R.id.inNotSpace6);
        inNotSpaces[6] = v.findViewById(R.id.inNotSpace7);
        inNotSpaces[7] = v.findViewById(R.id.inNotSpace8);

        outNotSpaces[0] = v.findViewById(R.id.outNotSpace1);
        outNotSpaces[1] = v.findViewById(R.id.outNotSpace2);
        outNotSpaces[2] = v.findViewById(R.id.outNotSpace3);
        outNotSpaces[3] = v.findViewById(R.id.outNotSpace4);
        outNotSpaces[4] = v.findViewById(R.id.outNotSpace5);
        outNotSpaces[5] = v.findViewById(R.id.outNotSpace6);
        outNotSpaces[6] = v.findViewById(R.id.outNotSpace7);
        outNotSpaces[7] = v.findViewById(R.id.outNotSpace8);

        // Handler for part 0. The flag is flipped first: if the part was not selected it becomes
        // selected, the session page is set to 0, the other parts are cleared, and the part choice
        // command is sent; if it was already selected the flip clears it and the else branch
        // selects it again, so clicking the chosen part never leaves the screen with no part and
        // sends nothing.
        partButtons[0].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[0]) {
                    partSelected[0] = false;
                } else {
                    partSelected[0] = true;
                }
                if (partSelected[0]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 0) {
                            SessionState.getInstance().setPage(0);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            // Byte 7 of the part choice command carries the current song index and
                            // byte 9 the part number, both cast to byte.
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                            // Part 0 also stores the song index in the session score alongside the
                            // page.
                            SessionState.getInstance().setScore(songIndex);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[0] = true;
                    partLabels[0].setTextColor(0xFF000000);
                    partButtons[0].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 1, following the same flip-then-select rule as part 0 and sending part
        // number 1 in byte 9 with the current song in byte 7.
        partButtons[1].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[1]) {
                    partSelected[1] = false;
                } else {
                    partSelected[1] = true;
                }
                if (partSelected[1]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 1) {
                            SessionState.getInstance().setPage(1);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[1] = true;
                    partLabels[1].setTextColor(0xFF000000);
                    partButtons[1].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 2; a repeat click on it re-selects it without sending a command.
        partButtons[2].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[2]) {
                    partSelected[2] = false;
                } else {
                    partSelected[2] = true;
                }
                if (partSelected[2]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 2) {
                            SessionState.getInstance().setPage(2);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[2] = true;
                    partLabels[2].setTextColor(0xFF000000);
                    partButtons[2].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 3; choosing it records page 3 in the session before the command is
        // sent.
        partButtons[3].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[3]) {
                    partSelected[3] = false;
                } else {
                    partSelected[3] = true;
                }
                if (partSelected[3]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 3) {
                            SessionState.getInstance().setPage(3);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[3] = true;
                    partLabels[3].setTextColor(0xFF000000);
                    partButtons[3].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 4, using the same part choice template with byte 9 set to 4.
        partButtons[4].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[4]) {
                    partSelected[4] = false;
                } else {
                    partSelected[4] = true;
                }
                if (partSelected[4]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 4) {
                            SessionState.getInstance().setPage(4);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[4] = true;
                    partLabels[4].setTextColor(0xFF000000);
                    partButtons[4].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 5; every other part is set to unselected while looping.
        partButtons[5].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[5]) {
                    partSelected[5] = false;
                } else {
                    partSelected[5] = true;
                }
                if (partSelected[5]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 5) {
                            SessionState.getInstance().setPage(5);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[5] = true;
                    partLabels[5].setTextColor(0xFF000000);
                    partButtons[5].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 6, which writes 6 to both the session page and byte 9.
        partButtons[6].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[6]) {
                    partSelected[6] = false;
                } else {
                    partSelected[6] = true;
                }
                if (partSelected[6]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 6) {
                            SessionState.getInstance().setPage(6);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[6] = true;
                    partLabels[6].setTextColor(0xFF000000);
                    partButtons[6].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });
        // Handler for part 7, the last slot, which is only visible for songs whose part count is
        // 8.
        partButtons[7].setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (partSelected[7]) {
                    partSelected[7] = false;
                } else {
                    partSelected[7] = true;
                }
                if (partSelected[7]) {
                    for (int i = 0; i < partButtons.length; i++) {
                        if (i == 7) {
                            SessionState.getInstance().setPage(7);
                            partLabels[i].setTextColor(0xFF000000);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            byte[] cmd = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartChoiceCommand.toArray(new Byte[0]));
                            cmd[7] = (byte) songIndex;
                            cmd[9] = (byte) i;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, cmd);
                        } else {
                            partSelected[i] = false;
                            partLabels[i].setTextColor(0xFFFFFFFF);
                            partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                        }
                    }
                } else {
                    partSelected[7] = true;
                    partLabels[7].setTextColor(0xFF000000);
                    partButtons[7].setImageResource(R.drawable.dtx_songpartbutton_on);
                }
            }
        });

        // スコア表示ボタン
        ImageButton score = v.findViewById(R.id.scoreBtn);
        score.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                songIndex = SessionState.getInstance().getSongIndex();
                Intent intent;
                switch (songIndex) {
                    case 0:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part01_POP1");
                        intent.putExtra("TITLE", "POP1");
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part02_POP2");
                        intent.putExtra("TITLE", "POP2");
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part03_ROCK1");
                        intent.putExtra("TITLE", "ROCK1");
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part04_ROCK2");
                        intent.putExtra("TITLE", "ROCK2");
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part05_METAL");
                        intent.putExtra("TITLE", "METAL");
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part06_FUNK");
                        intent.putExtra("TITLE", "FUNK");
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part07_HIPHOP");
                        intent.putExtra("TITLE", "HIPHOP");
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part08_EDM");
                        intent.putExtra("TITLE", "EDM");
                        startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part09_JAZZ");
                        intent.putExtra("TITLE", "JAZZ");
                        startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "part10_LATIN");
                        intent.putExtra("TITLE", "LATIN");
                        startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        });

        // 選択されたページのボタンを押下状態にする
        highlightPart(SessionState.getInstance().getPage());

        // デバイスレシーバーとフィルターの準備
        deviceReceiver = new DeviceReceiver();
        subModeFilter = new IntentFilter("SUBMODEDevice");                  // 実行中の画面
        genreFilter = new IntentFilter("GenreGetDevice");                   // ジャンル変更
        songPartFilter = new IntentFilter("SongPartChoiceDevice");          // パート選択
        songSelectFilter = new IntentFilter("SongSelectDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");        // ゲート種類の変更
        trainingTimerFilter = new IntentFilter("TrainingTimerDevice");      // トレーニング画面のタイマー

        return v;
    }

    @Override
    public void onPause() {
        // Unregistering in onPause balances the registrations made in onResume, so broadcasts are
        // not delivered while the fragment is not in the foreground.
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Registers the receiver for every device action as not exported, so only broadcasts from
        // within the app reach it.
        super.onResume();
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, genreFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songPartFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, trainingTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Rebuilds the highlight and part row from the session each time the fragment returns to
        // the foreground; songIndex must be 0..9 here because it indexes visiblePartCounts.
        songIndex = SessionState.getInstance().getSongIndex();
        int page = SessionState.getInstance().getPage();
        highlightPart(page);
        setVisibleParts(visiblePartCounts[songIndex]);

        // DTX402へ送信
        sendSongPartSettings();
    }

    /**
     * Uses byte 9 of the genre broadcast directly as the number of visible parts, so a value of 5
     * shows parts 0 to 4.
     */
    private void applyGenre(byte[] cmd) {
        setVisibleParts(cmd[9]);
    }

    /**
     * Sends three templates unchanged, in the order training params, training state, training
     * song, but only when a MIDI connection is active.
     */
    private void sendTrainingParams() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.trainingParamsCommand.toArray(new Byte[0]));
        byte[] data1 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.trainingStateCommand.toArray(new Byte[0]));
        byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.trainingSongCommand.toArray(new Byte[0]));
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data2);
    }

    /**
     * Sends the song-part settings template unchanged when a MIDI connection is active, and
     * returns quietly otherwise.
     */
    private void sendSongPartSettings() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songPartSettingsCommand.toArray(new Byte[0]));
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * Clears the whole back stack and then puts the given fragment in the container without adding
     * it to the back stack, so back from the new screen does not return here.
     */
    private void replaceFragment(Fragment f) {
        FragmentManager fm = getParentFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        ft.replace(R.id.container, f);
        ft.commit();
    }

    // ブロードキャストレシーバーの定義
    private TrainingSongPartFragment.DeviceReceiver deviceReceiver = null;
    /**
     * Filters for the broadcast actions the receiver listens to; they are created in onCreateView
     * and registered in onResume.
     */
    private IntentFilter subModeFilter = null;
    private IntentFilter genreFilter = null;
    private IntentFilter songPartFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;
    private IntentFilter trainingTimerFilter = null;

    /**
     * Turns each device broadcast into screen updates, device commands or a switch to another
     * training fragment. Every branch reads its payload from an extra named after the action,
     * usually taking the value at byte 9.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action string is first mapped to a small code, and a second switch acts on that
            // code; an unknown action keeps -1 and falls to the default, which does nothing.
            int intentFilter = -1;
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "SUBMODEDevice":
                        intentFilter = 0;
                        break;
                    case "GenreGetDevice":
                        intentFilter = 1;
                        break;
                    case "SongPartChoiceDevice":
                        intentFilter = 2;
                        break;
                    case "SongSelectDevice":
                        intentFilter = 3;
                        break;
                    case "ConnectDTX402":
                        intentFilter = 4;
                        break;
                    case "DisconnectDTX402":
                        intentFilter = 5;
                        break;
                    case "TrainingTypeDevice":
                        intentFilter = 6;
                        break;
                    case "TrainingTimerDevice":
                        intentFilter = 7;
                        break;
                }
                // Code 5 (DisconnectDTX402) is mapped but has no branch of its own, so a
                // disconnect broadcast changes nothing on this screen.
                switch (intentFilter) {
                    case 0:
                        byte[] cmd = intent.getByteArrayExtra("SUBMODEDevice");
                        // A submode value of 0x02 in byte 9 moves to the stop fragment, which is
                        // added to the back stack.
                        if (cmd[9] == 0x02) {
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            TrainingStopFragment stopFragment = new TrainingStopFragment();
                            transaction.replace(R.id.container, stopFragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        break;
                    case 1:
                        byte[] genreData = intent.getByteArrayExtra("GenreGetDevice");
                        applyGenre(genreData);
                        break;
                    case 2:
                        byte[] partData = intent.getByteArrayExtra("SongPartChoiceDevice");
                        // The device has picked a part: byte 9 is treated as the part number, and
                        // the matching button is highlighted and stored as the session page while
                        // the others are cleared, like highlightPart but also writing the page.
                        byte songPart = partData[9];
                        for (int i = 0; i < partButtons.length; i++) {
                            if (i == songPart) {
                                partSelected[i] = true;
                                SessionState.getInstance().setPage(songPart);
                                partLabels[i].setTextColor(0xFF000000);
                                partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_on);
                            } else {
                                partSelected[i] = false;
                                partLabels[i].setTextColor(0xFFFFFFFF);
                                partButtons[i].setImageResource(R.drawable.dtx_songpartbutton_off);
                            }
                        }
                        break;
                    case 3:
                        byte[] songSelectData = intent.getByteArrayExtra("SongSelectDevice");
                        // The device has picked a song: byte 10 becomes the new songIndex, and the
                        // title and both arrows are updated using the same first and last rules as
                        // the arrow buttons.
                        songIndex = songSelectData[10];
                        SessionState.getInstance().setScore(songIndex);
                        songTitleView.setText(String.valueOf(TrainingLists.genreLabels.get(songIndex)));
                        if ((songIndex + 1) == TrainingLists.genreLabels.size()) {
                            songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        } else {
                            songUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }
                        if (songIndex <= 0) {
                            songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        } else {
                            songDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }
                        // 演奏曲変更をDTX402へ送信
                        byte[] cmd1 = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.songNumberCommand.toArray(new Byte[0]));
                        // Echoes the choice back in two commands: the song number command gets
                        // songOffset plus songIndex in byte 8 (0x16 + 3 = 0x19 for song 3), and
                        // the request53_0_0 template gets the plain index in byte 7.
                        cmd1[8] = (byte) (songOffset + songIndex);
                        DTXHandleMidiPortMidi.getInstance().sendData(0, cmd1);
                        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray(ByteSequences.request53_0_0.toArray(new Byte[0]));
                        data[7] = (byte) songIndex;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                        break;
                    case 4:
                        // On reconnection the song-part settings are sent again, but only while
                        // SessionState reports ready.
                        if (SessionState.getInstance().isReady()) {
                            sendSongPartSettings();
                        }
                        break;
                    case 6:
                        byte[] data1 = intent.getByteArrayExtra("TrainingTypeDevice");
                        // Byte 9 selects the training type; each value records the matching gate
                        // type in the session and, apart from 3, replaces this screen with that
                        // type's fragment through replaceFragment.
                        switch (data1[9]) {
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                replaceFragment(new TrainingStartFragment2());
                                break;
                            case 1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                replaceFragment(new TrainingStartFragment2());
                                break;
                            case 2:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                replaceFragment(new DynamicGateFragment());
                                break;
                            case 3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                // Value 3 is the song-part gate this screen already shows, so
                                // instead of changing fragments it only sends the three training
                                // parameter commands.
                                sendTrainingParams();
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
                            default:
                                break;
                        }
                        break;
                    case 7:
                        byte[] data2 = intent.getByteArrayExtra("TrainingTimerDevice");
                        // Byte 9 of the timer broadcast is stored as the session timer index, with
                        // no change to this screen.
                        byte hits = data2[9];
                        SessionState.getInstance().setTimerIndex(hits);
                        break;
                    default:
                        break;
                }
            }
        }
    }
}
