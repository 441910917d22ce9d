package app.dropbox;

import android.os.Environment;

import b.a.a.f0.h.i;
import b.a.a.f0.h.w;
import b.a.a.f0.h.z;
import b.a.a.r;
import b.a.a.t;

import java.io.File;
import java.io.FileOutputStream;

class DownloadRunnable implements Runnable {

    final String fileName;
    final String remotePath;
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
        b.a.a.f0.b_2 client = DropboxClientHolder.getClient();
        String filePath = Environment.getExternalStorageDirectory().getPath() + "/"+ Environment.DIRECTORY_MUSIC + "/" + fileName;
        long fileSize = 0;
        try {
            int pos = remotePath.lastIndexOf('/');
            String searchPath = "";
            if (pos > 0) {
                searchPath = remotePath.substring(0, pos);
            }
            for (z entry : client.a().d(searchPath).a()) {
                if (entry.a().toLowerCase().equals(fileName.toLowerCase())) {
                    for (i file : client.a().f(entry.b()).a()) {
                        fileSize = file.d();
                    }
                    break;
                }
            }
            FileOutputStream outputStream = new FileOutputStream(new File(filePath));
            ProgressOutputStream progressOStream = new ProgressOutputStream(this, outputStream, fileSize);
            client.a().b(remotePath).g(progressOStream);
            callback.progress = 0.01f;
            callback.status = DropboxFragment.TaskStatus.done;
            callback.result = filePath;
            callback.run();
        } catch (t e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // network error
            callback.result = DropboxFragment.ErrorType.connection;
            callback.run();
        } catch (r e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // auth error
            callback.result = DropboxFragment.ErrorType.authorize;
            callback.run();
        } catch (b.a.a.f0.h.f e) {
            e.printStackTrace();
            callback.progress = 0.0f;
            callback.status = DropboxFragment.TaskStatus.error;
            // file info error
            b.a.a.f0.h.e_2 errInfo = e.b_4;
            if (errInfo.c()) {
                w pathError = errInfo.b();
                if (pathError.d()) {
                    // notfound
                    callback.result = DropboxFragment.ErrorType.notFound;
                }
                else if (pathError.b() && pathError.c()) {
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
