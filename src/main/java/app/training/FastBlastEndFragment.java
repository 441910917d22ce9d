/*
 * Shows the running FastBlast training screen: it builds the view from session settings, then
 * updates it from device broadcasts while the fragment is resumed. onCreateView binds the views
 * and creates the receiver and its filters. onResume registers them and requests the attack count,
 * and onPause unregisters them. TrainingReceiver decodes four 7-bit bytes at indexes 9 to 12 of
 * each payload into timer milliseconds or the attack count, and changes screens when the device
 * reports a submode or training type. The stop button sends stop and switch sequences through the
 * shared handler singleton.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.catalog.ByteSequences;
import app.data.catalog.AppDataLists;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.TimerView;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;

/**
 * The receiver reads view fields that are set in onCreateView, so it must not run before the view
 * exists; registering it in onResume keeps that order.
 */
public class FastBlastEndFragment extends Fragment {

    private ImageButton stopButton=null;

    /**
     * Display text for each FastBlast timer index, read with getFastBlastTimerIndex(). Index 0
     * selects the hh:mm:ss readout layout and any other index selects the progress layout, so the
     * session index must stay within 0..9.
     */
    private String[] timerLabels={"0","10sec","30sec","60sec","90sec","2min","3min","5min","8min","10min"};

    private TextView hourView =null;
    private TextView minuteView =null;
    private TextView secondView =null;

    private TextView bestScoreView=null;
    private TextView bestScoreView2=null;

    /**
     * Latest attack count decoded from the device. Starting at 1 makes the first render show 0001
     * before any broadcast arrives.
     */
    private int attackCount=1;

    /**
     * Seconds taken from the last timer broadcast, then reused for the readout value on the
     * index-0 path.
     */
    private int remainingSeconds = 0;

    private TimerView timerProgress=null;

    private LinearLayout hourSetLayout=null;

    private TextView spaceOff1 =null;
    private TextView spaceOff2 =null;

    private TextView spaceOn1 =null;
    private TextView spaceOn2 =null;

    private LinearLayout offTimerSet=null;
    private LinearLayout onTimerSet=null;

    private LinearLayout hitSet4=null;
    private LinearLayout hitSet9=null;

    /**
     * Digit views ordered most significant first, matching the left-to-right characters of the
     * zero-padded count.
     */
    private TextView[] hitCountViews4 = new TextView[4];
    private TextView[] hitCountViews9 = new TextView[9];

    // ★ Receiver をフラグメント内部クラスとして宣言
    private TrainingReceiver trainingReceiver = null;
    /**
     * There is one filter per broadcast action, and all of them are bound to the same receiver in
     * onResume. They are created in onCreateView, which the lifecycle runs before onResume.
     */
    private IntentFilter submodeFilter = null;
    private IntentFilter fastBlastTimerFilter = null;
    private IntentFilter attackCountsFilter = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter trainingTypeFilter = null;

    // ★ 画面復帰時・再接続時に送信
    private void requestAttackCounts() {
        // Without an active connection nothing is sent, and the displayed count keeps its last
        // value.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;
        // The catalog sequence of boxed Byte objects becomes a primitive array, which is passed to
        // sendData with 0 as its first argument.
        byte[] byte_SQ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.attackCountsRequestSequence.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ);
    }
    /**
     * Each payload case reads fixed positions from index 9, so each extra must be present and long
     * enough: 13 bytes for the timer and count cases, and 10 for the submode and training type
     * cases.
     */
    public class TrainingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action=intent.getAction();
            if (action == null) return;
            switch (action) {
                case "FastBlastTimerDevice": {
                    byte[] data = intent.getByteArrayExtra("FastBlastTimerDevice");
                    // A payload whose four value bytes are all zero is ignored, and the displayed
                    // time stays unchanged.
                    if (data[9] != 0 || data[10] != 0 || data[11] != 0 || data[12] != 0) {
                        // Each byte supplies seven bits, most significant first. Bytes 0,0,7,104
                        // give 7*128+104 = 1000 ms, and the next step truncates that to 1 second.
                        int msec = (data[9] << 21) + (data[10] << 14) + (data[11] << 7) + data[12];
                        remainingSeconds = msec / 1000;


                        // Index 0 shows an hh:mm:ss readout, while other indexes drive the
                        // progress view with elapsed seconds.
                        if (SessionState.getInstance().getFastBlastTimerIndex()==0) {
                            if (offTimerSet.getVisibility() != View.GONE) {
                                offTimerSet.setVisibility(View.VISIBLE);
                                onTimerSet.setVisibility(View.GONE);
                            }
                            // The readout is 259199 minus the reported seconds. A report of
                            // 259100000 ms gives 259100 s, which leaves 99 s and shows as
                            // 00:01:39.
                            remainingSeconds = 259199-remainingSeconds;
                            int min = remainingSeconds / 60;
                            int hour = 0;
                            // Minutes are split into hours only from 60 upwards. For example, 3725
                            // s gives 62 min, which becomes 1 h 2 min, with 5 s left over.
                            if (min >= 60) {
                                hour = min / 60;
                                min = min % 60;
                            }

                            int sec = remainingSeconds % 60;

                            // If the reported time exceeds the constant, the difference is
                            // negative. Minutes and seconds are then clamped to zero and hours
                            // stay zero, so -90 s shows 00:00:00.
                            min = min < 0 ? 0 : min;
                            sec = sec < 0 ? 0 : sec;

                            // The hour group is revealed once an hour value appears. Nothing in
                            // the receiver hides it again, so it stays visible for the rest of
                            // this view.
                            if(hour > 0) {
                                hourSetLayout.setVisibility(View.VISIBLE);
                                spaceOn1.setVisibility(View.GONE);
                                spaceOn2.setVisibility(View.GONE);
                            }

                            hourView.setText(String.format("%02d",hour));
                            minuteView.setText(String.format("%02d",min));
                            secondView.setText(String.format("%02d",sec));

                        } else {
                            if (onTimerSet.getVisibility() != View.GONE) {
                                offTimerSet.setVisibility(View.GONE);
                                onTimerSet.setVisibility(View.VISIBLE);
                            }
                            // Floating-point division keeps the fraction, so 45500 ms becomes 45.5
                            // s for the progress view.
                            double elapsedSec = msec / 1000.0;
                            timerProgress.setTime(elapsedSec);

                        }
                    }
                    break;
                }

                case "AttackCountsDevice": {
                    byte[] data = intent.getByteArrayExtra("AttackCountsDevice");
                    // The count is decoded with the same 7-bit packing as the timer. Bytes
                    // 0,0,78,16 give 78*128+16 = 10000.
                    attackCount=(data[9]<<21)+(data[10]<<14)+(data[11]<<7)+data[12];

                    // Above 9999 the nine-digit row replaces the four-digit row. The receiver
                    // never restores the four-digit row afterwards.
                    if(attackCount>9999) {
                        hitSet4.setVisibility(View.GONE);
                        hitSet9.setVisibility(View.VISIBLE);
                        updateCountViews(true);
                    } else {
                        updateCountViews(false);
                    }

                    break;
                }

                case "ConnectDTX402":
                    // A reconnect refreshes the count only while the session reports ready.
                    if (SessionState.getInstance().isReady()) {
                        requestAttackCounts();
                    }
                    break;
                case "SUBMODEDevice": {
                    byte[] data = intent.getByteArrayExtra("SUBMODEDevice");
                    // Submode value 3 stores the current count in the session first and then opens
                    // the score screen, with the transaction added to the back stack.
                    if (data[9] == 3) {
                        SessionState.getInstance().setAttackCount(attackCount);
                        FragmentManager fm = getParentFragmentManager();
                        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                        transaction.replace(jp.co.dalratix.emi.dtx402touch.R.id.container, new FastBlastScoreFragment());
                        transaction.addToBackStack(null);
                        transaction.commit();
                    }
                    break;
                }

                case "DisconnectDTX402":
                    break;

                case "TrainingTypeDevice": {
                    byte[] data = intent.getByteArrayExtra("TrainingTypeDevice");

                    // Each known type records its gate type in the session and then opens its
                    // screen through showFragment. Values outside 0..9 do nothing.
                    switch (data[9]) {
                        case 0: // RhythmGate
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGate);
                            showFragment(new TrainingStartFragment2());
                            break;
                        case 1: // RhythmGateTriplet
                            SessionState.getInstance().setGateType(SessionState.GateType.RhythmGateTriplet);
                            showFragment(new TrainingStartFragment2());
                            break;
                        case 2: // DynamicGate
                            SessionState.getInstance().setGateType(SessionState.GateType.DynamicGate);
                            showFragment(new DynamicGateFragment());
                            break;
                        case 3: // SongPartGate
                            SessionState.getInstance().setGateType(SessionState.GateType.SongPartGate);
                            showFragment(new TrainingSongPartFragment());
                            break;
                        case 4: // SongScoreGate
                            SessionState.getInstance().setGateType(SessionState.GateType.SongScoreGate);
                            showFragment(new SongScoreStartFragment());
                            break;
                        case 5: // MeasureBreak
                            SessionState.getInstance().setGateType(SessionState.GateType.MeasureBreak);
                            showFragment(new MeasureBreakFragment());
                            break;
                        case 6: // ChangeUp
                            SessionState.getInstance().setGateType(SessionState.GateType.ChangeUp);
                            showFragment(new TrainingChangeUpFragment());
                            break;
                        case 7: // PartMute
                            SessionState.getInstance().setGateType(SessionState.GateType.PartMute);
                            showFragment(new PartMuteFragment());
                            break;
                        // FastBlast stays on this screen and only resends the timer setup to the
                        // device.
                        case 8: // FastBlast
                            SessionState.getInstance().setGateType(SessionState.GateType.FastBlast);
                            sendTimerSetup();
                            break;
                        case 9: // Recorder
                            SessionState.getInstance().setGateType(SessionState.GateType.Recorder);
                            showFragment(new TrainingStartFragment());
                            break;
                    }
                    break;
                }
            }
        }
    }


    // バックスタックを全て戻してから差し替える
    private void showFragment(Fragment fragment) {
        FragmentManager fm = getParentFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
        // Flag 1 is POP_BACK_STACK_INCLUSIVE, and with a null name it pops every entry; the pop is
        // queued rather than run at once. The following replace is committed without
        // addToBackStack, so pressing back does not return here.
        fm.popBackStack(null, 1);
        transaction.replace(jp.co.dalratix.emi.dtx402touch.R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onPause() {
        // A single unregister removes every filter registered for this receiver in onResume, which
        // keeps registration and removal paired across pause and resume.
        getActivity().unregisterReceiver(trainingReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered once per action. RECEIVER_NOT_EXPORTED limits delivery
        // to broadcasts from this app.
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, submodeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, fastBlastTimerFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, attackCountsFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), trainingReceiver, trainingTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // The count request goes out only after all six registrations are in place.
        requestAttackCounts();
    }

    /**
     * attackCount の表示を桁数に応じて更新
     */
    private void updateCountViews(boolean is9Digit) {
        // Zero-padding gives a fixed-width string with one character per view, left to right. A
        // count of 42 becomes "0042", and 12345 becomes "000012345" in nine-digit mode.
        if (is9Digit) {
            char[] digits = String.valueOf(String.format("%09d", attackCount)).toCharArray();
            for (int i = 0; i < 9; i++) {
                String digitStr = String.valueOf(digits[i]);
                hitCountViews9[i].setText(digitStr);
            }
        } else {
            char[] digits = String.valueOf(String.format("%04d", attackCount)).toCharArray();
            for (int i = 0; i < 4; i++) {
                String digitStr = String.valueOf(digits[i]);
                hitCountViews4[i].setText(digitStr);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(jp.co.dalratix.emi.dtx402touch.R.layout.fragment_dtx_training_fastbrast_end, container, false);

        TextView titleText=(TextView) view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.toolbar_title_training);
        ImageButton leftBtn=(ImageButton) view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.toolbar_left_button);
        ImageButton settingBtn = (ImageButton) view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.settingBtn);

        // The toolbar left and settings buttons are hidden on this screen.
        leftBtn.setVisibility(View.INVISIBLE);
        settingBtn.setVisibility(View.INVISIBLE);

        titleText.setText(AppDataLists.TrainingLists.TrainingTitles.fastBlastTitle);

        hourView = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.hourVal);
        minuteView = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.minVal);
        secondView = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.secVal);
        // This holds the timer index until the first timer broadcast overwrites it.
        remainingSeconds = SessionState.getInstance().getFastBlastTimerIndex();

        hourSetLayout = (LinearLayout)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.hourSet);
        // The hour digits start hidden with the spacer views shown, and the receiver reverses this
        // once hours appear.
        hourSetLayout.setVisibility(View.GONE);

        spaceOn1 = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space1);
        spaceOn2 = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space2);
        spaceOn1.setVisibility(View.VISIBLE);
        spaceOn2.setVisibility(View.VISIBLE);

        spaceOff1 = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space_1);
        spaceOff2 = (TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space_2);

        TextView timerLabel=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.timer_progress_text);
        // The label and the pad-value lookup below both index by the timer index, so padValues
        // needs an entry for every index the session can hold.
        timerLabel.setText(timerLabels[SessionState.getInstance().getFastBlastTimerIndex()]);

        bestScoreView=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_best_score_value);
        bestScoreView2=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_best_score_value2);
        int[] values=SessionState.getInstance().getPadValues();
        // The best score for the chosen timer is copied into the session and shown in both views.
        // Above 9999, only the second view stays visible.
        SessionState.getInstance().setBestScore(values[SessionState.getInstance().getFastBlastTimerIndex()]);
        bestScoreView.setText(String.valueOf(SessionState.getInstance().getBestScore()));
        bestScoreView2.setText(String.valueOf(SessionState.getInstance().getBestScore()));

        if(SessionState.getInstance().getBestScore()>9999){
            bestScoreView2.setVisibility(View.VISIBLE);
            bestScoreView.setVisibility(View.GONE);
        }

        ImageView hitBGImage=(ImageView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.hitBGImageView);
        TextView space01=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space01);
        TextView space02=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.space02);

        stopButton = (ImageButton)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.stop_button);
        stopButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stop button sends stop, sets the session label to Song, and then sends the
                // switch sequence twice, with index 10 set first to 1 and then to 0. Each array is
                // rebuilt from the catalog before its byte is changed.
                byte[] byte_SQ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stopSequence.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ);

                SessionState.getInstance().setLabel("Song");

                byte_SQ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.switchSequence.toArray());
                byte_SQ[10] = 1;
                DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ);
                byte_SQ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.switchSequence.toArray());
                byte_SQ[10] = 0;
                DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ);

                // When the session is not ready, the score screen opens right away. Otherwise the
                // screen waits for a SUBMODEDevice broadcast with 3 at index 9.
                if (!SessionState.getInstance().isReady()) {
                    FragmentManager fm = getParentFragmentManager();
                    androidx.fragment.app.FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(jp.co.dalratix.emi.dtx402touch.R.id.container, new FastBlastScoreFragment());
                    transaction.addToBackStack(null);
                    transaction.commit();
                }
            }
        });

        // The TimerView is bound to the progress view in TimerType2 mode before onResume lets any
        // timer broadcast reach setTime.
        timerProgress=new TimerView();
        timerProgress.setUp(view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.timer_progress_view),TimerView.TimerType.TimerType2);

        hitCountViews4[0]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value4_1000);
        hitCountViews4[1]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value4_100);
        hitCountViews4[2]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value4_10);
        hitCountViews4[3]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value4_1);

        // The false flag reads only the four-digit array, which is filled just above. With the
        // initial count, the row reads 0001.
        updateCountViews(false);

        hitCountViews9[0]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_100000000);
        hitCountViews9[1]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_10000000);
        hitCountViews9[2]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_1000000);
        hitCountViews9[3]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_100000);
        hitCountViews9[4]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_10000);
        hitCountViews9[5]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_1000);
        hitCountViews9[6]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_100);
        hitCountViews9[7]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_10);
        hitCountViews9[8]=(TextView)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.text_hit_value9_1);

        offTimerSet= (LinearLayout)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.offtimerSet);
        onTimerSet = (LinearLayout)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.onTimerSet);

        // A non-zero timer index selects the progress layout and the second spacer, while index 0
        // selects the readout layout and the first spacer.
        if(SessionState.getInstance().getFastBlastTimerIndex() != 0) {
            offTimerSet.setVisibility(View.GONE);
            onTimerSet.setVisibility(View.VISIBLE);
            spaceOff2.setVisibility(View.VISIBLE);
            spaceOff1.setVisibility(View.GONE);
        } else {
            onTimerSet.setVisibility(View.GONE);
            offTimerSet.setVisibility(View.VISIBLE);
            spaceOff2.setVisibility(View.GONE);
            spaceOff1.setVisibility(View.VISIBLE);
        }

        hitSet4=(LinearLayout)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.hitset4);
        hitSet9=(LinearLayout)view.findViewById(jp.co.dalratix.emi.dtx402touch.R.id.hitset9);
        // The nine-digit row starts hidden, and the receiver shows it once the count passes 9999.
        hitSet9.setVisibility(View.GONE);

        // ★ Receiver と IntentFilter を初期化
        trainingReceiver = new TrainingReceiver();
        submodeFilter = new IntentFilter("SUBMODEDevice");
        fastBlastTimerFilter = new IntentFilter("FastBlastTimerDevice");
        attackCountsFilter = new IntentFilter("AttackCountsDevice");
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        trainingTypeFilter = new IntentFilter("TrainingTypeDevice");

        return view;
    }

    private void sendTimerSetup(){

        // With no active connection nothing is sent. Otherwise the setup sequence is sent first
        // and its follow-up second, both through sendData with 0 as the first argument.
        if(DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        byte[] byte_SQ = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetupSequence.toArray());
        byte[] byte_SQ1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.timerSetupFollowUpSequence.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ);
        DTXHandleMidiPortMidi.getInstance().sendData(0, byte_SQ1);
    }
}
