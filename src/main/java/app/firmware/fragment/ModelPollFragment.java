/*
 * Pauses the app session and polls the device for its model name over MIDI every three seconds. It
 * then moves on according to a kGetModelNameReply broadcast: to UpdateProgressFragment when its
 * boolean extra is true, to FalseFragment otherwise. A Timer runs PollTask, which calls
 * pollModelName on the timer thread. A non-null pollTask marks polling as active; startPolling,
 * the reply handler and onDestroy all read or clear it. The receiver exists from onCreateView and
 * is registered only between onResume and onPause.
 */
package app.firmware.fragment;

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
import androidx.fragment.app.FragmentTransaction;

import java.util.Timer;
import java.util.TimerTask;

import app.data.catalog.KitSysex;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class ModelPollFragment extends Fragment {
    private boolean modelNameReceived = false ;
    private Timer pollTimer;
    private TimerTask pollTask;
    private View rootView;
    private ImageButton cancelButton = null;
    private TextView commentText1 = null ;
    private TextView commentText2 = null ;
    private TextView commentText3 = null ;
    private ModelPollFragment.ModelReplyReceiver receiver = null;
    private IntentFilter receiverFilter = null;

    /**
     * Runs on the timer thread every three seconds and rebuilds the query bytes on each call. With
     * no active MIDI connection it sends nothing and returns, so polling continues until a reply
     * arrives or the task is cancelled. If modelNameReceived is true at that point, it instead
     * broadcasts a successful reply and cancels the task.
     */
    void pollModelName() {
        byte[] data = null;
        data = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) KitSysex.modelNameQuery.toArray());

        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) {
            if (modelNameReceived) {
                Intent broadcastIntent = new Intent("kGetModelNameReply");
                broadcastIntent.putExtra("kGetModelNameReply", true);
                DTXHandleMidiPortMidi.getInstance().getApplicationContext().sendBroadcast(broadcastIntent);
                pollTask.cancel();
            }
            return;
        }

        DTXHandleMidiPortMidi.getInstance().sendData(0, data);
    }

    private void startPolling() {
        // Keeps a second timer from starting while one is active. The reply handler and onDestroy
        // reset pollTask to null, which allows a later start.
        if ( pollTask != null ) {
            return;
        }

        pollTask = new PollTask(this);
        pollTimer = new Timer();
        // 3秒後から3秒ごとに送信する
        pollTimer.schedule(pollTask, 3000, 3000);
    }


    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        ContextCompat.registerReceiver(getActivity(), receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    /**
 *　F/Wアップデートの案内画像を生成する
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.fragment_dtx_fwupdate_enter_update_fragment, container, false );
        commentText1 = rootView.findViewById(R.id.commentTxt1);
        commentText2 = rootView.findViewById(R.id.commentTxt2);
        commentText3 = rootView.findViewById(R.id.commentTxt3);

        commentText1.setText(getString(R.string.kFWTxtEnterUpdateTxt1));
        commentText2.setText(getString(R.string.kFWTxtEnterUpdateTxt2));
        commentText3.setText(getString(R.string.kFWTxtEnterUpdateTxt3));

        // キャンセルボタンの作成
        cancelButton = rootView.findViewById(R.id.updateCancel);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        SessionState.getInstance().setPaused(false);
                        getActivity().finish();
                    }
                }
        );

        receiver = new ModelPollFragment.ModelReplyReceiver();
        receiverFilter = new IntentFilter("kGetModelNameReply");

        // APPとDTXのセッション切断
        SessionState.getInstance().setPaused(true);

        startPolling();

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Runs when the fragment is popped or its activity finishes. A back-stack replace alone
        // does not reach here.
        SessionState.getInstance().setPaused(false);

        if (pollTask != null) {
            // Cancelling stops further polls, and clearing the references lets startPolling begin
            // again.
            pollTask.cancel();
            pollTask = null;
            pollTimer = null;
        }

        super.onDestroy();
    }

    private class ModelReplyReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action != null ) {
                switch ( action ) {
                    case "DisconnectDTX402":
                    case "DeviceFirmwareVerisionOld": {
                        SessionState.getInstance().setPaused(false);
                        break;
                    }
                    case "kGetModelNameReply": {
                        // Polling stops on the first reply, before the screen changes.
                        if (!modelNameReceived) {
                            if (pollTask != null) {
                                pollTask.cancel();
                                pollTask = null;
                                pollTimer = null;
                            }
                        }

                        FragmentTransaction transaction;
                        Fragment nextFragment;
                        // A missing extra counts as false and leads to FalseFragment.
                        if (intent.getBooleanExtra("kGetModelNameReply", false)) {
                            transaction = ModelPollFragment.this.getParentFragmentManager().beginTransaction();
                            nextFragment = new UpdateProgressFragment();
                        } else {
                            transaction = ModelPollFragment.this.getParentFragmentManager().beginTransaction();
                            nextFragment = new FalseFragment();
                        }

                        transaction.setCustomAnimations(R.anim.open_enter, R.anim.open_exit);
                        transaction.replace(R.id.container, nextFragment);
                        // Added to the back stack, so Back from the next screen returns here with
                        // polling already stopped.
                        transaction.addToBackStack(null);
                        transaction.commit();
                        break;
                    }
                }
            }
        }
    }
}
