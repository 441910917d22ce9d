/*
 * Handles the OK button of the Dropbox download confirmation. It sets data operation code 2 in
 * SessionState and replaces the list screen with a DataProgressFragment, passing the tapped list
 * position as its "data" argument. The fragment manager is reached through the item listener, the
 * result runnable, the fetch callback and the list fragment.
 */
package app.datamanager;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

class DropboxDownloadConfirmListener implements DialogInterface.OnClickListener {
    private final DropboxItemClickListener listener;
    private final int position;

    DropboxDownloadConfirmListener(DropboxItemClickListener listener, int position) {
        this.listener = listener;
        this.position = position;
    }

    public void onClick(DialogInterface dialog, int which) {

        SessionState.getInstance().setDataOperation(2);

        FragmentTransaction fragmentManager = this.listener.runnable.callback.fragment.getParentFragmentManager().beginTransaction();
        Fragment fragment = new DataProgressFragment();
        Bundle bundle = new Bundle();

        bundle.putInt("data", this.position);
        fragment.setArguments(bundle);
        fragmentManager.replace(R.id.container, fragment);
        fragmentManager.commit();

    }
}
