/*
 * Base fragment for screens that sign in to Dropbox, list MIDI files and download them. onResume
 * restores a stored access token, or picks up the token left by the Dropbox sign-in flow. It then
 * starts a session, which builds the shared client and loads the account before calling the
 * subclass's onSessionReady. Listing and downloading each run on a new thread and report through a
 * DownloadCallback, whose run is called on that background thread. A broadcast receiver registered
 * between onResume and onPause forwards a return-from-Dropbox notification to onReturnFromDropbox.
 */
package app.dropbox;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import app.network.ConnectionChecker;
import app.session.SessionState;

import com.dropbox.core.InvalidAccessTokenException;
import com.dropbox.core.NetworkIOException;
import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.DbxClientV2Base;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.ListFolderError;
import com.dropbox.core.v2.files.ListFolderErrorException;
import com.dropbox.core.v2.files.LookupError;
import com.dropbox.core.v2.files.Metadata;
import com.dropbox.core.v2.users.FullAccount;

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

    /**
     * Callers read progress, status and result when run is invoked. result holds the local path
     * after a download finishes, an ArrayList of TrackInfo after a listing, an ErrorType on error,
     * and null during download progress.
     */
    public abstract static class DownloadCallback implements Runnable{
        public float progress;
        public TaskStatus status;
        public Object result;
        public abstract void run();
    }

    /**
     * Uses the host activity for registering and unregistering, so it must only be used while the
     * fragment is attached.
     */
    public class DropboxReturnReceiver extends BroadcastReceiver {
        public void register(IntentFilter intentFilter) {
            getActivity().registerReceiver(this, intentFilter);
        }
        public void unregister() { getActivity().unregisterReceiver(this);
        }

        @Override
        public void onReceive(Context context , Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            // Only the return-from-Dropbox action triggers the subclass hook; any other action is
            // ignored.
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
    public void onPause() {
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // makes Android throw IllegalArgumentException, so the two must stay in these lifecycle
        // methods.
        receiver.unregister();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        receiver.register(new IntentFilter("kBackFromDropboxAppNotification"));
        // Mode 0 is private mode for the activity's own preferences file, the same file
        // hasAccessToken reads.
        SharedPreferences prefs = getActivity().getPreferences(0);
        String accessToken = prefs.getString("access-token", null);
        // With no stored token, the token from a just-finished OAuth flow is saved and used. If
        // there is none, no session starts and subclasses wait for sign-in.
        if (accessToken == null) {
            accessToken = Auth.getOAuth2Token();
            if (accessToken != null) {
                prefs.edit().putString("access-token", accessToken).apply();
                startSession(accessToken);
            }
        } else {
            startSession(accessToken);
        }

        String uid = Auth.getUid();
        String storedUid = prefs.getString("user-id", null);
        // Stores the Dropbox user id only when Auth reports one that differs from the stored
        // value.
        if (uid != null && !uid.equals(storedUid)) {
            prefs.edit().putString("user-id", uid).apply();
        }
    }

    /**
     * Rounds to one decimal in decimal units: 1234567 gives round(12.34567) = 12, then 1.2 and
     * "1.2MB"; 1500 gives "1.5KB"; 999 gives "999B"; 0 gives an empty string.
     */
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

    /**
     * initClient must come before loadAccount, because loadAccount calls getClient, which throws
     * when no client exists.
     */
    private void startSession(String accessToken)
    {
        DropboxClientHolder.initClient(accessToken);
        loadAccount();
    }

    private void loadAccount()
    {
        new AccountInfoTask(DropboxClientHolder.getClient(), new AccountInfoTask.AccountListener() {
            @Override
            public void onAccountLoaded(FullAccount account) {
                // The next checkpoint is the account's display name when a token is stored,
                // otherwise the login label key; the same flag updates the shared session state.
                boolean hasToken = hasAccessToken();
                String nextState = hasToken ? account.getName().getDisplayName() : "LSKey_UI_Login";
                SessionState.getInstance().setDropboxSignedIn(hasToken);
                onSessionReady(nextState);
            }
            @Override
            public void onError(Exception error) {
            }
        }).execute();
    }

    protected void startDropboxAuth()
    {
        // Without a connection the call returns silently; otherwise the Dropbox sign-in flow
        // starts with the app key from resources, and onResume picks up the resulting token.
        if (!ConnectionChecker.isConnected(getContext())) {
            return;
        }
        Auth.startOAuth2Authentication(getActivity(), getResources().getString(R.string.dropbox_appkey));
    }

    protected abstract void onSessionReady(String _nextCheckpoint);
    protected abstract void onReturnFromDropbox();

    protected void downloadFile(String remotePath, String localName, final DownloadCallback callback)
    {
        // Runs on a new thread, so the callback's run is called off the UI thread and must switch
        // threads itself before touching views.
        new Thread(new DownloadRunnable(this,localName,remotePath,callback)).start();
    }

    protected void listMidFiles(final String path, final DownloadCallback callback)
    {
        new Thread(new Runnable() {
            public void run() {
                DbxClientV2Base client = DropboxClientHolder.getClient();
                ArrayList<TrackInfo> trackList = new ArrayList<TrackInfo>();
                try {
                    for(Metadata entry : client.files().listFolder(path).getEntries()) {
                        TrackInfo track = new TrackInfo();
                        // The exact class check keeps only file entries; folders and other
                        // metadata types are skipped.
                        if (entry.getClass() == FileMetadata.class) {
                            FileMetadata file = (FileMetadata)entry;
                            String ext = "";
                            int pos = file.getName().lastIndexOf(".");
                            if (pos != -1) {
                                ext = file.getName().substring(pos + 1);
                            }
                            // Only the exact extensions "mid" and "MID" pass: "song.MID" is kept,
                            // "song.Mid" and a name without a dot are skipped.
                            if (!(ext.equals("mid") || ext.equals("MID"))) {
                                continue;
                            }
                            track.name = file.getName();
                            track.remoteId = file.getPathLower();
                            formatSize(file.getSize());
                            track.selected = false;
                            trackList.add(track);
                        }
                    }

                    //sort by file name
                    Collections.sort(trackList, new FileNameComparator());

                    callback.status = TaskStatus.done;
                    callback.result = trackList;
                    callback.run();
                }catch (NetworkIOException e) {
                    // The listing reports no progress value, only status and result.
                    callback.status = TaskStatus.error;
                    // network error
                    callback.result = ErrorType.connection;
                    callback.run();
                } catch (InvalidAccessTokenException e) {
                    callback.status = TaskStatus.error;
                    // auth error
                    callback.result = ErrorType.authorize;
                    callback.run();
                } catch (ListFolderErrorException e) {
                    callback.status = TaskStatus.error;
                    // Defaults to other, then narrows it to notFound or invalidPath when the
                    // folder lookup error matches.
                    callback.result = ErrorType.other;
                    // file info error
                    ListFolderError errInfo = e.errorValue;
                    if (errInfo.isPath()) {
                        LookupError pathError = errInfo.getPathValue();
                        if (pathError.isNotFound()) {
                            // notfound
                            callback.result = ErrorType.notFound;
                        }
                        else if (pathError.isMalformedPath() && pathError.isNotFile()) {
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

    /**
     * Sorts by name ignoring case, so "b.mid" comes before "C.mid".
     */
    private class FileNameComparator implements Comparator<TrackInfo> {
        public int compare(TrackInfo file1, TrackInfo file2) {
            return file1.name.compareToIgnoreCase(file2.name);
        }
    }

    /**
     * Treats the user as signed in exactly when a token is stored in the activity preferences.
     */
    protected boolean hasAccessToken()
    {
        return getActivity().getPreferences(0)
                .getString("access-token", null) != null;
    }

    protected boolean isLoggedIn()
    {
        return hasAccessToken();
    }
}
