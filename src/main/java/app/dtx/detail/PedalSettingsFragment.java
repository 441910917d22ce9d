/*
 * Shows and edits three pedal-related device settings and keeps them in step with the device over
 * MIDI: kick velocity, a pedal type index that selects both a hi-hat and a kick name, and a snare
 * pad type index. onCreateView builds the views, listeners, receiver and intent filters. onResume
 * registers the one PedalChangeReceiver for every filter and, when SessionState is ready, sends
 * three request messages; onPause unregisters it. User edits copy a command byte template, write
 * the new value at index 9 and send it. Broadcasts about device-side changes write the same fields
 * the listeners use, so kickVelocity, pedalTypeIndex and snarePadTypeIndex are shared between both
 * paths.
 */
package app.dtx.detail;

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

import app.data.catalog.AppDataLists.MidiValueLists;
import app.data.catalog.AppDataLists.SettingLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * 「Settings」->「Pedal」画面
 */
public class PedalSettingsFragment extends Fragment {
    //**************************************
    // 内部クラス

    /**
     * デバイスからの通知を受け取るレシーバー
     */
    public class PedalChangeReceiver extends BroadcastReceiver {
        /**
         * Dispatches on the broadcast action and ignores a null action. Connect and preset-kit
         * actions request all settings again. The three ...OnDevice value actions copy their int
         * extra into the matching field, text and arrow images. Any other action, including
         * DoubleBassChangeOnDevice, which onResume registers, reaches default and does nothing.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) return;

            //アクションによって処理を分ける
            switch (action) {
                case "DisconnectDTX402":        //DTXが切断された場合は何もしない
                    break;
                // This case has no break of its own. A connect while SessionState is ready falls
                // through into the preset-kit case and calls sendPedalSettings; when not ready,
                // the break skips the request.
                case "ConnectDTX402":           //DTXが接続された場合
                    if (!SessionState.getInstance().isReady()) break;
                case "PresetKitChangeOnDevice": //プリセットキットが変化された場合
                    sendPedalSettings();
                    break;
                case "KickVelocityChangeOnDevice":      //KickVelocityが変化された場合
                    // A missing extra yields 0. The value updates the text, the seek bar and the
                    // field, and this branch sends nothing back to the device.
                    int receivedValue = intent.getIntExtra("KickVelocityCurrentOnDevice", 0);
                    kickVelocityValueText.setText(String.valueOf(receivedValue));
                    kickVelocitySeekBar.setProgressInternal(receivedValue);
                    kickVelocity = receivedValue;
                    break;
                case "PedalTypeChangeOnDevice":         //PedalTypeが変化された場合
                    // The extra defaults to 0 and is used directly as an index into hiHatTypes and
                    // kickPadTypes, so it must be valid for both lists or get throws. The up arrow
                    // turns gray at the last index and the down arrow at 0 or below. For example,
                    // with three entries, index 2 grays the up arrow and index 1 leaves both
                    // arrows active.
                    pedalTypeIndex = intent.getIntExtra("PedalTypeCurrentOnDevice", 0);
                    //Hi-Hatのテキストを更新
                    hihatTypeText.setText(String.valueOf((SettingLists.hiHatTypes.get(pedalTypeIndex))));
                    //Kickのテキストを更新
                    kickTypeText.setText(String.valueOf((SettingLists.kickPadTypes.get(pedalTypeIndex))));
                    //↑ボタン
                    if (pedalTypeIndex + 1 == SettingLists.kickPadTypes.size()) {
                        pedalTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                    } else {
                        pedalTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                    }
                    //↓ボタン
                    if (pedalTypeIndex <= 0) {
                        pedalTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        pedalTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    break;
                case "SnarePadTypeChangeOnDevice":      //SnarePadTypeが変化された場合
                    // Follows the same pattern as the pedal type. The index must be valid for
                    // snarePadTypeNames, and each arrow turns gray at its end of that list.
                    snarePadTypeIndex = intent.getIntExtra("SnarePadTypeCurrentOnDevice", 0);
                    //テキストを更新
                    snarePadTypeText.setText(String.valueOf((SettingLists.snarePadTypeNames.get(snarePadTypeIndex))));
                    //↑ボタン
                    if (snarePadTypeIndex + 1 == SettingLists.snarePadTypeNames.size()) {
                        snarePadTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                    } else {
                        snarePadTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                    }
                    //↓ボタン
                    if (snarePadTypeIndex <= 0) {
                        snarePadTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else {
                        snarePadTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    //**************************************
    // 定数、変数

    /**
     * UI：SeekBar
     *
     * Kick Velocity
     */
    private DTXSeekBar kickVelocitySeekBar = null;

    /**
     * UI：テキスト
     *
     * Kick Velocity
     */
    private TextView kickVelocityValueText = null;

    /**
     * UI：ボタン
     * Kick Velocity
     */
    private ImageButton kickVelocityUpButton = null;
    private ImageButton kickVelocityDownButton = null;

    /**
     * Kick Velocity
     */
    private int kickVelocity = 0;

    /**
     * UI：ボタン
     * Snare Pad Name -> Type
     */
    private ImageButton snarePadTypeUpButton = null;
    private ImageButton snarePadTypeDownButton = null;

    /**
     * UI：テキスト
     * Snare Pad Name -> Type
     */
    private TextView snarePadTypeText = null;

    /**
     * Snare Pad Name -> Type
     */
    private int snarePadTypeIndex = 0;

    /**
     * UI：ボタン
     * Pedal Type
     */
    private ImageButton pedalTypeUpButton = null;
    private ImageButton pedalTypeDownButton = null;

    /**
     * UI：テキスト
     * Pedal Type
     */
    private TextView hihatTypeText = null;
    private TextView kickTypeText = null;

    /**
     * Pedal Type の選択インデックス
     */
    private int pedalTypeIndex = 0;

    /**
     * kickVelocityをTrackingするためのフラグ
     */
    private boolean kickVelocityTracking = false;
    /**
     * Set when the first move of a drag jumps more than 10 from kickVelocity. While it is set,
     * every progress change snaps the bar back, until onStopTrackingTouch clears it.
     */
    private boolean kickVelocityLocked = false;

    /**
     * One receiver instance serves all seven filters. The receiver and the filters are created in
     * onCreateView, so they stay null until the view exists, and onResume depends on that order.
     */
    private PedalChangeReceiver settingsReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter presetKitFilter = null;
    private IntentFilter doubleBassFilter = null;
    private IntentFilter kickVelocityFilter = null;
    private IntentFilter pedalTypeFilter = null;
    private IntentFilter snarePadTypeFilter = null;

    //**************************************
    // プライベートメソッド

    /**
     * ペダル設定をデバイスに送信する
     */
    private void sendPedalSettings() {
        //MIDIの接続状態を確認する
        DTXHandleMidiPortMidi mMidiHandle = DTXHandleMidiPortMidi.getInstance();
        // Returns without sending when no MIDI connection is active. The three request templates
        // are converted to byte arrays and sent with 0 as the first argument, in this order: kick
        // velocity, pedal type, snare pad type.
        if (mMidiHandle.getActiveConnection() == null) return;

        //設定情報をMIDIリクエストに変換する
        byte[] midiData0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.kickVelocityRequest.toArray());
        byte[] midiData1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.pedalTypeRequest.toArray());
        byte[] midiData2 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.snarePadTypeRequest.toArray());
        //送信処理
        DTXHandleMidiPortMidi.getInstance().sendData(0, midiData0);
        DTXHandleMidiPortMidi.getInstance().sendData(0, midiData1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, midiData2);
    }

    /**
     * kickVelocityをデバイスに送信する
     */
    private void sendKickVelocity(Object sender) {
        //MIDIの接続状態を確認する
        DTXHandleMidiPortMidi mMidiHandle = DTXHandleMidiPortMidi.getInstance();
        // Skips sending when no MIDI connection is active. Only a call whose sender is the kick
        // velocity seek bar itself builds a message; any other sender sends nothing.
        if (mMidiHandle.getActiveConnection() == null) return;

        //設定情報をMIDIリクエストに変換する
        if (sender == kickVelocitySeekBar) {
            // Copies the command template, then replaces the byte at index 9 with the seek bar's
            // current value cast to a byte.
            byte[] midiData0 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.kickVelocityCommand.toArray());
            midiData0[9] = (byte) kickVelocitySeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, midiData0);
        }
    }

    //*******************************************
    // 各種イベント

    @Override
    public void onPause() {
        //レシーバーの登録解除
        getActivity().unregisterReceiver(settingsReceiver);

        // The receiver is unregistered before super.onPause, pairing with the registration in
        // onResume. Android throws if a receiver that is not registered is unregistered.
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Clamps the bar into its range first. The receiver is then registered once per filter,
        // and current settings are requested only when SessionState reports ready.
        kickVelocitySeekBar.clampToRange();

        //接続・切断検出のレシーバーを登録する
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        //デバイス側の変更検出のレシーバーを登録する
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, presetKitFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, doubleBassFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, kickVelocityFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, pedalTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), settingsReceiver, snarePadTypeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        //デバイスからの情報の取得
        if (SessionState.getInstance().isReady()) sendPedalSettings();
    }

    /**
     * ビューの作成
     *
     * @param inflater           ビュー作成
     * @param container          親ビュー
     * @param savedInstanceState 保存された状態
     * @return ビューオブジェクト
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //ビューを作成
        View rootView = inflater.inflate(R.layout.fragment_dtx_pedal_settings, container, false);

        //Seekbarの範囲を設定
        kickVelocity = MidiValueLists.kickVelocityRange.get(1);
        // kickVelocity starts at entry 1 of kickVelocityRange, and entries 0, 1 and 2 are passed
        // to setRange in that order. The arrow buttons below treat entry 0 as the lower bound and
        // entry 2 as the upper bound.
        kickVelocitySeekBar = (DTXSeekBar) rootView.findViewById(R.id.dtx_seekbar_kickvelocity);
        kickVelocitySeekBar.setRangeEnabled(false);
        kickVelocitySeekBar.setRange(MidiValueLists.kickVelocityRange.get(0), MidiValueLists.kickVelocityRange.get(1), MidiValueLists.kickVelocityRange.get(2));

        //Kick Velocityのテキストボックスを設定
        kickVelocityValueText = (TextView) rootView.findViewById(R.id.kickvelocity_val);
        kickVelocityValueText.setText(String.valueOf(kickVelocitySeekBar.getValue()));

        //kickVelocityのシークバーにリスナーを加える
        kickVelocitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // The lock check comes first, so once locked, every later change during the same touch
            // is undone. While tracking, the first change is tested against kickVelocity ± 10. For
            // example, with kickVelocity 64, a first value of 80 exceeds 74, so the bar resets to
            // 64 and stays locked until the finger lifts. A first value of 70 is accepted and
            // clears tracking, so later moves in that drag pass freely.
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                //ロック中はシークバーの値を元に戻す
                if (kickVelocityLocked) {
                    kickVelocitySeekBar.setProgressInternal(kickVelocity);
                    return;
                }

                // The value is clamped before it is compared, shown and stored. Only changes
                // flagged fromUser are passed on to sendKickVelocity; other changes still update
                // the text and the field.
                DTXSeekBar targetObject = (DTXSeekBar) seekBar;
                targetObject.clampToRange();

                if (kickVelocityTracking) {
                    //タッチ開始直後に10を超えて変化した場合はロックする
                    if (targetObject.getValue() > kickVelocity + 10
                            || targetObject.getValue() < kickVelocity - 10) {
                        kickVelocitySeekBar.setProgressInternal(kickVelocity);
                        kickVelocityLocked = true;
                        return;
                    } else {
                        //正常なら解除
                        kickVelocityTracking = false;
                    }
                }


                //テキスト値の変更
                kickVelocityValueText.setText(String.valueOf(targetObject.getValue()));

                //kickVelocity値の更新
                kickVelocity = targetObject.getValue();

                //デバイスへの設定送信
                if (fromUser) sendKickVelocity(kickVelocitySeekBar);
            }

            // Marks the start of a drag, so the next progress change is checked against the jump
            // limit of 10.
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                //タッチの開始
                kickVelocityTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                //タッチの終了
                kickVelocityLocked = false;
                // Ending the touch clears both flags, which releases any lock before the next drag
                // begins.
                kickVelocityTracking = false;
            }
        });

        //kickVelocityの増減ボタンを設定
        kickVelocityUpButton = (ImageButton) rootView.findViewById(R.id.kickVelocityUpArrowBtn);
        kickVelocityDownButton = (ImageButton) rootView.findViewById(R.id.kickvelocityUnArrowBtn);

        // The same helper is attached to all six arrow buttons before their click listeners are
        // set.
        RepeatClickHelper.attach(kickVelocityUpButton);
        RepeatClickHelper.attach(kickVelocityDownButton);

        kickVelocityDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Does nothing once kickVelocity is at or below entry 0 of the range; with a lower
                // bound of 0 and kickVelocity 0, a click returns here. Otherwise it decrements the
                // value, moves the bar and sends the command template with the new value at byte
                // index 9. This path sends directly, without sendKickVelocity's connection check.
                if (MidiValueLists.kickVelocityRange.get(0) >= kickVelocity) return;
                //値の減少
                --kickVelocity;
                kickVelocitySeekBar.setProgressInternal(kickVelocity);
                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.kickVelocityCommand.toArray());
                midiData[9] = (byte) kickVelocity;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });

        kickVelocityUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirrors the down button, with entry 2 as the upper bound. The increment happens
                // only while kickVelocity is below it, and each step sends the new value at byte
                // index 9.
                if (MidiValueLists.kickVelocityRange.get(2) <= kickVelocity) return;
                //値の増加
                ++kickVelocity;
                kickVelocitySeekBar.setProgressInternal(kickVelocity);
                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.kickVelocityCommand.toArray());
                midiData[9] = (byte) kickVelocity;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });

        //Snare Pad Typeのテキストボックスを設定
        snarePadTypeText = (TextView) rootView.findViewById(R.id.snarePadType_type);

        //Snare Pad Type Up Buttonを設定
        snarePadTypeUpButton = (ImageButton) rootView.findViewById(R.id.snarePadTypeUpArrowBtn);

        //Snare Pad Type Down Buttonを設定
        snarePadTypeDownButton = (ImageButton) rootView.findViewById(R.id.snarePadTypeUnArrowBtn);

        RepeatClickHelper.attach(snarePadTypeDownButton);

        RepeatClickHelper.attach(snarePadTypeUpButton);

        // The down arrow starts gray to match snarePadTypeIndex's initial value of 0, and the text
        // shows the entry at that index.
        snarePadTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        snarePadTypeText.setText(String.valueOf((SettingLists.snarePadTypeNames.get(snarePadTypeIndex))));

        snarePadTypeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns at index 0. After a decrement the index is always below the list size,
                // so the up arrow is made active again; reaching 0 grays the down arrow. The new
                // index is written to byte index 9 of the snare pad command template and sent.
                if (snarePadTypeIndex - 1 < 0) return;

                //テキストとPadTypeの変更
                snarePadTypeIndex -= 1;
                snarePadTypeText.setText(String.valueOf((SettingLists.snarePadTypeNames.get(snarePadTypeIndex))));

                //ボタン画像の変更
                if (snarePadTypeIndex < SettingLists.snarePadTypeNames.size()) {
                    snarePadTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if (snarePadTypeIndex <= 0) {
                    snarePadTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }

                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.snarePadTypeCommand.toArray());
                midiData[9] = (byte) snarePadTypeIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });


        snarePadTypeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Steps only while index + 2 is at most the size, so the new index stays inside
                // the list. With size 4, index 2 moves to 3 and grays the up arrow because 3 + 1
                // equals 4. At index 3, the click returns here.
                if (snarePadTypeIndex + 1 + 1 > SettingLists.snarePadTypeNames.size()) return;

                //テキストとPadTypeの変更
                snarePadTypeIndex += 1;
                snarePadTypeText.setText(String.valueOf((SettingLists.snarePadTypeNames.get(snarePadTypeIndex))));

                //ボタン画像の変更
                if (snarePadTypeIndex > 0) {
                    snarePadTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                if (snarePadTypeIndex + 1 == SettingLists.snarePadTypeNames.size()) {
                    snarePadTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }

                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.snarePadTypeCommand.toArray());
                midiData[9] = (byte) snarePadTypeIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });

        //Pedal Typeのテキストボックスを設定
        hihatTypeText = (TextView) rootView.findViewById(R.id.hihat_type);
        kickTypeText = (TextView) rootView.findViewById(R.id.kick_type);

        //Pedal Type Up Buttonを設定
        pedalTypeUpButton = (ImageButton) rootView.findViewById(R.id.pedalTypeUpArrowBtn);

        //Pedal Type Down Buttonを設定
        pedalTypeDownButton = (ImageButton) rootView.findViewById(R.id.pedalTypeUnArrowBtn);

        // The down arrow starts gray to match pedalTypeIndex's initial value of 0. The texts below
        // show entry 0 of each list.
        pedalTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);

        RepeatClickHelper.attach(pedalTypeDownButton);

        RepeatClickHelper.attach(pedalTypeUpButton);


        //テキスト設定のリフレッシュ
        hihatTypeText.setText(String.valueOf((SettingLists.hiHatTypes.get(pedalTypeIndex))));
        // Both lists are read at the same pedalTypeIndex, so each index is expected to have an
        // entry in both.
        kickTypeText.setText(String.valueOf((SettingLists.kickPadTypes.get(pedalTypeIndex))));

        //ボタンのリスナーを登録
        pedalTypeDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Stops at 0. After a decrement, the index is always below the hiHatTypes size, so
                // the up arrow is made active again. The new index is written to byte index 9 of
                // the pedal type command template and sent.
                if (pedalTypeIndex - 1 < 0) return;

                //テキストとPadTypeの変更
                pedalTypeIndex -= 1;
                hihatTypeText.setText(String.valueOf((SettingLists.hiHatTypes.get(pedalTypeIndex))));
                kickTypeText.setText(String.valueOf((SettingLists.kickPadTypes.get(pedalTypeIndex))));

                //ボタン画像の変更
                if (pedalTypeIndex < SettingLists.hiHatTypes.size()) {
                    pedalTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if (pedalTypeIndex <= 0) {
                    pedalTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }

                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.pedalTypeCommand.toArray());
                midiData[9] = (byte) pedalTypeIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });


        pedalTypeUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The step limit comes from the size of hiHatTypes, while the gray check below
                // compares against the size of kickPadTypes. With three hi-hat entries and index
                // 1, 1 + 2 = 3 is not above 3, so the index becomes 2.
                if (pedalTypeIndex + 1 + 1 > SettingLists.hiHatTypes.size()) return;

                //テキストとPadTypeの変更
                pedalTypeIndex += 1;
                hihatTypeText.setText(String.valueOf((SettingLists.hiHatTypes.get(pedalTypeIndex))));
                kickTypeText.setText(String.valueOf((SettingLists.kickPadTypes.get(pedalTypeIndex))));

                //ボタン画像の変更
                if (pedalTypeIndex > 0) {
                    pedalTypeDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                if (pedalTypeIndex + 1 == SettingLists.kickPadTypes.size()) {
                    pedalTypeUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }

                //送信処理
                byte[] midiData = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.pedalTypeCommand.toArray());
                midiData[9] = (byte) pedalTypeIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, midiData);
            }
        });

        //レシーバーの初期化
        settingsReceiver = new PedalChangeReceiver();

        //接続・切断検出のフィルター
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");

        //デバイス側の変更検出のフィルター
        presetKitFilter = new IntentFilter("PresetKitChangeOnDevice");
        // This filter is registered in onResume, but the receiver's switch has no case for its
        // action, so such broadcasts fall to default.
        doubleBassFilter = new IntentFilter("DoubleBassChangeOnDevice");
        kickVelocityFilter = new IntentFilter("KickVelocityChangeOnDevice");
        pedalTypeFilter = new IntentFilter("PedalTypeChangeOnDevice");
        snarePadTypeFilter = new IntentFilter("SnarePadTypeChangeOnDevice");

        // The receiver and the filters exist only after this method has run, which is why
        // onResume, later in the fragment lifecycle, can register them.
        return rootView;
    }
}
