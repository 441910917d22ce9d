/*
 * Inflates the success layout, sets its message from a string resource and wires the close button
 * to end the hosting activity with the close animation.
 */
package app.firmware.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import jp.co.dalratix.emi.dtx402touch.R;

/**
 * The last screen of the firmware update: the DTX402 is back with the new firmware. Closing it ends the update.
 */
public class UpdateSuccessFragment extends Fragment {
    /**
     * Both views are set in onCreateView and stay null until it runs.
     */
    private View rootView;
    private TextView messageText = null;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState ) {
        rootView = inflater.inflate( R.layout.fragment_dtx_fwupdate_success_fragment, container, false );
        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(getString(R.string.kFWTxtUpdateSuccessTxt));

        ImageButton button = rootView.findViewById(R.id.updateCloseBtn);
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        // Finishing the activity, not popping the fragment, leaves the whole
                        // update flow; the transition is set right after finish so the close
                        // animation plays.
                        getActivity().finish();
                        getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
                    }
                }
        );

        return rootView;
    }
}
