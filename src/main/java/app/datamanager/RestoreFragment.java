/*
 * Lists backup files from the app's external files directory and, after confirmation, starts
 * restoring the chosen one. onCreateView scans that directory for names containing .bin and shows
 * them in a list whose row positions match backupFiles and fileNames. It also builds the receiver
 * and filters that onResume registers and onPause unregisters. Tapping a row while SessionState
 * reports ready asks for confirmation, then sets data operation code 4 and opens
 * DataManagerProgressFragment with the row position. Creating the view also marks all-data restore
 * as the ignored action in SessionState.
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.List;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class RestoreFragment extends Fragment {

    private ListView fileListView;
    /**
     * Holds files in the order listFiles returns them, which is not sorted. Row i of the list
     * shows backupFiles[i].
     */
    private File[] backupFiles;
    private String storageDir = null;
    private List<String> fileNames;

    private TextView titleView = null;

    /**
     * One receiver is registered once for each filter below, and a single unregisterReceiver call
     * in onPause removes them all.
     */
    private RestoreStatusReceiver restoreStatusReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private	IntentFilter modeReplyFilter = null;
    private IntentFilter packetRequestFilter = null;
    private	IntentFilter commandReplyFilter = null;
    private IntentFilter modeCancelFilter = null;
    private IntentFilter errorFilter = null;

    //File selection item.
    private void confirmRestore(AdapterView<?> parent, int position){
        if (SessionState.getInstance().isReady()) {

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

            builder.setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_confirm_overwrite_message));
            builder.setPositiveButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_load_alldata_label), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The code is set before the transaction is committed, so it is in
                    // SessionState when the progress screen starts.
                    SessionState.getInstance().setDataOperation(4);

                    FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                    Fragment fragment = new DataManagerProgressFragment();
                    Bundle bundle = new Bundle();
                    bundle.putInt("data", position);
                    fragment.setArguments(bundle);
                    fragmentManager.replace(R.id.container, fragment);
                    // This replacement is not added to the back stack.
                    fragmentManager.commit();

                }
            });

            builder.setNegativeButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        }
    }



    // Stops listening for device broadcasts.
    @Override
    public void onPause(){
        // Must pair with the registrations in onResume. Unregistering a receiver that was never
        // registered throws IllegalArgumentException.
        getActivity().unregisterReceiver(restoreStatusReceiver);

        if (!SessionState.getInstance().isReady()) {

        }
        super.onPause();
    }

    // Starts listening for device broadcasts.
    @Override
    public void onResume(){
        super.onResume();

        // Seven filters share one receiver. RECEIVER_NOT_EXPORTED limits delivery to broadcasts
        // sent from this app.
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, modeReplyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, packetRequestFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, commandReplyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, modeCancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), restoreStatusReceiver, errorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (!SessionState.getInstance().isReady()) {

        }

    }



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Uses the same file-list layout and songlist view as the Dropbox listing.
        View rootView = inflater.inflate(R.layout.dtx_manager_file_list, container, false);

        SessionState.getInstance().setIgnoredAction(SessionState.BackupAction.allDataRestore);

        titleView = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titleView.setText("");

        ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Restores the data menu title, cleared above, before popping back to the menu.
                titleView.setText(getString(R.string.kSlideMenuStrings_Data));
                getParentFragmentManager().popBackStack();
            }
        });

        // This is the same directory the backup screen reads when a save is confirmed.
        storageDir = getContext().getExternalFilesDir(null).getPath();



        FilenameFilter midi_filter = new FilenameFilter() {
            @Override
            public boolean accept(File file, String s) {
                // Matches .bin or .BIN anywhere in the name, not only at the end. For example,
                // backup.bin.old is accepted and backup.Bin is not.
                if (s.indexOf(".bin") != -1 || s.indexOf(".BIN") != -1) {
                    return true;
                } else {
                    return false;
                }
            }
        };



        // listFiles returns null if the directory cannot be read. In that case no adapter or click
        // listener is set, and the list stays empty.
        backupFiles = new File(storageDir).listFiles(midi_filter);
        fileNames = new ArrayList<>();
        if (backupFiles != null){
            for (int i = 0; i < backupFiles.length; i++) {
                fileNames.add(backupFiles[i].getName());
            }

            ArrayAdapter<String> adapter;
            fileListView = (ListView) rootView.findViewById(R.id.songlist);
            adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_expandable_list_item_1,fileNames);
            fileListView.setAdapter(adapter);

            fileListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    confirmRestore(parent, position);
                }
            });
        }



        // Created after the listing. Because onResume runs after onCreateView, the receiver and
        // filters exist before registration.
        restoreStatusReceiver = new RestoreStatusReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        modeReplyFilter = new IntentFilter("ModeReply");
        commandReplyFilter = new IntentFilter("CommandReply");
        packetRequestFilter = new IntentFilter("PacketRequest");
        modeCancelFilter = new IntentFilter("ModeCancel");
        errorFilter = new IntentFilter("Error");

        return rootView;
    }


    public class RestoreStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

        }
    }


}
