package app.datamanager;

import app.dropbox.DropboxFragment;

class DropboxFetchCallback extends DropboxFragment.DownloadCallback {
    final DropboxFileListFragment fragment;

    DropboxFetchCallback(DropboxFileListFragment f) {
        this.fragment = f;
    }

    @Override
    public void run() {
        if (this.fragment.j() == null)
            return;			//Means, this fragment has disappeared while processing UI part so exit

        this.fragment.j().runOnUiThread(new DropboxResultRunnable(this));

    }
}
