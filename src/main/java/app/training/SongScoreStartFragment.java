/*
 * Shows the song-score training start screen and keeps its tempo, click, song-selection and start
 * controls in step with a MIDI device. User actions build byte messages from ByteSequences
 * templates, patch one or two bytes, and send them on port 0 through the DTXHandleMidiPortMidi
 * singleton. Device changes arrive as local broadcasts that DeviceEventReceiver turns back into
 * view and SessionState updates, or into navigation to another training screen. onCreateView must
 * run before onResume, because it finds the views and builds the receiver and its seven filters.
 * onResume registers them and onPause unregisters them. The tempo, songIndex and clickEnabled
 * fields are the shared state between the listeners and the receiver.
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
import jp.co.dalratix.emi.dtx402touch.Activity.DTXPdfViewerActivity;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * A single screen; its state lives in the fields below and in SessionState, which outlives this
 * instance.
 */
public class SongScoreStartFragment extends Fragment {

    private ImageButton startButton = null;
    private ImageButton scoreUpButton = null;
    private ImageButton scoreDownButton = null;
    private TextView songTitleView = null;
    /**
     * Index into genreLabels. It is reread from SessionState in onCreateView and by the score
     * button, and it is written back on every change so that the session and the device agree.
     */
    private int songIndex = 0;
    private ImageButton clickButton = null;
    /**
     * Tracks what the click button last showed. It changes only through the click button (when the
     * session is not ready) or a click-play broadcast.
     */
    private boolean clickEnabled = false;
    private DTXSeekBar tempoSeekBar = null;
    private TextView tempoValueView = null;
    private ImageButton tempoUpButton = null;
    private ImageButton tempoDownButton = null;
    /**
     * Last accepted tempo. Tempo changes from the arrow buttons, the seek bar and the device all
     * go through this field, and the seek bar falls back to it when a drag is rejected.
     */
    private int tempo = 0;
    /**
     * True from the start of a touch on the seek bar until the first progress change that lands
     * within the grace window.
     */
    private boolean tempoTracking = false;
    /**
     * Set once a drag jumps too far from the current tempo. While it is set, every progress change
     * snaps back to tempo, until the finger is lifted.
     */
    private boolean tempoSyncPending = false;

    /**
     * One receiver instance is registered under all seven filters, so a single unregisterReceiver
     * call in onPause removes every registration.
     */
    private DeviceEventReceiver deviceReceiver = null;
    private IntentFilter submodeFilter = null;
    private IntentFilter songSelectFilter = null;
    private IntentFilter tempoChangeFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter clickPlayFilter = null;
    private IntentFilter trainingTypeFilter = null;

    /**
     * Sends four template messages one after another, in this fixed order, and sends nothing when
     * there is no active connection. The receiver calls this when the device reports training type
     * 0x04, which is the type that keeps this screen open.
     */
    private void sendSettingsToDevice() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        // Each template is converted to a primitive byte array, which sendData takes, before any
        // message goes out.
        byte[] songGateSettings = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_0Alt.toArray());
        byte[] songGateSettings2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request110_0_8.toArray());
        byte[] trainingGate = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request101_0_2.toArray());
        byte[] trainingGate2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request110_0_2Alt.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, songGateSettings);
        DTXHandleMidiPortMidi.getInstance().sendData(0, songGateSettings2);
        DTXHandleMidiPortMidi.getInstance().sendData(0, trainingGate);
        DTXHandleMidiPortMidi.getInstance().sendData(0, trainingGate2);
    }

    /**
     * Sends a single template message. It is used on resume and on reconnect, and it is skipped
     * when no connection is open.
     */
    private void sendDeviceMode() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_9.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, message);
    }

    /**
     * Only a call with the tempo seek bar as the source sends anything; any other source is
     * ignored. The tempo is read from the seek bar, not from the tempo field, so callers must
     * update the bar first.
     */
    private void sendTempo(Object source) {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        if (source == tempoSeekBar) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_8_0_0.toArray());
            int value = tempoSeekBar.getValue();
            // split the tempo into two 7-bit bytes
            int top = value / 128;
            // Worked example: 300 BPM gives top = 300 / 128 = 2, stored in byte 9, and 300 - 256 =
            // 44, stored in byte 10. The device can rebuild the tempo as 2 * 128 + 44.
            message[9] = (byte) (top);
            message[10] = (byte) (value - (top * 128));
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        }
    }

    /**
     * Clears the whole back stack, including its first entry, and then swaps the given screen into
     * R.id.container without adding a back-stack entry. Back from the new screen therefore cannot
     * return here.
     */
    private void replaceFragment(Fragment fragment) {
        FragmentManager fragmentManager = getParentFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        // Unregistering here pairs with the registrations in onResume, so device broadcasts are
        // not handled while the screen is paused.
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The tempo field and label are reloaded from SessionState because tempo broadcasts sent
        // while paused were not received by this screen.
        tempoSeekBar.clampToRange();
        tempo = SessionState.getInstance().getTempo();
        tempoValueView.setText(String.valueOf(SessionState.getInstance().getTempo()));

        // register broadcast receivers
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The same receiver is added once for each action. Every filter was built in onCreateView,
        // which the lifecycle runs before onResume.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The mode message goes out after registration, so replies from the device can reach the
        // receiver.
        sendDeviceMode();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view;
        view = layoutInflater.inflate(R.layout.fragment_dtx_training_songscore_start, viewGroup, false);

        TextView tx = view.findViewById(R.id.toolbar_title_training);
        ImageButton bt_left = view.findViewById(R.id.toolbar_left_button);
        ImageButton bt_right = view.findViewById(R.id.settingBtn);
        tx.setText(AppDataLists.TrainingLists.TrainingTitles.songScoreGateTitle);

        // Back action: records the "Song" label, sends the change123 template with byte 9 cleared,
        // and closes the activity with the close animation pair.
        bt_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] disable = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
                disable[9] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, disable);

                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        // Opens the settings screen on the back stack, so Back returns to this screen with the
        // reverse animations.
        bt_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                TrainingSettingFragment3 mTrainingSettingFragment = new TrainingSettingFragment3();
                transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit, R.anim.close_enter, R.anim.close_exit);
                transaction.replace(R.id.container, mTrainingSettingFragment);
                transaction.addToBackStack(null);
                transaction.commit();
            }
        });

        // Read once at view creation; the seek bar starts from this session tempo.
        final int deviceTempo = SessionState.getInstance().getTempo();

        tempoSeekBar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        // The first and third tempoRange entries bound the bar, and the session tempo is passed
        // between them.
        tempoSeekBar.setRange(
                AppDataLists.MidiValueLists.tempoRange.get(0),
                deviceTempo,
                AppDataLists.MidiValueLists.tempoRange.get(2)
        );
        // Filters seek-bar movement so that a touch landing far from the current tempo cannot make
        // the tempo jump.
        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progressValue, boolean fromUser) {
                // While a rejected drag is still in progress, every change snaps back to the
                // stored tempo and nothing is sent.
                if (tempoSyncPending) {
                    tempoSeekBar.setProgressInternal(tempo);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar) seekBar;
                dtxSeekBar.clampToRange();

                if (tempoTracking) {
                    int grace = 30; // BPM tolerance

                    // Worked example with tempo 120: any value above 150 or below 90 is rejected.
                    // A first move to 140 is accepted, and it ends tracking, so later moves in the
                    // same drag are not checked.
                    if (dtxSeekBar.getValue() > (tempo + grace) || dtxSeekBar.getValue() < (tempo - grace)) {
                        // Revert to last known tempo
                        tempoSeekBar.setProgressInternal(tempo);
                        // Ignore further progress changes until tracking stops
                        tempoSyncPending = true;
                        return;
                    } else {
                        tempoTracking = false;
                    }
                }

                tempoValueView.setText(String.valueOf(dtxSeekBar.getValue()));
                tempo = dtxSeekBar.getValue();

                // Only user-driven changes are sent. Programmatic updates from the arrow buttons
                // and the receiver do not echo here; the arrows send for themselves.
                if (fromUser) sendTempo(tempoSeekBar);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tempoTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger clears both flags, so the next touch is checked again.
                tempoSyncPending = false;
                tempoTracking = false;
            }
        });

        tempoUpButton = view.findViewById(R.id.tempoUpArrow);
        tempoDownButton = view.findViewById(R.id.tempoUnArrow);

        // RepeatClickHelper is attached to both arrows, so they can fire repeatedly while held.
        RepeatClickHelper.attach(tempoUpButton);
        RepeatClickHelper.attach(tempoDownButton);

        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first tempoRange entry. At the minimum, a press changes nothing and
                // sends nothing.
                if (AppDataLists.MidiValueLists.tempoRange.get(0) >= tempo) {
                    return;
                }
                // One BPM per press. The bar is updated before sendTempo, which reads the value
                // from the bar.
                tempo--;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the third tempoRange entry, mirroring the lower limit.
                if (AppDataLists.MidiValueLists.tempoRange.get(2) <= tempo) {
                    return;
                }
                tempo++;
                tempoSeekBar.setProgressInternal(tempo);
                sendTempo(tempoSeekBar);
            }
        });

        tempoValueView = view.findViewById(R.id.bpm_val_training);
        // The label starts from the bar's value, which came from the session tempo.
        tempoValueView.setText(String.valueOf(tempoSeekBar.getValue()));

        clickButton = view.findViewById(R.id.clickBtn);
        // Sends byte 9 = 1 when the click is currently off and 0 when it is on, built from a fresh
        // template copy each time.
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickEnabled) {
                    byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change101_0_2_0.toArray());
                    message[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                } else {
                    byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change101_0_2_0.toArray());
                    message[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                }
                // The image, flag and session value change here only when the session is not
                // ready; otherwise they change only through the click-play broadcast in the
                // receiver.
                if (!SessionState.getInstance().isReady()) {
                    if (clickEnabled) {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        SessionState.getInstance().setClickOff(true);
                        clickEnabled = false;
                    } else {
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        SessionState.getInstance().setClickOff(false);
                        clickEnabled = true;
                    }
                }
            }
        });
        // The initial image follows SessionState.isClickOff; clickEnabled keeps its field value.
        if (SessionState.getInstance().isClickOff()) {
            clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
        } else {
            clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
        }

        startButton = view.findViewById(R.id.startBtn);
        startButton.setImageResource(R.drawable.dtx_startbutton_l);
        // Start sends the same template twice, first with byte 10 = 1 and then with byte 10 = 0,
        // each from a new copy. If the session is not ready, it goes straight to the stop screen;
        // otherwise navigation waits for a submode broadcast.
        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SessionState.getInstance().setLabel("Song");
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                message[10] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                message[10] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
                if (!SessionState.getInstance().isReady()) {
                    FragmentManager fragmentManager = getParentFragmentManager();
                    FragmentTransaction transaction = fragmentManager.beginTransaction();
                    TrainingStopFragment2 trainingStopFragment = new TrainingStopFragment2();
                    transaction.replace(R.id.container, trainingStopFragment);
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        scoreUpButton = view.findViewById(R.id.scoreUpbtn);
        scoreDownButton = view.findViewById(R.id.scoreDownBtn);
        songTitleView = view.findViewById(R.id.songTitle);
        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));

        songIndex = SessionState.getInstance().getSongIndex();

        // RepeatClickHelper is attached to both song arrows.
        RepeatClickHelper.attach(scoreUpButton);
        RepeatClickHelper.attach(scoreDownButton);

        if (songIndex == 0) {
            scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if (songIndex <= 10) {
            scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }

        // The index cannot go below 0. Each step updates the title and the session, re-enables the
        // right arrow, greys the left arrow at 0, and sends the index in byte 10.
        scoreDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((songIndex - 1) < 0) {
                    return;
                }
                songIndex--;
                songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setSongIndex(songIndex);
                if (songIndex < AppDataLists.TrainingLists.genreLabels.size()) {
                    scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if (songIndex <= 0) {
                    scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_2_0_0Alt.toArray());
                message[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        scoreUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The index cannot go past size - 1. Worked example with 10 labels: from index 8,
                // 10 > 10 is false, so the index moves to 9 and the right arrow greys; from index
                // 9, 11 > 10, so the press returns.
                if ((songIndex + 1 + 1) > AppDataLists.TrainingLists.genreLabels.size()) {
                    return;
                }
                songIndex++;
                songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                SessionState.getInstance().setSongIndex(songIndex);
                if (songIndex > 0) {
                    scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                if (songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size()) {
                    scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }
                // Index values fit in one byte, and the device reads the index from byte 10.
                byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_2_0_0Alt.toArray());
                message[10] = (byte) songIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        // The index is reread and both arrow images are reset from it, so the final images depend
        // only on the session index and its position in genreLabels.
        songIndex = SessionState.getInstance().getSongIndex();
        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
        if (songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size()) {
            scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        } else {
            scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
        }
        if (songIndex <= 0) {
            scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else {
            scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
        }


        ImageButton bt_score = view.findViewById(R.id.scoreBtn);
        // Opens the score viewer for the session's current index. Indexes 0 to 9 each map to their
        // own PDF file and title, always from page 0, and any other index starts nothing.
        bt_score.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                songIndex = SessionState.getInstance().getSongIndex();
                Intent intent;
                switch (songIndex) {
                    case 0:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "01_POP1");
                        intent.putExtra("TITLE", "POP1");
                        startActivity(intent);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "02_POP2");
                        intent.putExtra("TITLE", "POP2");
                        startActivity(intent);
                        break;
                    case 2:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "03_ROCK1");
                        intent.putExtra("TITLE", "ROCK1");
                        startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "04_ROCK2");
                        intent.putExtra("TITLE", "ROCK2");
                        startActivity(intent);
                        break;
                    case 4:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "05_METAL");
                        intent.putExtra("TITLE", "METAL");
                        startActivity(intent);
                        break;
                    case 5:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "06_FUNK");
                        intent.putExtra("TITLE", "FUNK");
                        startActivity(intent);
                        break;
                    case 6:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "07_HIPHOP");
                        intent.putExtra("TITLE", "HIPHOP");
                        startActivity(intent);
                        break;
                    case 7:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "08_EDM");
                        intent.putExtra("TITLE", "EDM");
                        startActivity(intent);
                        break;
                    case 8:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "09_JAZZ");
                        intent.putExtra("TITLE", "JAZZ");
                        startActivity(intent);
                        break;
                    case 9:
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "10_LATIN");
                        intent.putExtra("TITLE", "LATIN");
                        startActivity(intent);
                        break;
                }
            }
        });

        // Broadcast
        deviceReceiver = new DeviceEventReceiver();
        submodeFilter = new IntentFilter("SUBMODEDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return view;
    }

    /**
     * An inner, non-static class, so it reads and writes the enclosing screen's fields and views
     * directly. It runs only between onResume and onPause.
     */
    public class DeviceEventReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if (action != null) {
                FragmentTransaction transaction;
                Fragment fragment;

                switch (action) {
                    case "SUBMODEDevice":
                        // Byte 9 of the device message decides: 2 opens the stop screen and 3
                        // opens the score screen, both on the back stack; any other value leaves
                        // this screen in place.
                        byte[] state = intent.getByteArrayExtra("SUBMODEDevice");
                        if (state[9] == 2) {
                            transaction = getParentFragmentManager().beginTransaction();
                            fragment = new TrainingStopFragment2();
                            transaction.replace(R.id.container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        } else if (state[9] == 3) {
                            transaction = getParentFragmentManager().beginTransaction();
                            fragment = new TrainingScoreFragment();
                            transaction.replace(R.id.container, fragment);
                            transaction.addToBackStack(null);
                            transaction.commit();
                        }
                        break;
                    case "SongSelectDevice":
                        byte[] selectVector = intent.getByteArrayExtra("SongSelectDevice");
                        // The device's byte 10 becomes the index. It is stored in the session, and
                        // the title and both arrow images are refreshed exactly as in
                        // onCreateView.
                        songIndex = selectVector[10];
                        SessionState.getInstance().setSongIndex(songIndex);
                        songTitleView.setText(String.valueOf(AppDataLists.TrainingLists.genreLabels.get(songIndex)));
                        if (songIndex + 1 == AppDataLists.TrainingLists.genreLabels.size()) {
                            scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        } else {
                            scoreUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                        }
                        if (songIndex <= 0) {
                            scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                        } else {
                            scoreDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        }
                        break;
                    case "TempoChangeOndevice":
                        // When the extra is absent, 0 is used as the tempo. The session, field,
                        // label and bar are all updated; the bar is set programmatically, so this
                        // change is not sent back to the device.
                        int currentTempo = intent.getIntExtra("TempoCurrentOnDevice", 0);
                        SessionState.getInstance().setTempo(currentTempo);
                        tempo = currentTempo;
                        tempoValueView.setText(String.valueOf(currentTempo));
                        tempoSeekBar.setProgressInternal(currentTempo);
                        break;
                    case "ConnectDTX402":
                        // The mode message is resent after a reconnect, but only when the session
                        // reports it is ready.
                        if (SessionState.getInstance().isReady()) {
                            sendDeviceMode();
                        }
                        break;
                    // A disconnect is received but changes nothing on this screen.
                    case "DisconnectDTX402":

                        break;
                    case "ClickPlayDevice":
                        byte[] clickState = intent.getByteArrayExtra("ClickPlayDevice");
                        // Byte 9 equal to zero means the click is off. Otherwise the click is on,
                        // and the image, field and session value all follow.
                        if (clickState[9] == 0x00) {
                            clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                            clickEnabled = false;
                            SessionState.getInstance().setClickOff(true);
                        } else {
                            clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                            clickEnabled = true;
                            SessionState.getInstance().setClickOff(false);
                        }
                        break;
                    case "TrainingTypeDevice":
                        byte[] trainingDeviceVector = intent.getByteArrayExtra("TrainingTypeDevice");
                        // Byte 9 selects the gate type, which is stored in the session. Every
                        // value except 0x04 replaces the whole back stack with that type's screen;
                        // 0x04 stays here and resends the settings. Both 0x00 and 0x01 open
                        // TrainingStartFragment2, differing only in gate type, and unlisted values
                        // are ignored.
                        switch (trainingDeviceVector[9]) {
                            case 0x09:
                                SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                                replaceFragment(new TrainingStartFragment());
                                break;
                            case 0x08:
                                SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                                replaceFragment(new FastBlastEndFragment());
                                break;
                            case 0x07:
                                SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                                replaceFragment(new PartMuteFragment());
                                break;
                            case 0x06:
                                SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                                replaceFragment(new TrainingChangeUpFragment());
                                break;
                            case 0x05:
                                SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                                replaceFragment(new MeasureBreakFragment());
                                break;
                            case 0x04:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                                sendSettingsToDevice();
                                break;
                            case 0x03:
                                SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                                replaceFragment(new TrainingSongPartFragment());
                                break;
                            case 0x02:
                                SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                                replaceFragment(new DynamicGateFragment());
                                break;
                            case 0x01:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                                replaceFragment(new TrainingStartFragment2());
                                break;
                            case 0x00:
                                SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                                replaceFragment(new TrainingStartFragment2());
                                break;
                        }
                        break;
                }
            }
        }
    }
}
