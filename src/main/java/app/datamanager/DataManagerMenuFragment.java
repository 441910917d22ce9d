/*
 * Shows the data menu with backup and restore buttons. Each button replaces this screen with its
 * own fragment on the back stack and hides the activity's tab bar. Both buttons follow the
 * SessionState readiness flag: onCreateView, onResume and onPause enable them only when the
 * session is ready. The toolbar home button closes the whole activity with a custom animation.
 */
package app.datamanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

public class DataManagerMenuFragment extends Fragment {

    private ImageButton restoreButton = null;
    private ImageButton backupButton = null;


    // Refreshes the button states from the connection state.
    @Override
    public void onPause(){
        // Recomputed on pause as well, so the buttons match the session state at the moment the
        // screen is hidden.
        if (!SessionState.getInstance().isReady()) {
            backupButton.setEnabled(false);
        }
        else{
            backupButton.setEnabled(true);
        }

        // Copying from backupButton keeps both buttons in the same state without a second
        // readiness check.
        restoreButton.setEnabled(backupButton.isEnabled());
        super.onPause();
    }


    // Marks the session and refreshes the button states from the connection state.
    @Override
    public void onResume(){
        super.onResume();

        // The dirty flag is set on every resume, including a return from the backup or restore
        // screen.
        SessionState.getInstance().setDirty(true);

        if (!SessionState.getInstance().isReady()) {
            backupButton.setEnabled(false);
        }
        else{
            backupButton.setEnabled(true);
        }

        restoreButton.setEnabled(backupButton.isEnabled());


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dtx_datamanager_alldata_view, container, false);

        // The tab bar belongs to the activity. It is shown here and hidden by the button handlers
        // below, so creating this view again brings it back.
        TabWidget tabWidget = (TabWidget) getActivity().findViewById(android.R.id.tabs);
        tabWidget.setVisibility(View.VISIBLE);

        ImageButton homeButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
        homeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // overridePendingTransition right after finish makes the close animations replace
                // the default exit transition.
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });

        backupButton = (ImageButton) rootView.findViewById(R.id.Backup);
        backupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.container, new BackupFragment());
                // Keeping this menu on the back stack lets the backup screen's toolbar back button
                // pop back to it.
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();

                TabWidget tabWidget = (TabWidget) getActivity().findViewById(android.R.id.tabs);
                tabWidget.setVisibility(View.INVISIBLE);
            }
        });

        restoreButton = (ImageButton) rootView.findViewById(R.id.restore);
        restoreButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                fragmentManager.replace(R.id.container, new RestoreFragment());
                // Same back-stack handling as backup, so the restore screen's back button returns
                // here.
                fragmentManager.addToBackStack(null);
                fragmentManager.commit();

                TabWidget tabWidget = (TabWidget) getActivity().findViewById(android.R.id.tabs);
                tabWidget.setVisibility(View.INVISIBLE);
            }
        });

        // Here both buttons are set directly, while the lifecycle methods copy restore's state
        // from backup.
        if (!SessionState.getInstance().isReady()) {
            backupButton.setEnabled(false);
            restoreButton.setEnabled(false);
        }
        else{
            backupButton.setEnabled(true);
            restoreButton.setEnabled(true);
        }

        return rootView;
    }
}
