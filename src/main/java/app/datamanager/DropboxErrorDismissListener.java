/*
 * Button handler for the Dropbox error dialog; the click only lets the dialog close.
 */
package app.datamanager;

import android.content.DialogInterface;

class DropboxErrorDismissListener implements DialogInterface.OnClickListener {
    DropboxErrorDismissListener(DropboxResultRunnable ignored) {
    }

    public void onClick(DialogInterface dialog, int which) {

    }
}
