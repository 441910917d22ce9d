/*
 * Shows a reboot message after a firmware update and moves to UpdateSuccessFragment once the
 * session is both checked and ready. The check runs on each onResume and again on every
 * ConnectDTX402 broadcast received while resumed, so the screen advances whether reconnection
 * finished before or after it became visible. onCreateView also clears the session's paused flag
 * and creates the receiver and filter that onResume registers and onPause unregisters.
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
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

public class AlmostCompleteFragment extends Fragment {
    private View rootView;
    private TextView messageText = null ;
    private ConnectReceiver receiver = null;
    private IntentFilter receiverFilter = null;



    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // The receiver is registered before the state check, so if the check below fails, a later
        // connection broadcast is still caught.
        ContextCompat.registerReceiver(getActivity(), receiver, receiverFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // すでにPeripheralとの接続が完了していればUpdateSuccess画面に遷移する
        if ( SessionState.getInstance().isChecked() && SessionState.getInstance().isReady() ) {
            // The replacement is added to the back stack, so Back returns to this screen, where
            // onResume runs the same check again.
            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
            Fragment nextFragment = new UpdateSuccessFragment();
            transaction.setCustomAnimations( R.anim.open_enter, R.anim.open_exit );
            transaction.replace( R.id.container, nextFragment );
            transaction.addToBackStack( null );
            transaction.commit();
        }

        super.onResume();
    }

    /**
     *　F/Wアップデートの案内画像を生成する
     */
    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        // テキストの差し替え
        rootView = inflater.inflate( R.layout.fragment_dtx_fwupdate_almost_complete_fragment, container, false );
        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(getString(R.string.kFWTxtUpdateSucsessRebootTxt));

        // ModelPollFragment sets the paused flag while polling, and this screen clears it.
        SessionState.getInstance().setPaused(false);

        receiver = new ConnectReceiver();
        receiverFilter = new IntentFilter("ConnectDTX402");
        return rootView;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    /**
     * DTXとの再接続を捜査する
     */
    public class ConnectReceiver extends BroadcastReceiver {


        /**
         * DTXとの再接続の受信ができたら動作する
         */
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch ( action ) {
                    case "ConnectDTX402":
                        // The same condition as in onResume. A connection broadcast that arrives
                        // before the session is both ready and checked leaves this screen in place
                        // until the next broadcast or resume.
                        if ( SessionState.getInstance().isReady() && SessionState.getInstance().isChecked() ) {
                            // Peripheralとの接続が完了していれば案内画像を生成
                            FragmentTransaction transaction = getParentFragmentManager().beginTransaction();
                            Fragment nextFragment = new UpdateSuccessFragment();
                            transaction.setCustomAnimations( R.anim.open_enter, R.anim.open_exit );
                            transaction.replace( R.id.container, nextFragment );
                            transaction.addToBackStack( null );
                            transaction.commit();
                        }
                        break;

                }
            }

        }

    }

}
