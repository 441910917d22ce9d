/*
 * Shown when the model-name reply reports failure. It displays the failure message, clears the
 * session's paused flag and offers a retry button. Retry pushes a new ModelPollFragment onto the
 * back stack, which pauses the session again and starts a fresh poll.
 */
package app.firmware.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

public class FalseFragment extends Fragment {
    private View rootView;
    private TextView messageText = null ;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        // テキストの差し替え
        rootView = inflater.inflate(R.layout.fragment_dtx_fwupdate_false_fragment, container, false );
        messageText = rootView.findViewById(R.id.message);
        messageText.setText(getString(R.string.kFWTxtFalseTxt));

        // A fragment replaced through a back-stack transaction is kept rather than destroyed, so
        // ModelPollFragment's onDestroy has not cleared the paused flag. This line clears it.
        SessionState.getInstance().setPaused(false);

        // リトライボタンをタップしたら接続待ち画面を生成
        ImageButton button = rootView.findViewById(R.id.updateRetryBtn);
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

                        Fragment nextFragment = new ModelPollFragment();

                        transaction.setCustomAnimations( R.anim.open_enter, R.anim.open_exit );

                        transaction.replace( R.id.container, nextFragment );

                        transaction.addToBackStack( null );
                        transaction.commit();

                    }
                }
        );

        return rootView;
    }
}
