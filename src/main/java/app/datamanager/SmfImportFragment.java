/*
 * Shows the session's current song title and asks for confirmation before loading the song through
 * the progress screen. Each resume sets the session's data operation to 0 and registers one
 * receiver under nine broadcast actions. These cover connection, mode, command, packet, memory and
 * song-information replies, along with cancel and error, and onPause unregisters them. The load
 * button's confirm step checks SessionState.isReady. The title shown is whatever the previous
 * screen stored in SessionState, either a tapped local file or a completed download.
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
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class SmfImportFragment extends Fragment {
    private TextView songNameText = null;
    /**
     * This button opens the load confirmation, and it is disabled if the session is not ready when
     * the load is confirmed.
     */
    private ImageButton deleteButton  = null;
    /**
     * Assigned after the back listener is set; the listener reads it only on click, and by then it
     * has been assigned.
     */
    private TextView titleText = null;

    /**
     * One receiver shared by all nine filters below.
     */
    private ImportReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter commandReplyFilter = null;
    private IntentFilter packetRequestFilter = null;
    private IntentFilter modeReplyFilter = null;
    private IntentFilter memoryInfoFilter = null;
    private IntentFilter userSongInfoFilter = null;
    private IntentFilter modeCancelFilter = null;
    private IntentFilter errorFilter = null;


    /**
     * Receives broadcasts matching the registered filters; onReceive takes no action on them.
     */
    public class ImportReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }

    }

    @Override
    public void onPause() {
        // One call removes the receiver from all nine filters registered in onResume.
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Data operation 0 here, while the delete screen sets 1; the value is set again on every
        // resume.
        SessionState.getInstance().setDataOperation(0);
        // The filters are built in onCreateView, which runs before onResume, so none is null here;
        // RECEIVER_NOT_EXPORTED keeps other apps' broadcasts out.
        ContextCompat.registerReceiver(getActivity(), receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, commandReplyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, memoryInfoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, modeReplyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, packetRequestFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, userSongInfoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, modeCancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, errorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /** Handle the confirmation dialog for loading an SMF file into DTX402.
     *
     */

    public void confirmLoad(View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_confirm_run_message));
        builder.setPositiveButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_songfile_label), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Readiness is checked again on confirm; when not ready, the load button is
                // disabled and no screen opens.
                if (!SessionState.getInstance().isReady())
                {
                    deleteButton.setEnabled(false);
                } else {
                    FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
                    // Added to the back stack, so Back from the progress screen returns here.
                    fmt.replace(R.id.container, new DataManagerProgressFragment());
                    fmt.addToBackStack(null);
                    fmt.commit();
                }
            }
        });
        // Cancel only closes the dialog; unlike on the delete screen, the button's state is left
        // as it is.
        builder.setNegativeButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // regular tab setup
        View view = inflater.inflate(R.layout.fragment_dtx_datamanager_smf_import_view,container,false);

        // Disable right button
        Button rightBtn = (Button) getActivity().findViewById(R.id.toolbar_right_button);
        // Disabled as well as hidden, so the button cannot fire while this screen is shown.
        rightBtn.setEnabled(false);
        rightBtn.setVisibility(View.INVISIBLE);

        // Setup left button
        ImageButton leftBtn = (ImageButton)getActivity().findViewById(R.id.toolbar_left_button);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the toolbar title before returning to the previous screen.
                titleText.setText("");
                getParentFragmentManager().popBackStack();
            }
        }); //closing the setOnClickListener method

        // Set title
        titleText = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titleText.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_song_label));

        songNameText = (TextView)view.findViewById(R.id.sendSongNameText);
        // Shows the title stored by the previous screen, which is the file name of the chosen or
        // downloaded song.
        songNameText.setText(SessionState.getInstance().getUserTitle());

        deleteButton = (ImageButton)view.findViewById(R.id.loadDeletebtn);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                confirmLoad(v);
            }
        });

        // Setup Receivers
        receiver = new ImportReceiver();
        // Each filter matches exactly one action string, and the receiver only gets broadcasts
        // whose action equals one of these nine.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        modeReplyFilter = new IntentFilter("ModeReply");
        commandReplyFilter = new IntentFilter("CommandReply");
        packetRequestFilter = new IntentFilter("PacketRequest");
        memoryInfoFilter = new IntentFilter("MemoryInformationReply");
        userSongInfoFilter = new IntentFilter("UserSongInformationReply");
        modeCancelFilter = new IntentFilter("ModeCancel");
        errorFilter = new IntentFilter("Error");

        return view;
    }
}
