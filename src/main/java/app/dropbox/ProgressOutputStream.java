/*
 * Turns the byte counts from CountingOutputStream into a download percentage. It writes that
 * percentage into the owning DownloadRunnable's callback, marks the callback as in progress and
 * runs it for each chunk written.
 */
package app.dropbox;

import java.io.OutputStream;

class ProgressOutputStream extends CountingOutputStream {

    final DownloadRunnable runnable;
    final long total;

    ProgressOutputStream(DownloadRunnable _runnable, OutputStream out, long size)
    {
        super(out);
        runnable = _runnable;
        total = size;
    }

    @Override
    public void onProgress(long current, int count) {
        // The percentage is the share of the expected total, truncated to a whole number: 250 of
        // 1000 bytes gives 25. The total comes from the size lookup in DownloadRunnable.
        runnable.callback.progress = (int)((current/(float)total)*100.0f);
        runnable.callback.status = DropboxFragment.TaskStatus.doing;
        runnable.callback.result = null;
        runnable.callback.run();
    }
}
