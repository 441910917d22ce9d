/*
 * Runs a training screen that mutes single drum and backing parts and controls tempo, song choice
 * and start/stop on a connected instrument over MIDI. Each user action takes a template from
 * ByteSequences, writes values at fixed byte positions and sends it through the
 * DTXHandleMidiPortMidi singleton on port 0. The SessionState singleton holds the tempo, song
 * index and mute flags that this screen reads and writes. onCreateView binds views, attaches
 * listeners and builds intent filters; onResume re-reads the session tempo, registers one
 * DeviceReceiver for every filter and sends the training mode message, and onPause unregisters it.
 * Device broadcasts come back through DeviceReceiver, which copies mute, tempo and song changes
 * into the views and the session, or swaps in another fragment when the device reports a new
 * training type or sub mode.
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
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * Training: part mute configuration and playback control.
 */
public class PartMuteFragment extends Fragment {

    private ImageButton startStopButton = null;
    private ImageButton changeSongUpButton = null;
    private ImageButton changeSongDownButton = null;
    /**
     * Slots 1 to 7 hold the hi-hat, snare, kick, tom, cymbal, bass and other buttons; slots 0 and
     * 8 stay null, so every loop and listener here touches only indices 1 through 7.
     */
    private ImageButton[] muteButtons = {null, null, null, null, null, null, null, null, null};
    /**
     * Mute flag per part, indexed like muteButtons; true means muted, which the views show with
     * the dtx_mutebutton_off drawable and a white label. setupMuteButtons replaces this array with
     * the one SessionState returns.
     */
    private boolean[] muteStates = {false, false, false, false, false, false, false, false, false};
    private TextView songTitleView = null;

    /**
     * Zero-based index into AppDataLists.TrainingLists.genreLabels, and also the value written to
     * byte 10 of the song select message.
     */
    private int songIndex = 0;
    private DTXSeekBar tempoSeekBar = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;

    private TextView startButtonText = null;
    /**
     * Current tempo in BPM as this screen knows it. The seek bar listener, the arrow buttons and
     * tempo broadcasts all update it, and it is both the centre of the 30 BPM drag check and the
     * value the bar snaps back to.
     */
    private int tempo = 0;
    /**
     * True from the start of a drag until that drag's first progress change has been judged, so
     * only the first jump of a drag is checked against the 30 BPM window.
     */
    private boolean seekTracking = false;
    /**
     * Set when a drag's first jump is refused; while it is true every progress change snaps back
     * to tempo, until the finger lifts.
     */
    private boolean seekRejected = false;

    private TextView bpmText = null;
    private TextView hihatText = null;
    private TextView snareText = null;
    private TextView kickText = null;
    private TextView tomText = null;
    private TextView cymText = null;
    private TextView bassText = null;
    private TextView otherText = null;

    /**
     * One receiver object serves all fourteen filters below; onResume registers it once per filter
     * and onPause removes it with a single call.
     */
    private DeviceReceiver receiver = null;
    private IntentFilter submodeFilter = null;
    private IntentFilter hihatFilter = null;
    private IntentFilter snareFilter = null;
    private IntentFilter kickFilter = null;
    private IntentFilter tomFilter = null;
    private IntentFilter cymFilter = null;
    private IntentFilter bassFilter = null;
    private IntentFilter otherFilter = null;
    private IntentFilter tempoFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter trainingTypeFilter = null;

    /**
     * Setup order matters: bindViews must run first because setupTempoControls writes bpmText and
     * its listener updates it. setupReceivers only builds the filters; nothing is received until
     * onResume registers them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dtx_training_partmute, container, false);
        this.bindViews(view);
        this.setupToolbar(view);
        this.setupStartStopButton(view);
        this.setupTempoControls(view);
        this.setupSongControls(view);
        this.setupMuteButtons(view);
        this.setupReceivers();
        return view;
    }

    /**
     * Tempo is re-read from SessionState on every resume, so a change stored by another screen
     * while this one was paused shows in both the label and the seek bar.
     */
    @Override
    public void onResume() {
        super.onResume();
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
        tempo = SessionState.getInstance().getTempo();
        tempoSeekBar.setProgressInternal(tempo);

        // Registered as not exported, so only broadcasts sent from within this app reach the
        // receiver; each of these calls adds one more action to the same receiver object.
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.hihatFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.snareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.kickFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.tomFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.cymFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.bassFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.otherFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), this.receiver, this.trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Sent after the receiver is registered; sendTrainingMode returns without sending when
        // there is no active connection.
        this.sendTrainingMode();
    }

    @Override
    public void onPause() {
        // A single unregister call removes the receiver from all fourteen filters registered in
        // onResume, which keeps registration and removal paired across every resume and pause.
        getActivity().unregisterReceiver(this.receiver);
        super.onPause();
    }

    /**
     * Only the BPM label is bound here; every other view is looked up by the setup method that
     * uses it.
     */
    private void bindViews(View view) {
        bpmText = view.findViewById(R.id.bpm_val_training);
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));
    }

    /**
     * The settings button stays in the layout but is hidden, so it keeps its space without being
     * clickable.
     */
    private void setupToolbar(View view) {
        TextView titleText = view.findViewById(R.id.toolbar_title_training);
        ImageButton backbtn = view.findViewById(R.id.toolbar_left_button);
        ImageButton settingButton = view.findViewById(R.id.settingBtn);
        settingButton.setVisibility(View.INVISIBLE);
        titleText.setText(AppDataLists.TrainingLists.TrainingTitles.partMuteTitle);
        // Back sets the session label to "Song", sends the exit message with byte 9 set to 0, then
        // finishes the whole activity rather than popping this fragment.
        backbtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.exitMessage.toArray());
                data[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
                getActivity().finish();
                // Called right after finish so the close animation pair applies to this exit.
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });
    }

    private void setupStartStopButton(View view) {
        startStopButton = view.findViewById(R.id.start_stop_button);
        startStopButton.setImageResource(R.drawable.dtx_startbutton_l);
        startButtonText = view.findViewById(R.id.startBtnTxt);
        // The label is set to the start string here, and nothing in this class changes it
        // afterwards.
        startButtonText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Training_Start));

        // Each press sends the start/stop message twice back to back, first with byte 10 set to 1
        // and then with 0, and only after both are sent checks the session.
        startStopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopMessage.toArray());
                data[10] = (byte) 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);

                byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.startStopMessage.toArray());
                data2[10] = (byte) 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data2);

                // When SessionState reports not ready, the screen moves on to PartMuteFragment2
                // and records the change on the back stack, so Back returns here; when it is
                // ready, the press only sends the two messages.
                if (!SessionState.getInstance().isReady()) {
                    FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                    PartMuteFragment2 fragment2 = new PartMuteFragment2();
                    transaction.replace(R.id.container, fragment2);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });
    }

    private void setupTempoControls(View view) {
        // The seek bar bounds come from tempoRange, with element 0 as the minimum and element 2 as
        // the maximum, and the session tempo goes between them; element 1 is not read here.
        int initialTempo = SessionState.getInstance().getTempo();
        tempoSeekBar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), initialTempo,
                AppDataLists.MidiValueLists.tempoRange.get(2));
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Once a drag has been refused, every change until onStopTrackingTouch puts the
                // bar back at tempo and sends nothing.
                if (seekRejected) {
                    tempoSeekBar.setProgressInternal(tempo);
                    return;
                }

                DTXSeekBar seek = (DTXSeekBar) seekBar;
                seek.clampToRange();
                // While dragging, ignore jumps of more than 30 BPM from the current tempo
                if (seekTracking) {
                    // Example with tempo 120: a first drag value of 151 or 89 is refused, while
                    // 150 or 90 passes, clears seekTracking and lets the rest of that drag move
                    // without this check.
                    if (seek.getValue() > tempo + 30 || seek.getValue() < tempo - 30) {
                        // Returning here leaves bpmText, tempo and the device untouched.
                        tempoSeekBar.setProgressInternal(tempo);
                        seekRejected = true;
                        return;
                    }
                    // Because the flag clears after the first accepted change, a drag that starts
                    // within 30 BPM of tempo may end anywhere in the bar's range.
                    seekTracking = false;
                }

                // Each accepted change updates the label and tempo, but only changes reported with
                // fromUser true send a tempo message; changes reported with fromUser false are
                // shown without being sent.
                bpmText.setText(String.valueOf(seek.getValue()));
                tempo = seek.getValue();
                if (fromUser) {
                    // sendTempo reads tempoSeekBar's value again instead of using progress.
                    sendTempo(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the one-shot jump check for the drag that is starting.
                seekTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Both flags clear at the end of every drag, so the next drag starts with a fresh
                // check.
                seekRejected = false;
                seekTracking = false;
            }
        });

        tempoUpButton = view.findViewById(R.id.partMutetempoUpArrow);
        tempoDownButton = view.findViewById(R.id.partMutetempoUnArrow);

        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        // Steps tempo down by one BPM unless it is already at or below the minimum, moves the bar,
        // then sends the new value directly. For example, if the minimum were 30, tempo 31 steps
        // to 30 and the next press returns at once.
        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int min = AppDataLists.MidiValueLists.tempoRange.get(0);
                if (min >= tempo) {
                    return;
                }
                tempo--;
                tempoSeekBar.setProgressInternal(tempo);
                // Sent here explicitly because the bar's own listener sends only for changes
                // reported as user driven.
                sendTempo(tempoSeekBar);
            }
        });

        // Mirror of the down button against the maximum: if the maximum were 300, tempo 299 steps
        // to 300 and further presses return before changing anything.
        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int max = AppDataLists.MidiValueLists.tempoRange.get(2);
                if (max <= tempo) {
                    return;
                }
                tempo++;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        // Shows the bar's value once setRange has been applied.
        bpmText.setText(String.valueOf(tempoSeekBar.getValue()));
    }

    /**
     * Song stepping keeps songIndex within 0 to genreLabels.size() - 1, grays the arrow at either
     * end and sends the chosen index to the device on each step.
     */
    private void setupSongControls(View view) {
        changeSongUpButton = view.findViewById(R.id.changeSongUpBtn);
        changeSongDownButton = view.findViewById(R.id.changeSongDownBtn);
        songTitleView = view.findViewById(R.id.songTitle);
        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));

        songIndex = SessionState.getInstance().getSongIndex();
        RepeatClickHelper.attach(changeSongUpButton);
        RepeatClickHelper.attach(changeSongDownButton);
        if (songIndex == 0) {

            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if (songIndex <= 10) {
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }

        // Down returns at index 0. Otherwise it steps back, stores the index in the session,
        // re-enables the right arrow because any lower index is below the last one, and grays the
        // left arrow on reaching 0.
        changeSongDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((songIndex - 1) < 0) {
                    return;
                }
                songIndex--;
                songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                // setSongName is given the index, not the label text.
                SessionState.getInstance().setSongName(songIndex);
                if (songIndex < AppDataLists.TrainingLists.genreLabels.size()) {
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);

                }

                if (songIndex <= 0) {

                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }
                // Byte 10 carries the new index; the template is built again for each press.
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectMessage.toArray());
                data[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });

        // Up stops at the last label through the test songIndex + 2 > size. With 11 labels, index
        // 9 may step to 10, but at 10 the test 12 > 11 returns. The right arrow grays when the new
        // index is the last one.
        changeSongUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ((songIndex + 2) > AppDataLists.TrainingLists.genreLabels.size()) {
                    return;
                }
                songIndex++;
                songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setSongName(songIndex);
                // After a step up the index is at least 1, so the left arrow is re-enabled on
                // every step.
                if (songIndex > 0) {

                    changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);

                }

                if ((songIndex + 1) == AppDataLists.TrainingLists.genreLabels.size()) {
                    changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);

                }
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.songSelectMessage.toArray());
                data[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });

        // Re-reads the session index and sets both arrow images from it, so the images left after
        // setup depend only on where that index sits in the list.
        songIndex = SessionState.getInstance().getSongIndex();
        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
        if ((songIndex + 1) == AppDataLists.TrainingLists.genreLabels.size()) {
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else {
            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
        if (songIndex <= 0) {
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else {
            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
        }
    }

    /**
     * Binds the seven part buttons and labels, paints their stored mute state from the session,
     * then gives each button a listener that differs only in its index and in the value written to
     * byte 8.
     */
    private void setupMuteButtons(View view) {
        muteButtons[1] = view.findViewById(R.id.button_hi_hat);
        muteButtons[2] = view.findViewById(R.id.button_snare);
        muteButtons[3] = view.findViewById(R.id.button_kick);
        muteButtons[4] = view.findViewById(R.id.button_tom);
        muteButtons[5] = view.findViewById(R.id.button_cym);
        muteButtons[6] = view.findViewById(R.id.button_bass);
        muteButtons[7] = view.findViewById(R.id.button_ohter);
        hihatText = view.findViewById(R.id.hihatTxt);
        snareText = view.findViewById(R.id.snareTxt);
        kickText = view.findViewById(R.id.kickTxt);
        tomText = view.findViewById(R.id.tomTxt);
        cymText = view.findViewById(R.id.cymTxt);
        bassText = view.findViewById(R.id.bassTxt);
        otherText = view.findViewById(R.id.otherTxt);

        // From here muteStates is the array SessionState returns; it needs at least eight entries,
        // since indices up to 7 are read and written.
        muteStates = SessionState.getInstance().getPartMuteStates();
        // Starts at 1 and stops before 8, matching the filled button slots.
        for (int i = 1; i < 8; i++) {
            refreshMuteButton(muteButtons[i], i);
        }

        // Hi-hat: toggleMute flips the flag and the visuals, then byte 8 is set to 0x1F and byte 9
        // to 1 if the part is now muted or 0 if not. The six listeners below follow the same
        // pattern with 0x20 to 0x25 for snare through other.
        muteButtons[1].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[1], 1);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x1F;
                if (muteStates[1]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);

            }
        });
        muteButtons[2].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[2], 2);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x20;
                if (muteStates[2]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
        muteButtons[3].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[3], 3);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x21;
                if (muteStates[3]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
        muteButtons[4].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[4], 4);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x22;
                if (muteStates[4]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
        muteButtons[5].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[5], 5);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x23;
                if (muteStates[5]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
        muteButtons[6].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[6], 6);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x24;
                if (muteStates[6]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
        muteButtons[7].setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleMute(muteButtons[7], 7);
                SessionState.getInstance().setPartMuteStates(muteStates);
                byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteMessage.toArray());
                data[8] = 0x25;
                if (muteStates[7]) {
                    data[9] = (byte) 1;
                } else {
                    data[9] = (byte) 0;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, data);
            }
        });
    }

    /**
     * Action strings here must match the case labels in DeviceReceiver.onReceive, and most of them
     * are also the extra key read there; a broadcast whose action has no filter never reaches the
     * receiver.
     */
    private void setupReceivers() {
        receiver = new DeviceReceiver();
        submodeFilter = new IntentFilter("SUBMODEDevice");
        hihatFilter = new IntentFilter("HihatMuteDevice");
        snareFilter = new IntentFilter("SnareMuteDevice");
        kickFilter = new IntentFilter("KickMuteDevice");
        tomFilter = new IntentFilter("TomMuteDevice");
        cymFilter = new IntentFilter("CymMuteDevice");
        bassFilter = new IntentFilter("BassMuteDevice");
        otherFilter = new IntentFilter("OtherMuteDevice");
        tempoFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
    }

    /**
     * Flips one part's flag and redraws it from the old value: a muted part (true) gets the _on
     * drawable and a black label and becomes false, and an unmuted part gets the _off drawable and
     * a white label and becomes true. An index outside 1 to 7 still flips its flag but changes no
     * view. The session is updated at once in both branches.
     */
    private void toggleMute(final ImageButton btn, final int index) {
        if (muteStates[index]) {
            switch (index) {
                case 1:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    hihatText.setTextColor(Color.BLACK);
                    break;
                case 2:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    snareText.setTextColor(Color.BLACK);
                    break;
                case 3:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    kickText.setTextColor(Color.BLACK);
                    break;
                case 4:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    tomText.setTextColor(Color.BLACK);
                    break;
                case 5:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    cymText.setTextColor(Color.BLACK);
                    break;
                case 6:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    bassText.setTextColor(Color.BLACK);
                    break;
                case 7:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    otherText.setTextColor(Color.BLACK);
                    break;
                default:
                    break;
            }
            muteStates[index] = false;
            SessionState.getInstance().setPartMuteStates(muteStates);
        } else {
            switch (index) {
                case 1:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    hihatText.setTextColor(Color.WHITE);
                    break;
                case 2:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    snareText.setTextColor(Color.WHITE);
                    break;
                case 3:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    kickText.setTextColor(Color.WHITE);
                    break;
                case 4:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    tomText.setTextColor(Color.WHITE);
                    break;
                case 5:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    cymText.setTextColor(Color.WHITE);
                    break;
                case 6:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    bassText.setTextColor(Color.WHITE);
                    break;
                case 7:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    otherText.setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
            muteStates[index] = true;
            SessionState.getInstance().setPartMuteStates(muteStates);
        }
    }

    /**
     * Paints a part from its stored flag without changing it, used when the screen is built: false
     * gives the _on drawable and a black label, true gives the _off drawable and a white label.
     */
    private void refreshMuteButton(final ImageButton btn, final int index) {
        if (!muteStates[index]) {
            switch (index) {
                case 1:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    hihatText.setTextColor(Color.BLACK);
                    break;
                case 2:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    snareText.setTextColor(Color.BLACK);
                    break;
                case 3:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    kickText.setTextColor(Color.BLACK);
                    break;
                case 4:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    tomText.setTextColor(Color.BLACK);
                    break;
                case 5:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    cymText.setTextColor(Color.BLACK);
                    break;
                case 6:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    bassText.setTextColor(Color.BLACK);
                    break;
                case 7:
                    btn.setImageResource(R.drawable.dtx_mutebutton_on);
                    otherText.setTextColor(Color.BLACK);
                    break;
                default:
                    break;
            }
        } else {
            switch (index) {
                case 1:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    hihatText.setTextColor(Color.WHITE);
                    break;
                case 2:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    snareText.setTextColor(Color.WHITE);
                    break;
                case 3:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    kickText.setTextColor(Color.WHITE);
                    break;
                case 4:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    tomText.setTextColor(Color.WHITE);
                    break;
                case 5:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    cymText.setTextColor(Color.WHITE);
                    break;
                case 6:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    bassText.setTextColor(Color.WHITE);
                    break;
                case 7:
                    btn.setImageResource(R.drawable.dtx_mutebutton_off);
                    otherText.setTextColor(Color.WHITE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Does nothing without an active connection or when passed any object other than tempoSeekBar;
     * otherwise it sends the bar's value, not the tempo field.
     */
    private void sendTempo(Object seekBarObj) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        if (seekBarObj == tempoSeekBar) {
            byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.tempoMessage.toArray());
            int value = tempoSeekBar.getValue();
            // Tempo is sent as two 7-bit bytes
            int upper = value / 128;
            int lower = value - upper * 128;
            data[9] = (byte) upper;
            data[10] = (byte) lower;
            DTXHandleMidiPortMidi.getInstance().sendData(0, data);
        }
    }

    /**
     * Sends the setup request, the status request, then one part mute request per part with byte 8
     * set from 0x1F to 0x25, the same per-part values the mute buttons send. All nine messages are
     * built before any is sent, and nothing is sent without an active connection.
     */
    private void sendMuteInit() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.setupRequestMessage.toArray());
        byte[] data2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.statusRequestMessage.toArray());
        byte[] data31 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data31[8] = (byte) 0x1F;
        byte[] data32 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data32[8] = (byte) 0x20;
        byte[] data33 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data33[8] = (byte) 0x21;
        byte[] data34 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data34[8] = (byte) 0x22;
        byte[] data35 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data35[8] = (byte) 0x23;
        byte[] data36 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data36[8] = (byte) 0x24;
        byte[] data37 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteRequestMessage.toArray());
        data37[8] = (byte) 0x25;

        // Send order is setup request, status request, then the parts in ascending byte 8 order.
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data31);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data32);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data33);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data34);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data35);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data36);
        DTXHandleMidiPortMidi.getInstance().sendData(0, data37);
    }

    /**
     * Sends the training mode template without changing any byte; skipped when there is no active
     * connection.
     */
    private void sendTrainingMode() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingModeMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * Sends the part mute start template without changing any byte; skipped when there is no
     * active connection.
     */
    private void sendPartMuteStart() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }
        byte[] data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.partMuteStartMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    /**
     * True when the array exists and is long enough to read the given index: for a ten-byte array,
     * index 9 passes and 10 fails. Every caller passes a nonnegative index.
     */
    private static boolean hasIndex(byte[] data, int index) {
        return data != null && index < data.length;
    }

    /**
     * Pops the whole back stack (a null name with flag 1, POP_BACK_STACK_INCLUSIVE), then replaces
     * the container without adding to the back stack, so the new fragment becomes the base screen
     * and Back does not return here.
     */
    private void showFragment(Fragment fragment) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, 1);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    /**
     * Runs on the main thread for each broadcast whose filter was registered in onResume and
     * dispatches on the action string. Each byte extra is checked with hasIndex before any index
     * is read; a short or missing payload and an action with no case do nothing.
     */
    public class DeviceReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    // A sub mode value of 2 at byte 9 pushes PartMuteFragment2 onto the back
                    // stack, the same move the start button makes when the session is not ready;
                    // any other value is ignored.
                    case "SUBMODEDevice":
                        byte[] dataA = intent.getByteArrayExtra("SUBMODEDevice");
                        if (!hasIndex(dataA, 9)) {
                            break;
                        }
                        if (dataA[9] == 2) {
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            PartMuteFragment2 fragment2 = new PartMuteFragment2();
                            transaction.replace(R.id.container, fragment2);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        break;
                    // Device mute reports set the view and the flag directly, without calling
                    // toggleMute and without sending anything back. Byte 9 equal to 1 means muted
                    // and any other value means unmuted; each part case below works the same way.
                    case "HihatMuteDevice":
                        byte[] data1 = intent.getByteArrayExtra("HihatMuteDevice");
                        if (!hasIndex(data1, 9)) {
                            break;
                        }
                        if (data1[9] == 1) {
                            muteButtons[1].setImageResource(R.drawable.dtx_mutebutton_off);
                            hihatText.setTextColor(Color.WHITE);
                            muteStates[1] = true;
                        } else {
                            muteButtons[1].setImageResource(R.drawable.dtx_mutebutton_on);

                            hihatText.setTextColor(Color.BLACK);
                            muteStates[1] = false;
                        }
                        // The updated array is stored back in the session after each device
                        // report, so a later screen reads the device's mute state.
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "SnareMuteDevice":
                        byte[] data2 = intent.getByteArrayExtra("SnareMuteDevice");
                        if (!hasIndex(data2, 9)) {
                            break;
                        }
                        if (data2[9] == 1) {
                            muteButtons[2].setImageResource(R.drawable.dtx_mutebutton_off);
                            snareText.setTextColor(Color.WHITE);
                            muteStates[2] = true;
                        } else {
                            muteButtons[2].setImageResource(R.drawable.dtx_mutebutton_on);
                            snareText.setTextColor(Color.BLACK);
                            muteStates[2] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "KickMuteDevice":
                        byte[] data3 = intent.getByteArrayExtra("KickMuteDevice");
                        if (!hasIndex(data3, 9)) {
                            break;
                        }
                        if (data3[9] == 1) {
                            muteButtons[3].setImageResource(R.drawable.dtx_mutebutton_off);
                            kickText.setTextColor(Color.WHITE);
                            muteStates[3] = true;
                        } else {
                            muteButtons[3].setImageResource(R.drawable.dtx_mutebutton_on);
                            kickText.setTextColor(Color.BLACK);
                            muteStates[3] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "TomMuteDevice":
                        byte[] data4 = intent.getByteArrayExtra("TomMuteDevice");
                        if (!hasIndex(data4, 9)) {
                            break;
                        }
                        if (data4[9] == 1) {
                            muteButtons[4].setImageResource(R.drawable.dtx_mutebutton_off);
                            tomText.setTextColor(Color.WHITE);
                            muteStates[4] = true;
                        } else {
                            muteButtons[4].setImageResource(R.drawable.dtx_mutebutton_on);
                            tomText.setTextColor(Color.BLACK);
                            muteStates[4] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "CymMuteDevice":
                        byte[] data5 = intent.getByteArrayExtra("CymMuteDevice");
                        if (!hasIndex(data5, 9)) {
                            break;
                        }
                        if (data5[9] == 1) {
                            muteButtons[5].setImageResource(R.drawable.dtx_mutebutton_off);
                            cymText.setTextColor(Color.WHITE);
                            muteStates[5] = true;
                        } else {
                            muteButtons[5].setImageResource(R.drawable.dtx_mutebutton_on);
                            cymText.setTextColor(Color.BLACK);
                            muteStates[5] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "BassMuteDevice":
                        byte[] data6 = intent.getByteArrayExtra("BassMuteDevice");
                        if (!hasIndex(data6, 9)) {
                            break;
                        }
                        if (data6[9] == 1) {
                            muteButtons[6].setImageResource(R.drawable.dtx_mutebutton_off);
                            bassText.setTextColor(Color.WHITE);
                            muteStates[6] = true;
                        } else {
                            muteButtons[6].setImageResource(R.drawable.dtx_mutebutton_on);
                            bassText.setTextColor(Color.BLACK);
                            muteStates[6] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    case "OtherMuteDevice":
                        byte[] data7 = intent.getByteArrayExtra("OtherMuteDevice");
                        if (!hasIndex(data7, 9)) {
                            break;
                        }
                        if (data7[9] == 1) {
                            muteButtons[7].setImageResource(R.drawable.dtx_mutebutton_off);
                            otherText.setTextColor(Color.WHITE);
                            muteStates[7] = true;
                        } else {
                            muteButtons[7].setImageResource(R.drawable.dtx_mutebutton_on);
                            otherText.setTextColor(Color.BLACK);
                            muteStates[7] = false;
                        }
                        SessionState.getInstance().setPartMuteStates(muteStates);
                        break;
                    // The tempo arrives as an int extra under TempoCurrentOnDevice rather than
                    // under the action name, and a missing extra reads as 0. The local tempo hides
                    // the field, which is why the last write names PartMuteFragment.this.
                    case "TempoChangeOndevice":
                        int tempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                        SessionState.getInstance().setTempo(tempo);
                        bpmText.setText(String.valueOf(tempo));
                        tempoSeekBar.setProgressInternal(tempo);
                        PartMuteFragment.this.tempo = tempo;
                        break;
                    // On reconnect the training mode message is sent again, but only when the
                    // session reports ready.
                    case "ConnectDTX402":
                        if (SessionState.getInstance().isReady()) {
                            sendTrainingMode();
                        }
                        break;
                    case "DisconnectDTX402":
                        break;
                    case "SongSelectDevice":
                        byte[] data8 = intent.getByteArrayExtra("SongSelectDevice");
                        // The song index is byte 10 and must lie within 0 to size - 1. Java bytes
                        // are signed, so a raw value of 128 or more reads as negative and fails
                        // the < 0 test. Unlike the arrow buttons, this path sends nothing back to
                        // the device.
                        if (!hasIndex(data8, 10) || data8[10] < 0
                                || data8[10] >= AppDataLists.TrainingLists.genreLabels.size()) {
                            break;
                        }
                        songIndex = data8[10];
                        SessionState.getInstance().setSongName(songIndex);
                        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                        // The arrows are derived again with the same end tests used at setup.
                        if ((songIndex + 1) == AppDataLists.TrainingLists.genreLabels.size()) {
                            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        } else {
                            changeSongUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }
                        if (songIndex <= 0) {
                            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        } else {
                            changeSongDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }
                        break;
                    // Byte 9 selects the training type. Each value from 0 to 9 records a gate type
                    // in the session, and every value except 7 replaces the screen through
                    // showFragment. Value 7 keeps this screen and sends the part mute start
                    // message, then the setup, status and per-part mute requests; values outside 0
                    // to 9 are ignored.
                    case "TrainingTypeDevice":
                        byte[] data9 = intent.getByteArrayExtra(action);
                        if (!hasIndex(data9, 9)) {
                            break;
                        }
                        switch (data9[9]) {
                            case 0:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                PartMuteFragment.this.showFragment(new TrainingStartFragment2());
                                break;
                            case 1:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                PartMuteFragment.this.showFragment(new TrainingStartFragment2());
                                break;
                            case 2:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                PartMuteFragment.this.showFragment(new DynamicGateFragment());
                                break;
                            case 3:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                PartMuteFragment.this.showFragment(new TrainingSongPartFragment());
                                break;
                            case 4:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                PartMuteFragment.this.showFragment(new SongScoreStartFragment());
                                break;
                            case 5:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                PartMuteFragment.this.showFragment(new MeasureBreakFragment());
                                break;
                            case 6:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                PartMuteFragment.this.showFragment(new TrainingChangeUpFragment());
                                break;
                            case 7:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                sendPartMuteStart();
                                sendMuteInit();
                                break;
                            case 8:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                PartMuteFragment.this.showFragment(new FastBlastEndFragment());
                                break;
                            case 9:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                PartMuteFragment.this.showFragment(new TrainingStartFragment());
                                break;
                        }
                        break;
                }
            }
        }
    }
}
