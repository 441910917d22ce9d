/*
 * Shows a delete button for the current song file and asks for confirmation before opening the
 * progress screen. Both the button's initial state and the confirm step depend on
 * SessionState.isReady. Each resume sets the session's data operation to 1 and clears its dirty
 * flag. A broadcast receiver is registered for connect, disconnect and command-reply actions while
 * the fragment is resumed, and it is unregistered in onPause.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class SmfDeleteFragment extends Fragment {


    /**
     * Disabled when the session is not ready, either at creation or when the delete is confirmed;
     * only Cancel in the dialog enables it again.
     */
    private ImageButton deleteButton  = null;
    /**
     * Created together with the three filters in onCreateView, which runs before onResume
     * registers them.
     */
    private StatusReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter replyFilter = null;

    /**
     * Receives the broadcasts matching the three filters; onReceive takes no action on them.
     */
    public class StatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    @Override
    public void onPause() {
        // The one receiver is registered under three filters, and a single unregisterReceiver call
        // removes all three registrations made in onResume.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The data operation and dirty flag are reset on every resume, not only when the view is
        // first built.
        SessionState.getInstance().setDataOperation(1);
        SessionState.getInstance().setDirty(false);
        //Register Receivers
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, replyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Handle the confirmation dialog for deleting the song file.
     *
     */

    public void confirmDelete(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_confirm_run_message));
        builder.setPositiveButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_delete_songfile_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Readiness is checked again on confirm because it can change while the dialog is
                // open; if not ready, the button is disabled and this screen stays.
                if (!SessionState.getInstance().isReady())
                {
                    deleteButton.setEnabled(false);
                } else {
                    FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
                    // Added to the back stack, so Back returns to this screen.
                    fmt.replace(R.id.container, new DataManagerProgressFragment());
                    fmt.addToBackStack(null);
                    fmt.commit();
                }
            }
        });
        builder.setNegativeButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which)
            {
                deleteButton.setEnabled(true);
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
              Bundle savedInstanceState) {
        // regular tab setup
        View view = inflater.inflate(R.layout.fragment_dtx_datamanager_smf_delete,container,false);

        ImageButton leftBtn = (ImageButton)getActivity().findViewById(R.id.toolbar_left_button);

        // The toolbar's left button closes the whole activity with the close animation instead of
        // popping this fragment.
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
                getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        }); //closing the setOnClickListener method

        deleteButton = (ImageButton)view.findViewById(R.id.SmfDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmDelete(v);
            }
        });

        // This sets only the initial state; onResume does not re-enable the button if the session
        // becomes ready later.
        if (!SessionState.getInstance().isReady())
        {
            deleteButton.setEnabled(false);
        }

        // Setup Receivers
        receiver = new StatusReceiver();
        // Each filter matches exactly one action string, and the receiver only gets broadcasts
        // whose action equals one of these three.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        replyFilter = new IntentFilter("CommandReply");

        return view;
    }
}
