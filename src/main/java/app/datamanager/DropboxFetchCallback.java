package app.datamanager;

import app.dropbox.DropboxFragment;

/**
 * Called when a Dropbox listing request finishes.
 */
class DropboxFetchCallback extends DropboxFragment.DownloadCallback {
    final DropboxFileListFragment fragment;

    DropboxFetchCallback(DropboxFileListFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        if (this.fragment.getActivity() == null)
            return;			//Means, this fragment has disappeared while processing UI part so exit

        // List and dialog updates must run on the main thread.
        this.fragment.getActivity().runOnUiThread(new DropboxResultRunnable(this));

    }
}
