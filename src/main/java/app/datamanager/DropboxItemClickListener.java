/*
 * Handles a tap on a Dropbox list row. For an item whose selected flag is false, it shows a
 * confirmation dialog. The OK button starts the download through DropboxDownloadConfirmListener
 * with the tapped position, and Cancel does nothing. Rows already marked selected get no dialog.
 * The shown dialog is stored in the list fragment's progressDialog, which the error path of
 * DropboxResultRunnable cancels.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

class DropboxItemClickListener implements AdapterView.OnItemClickListener {
    final DropboxResultRunnable runnable;

    DropboxItemClickListener(DropboxResultRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        if (!this.runnable.callback.fragment.dropboxItems.get(position).selected){

            AlertDialog.Builder builder = new AlertDialog.Builder(this.runnable.callback.fragment.getActivity());

            builder.setMessage(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_confirm_dropbox_dl_message));

            builder.setPositiveButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_OK_message), new DropboxDownloadConfirmListener(this, position));

            builder.setNegativeButton(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            this.runnable.callback.fragment.progressDialog = builder.show();
        }
    }
}
