/*
 * Downloads one Dropbox file into the device's music folder on whatever thread runs it, reporting
 * through a DownloadCallback. It first finds the file's size by listing the parent folder, so that
 * ProgressOutputStream can turn written bytes into a percentage. It then streams the download to a
 * local file. The last report is either status done with the local path or status error with an
 * ErrorType; progress reports from the stream come before it.
 */
package app.dropbox;

import android.os.Environment;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.DownloadError;
import com.dropbox.core.v2.files.DownloadErrorException;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;

import java.io.File;
import java.io.FileOutputStream;

class DownloadRunnable implements Runnable {

    final String fileName;
    final String remotePath;
    /**
     * Read directly by ProgressOutputStream, so progress reports and the final report reach the
     * same callback object, all on this worker thread.
     */
    final DropboxFragment.DownloadCallback callback;

    DownloadRunnable(DropboxFragment f, String localName, String path, DropboxFragment.DownloadCallback _callback)
    {
        fileName = localName;
        remotePath = path;
        callback = _callback;
    }

    @Override
    public void run()
    {
        // DropboxClientHolder.initClient must have run first; otherwise getClient throws
        // IllegalStateException here, outside the try, and no callback follows.
        DbxClientV2Base client = DropboxClientHolder.getClient();
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/"+ Environment.DIRECTORY_MUSIC + "/" + fileName;
        long fileSize = 0;
        try {
            // Derives the parent folder for the size lookup: "/songs/a.mid" gives pos 6 and
            // "/songs", while "/a.mid" gives pos 0 and keeps "" for the root folder.
            int pos = remotePath.lastIndexOf('/');
            String searchPath = "";
            if (pos > 0) {
                searchPath = remotePath.substring(0, pos);
            }
            for (Metadata entry : client.files().listFolder(searchPath).getEntries()) {
                // Matches the listed entry against the local file name, ignoring case, not against
                // the last part of remotePath.
                if (entry.getName().toLowerCase().equals(fileName.toLowerCase())) {
                    // The loop leaves the size of the last revision listed; if no entry matched,
                    // fileSize stays 0.
                    for (FileMetadata file : client.files().listRevisions(entry.getPathLower()).getEntries()) {
                        fileSize = file.getSize();
                    }
                    break;
                }
            }
            // The finally block closes the file even when the download throws, and the exception
            // still reaches the catches below.
            FileOutputStream outputStream = new FileOutputStream(new File(filePath));
            try {
                ProgressOutputStream progressOStream = new ProgressOutputStream(this, outputStream, fileSize);
                client.files().download(remotePath).download(progressOStream);
            } finally {
                outputStream.close();
            }
            callback.progress = 0.01f;
            callback.status = DropboxFragment.TaskStatus.done;
            callback.result = filePath;
            callback.run();
        } catch (NetworkIOException e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // network error
            callback.result = DropboxFragment.ErrorType.connection;
            callback.run();
        } catch (InvalidAccessTokenException e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // auth error
            callback.result = DropboxFragment.ErrorType.authorize;
            callback.run();
        } catch (DownloadErrorException e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // file info error
            DownloadError errInfo = e.errorValue;
            // Only a path lookup error is refined further; every other DownloadError becomes
            // other.
            if (errInfo.isPath()) {
                LookupError pathError = errInfo.getPathValue();
                if (pathError.isNotFound()) {
                    // notfound
                    callback.result = DropboxFragment.ErrorType.notFound;
                }
                else if (pathError.isMalformedPath() && pathError.isNotFile()) {
                    // invalid path
                    callback.result = DropboxFragment.ErrorType.invalidPath;
                }
                else {
                    // other error
                    callback.result = DropboxFragment.ErrorType.other;
                }
            }
            else {
                callback.result = DropboxFragment.ErrorType.other;
            }
            callback.run();
        } catch (Exception e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            callback.result = DropboxFragment.ErrorType.other;
            callback.run();
        }

    };
}
