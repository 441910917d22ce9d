/*
 * First screen of the update flow. It shows the update-available message, a cancel button that
 * finishes the hosting activity with the close animation, and a start button that swaps
 * ModelPollFragment into R.id.container. The swap is added to the back stack, so Back returns
 * here.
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

import jp.co.dalratix.emi.dtx402touch.R;

public class AvailableFragment extends Fragment {
    private View rootView;
    ImageButton cancelButton = null ;
    private TextView messageText = null ;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        rootView = inflater.inflate( R.layout.fragment_dtx_fwupdate_avaiable_fragment, container, false );
        messageText = rootView.findViewById(R.id.messageTxt);
        messageText.setText(getString(R.string.kFWTxtAvaiableTxt));


        // キャンセルボタンをタップしたら画面を閉じる
        cancelButton = rootView.findViewById(R.id.updateCancelBtn);
        cancelButton.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        getActivity().finish();
                        // Called right after finish so the close animations replace the default
                        // exit transition of the activity.
                        getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);

                    }
                }
        );

        ImageButton button = rootView.findViewById(R.id.updateStartBtn);
        button.setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        FragmentTransaction transaction = getParentFragmentManager().beginTransaction();

                        // The next screen pauses the session and starts model-name polling as soon
                        // as its view is created.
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
