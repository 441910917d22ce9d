/*
 * Runs on the UI thread after a Dropbox listing finishes and updates the list fragment according
 * to the callback's status. On done, it stores the result as dropboxItems, shows their names in
 * the song list and installs DropboxItemClickListener. Rows are added in dropboxItems order, so a
 * row position indexes straight into that list. On error, it cancels any stored dialog, empties
 * the list and shows an error dialog.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import app.dropbox.TrackInfo;
import jp.co.dalratix.emi.dtx402touch.R;

class DropboxResultRunnable implements Runnable {
    final DropboxFetchCallback callback;

    DropboxResultRunnable(DropboxFetchCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        switch (this.callback.status) {
            case done: {
                List<String> dropboxFileNames = new ArrayList<String>();

                // The unchecked cast expects the done result to be a list of TrackInfo. The error
                // branch leaves the previous dropboxItems untouched.
                this.callback.fragment.dropboxItems = (List<TrackInfo>) this.callback.result;

                ListView lv = (ListView) this.callback.fragment.rootView.findViewById(R.id.songlist);

                for (int i = 0; i < this.callback.fragment.dropboxItems.size(); i++) {
                    dropboxFileNames.add(this.callback.fragment.dropboxItems.get(i).name);
                }

                lv.setAdapter(new ArrayAdapter<String>(this.callback.fragment.getContext(), android.R.layout.simple_expandable_list_item_1, dropboxFileNames));

                lv.setOnItemClickListener(new DropboxItemClickListener(this));

                break;
            }


            case error: {
                if (this.callback.fragment.progressDialog != null)
                    this.callback.fragment.progressDialog.cancel();

                // An empty adapter clears rows left from an earlier listing.
                List<String> dropboxFileNames = new ArrayList<String>();
                ListView lv = (ListView) this.callback.fragment.rootView.findViewById(R.id.songlist);
                lv.setAdapter(new ArrayAdapter<String>(this.callback.fragment.getContext(), android.R.layout.simple_expandable_list_item_1, dropboxFileNames));

                AlertDialog.Builder builder = new AlertDialog.Builder(this.callback.fragment.getActivity());

                builder.setMessage(this.callback.fragment.getString(R.string.UIKeys_dialog_dropbox_error_message));

                builder.setPositiveButton(this.callback.fragment.getString(R.string.UIKeys_common_OK_message), new DropboxErrorDismissListener(this));
                builder.show();

                break;
            }
        }
    }
}
