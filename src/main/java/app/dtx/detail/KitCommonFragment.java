/*
 * Shows the kit-wide common settings (reverb send level, reverb type picked from a name list, and
 * a two-state segment) and keeps them in step with the connected device over MIDI. User edits copy
 * a byte template from ByteSequences, write the new value at index 9, and pass it to sendData with
 * 0. Changes made on the device arrive as broadcasts that DeviceEventReceiver turns into control
 * updates or fresh value requests. onCreateView builds the controls and filters, onResume
 * registers the receiver and requests current values when the session is ready, and onPause
 * unregisters it. revSendValue and reverbIndex are the current values shared by the seek bar
 * listener, the arrow buttons and the receiver.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.DTXSeekBar;
import jp.co.dalratix.emi.dtx402touch.Control.OnValueSelectedListener;
import jp.co.dalratix.emi.dtx402touch.Control.RepeatClickHelper;
import jp.co.dalratix.emi.dtx402touch.Control.SegmentSwitch;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class KitCommonFragment extends Fragment implements OnValueSelectedListener {

    private Button toolbarRightButton = null;
    private SegmentSwitch stereoMonoSegment = null;
    private DTXSeekBar revSendSeekBar = null;
    private TextView revSendValueText = null;
    private ImageButton revUpButton = null;
    private ImageButton revDownButton = null;
    /**
     * Last accepted reverb send value. The seek bar listener snaps back to it when a change is
     * rejected, and the arrow buttons step it by one inside revSendRange.
     */
    private int revSendValue = 0;
    private ImageButton curveUpButton = null;
    private ImageButton curveDownButton = null;
    /**
     * Index into reverbNames of the shown reverb type. It is also the value written into the
     * reverb message, and the receiver overwrites it with the device's value.
     */
    private int reverbIndex = 0;
    private TextView reverbValueText = null;

    private TextView titleText = null;

    /**
     * Set when a drag starts. It is cleared by the first progress change within 15 of
     * revSendValue, or when the touch ends, and while it is set larger jumps are rejected.
     */
    private boolean seekBarTouching = false;
    /**
     * Once set, every progress change until the touch ends is reverted to revSendValue, so one
     * rejected jump makes the whole drag ignored.
     */
    private boolean seekBarLocked = false;

    //region Intent Filter
    private DeviceEventReceiver deviceReceiver = null;
    /**
     * Created in onCreateView and all registered with the one receiver in onResume. The pad-select
     * action has no case in the receiver, so those broadcasts have no effect here.
     */
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter selectPadFilter = null;
    private IntentFilter revSendFilter = null;
    private IntentFilter presetFilter = null;
    private IntentFilter doubleBassFilter = null;
    private IntentFilter reverbFilter = null;
    //endregion

    //region override の実装
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view;
        view = inflater.inflate(R.layout.fragment_dtx_common, container, false);


        //region コントロール群のイニシャライズ
        // Header Area
        toolbarRightButton = (Button) getActivity().findViewById(R.id.toolbar_right_button);
        // The toolbar belongs to the hosting activity, so these views are looked up there and not
        // in the inflated layout. The right button is disabled and hidden for this screen.
        toolbarRightButton.setEnabled(false);
        toolbarRightButton.setVisibility(View.INVISIBLE);

        ImageButton rightArrowButton = (ImageButton) getActivity().findViewById(R.id.toolbar_rightarrow_button);
        rightArrowButton.setImageResource(R.drawable.clear);

        titleText = (TextView) getActivity().findViewById(R.id.toolbar_title);

        ImageButton leftButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Restores the parent screen's title, then replaces this fragment with a new
                // DetailFragment. Adding the transaction to the back stack lets system back pop
                // it.
                titleText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Detail));

                FragmentTransaction fragmentTransaction = getParentFragmentManager().beginTransaction();
                DetailFragment detailFragment = new DetailFragment();
                // The animations are set before replace so they apply to this transaction.
                fragmentTransaction.setCustomAnimations(R.anim.close_enter, R.anim.close_exit);
                fragmentTransaction.replace(R.id.container, detailFragment);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
            }
        });
        //endregion

        View segment = view.findViewById(R.id.stereoMono_segment);
        // Index 0 is labelled Off and index 1 On. The selected index is what sendChangedValue
        // writes into stereoMonoMessage.
        stereoMonoSegment = new SegmentSwitch();
        stereoMonoSegment.setup(
                segment,
                DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Segmented_Control_Off),
                DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_Segmented_Control_On)
        );

        // Center SeekBar Area
        revSendSeekBar = (DTXSeekBar) view.findViewById(R.id.dtx_seekbar_revsend);
        // The range takes the three entries of revSendRange. The arrow handlers treat entry 0 as
        // the minimum and entry 2 as the maximum, and entry 1 seeds revSendValue below.
        revSendSeekBar.setRangeEnabled(true);
        revSendSeekBar.setRange(
               AppDataLists.MidiValueLists.revSendRange.get(0),
               AppDataLists.MidiValueLists.revSendRange.get(1),
               AppDataLists.MidiValueLists.revSendRange.get(2)
       );

        revSendValueText = (TextView) view.findViewById(R.id.revSend_val);
        revSendValueText.setText(String.valueOf(revSendSeekBar.getValue()));
       // revSendValue starts at entry 1 of the range, not at the bar's value, so the first drag's
       // jump check compares against that entry until a progress change updates it.
       revSendValue = AppDataLists.MidiValueLists.revSendRange.get(1);

        revSendSeekBar.setOnSeekBarChangeListener((new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // While locked, each progress event is undone by pushing revSendValue back into
                // the bar, and nothing is sent.
                if (seekBarLocked) {
                    revSendSeekBar.setProgressInternal(revSendValue);
                    return;
                }

                DTXSeekBar dtxSeekBar = (DTXSeekBar)seekBar;
                // Clamps the value into the configured range before it is compared, shown or sent.
                dtxSeekBar.clampToRange();

                // 操作開始直後に現在値から15を超えて飛んだ場合は無視してロックする
                if (seekBarTouching) {
                    // Example: with revSendValue 40, a first touch landing on 56 is rejected and
                    // locks the drag. One landing on 55 is accepted and clears seekBarTouching, so
                    // the rest of the drag moves freely.
                    if (dtxSeekBar.getValue() > revSendValue + 15 || dtxSeekBar.getValue() < revSendValue - 15) {
                        revSendSeekBar.setProgressInternal(revSendValue);
                        seekBarLocked = true;
                        return;
                    } else {
                        seekBarTouching = false;
                    }
                }
                revSendValueText.setText(String.valueOf(dtxSeekBar.getValue()));
                revSendValue = dtxSeekBar.getValue();

                // Changes not made by the user still update the label and revSendValue but send
                // nothing.
                if (fromUser) {
                    sendChangedValue(revSendSeekBar);
                }
            }
            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Arms the jump check for the first progress change of this drag.
                seekBarTouching = true;
            }
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Resets both flags so the next drag starts with a fresh jump check.
                seekBarLocked = false;
                seekBarTouching = false;
            }
        }));

        // Up/Down Arrow
        revUpButton = (ImageButton)view.findViewById(R.id.revUpArrow);
        revDownButton = (ImageButton)view.findViewById(R.id.revUnArrow);
        RepeatClickHelper.attach(revUpButton);
        RepeatClickHelper.attach(revDownButton);

        revDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The decrement stops at entry 0 of revSendRange. For example, if that entry is 0
                // and revSendValue is 0, the click returns without changing or sending anything.
                if (AppDataLists.MidiValueLists.revSendRange.get(0) >= revSendValue) {
                    return;
                }

                byte[] message;

                // The arrows update the bar and build the message themselves rather than going
                // through sendChangedValue.
                revSendValue--;
                revSendSeekBar.setProgressInternal(revSendValue);
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendMessage.toArray());
                message[9] = (byte) revSendValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        revUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The increment stops at entry 2 of revSendRange, the maximum.
                if (AppDataLists.MidiValueLists.revSendRange.get(2) <= revSendValue) {
                    return;
                }

                byte[] message;

                revSendValue++;
                revSendSeekBar.setProgressInternal(revSendValue);
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendMessage.toArray());
                message[9] = (byte) revSendValue;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        reverbValueText = (TextView)view.findViewById(R.id.txtReverbVal);

        curveUpButton = (ImageButton)view.findViewById(R.id.curveUpArrow);
        curveDownButton = (ImageButton)view.findViewById(R.id.curveUnArrow);
        RepeatClickHelper.attach(curveUpButton);
        RepeatClickHelper.attach(curveDownButton);

        // Sets the starting arrow images: at index 0 the down arrow is grayed, and at the last
        // index the up arrow is grayed. With a one-name list only the down arrow is grayed,
        // because the first branch wins.
        if (reverbIndex <= 0) {
            curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
        } else if ((reverbIndex + 1) == AppDataLists.SettingLists.reverbNames.size()) {
            curveUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
        }

        reverbValueText.setText(String.valueOf(AppDataLists.SettingLists.reverbNames.get(reverbIndex)));

        curveDownButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A down click at index 0 is ignored.
                if ((reverbIndex - 1) < 0) {
                    return;
                }

                byte[] message;

                reverbIndex--;
                reverbValueText.setText(AppDataLists.SettingLists.reverbNames.get(reverbIndex));
                // After a decrement the index is always below the list size, so the up arrow
                // always gets its active image back.
                if (reverbIndex < AppDataLists.SettingLists.reverbNames.size()) {
                    curveUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                }
                if (reverbIndex <= 0) {
                    curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                }
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.reverbMessage.toArray());
                // The new index itself is the value written at index 9 of the reverb message.
                message[9] = (byte)reverbIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });
        curveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An up click is ignored when the index is already the last one. Example with 4
                // names: index 3 gives 5 > 4 and returns, while index 2 moves to 3 and grays the
                // up arrow.
                if ((reverbIndex + 2) > AppDataLists.SettingLists.reverbNames.size()) {
                    return;
                }

                byte[] message;

                reverbIndex++;
                reverbValueText.setText(AppDataLists.SettingLists.reverbNames.get(reverbIndex));
                if (reverbIndex > 0) {
                    curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                }
                if ((reverbIndex + 1) >= AppDataLists.SettingLists.reverbNames.size()) {
                    curveUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                }
                message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.reverbMessage.toArray());
                message[9] = (byte)reverbIndex;
                DTXHandleMidiPortMidi.getInstance().sendData(0, message);
            }
        });

        //region Receiver関連の初期化
        deviceReceiver = new KitCommonFragment.DeviceEventReceiver();
        // These action strings are the same literals the receiver's switch compares against.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        selectPadFilter = new IntentFilter("SelectPadChangeOnDevice");
        revSendFilter = new IntentFilter("RevSendKitCommonDevice");
        presetFilter = new IntentFilter("PresetKitChangeOnDevice");
        doubleBassFilter = new IntentFilter("DoubleBassChangeOnDevice");
        reverbFilter = new IntentFilter("ReverbChangeOnDevice");
        //endregion

        return view;
    }


    @Override
    public void onPause() {
        // Pairs with the registration in onResume, so the receiver only runs between resume and
        // pause.
        getActivity().unregisterReceiver(deviceReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-clamps the bar and re-attaches the segment listener on every resume.
        revSendSeekBar.clampToRange();
        stereoMonoSegment.setOnValueSelectedListener(this);

        // 本体からの各種変更のブロードキャストを受け取る
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, selectPadFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, revSendFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, presetFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, doubleBassFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), deviceReceiver, reverbFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        // メッセージの送信
        if (SessionState.getInstance().isReady()) {
            sendAllKitValues();
        }

        // The title is set on every resume because the back button overwrites it with the detail
        // title.
        titleText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_EditKit_Common));
    }

    @Override
    public void onValueSelected(Object object) {

        // Only the segment is reported through this listener. Other objects are ignored.
        if (object == stereoMonoSegment) {
            sendChangedValue(object);
        }
    }
    //endregion

    //region 送信系メッセージ
    private void sendAllKitValues() {

        // Nothing is sent without an active connection.
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        // The three request sequences are sent as they are, with no value patched in. The
        // segment's request is built from doubleBassRequest.
        byte[] revSendSeq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendRequest.toArray());
        byte[] reverbSeq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.reverbRequest.toArray());
        byte[] stereoMonoSeq = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.doubleBassRequest.toArray());

        DTXHandleMidiPortMidi.getInstance().sendData(0, revSendSeq);
        DTXHandleMidiPortMidi.getInstance().sendData(0, reverbSeq);
        DTXHandleMidiPortMidi.getInstance().sendData(0, stereoMonoSeq);
    }
    private void sendChangedValue(Object object) {

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            return;
        }

        // The caller is matched by reference to choose the template. Any other object sends
        // nothing.
        if (object == revSendSeekBar) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.revSendMessage.toArray());
            message[9] = (byte)revSendSeekBar.getValue();
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        } else if (object == stereoMonoSegment) {
            byte[] message = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.stereoMonoMessage.toArray());
            // Writes the selected index, 0 for Off or 1 for On, at index 9.
            message[9] = (byte)stereoMonoSegment.getSelectedIndex();
            DTXHandleMidiPortMidi.getInstance().sendData(0, message);
        }
    }
    //endregion

    //region 受信系メッセージ
    public class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts with no action are ignored.
            final String action = intent.getAction();
            if (action == null) {
                return;
            }
            // The action is first mapped to a small code. Unmatched actions keep -1 and reach no
            // case.
            int value = -1;

            switch (action) {
                case "ConnectDTX402": value = 0; break;
                case "DisconnectDTX402": value = 1; break;
                case "RevSendKitCommonDevice": value = 2; break;
                case "PresetKitChangeOnDevice": value = 3; break;
                case "DoubleBassChangeOnDevice": value = 4; break;
                case "ReverbChangeOnDevice": value = 5; break;
            }

            switch (value) {
                case 0:

                    // On connect, values are requested only once the session is ready.
                    if (!SessionState.getInstance().isReady()) {
                        return;
                    }
                    sendAllKitValues();
                    break;

                case 1:
                    break;

                case 2:
                    // Takes the device's reverb send value, defaulting to 0 if the extra is
                    // missing, and shows it on the label and the bar.
                    int rev = intent.getIntExtra("RevSendKitCommonDevice", 0);
                    revSendValueText.setText(String.valueOf(rev));
                    revSendSeekBar.setProgressInternal(rev);
                    break;

                case 3:
                    // A preset change re-requests every value. Only the connection check inside
                    // sendAllKitValues applies here.
                    sendAllKitValues();
                    break;

                case 4:
                    // -1 marks a missing extra, in which case the selection is left unchanged.
                    int bass = intent.getIntExtra("DoubleBassCurrentOnDevice", -1);
                    if (bass != -1) {
                        stereoMonoSegment.setSelectedIndex(bass);
                    }
                    break;

                case 5:
                    // Takes the device's reverb index, defaulting to 0, and recomputes both arrow
                    // images. With 4 names: index 0 grays down and activates up, index 3 grays up
                    // and activates down, and index 1 activates both.
                    reverbIndex = intent.getIntExtra("ReverbCurrentOnDevice", 0);
                    reverbValueText.setText(String.valueOf(AppDataLists.SettingLists.reverbNames.get(reverbIndex)));

                    if (reverbIndex <= 0) {
                        curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton_gray);
                    } else if ((reverbIndex + 1) == AppDataLists.SettingLists.reverbNames.size()) {
                        curveUpButton.setImageResource(R.drawable.dtx_arrowrightbutton_gray);
                        curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                        break;
                    } else {
                        curveDownButton.setImageResource(R.drawable.dtx_arrowleftbutton);
                    }
                    curveUpButton.setImageResource(R.drawable.dtx_arrowrightbutton);
                    break;
            }
        }
    }
    //endregion

}
