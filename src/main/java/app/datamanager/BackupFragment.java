/*
 * Shows a screen for saving all device data under a name the user chooses. It fills the name field
 * with a timestamp. On confirmation it sends a backup request over MIDI and passes the name to
 * DataManagerProgressFragment. SessionState is shared with the rest of the app: its readiness flag
 * decides whether the save button is enabled, its dump mode sets one byte of the request, and its
 * data operation code is set before the progress screen opens. onCreateView builds the receiver
 * and its filters, onResume registers them and onPause unregisters them, so the filters must exist
 * before the first resume.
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
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.text.SimpleDateFormat;
import java.util.Date;

import app.data.catalog.ByteSequences;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class BackupFragment extends Fragment {

    private EditText		saveNameText = null;
    private ImageButton     saveButton = null;
    /**
     * fileName and storageDir are captured only when the backup is confirmed. Only fileName is
     * passed on, under the progress fragment's "data" argument.
     */
    private String          fileName = null;
    private String          storageDir;
    /**
     * One receiver is registered once for each filter below, and the single unregisterReceiver
     * call in onPause removes all of those registrations.
     */
    private BackupStatusReceiver statusReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter modeReplyFilter = null;
    private IntentFilter systemDumpHeaderFilter = null;
    private IntentFilter systemDumpPacketFilter = null;
    private	IntentFilter endOfPacketFilter = null;
    private IntentFilter modeCancelFilter = null;
    private IntentFilter errorFilter = null;


    // Stops listening for device broadcasts and refreshes the save button state.
    @Override
    public void onPause(){
        // Pairs with the registrations in onResume, which always run before a pause.
        getActivity().unregisterReceiver(statusReceiver);
        // The button is turned off when the session is not ready. A ready session keeps the
        // button's current state, so a button disabled elsewhere stays disabled.
        if (!SessionState.getInstance().isReady()) {
            saveButton.setEnabled(false);
        }
        else if (SessionState.getInstance().isReady() && saveButton.isEnabled()){
            saveButton.setEnabled(true);
        }

        super.onPause();
    }


    // Starts listening for device broadcasts and refreshes the save button state.
    @Override
    public void onResume(){
        super.onResume();
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from this app.
        ContextCompat.registerReceiver(getActivity(), statusReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, modeReplyFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, systemDumpHeaderFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, systemDumpPacketFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, endOfPacketFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, modeCancelFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), statusReceiver, errorFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        if (!SessionState.getInstance().isReady()) {
            saveButton.setEnabled(false);
        }
        else if (SessionState.getInstance().isReady() && saveButton.isEnabled()){
            saveButton.setEnabled(true);
        }
    }



    public void onBackupClick(View v) {
        // Readiness is checked again at click time because the connection may have dropped since
        // the last resume. When not ready, the button is disabled and no dialog appears.
        if (!SessionState.getInstance().isReady()) {
            saveButton.setEnabled(false);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_confirm_run_message));
        builder.setPositiveButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_save_alldata_label), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Send the request with byte 10 set opposite to the current mode first, then with the current mode.
                byte[] bytes = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.backupRequest.toArray());
                // Example: with dump mode 0, the first send carries 0x01 at index 10 and the
                // second carries 0. With any nonzero mode, the first carries 0 and the second
                // carries the mode cast to a byte, so only its low eight bits are sent.
                if (SessionState.getInstance().getDumpMode() != 0){
                    bytes[10] = (byte) 0;
                }
                else{
                    bytes[10] = (byte) 0x01;
                }
                DTXHandleMidiPortMidi.getInstance().sendData(0, bytes);
                bytes[10] = (byte) SessionState.getInstance().getDumpMode();
                DTXHandleMidiPortMidi.getInstance().sendData(0, bytes);
                storageDir = getContext().getExternalFilesDir(null).getPath();
                // String.valueOf turns the Editable into a plain String. An empty field gives an
                // empty name, which is passed on unchanged.
                fileName = String.valueOf(saveNameText.getText());
                // Set before the transaction is committed, so the code is already in SessionState
                // when the progress screen starts.
                SessionState.getInstance().setDataOperation(3);

                // Unlike the menu's transaction that opened this screen, this replacement is not
                // added to the back stack.
                FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
                Fragment fragment = new DataManagerProgressFragment();
                Bundle bundle = new Bundle();
                bundle.putString("data", fileName);
                fragment.setArguments(bundle);
                fragmentManager.replace(R.id.container, fragment);
                fragmentManager.commit();

            }
        });

        builder.setNegativeButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                saveButton.setEnabled(true);
            }
        });

        builder.show();
    }


    /**
     * Marks all-data backup as the ignored action, wires the toolbar back button and the save
     * button, and prepares the receiver and filters for onResume.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_dtx_datamanager_all_data_backup, container, false);

        SessionState.getInstance().setIgnoredAction(SessionState.BackupAction.allDataBackup);

        saveButton = (ImageButton) rootView.findViewById(R.id.savebtn);
        saveNameText = (EditText) rootView.findViewById(R.id.editSaveText);

        // The toolbar views belong to the activity, not to this layout, so they are looked up
        // through getActivity. The title is cleared here and restored by the back button before
        // popping.
        final TextView titleView = (TextView) getActivity().findViewById(R.id.toolbar_title);
        titleView.setText("");

        ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                titleView.setText(getString(R.string.kSlideMenuStrings_Data));
                getParentFragmentManager().popBackStack();
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackupClick(v);
            }
        });

        Date date = new Date();
        // Gives year, month, day, hour, minute and second joined by dashes, on the 24-hour clock.
        // Names made this way sort by time.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
        String output = format.format(date);
        saveNameText.setText(output);
        // Selecting the whole default name lets typing replace it.
        saveNameText.selectAll();

        if (!SessionState.getInstance().isReady()) {
            saveButton.setEnabled(false);
        }
        else{
            saveButton.setEnabled(true);
        }

        statusReceiver = new BackupStatusReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        modeReplyFilter = new IntentFilter("ModeReply");
        systemDumpHeaderFilter = new IntentFilter("SystemFileDumpHeader");
        systemDumpPacketFilter = new IntentFilter("SystemFileDumpPacket");
        endOfPacketFilter = new IntentFilter("EndOfPacket");
        modeCancelFilter = new IntentFilter("ModeCancel");
        errorFilter = new IntentFilter("Error");

        return rootView;
    }





    public class BackupStatusReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            intent.getAction();

        }
    }

}
