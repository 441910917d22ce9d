/*
 * Runs a training screen that stays in step with an external MIDI device. Actions on the tempo
 * seek bar, the up/down buttons, the click button and the stop button become byte messages sent on
 * port 0 through the DTXHandleMidiPortMidi singleton. Messages from the device arrive as
 * broadcasts and are handled by DeviceMessageReceiver. Shared state lives in the SessionState
 * singleton (tempo, click off, gate type, score, label) and in fields here such as currentTempo,
 * clickEnabled and attackCountsPending. onCreateView must run before onResume, because it builds
 * the views, the receiver and the nine intent filters that onResume registers and onPause
 * unregisters.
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
import android.widget.LinearLayout;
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
import jp.co.dalratix.emi.dtx402touch.Control.DotAnimator;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * currentTempo is the value that the up/down buttons, the seek bar listener and device tempo
 * reports all read and write. seekBarTouching and tempoLimitReached together guard a single drag
 * gesture. attackCountsPending decides what a sub-mode value of 0x01 from the device does next.
 */
public class TrainingStopFragment2 extends Fragment {

    /**
     * コンストラクタ
     */
    public TrainingStopFragment2() {
    }

    /**
     * スコアボタンレイアウト
     */
    private LinearLayout scoreButtonLayout = null;

    /**
     * ストップボタン変数
     */
    private ImageButton stopButton = null;

    /**
     * クリックボタン変数
     */
    private ImageView clickButton = null;

    /**
     * オンオフ切り替え制御の為の変数
     */
    private boolean clickEnabled = false;

    /**
     * メトロノームシークバー
     */
    private DTXSeekBar tempoSeekBar = null;

    /**
     * メトロノームBPM Text
     */
    private TextView bpmText = null;

    /**
     * メトロノーム UPボタン
     */
    private ImageButton tempoUpButton = null;

    /**
     * メトロノーム DOWNボタン
     */
    private ImageButton tempoDownButton = null;

    /**
     * 現在のテンポ
     */
    private int currentTempo = 0;

    /**
     * サブモード変更時の遷移判定フラグ
     */
    private boolean attackCountsPending = false;

    /**
     * ワークアウトアニメーション
     */
    private DotAnimator workoutAnimator = null;

    /**
     * タッチ操作判断変数
     */
    private boolean seekBarTouching= false;

    /**
     * シークバーの変化量が上限を超えたか否かを判断する変数
     */
    private boolean tempoLimitReached = false;

    /**
     * デバイスからのレシーバー登録取消に必要な変数の定義
     */
    private DeviceMessageReceiver deviceReceiver = null;

    /**
     * テンポ変化が有効になる変数
     */
    private IntentFilter tempoChangeFilter = null;

    /**
     * メトロノーム が有効になる変数
     */
    private IntentFilter metronomeFilter = null;

    /**
     * サブモード変更が有効になる変数
     */
    private IntentFilter subModeFilter = null;

    /**
     * アタックカウンツが有効になる変数
     */
    private IntentFilter attackCountsFilter = null;

    /**
     * ソング選択が有効になる変数
     */
    private IntentFilter songSelectFilter = null;

    /**
     * Connect Device が有効になる変数
     */
    private IntentFilter connectFilter = null;

    /**
     * DisConnect Device が有効になる変数
     */
    private IntentFilter disconnectFilter = null;

    /**
     * クリックボタンが有効になる変数
     */
    private IntentFilter clickPlayFilter = null;

    /**
     * トレーニングモード変更が有効になる変数
     */
    private IntentFilter trainingTypeFilter = null;

    // INITIAL SEND CONTROL
    private void sendInitialSettings() {
        // Check MIDI connection
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        // LowerN1
        byte[] lowerN1Buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request123_0_0Alt.toArray());
        // UpperH
        byte[] upperHBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request110_0_8.toArray());
        // UpperW0
        byte[] upperW0Buf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request101_0_2.toArray());

        // The three requests go out in this order on port 0, and only after the connection check
        // above has passed.
        DTXHandleMidiPortMidi.getInstance().sendData(0, lowerN1Buf);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperHBuf);
        DTXHandleMidiPortMidi.getInstance().sendData(0, upperW0Buf);
    }

    // SYNC CONTROL
    private void sendSyncSettings() {
        // Sends one sync request built from ByteSequences.request50_0_9. It is called on every
        // resume and on a connect broadcast while the session is ready.
        byte[] resBuf;

        // Check MIDI connection
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        // Sync
        resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.request50_0_9.toArray());
        // Like the other senders, this returns silently when there is no active connection, so
        // callers need no check of their own.
        DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);
    }

    // TEMPO CONTROL
    private void sendTempoSetting(Object sliderTransmit) {
        // Sends nothing unless the argument is the very tempoSeekBar instance, compared by
        // reference. Every caller here passes tempoSeekBar.
        byte[] resBuf;

        // Check MIDI connection
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        // Tempo
        if(sliderTransmit == tempoSeekBar) {
            // A fresh array is built from the template on each call, so writing into it leaves the
            // ByteSequences template unchanged.
            resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change110_0_8_0_0.toArray());
            int utmp = tempoSeekBar.getValue();
            // Splits the tempo into two 7-bit parts, a high part and a low part. For example, 120
            // gives u1 = 0 and u2 = 120, and 200 gives u1 = 1 and u2 = 72, since 1 * 128 + 72 =
            // 200.
            int u1 =  utmp / 128;
            int u2 =  utmp - u1 * 128;
            // The high part goes into index 9 and the low part into index 10, so the template must
            // be at least 11 bytes long.
            resBuf[9] = (byte) u1;
            resBuf[10] = (byte) u2;
            DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);
        }
    }

    // Fragment Replace
    private void replaceFragment(Fragment nextFragment) {
        // Navigation used for training-type changes: it clears the whole back stack and then shows
        // the next fragment without adding this one back, so Back cannot return here.
        FragmentManager manager = getParentFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        // POP_BACK_STACK_INCLUSIVE with a null name pops every entry, including the first one.
        manager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        transaction.replace(R.id.container,nextFragment);
        transaction.commit();
    }

    // STOP Button Control
    private void stopTraining() {
        // Stops the session from the app side. It is called by the stop button and by the receiver
        // when sub-mode 0x01 arrives while no stop is pending.
        byte[] resBuf;

        // Marks a stop as pending, so the next sub-mode 0x01 report from the device opens
        // TrainingStartFragment2 instead of stopping again.
        attackCountsPending = true;
        // The click is recorded as off in the session as soon as stop is pressed, before the
        // device answers.
        SessionState.getInstance().setClickOff(true);

        // Stop BTN SEND
        resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
        // Index 9 = 0 is the stop value written into change123_0_0_0. Sub-mode 0x00 sends the same
        // template with 1. Unlike the send helpers, this send has no connection check in front of
        // it.
        resBuf[9] = 0;
        DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);

        SessionState sessionState = SessionState.getInstance();
        // When the session is not ready, the screen goes straight to the score screen with a
        // back-stack entry. When it is ready, it stays here until the device reports sub-mode
        // 0x03, which opens the same score screen.
        if (!sessionState.isReady()) {
            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.container, new TrainingScoreFragment());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        }
    }

    // Broadcast Receiver
    public class DeviceMessageReceiver extends BroadcastReceiver {
        /**
         * Maps each action string to a control number and then acts on it. Every byte-array case
         * expects an extra under the same key as its action, holding at least 10 bytes (11 for
         * song select).
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Broadcasts without an action are ignored.
            if(action == null) return;

            // Actions that are not listed keep -1. These include
            // MetronomePlaySwitchChangeOnDevice, which is registered but has no case, so it falls
            // to default and does nothing. DisconnectDTX402 maps to 5, which also has no case
            // below.
            int controlType = -1;
            switch (action) {
                case "TempoChangeOndevice":
                    controlType = 0;
                    break;
                case "SUBMODEDevice":
                    controlType = 1;
                    break;
                case "AttackCountsDevice":
                    controlType = 2;
                    break;
                case "SongSelectDevice":
                    controlType = 3;
                    break;
                case "ConnectDTX402":
                    controlType = 4;
                    break;
                case "DisconnectDTX402":
                    controlType = 5;
                    break;
                case "ClickPlayDevice":
                    controlType = 6;
                    break;
                case "TrainingTypeDevice":
                    controlType = 7;
                    break;
            }
            byte utmp;
            switch (controlType) {
                case 0: {
                    // テンポ
                    int bpm = intent.getIntExtra("TempoCurrentOnDevice", 0);
                    SessionState.getInstance().setTempo(bpm);
                    currentTempo = bpm;
                    bpmText.setText(String.valueOf(bpm));
                    // setProgressInternal is used here and in the other tempo paths instead of a
                    // user-facing setter, keeping device-driven changes apart from user drags.
                    tempoSeekBar.setProgressInternal(bpm);
                    break;
                }
                case 1: {
                    // サブモード
                    byte[] resBuf = intent.getByteArrayExtra("SUBMODEDevice");
                    // The byte at index 9 selects the sub-mode. Values other than 0x00, 0x01 and
                    // 0x03 change nothing.
                    utmp = resBuf[9];
                    if (utmp == (byte) 0x01) {
                        // First 0x01 with nothing pending: this is treated as a stop from the
                        // device, so the same stop path as the button runs and the device gets the
                        // stop message. A later 0x01, or one after a stop or an attack-counts
                        // broadcast, clears the flag and opens TrainingStartFragment2 with a
                        // back-stack entry.
                        if (!attackCountsPending) {
                            attackCountsPending = true;
                            stopTraining();

                            return;
                        } else {
                            attackCountsPending = false;
                            FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                            fragmentTransaction.replace(R.id.container, new TrainingStartFragment2());
                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                        }
                    } else if (utmp == (byte) 0x00) {
                        // On 0x00 the start value 1 is written into index 9 of change123_0_0_0 and
                        // sent right away. Nothing changes in this fragment.
                        resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change123_0_0_0.toArray());
                        resBuf[9] = 1;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);
                        return;
                    } else if (utmp == (byte) 0x03) {
                        // トレーニング結果
                        SessionState.getInstance().setLabel("Song");

                        // 送信
                        resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                        resBuf[10] = 0x01;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);

                        resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change103_0_0_12_0.toArray());
                        resBuf[10] = 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);

                        // テンポを保持
                        String tempStr = String.valueOf(bpmText.getText());
                        // The tempo is saved from the label text, not from currentTempo. parseInt
                        // needs the label to hold only digits, which every setText call in this
                        // class gives it.
                        SessionState.getInstance().setTempo(Integer.parseInt(tempStr));

                        // The pending flag is cleared before leaving, so a later instance of the
                        // flow starts from a clean state within this fragment's fields.
                        attackCountsPending = false;
                        FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                        fragmentTransaction.replace(R.id.container, new TrainingScoreFragment());
                        fragmentTransaction.addToBackStack(null);
                        fragmentTransaction.commit();
                    }
                    break;
                }

                case 2: {
                    // An attack-counts broadcast only arms the flag, so the next sub-mode 0x01
                    // opens TrainingStartFragment2 instead of stopping.
                    attackCountsPending = true;
                    break;
                }

                // DTX-402 接続
                case 4: {
                    // A connect broadcast re-sends the sync request only while the session is
                    // ready.
                    if (!SessionState.getInstance().isReady()) return;
                    sendSyncSettings();
                    break;
                }

                case 6: {
                    byte[] resBuf = intent.getByteArrayExtra("ClickPlayDevice");
                    // The device reports its click state at index 9: 0x00 means off and any other
                    // value means on. The icon, clickEnabled and the session are set to match.
                    // This is how the click state changes when the session is ready and a tap only
                    // sends a request.
                    if(resBuf[9] == (byte)0x00) {
                        // CLICK OFF
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        clickEnabled = false;
                        SessionState.getInstance().setClickOff(true);
                    } else {
                        // CLICK ON
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        clickEnabled = true;
                        SessionState.getInstance().setClickOff(false);

                    }
                    break;
                }

                case 7: {
                    byte[] resBuf = intent.getByteArrayExtra("TrainingTypeDevice");
                    // The byte at index 9 picks the new training type. Each case stores a gate
                    // type and replaces the screen through replaceFragment, which clears the back
                    // stack. 0x09 opens TrainingStartFragment rather than TrainingStartFragment2,
                    // and unknown values change nothing.
                    switch (resBuf[9]) {
                        case 0x00:
                            // BEAT TRAINING MAIN
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 0x01:
                            // BEAT TRAINING TRIPLET
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            replaceFragment(new TrainingStartFragment2());
                            break;
                        case 0x02:
                            // DYNAMIC GATE
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            replaceFragment(new DynamicGateFragment());
                            break;
                        case 0x03:
                            // SONG PART GATE
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            replaceFragment(new TrainingSongPartFragment());
                            break;
                        case 0x04:
                            // SONG SCORE GATE
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            // Song score gate is the type this screen serves, so instead of
                            // navigating, it stays and sends the three initial requests.
                            sendInitialSettings();
                            break;
                        case 0x05:
                            // MEASURE BREAK
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            replaceFragment(new MeasureBreakFragment());
                            break;
                        case 0x06:
                            // CHANGE UP
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            replaceFragment(new TrainingChangeUpFragment());
                            break;
                        case 0x07:
                            // PART MUTE
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            replaceFragment(new PartMuteFragment());
                            break;
                        case 0x08:
                            // FAST BLAST
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            replaceFragment(new FastBlastEndFragment());
                            break;
                        case 0x09:
                            // RECORDER
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            replaceFragment(new TrainingStartFragment());
                            break;
                        default:
                            // DO NOTHING ...
                    }
                    break;
                }

                case 3: {
                    byte[] resBuf = intent.getByteArrayExtra("SongSelectDevice");
                    // The score number is read from index 10, not 9, and passed on as a signed
                    // byte.
                    utmp = resBuf[10];
                    SessionState.getInstance().setScore(utmp);
                    break;
                }

                default:
                    break;
            }
        }
    }

    /**
     * Undoes onResume: the receiver is unregistered and the animation is stopped, so no broadcasts
     * reach the views while the fragment is paused.
     */
    @Override
    public void onPause() {
        // BroadcastReceiver
        getActivity().unregisterReceiver(deviceReceiver);

        // Animation Instance Stop
        workoutAnimator.stop();

        super.onPause();
    }

    @Override
    public void onResume() {
        // On every resume, the tempo label and currentTempo are reloaded from the session, which
        // another screen may have changed in the meantime.
        super.onResume();

        // 表示設定
        View toolBar = getActivity().findViewById(R.id.toolBar);
        // The activity's shared toolbar is shown again here, because other screens may hide it.
        toolBar.setVisibility(View.VISIBLE);

        currentTempo = SessionState.getInstance().getTempo();
        bpmText.setText(String.valueOf(SessionState.getInstance().getTempo()));

        // BroadcastReceiver
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, tempoChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // The same receiver instance is registered once for each of the nine filters. These
        // filters are built in onCreateView, so this needs onCreateView to have run first.
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, metronomeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, subModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, attackCountsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, clickPlayFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // Sync is requested once the receivers are in place, so any reply from the device can be
        // received.
        sendSyncSettings();

        // Animation Instance Resume
        workoutAnimator.start();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Builds the views and wires every listener. It also creates the receiver and filters that
        // onResume depends on.
        View view =  inflater.inflate(R.layout.fragment_dtx_training_stop, container, false);
        TextView toolBarTitle = view.findViewById(R.id.toolbar_title_training);
        ImageButton homeButton = view.findViewById(R.id.toolbar_left_button);
        ImageButton setingButton = view.findViewById(R.id.settingBtn);

        // 表示設定
        homeButton.setVisibility(View.INVISIBLE);
        // The home and settings buttons in this layout are hidden, so while a session runs the
        // screen can only be left through stop or through a device report.
        setingButton.setVisibility(View.INVISIBLE);

        toolBarTitle.setText(AppDataLists.TrainingLists.TrainingTitles.songScoreGateTitle);

        scoreButtonLayout = view.findViewById(R.id.scoreBtnLayout);
        // The score button area is made visible on this screen.
        scoreButtonLayout.setVisibility(View.VISIBLE);

        // STOPボタン制御
        stopButton = view.findViewById(R.id.stopBtn);
        stopButton.setImageResource(R.drawable.dtx_stopbutton_l);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stop button runs the same stop path that a device sub-mode 0x01 can trigger.
                stopTraining();

            }
        });

        // Initialize BPM Seek Bar
        final int bpmVal = SessionState.getInstance().getTempo();
        // The seek bar starts at the session tempo. Elements 0 and 2 of tempoRange are passed
        // around it as the bounds.
        tempoSeekBar = view.findViewById(R.id.dtx_seekbar_bpm_training);
        tempoSeekBar.setRangeEnabled(false);
        tempoSeekBar.setRange(AppDataLists.MidiValueLists.tempoRange.get(0), bpmVal, AppDataLists.MidiValueLists.tempoRange.get(2));

        tempoSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // 変化量超過中は元のテンポに戻す
                if (tempoLimitReached) {
                    // Once a jump has been rejected, every further change in the same drag is
                    // pushed back to currentTempo until the finger lifts.
                    tempoSeekBar.setProgressInternal(currentTempo);
                    return;
                }

                DTXSeekBar bar = (DTXSeekBar)seekBar;
                // clampToRange runs before the value is read, so getValue below always sees the
                // clamped value.
                bar.clampToRange();

                // タッチ開始直後に30以上離れた値は受け付けない
                if(seekBarTouching){
                    // Only the first change after a touch starts is checked. For example, with
                    // currentTempo 100, a first value of 135 is beyond 130, so it is rejected and
                    // locks the drag. A first value of 125 is accepted and clears seekBarTouching,
                    // so later moves in that drag are not limited.
                    if (bar.getValue() > currentTempo + 30
                            || bar.getValue() < currentTempo - 30 ) {
                        tempoSeekBar.setProgressInternal(currentTempo);
                        tempoLimitReached = true;
                        return;
                    } else {
                        seekBarTouching = false;
                    }
                }
                bpmText.setText(String.valueOf(bar.getValue()));
                currentTempo = bar.getValue();
                // Changes with fromUser false only update the label and currentTempo. Only user
                // drags send the tempo to the device.
                if (fromUser) {
                    sendTempoSetting(tempoSeekBar);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                seekBarTouching = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Lifting the finger clears both flags, so the next drag is checked again from
                // scratch.
                tempoLimitReached = false;
                seekBarTouching = false;
            }
        });

        // メトロノーム制御
        tempoUpButton = view.findViewById(R.id.tempoUpArrow);
        tempoDownButton = view.findViewById(R.id.tempoUnArrow);

        // Set Repeatable Click Listener
        RepeatClickHelper.setRepeatable(tempoUpButton);
        // The repeat helper is set up on both arrow buttons before their click listeners are
        // attached.
        RepeatClickHelper.setRepeatable(tempoDownButton);

        // DOWN BPM -
        tempoDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 送信の表現の最小値以下は禁則処理
                if(AppDataLists.MidiValueLists.tempoRange.get(0) >= currentTempo){
                    // Down stops at element 0 of tempoRange. When currentTempo is already at or
                    // below that value, nothing changes and nothing is sent.
                    return;
                } else {
                    --currentTempo;
                }
                // The new tempo is pushed into the seek bar and then sent to the device.
                tempoSeekBar.setProgressInternal(currentTempo);
                sendTempoSetting(tempoSeekBar);
            }
        });

        // UP BPM +
        tempoUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 送信の表現の最大値以上は禁則処理
                if(AppDataLists.MidiValueLists.tempoRange.get(2) <= currentTempo){
                    // Up stops at element 2 of tempoRange, mirroring the down button.
                    return;
                } else {
                    ++currentTempo;
                }
                tempoSeekBar.setProgressInternal(currentTempo);
                sendTempoSetting(tempoSeekBar);
            }
        });

        // BPM Val Text
        bpmText = view.findViewById(R.id.bpm_val_training);
        // bpmText is looked up only after the listeners above are attached. Those listeners use it
        // only when they run later, so the order is harmless.
        bpmText.setText(String.valueOf(tempoSeekBar.getValue()));

        // 【クリックボタン制御】
        clickButton = view.findViewById(R.id.clickBtn);
        clickButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap sends the opposite of clickEnabled, using index 9 of change101_0_2_0: 0
                // turns the click off and 1 turns it on.
                byte[] resBuf;

                // CLICK BUTTON
                if(clickEnabled){
                    // CLICK OFF
                    resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change101_0_2_0.toArray());
                    resBuf[9] = 0;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);
                } else {
                    // CLICK ON
                    resBuf = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.change101_0_2_0.toArray());
                    resBuf[9] = 1;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, resBuf);
                }

                // While the session is not ready, the tap flips the icon, the session flag and
                // clickEnabled at once. While it is ready, they are left for the device's
                // ClickPlayDevice reply to update.
                if (!SessionState.getInstance().isReady()) {

                    if (clickEnabled) {
                        // CLICK OFF
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
                        SessionState.getInstance().setClickOff(true);
                        clickEnabled = false;

                    } else {
                        // CLICK ON
                        clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
                        SessionState.getInstance().setClickOff(false);
                        clickEnabled = true;

                    }
                }
            }
        });

        // クリックボタン初期表示
        if (SessionState.getInstance().isClickOff()) {
            // The starting icon and clickEnabled come from the session's click-off flag.
            // stopTraining sets that flag to true.
            clickButton.setImageResource(R.drawable.dtx_clickbutton_off);
            clickEnabled = false;
        } else {
            clickButton.setImageResource(R.drawable.dtx_clickbutton_on);
            clickEnabled = true;
        }

        // load animation
        workoutAnimator = new DotAnimator();
        // The animator is only set up here. It is started in onResume and stopped in onPause.
        workoutAnimator.setup(view.findViewById(R.id.workout_animation_view), getActivity(), 1000);

        View progressView = view.findViewById(R.id.timer_progress_view);
        // The timer progress view in this layout is hidden on this screen.
        progressView.setVisibility(View.INVISIBLE);

        ImageButton scoreButton = view.findViewById(R.id.scoreBtn);
        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;

                // Genres 0 to 9 each open the PDF viewer at page 0, with a title and a file name
                // built from the number plus one. For example, genre 3 gives TITLE "ROCK2" and
                // PDF_FILE "04_ROCK2". Any other genre value does nothing.
                switch (SessionState.getInstance().getGenre()) {
                    case 0:
                        // POP1
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "POP1");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "01_POP1");
                        startActivity(intent);
                        break;
                    case 1:
                        // POP2
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "POP2");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "02_POP2");
                        startActivity(intent);
                        break;
                    case 2:
                        // ROCK1
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "ROCK1");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "03_ROCK1");
                        startActivity(intent);
                        break;
                    case 3:
                        // ROCK2
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "ROCK2");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "04_ROCK2");
                        startActivity(intent);
                        break;
                    case 4:
                        // METAL
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "METAL");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "05_METAL");
                        startActivity(intent);
                        break;
                    case 5:
                        // FUNK
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "FUNK");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "06_FUNK");
                        startActivity(intent);
                        break;
                    case 6:
                        // HIPHOP
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "HIPHOP");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "07_HIPHOP");
                        startActivity(intent);
                        break;
                    case 7:
                        // EDM
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "EDM");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "08_EDM");
                        startActivity(intent);
                        break;
                    case 8:
                        // JAZZ
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "JAZZ");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "09_JAZZ");
                        startActivity(intent);
                        break;
                    case 9:
                        // LATIN
                        intent = new Intent(getActivity(), DTXPdfViewerActivity.class);
                        intent.putExtra("TITLE", "LATIN");
                        intent.putExtra("PDF_PAGE", 0);
                        intent.putExtra("PDF_FILE", "10_LATIN");
                        startActivity(intent);
                        break;
                    default:
                }
            }
        });

        // DEVICE Broadcast Receiver ここから
        deviceReceiver = new DeviceMessageReceiver();
        // Each filter matches exactly one action. Their strings must match the case labels in
        // onReceive character for character, including the mixed case of "TempoChangeOndevice".
        tempoChangeFilter = new IntentFilter("TempoChangeOndevice");
        metronomeFilter = new IntentFilter("MetronomePlaySwitchChangeOnDevice");
        subModeFilter = new IntentFilter("SUBMODEDevice");
        attackCountsFilter = new IntentFilter("AttackCountsDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        clickPlayFilter = new IntentFilter("ClickPlayDevice");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");
        // DEVICE Broadcast Receiver ここまで

        return view;
    }

}
