package app.dropbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import app.network.ConnectionChecker;
import app.session.SessionState;

import b.a.a.f0.h.i;
import b.a.a.f0.h.o;
import b.a.a.f0.h.p;
import b.a.a.f0.h.w;
import b.a.a.f0.h.z;
import b.a.a.r;
import b.a.a.t;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import jp.co.dalratix.emi.dtx402touch.R;

public abstract class DropboxFragment extends Fragment {

    public enum TaskStatus {
        doing,
        done,
        error
    }

    public enum ErrorType {
        authorize,
        connection,
        storage,
        notFound,
        invalidPath,
        other
    }

    public abstract static class DownloadCallback implements Runnable{
        public float progress;
        public TaskStatus status;
        public Object result;
        public abstract void run();
    }

    public class DropboxReturnReceiver extends BroadcastReceiver {
        public void register(IntentFilter intentFilter) {
            j().registerReceiver(this, intentFilter);
        }
        public void unregister() { j().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context , Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch(action) {
                case "kBackFromDropboxAppNotification":
                    onReturnFromDropbox();
                    break;
                default:
                    break;
            }
        }
    };

    private DropboxReturnReceiver receiver = new DropboxReturnReceiver();

    @Override
    public void E0() {
        receiver.unregister();
        super.E0();
    }

    @Override
    public void J0() {
        super.J0();
        receiver.register(new IntentFilter("kBackFromDropboxAppNotification"));
        SharedPreferences prefs = j().getPreferences(0);
        String accessToken = prefs.getString("access-token", null);
        if (accessToken == null) {
            accessToken = com.dropbox.core.android.a_2.b();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                startSession(accessToken);
            }
        } else {
            startSession(accessToken);
        }

        String uid = com.dropbox.core.android.a_2.c();
        String storedUid = prefs.getString("user-id", null);
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    private static String formatSize(long size) {
        String formattedSize = "";
        if (size == 0) {
            return formattedSize;
        }

        if (size >= (long)1e6) {
            formattedSize = String.valueOf(Math.round(size / 1e6 * 10) / 10.0);
            formattedSize += "MB";
        } else if (size >= (long)1e3) {
            formattedSize = String.valueOf(Math.round(size / 1e3 * 10) / 10.0);
            formattedSize += "KB";
        } else {
            formattedSize = String.valueOf(size);
            formattedSize += "B";
        }
        return formattedSize;
    }

    private void startSession(String accessToken)
    {
        DropboxClientHolder.initClient(accessToken);
        loadAccount();
    }

    private void loadAccount()
    {
        new AccountInfoTask(DropboxClientHolder.getClient(), new AccountInfoTask.AccountListener() {
            @Override
            public void onAccountLoaded(b.a.a.f0.j.c_2 account) {
                boolean hasToken = hasAccessToken();
                String nextState = hasToken ? account.a().a() : "LSKey_UI_Login";
                SessionState.getInstance().setRecording(hasToken);
                onSessionReady(nextState);
            }
            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }

    protected void startDropboxAuth()
    {
        if (!ConnectionChecker.isConnected(s())) {
            return;
        }
        com.dropbox.core.android.a_2.d(j(), M().getString(R.string.dropbox_appkey));
    }

    protected abstract void onSessionReady(String _nextCheckpoint);
    protected abstract void onReturnFromDropbox();

    protected void downloadFile(String remotePath, String localName, final DownloadCallback callback)
    {
        new Thread(new DownloadRunnable(this,localName,remotePath,callback)).start();
    }

    protected void listMidFiles(final String path, final DownloadCallback callback)
    {
        new Thread(new Runnable() {
            public void run() {
                b.a.a.f0.b_2 client = DropboxClientHolder.getClient();
                ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
                try {
                    for(z entry : client.a().d(path).a()) {
                        TrackInfo track = new TrackInfo();
                        if (entry.getClass() == i.class) {
                            i file = (i)entry;
                            String ext = "";
                            int pos = file.a().lastIndexOf(".");
                            if (pos != -1) {
                                ext = file.a().substring(pos + 1);
                            }
                            if (!(ext.equals("mid") || ext.equals("MID"))) {
                                continue;
                            }
                            track.name = file.a();
                            track.remoteId = file.b();
                            formatSize(file.d());
                            track.selected = false;
                            trackList.add(track);
                        }
                    }

                    //sort by file name
                    Collections.sort(trackList, new FileNameComparator());

                    callback.status = TaskStatus.done;
                    callback.result = trackList;
                    callback.run();
                }catch (t e) {
                    callback.status = TaskStatus.error;
                    // network error
                    callback.result = ErrorType.connection;
                    callback.run();
                } catch (r e) {
                    callback.status = TaskStatus.error;
                    // auth error
                    callback.result = ErrorType.authorize;
                    callback.run();
                } catch (p e) {
                    callback.status = TaskStatus.error;
                    callback.result = ErrorType.other;
                    // file info error
                    o errInfo = e.b_4;
                    if (errInfo.d()) {
                        w pathError = errInfo.c();
                        if (pathError.d()) {
                            // notfound
                            callback.result = ErrorType.notFound;
                        }
                        else if (pathError.b() && pathError.c()) {
                            // invalid path
                            callback.result = ErrorType.invalidPath;
                        }
                        else {
                            // other error
                        }
                    }
                    callback.run();
                } catch (Exception e) {
                    callback.status = TaskStatus.error;
                    callback.result = ErrorType.other;
                    callback.run();
                }
            }
        }).start();
    }

    private class FileNameComparator implements Comparator<TrackInfo> {
        public int compare(TrackInfo file1, TrackInfo file2) {
            return file1.name.compareToIgnoreCase(file2.name);
        }
    }

    protected boolean hasAccessToken()
    {
        return j().getPreferences(0)
                .getString("access-token", null) != null;
    }

    protected boolean isLoggedIn()
    {
        return hasAccessToken();
    }
}
