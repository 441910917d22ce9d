/*
 * Shows a progress bar while one song file is downloaded through the Dropbox base class, then
 * records the file in the shared session and opens the import screen. onCreateView reads the list
 * position to fetch from the "data" argument. onSessionReady then lists the song files for the
 * stored key, picks the entry at that position and starts its download. Progress is copied into
 * both the bar and the session's ignored count, which is set to 100 when the download finishes or
 * fails. On failure, a dialog's OK button restarts the hosting activity.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.SettingsLabels;
import app.dropbox.DropboxFragment;
import app.dropbox.TrackInfo;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DataProgressFragment extends DropboxFragment {

    /**
     * Assigned in onCreateView; the download callbacks write to it, so the view must exist before
     * they report.
     */
    private ProgressBar progressBar = null;
    /**
     * Passed as the key for listing song files; onResume turns null into an empty string.
     */
    private String songKey = null;
    /**
     * Filled with the listing result and cleared on every resume.
     */
    private List<TrackInfo> items = null;
    /**
     * Taken from the "data" argument and used directly as an index into the listed entries, so it
     * must be within the list's range.
     */
    private int selectedIndex = 0;

    /** Downloads the given entry and shows its progress. When the download
     *  is done, the file is stored in the session and the import screen is opened.
     *
     *  @param info An entry from DataProgressFragment.items to download
     */

    private void observeTransfer(final TrackInfo info, final boolean batch) {
        // The callback runs once per status report, with status, result and progress set by the
        // base class.
        downloadFile(info.remoteId, info.name, new DropboxFragment.DownloadCallback() {
            @Override
            public void run() {
                if (getActivity() == null) {
                    // We must have navigated away in the interim.
                    return;
                }
                switch (status) {
                    case done:
                        // In the done case, result holds the local path of the downloaded file as
                        // a String.
                        File f = new File((String)result);
                        SessionState.getInstance().setSongFileSize(f.length());		// Update bytes
                        SessionState.getInstance().setUserTitle(f.getName());		// Update title to match filename
                        SessionState.getInstance().setSongFilePath(f.getPath());		// Full path
                        // Replaces the container with the import screen and keeps this screen on
                        // the back stack; commitAllowingStateLoss does not throw if the activity
                        // state was already saved.
                        FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
                        fmt.replace(R.id.container, new SmfImportFragment());
                        fmt.addToBackStack(null);
                        fmt.commitAllowingStateLoss();
                        SessionState.getInstance().setIgnoredCount(100);
                        progressBar.setProgress(100);
                        break;
                    case error:
                        // The dialog is built and shown on the UI thread, because the error report
                        // may arrive on another thread.
                        getActivity().runOnUiThread(new Runnable() {
                            public void run() {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(getString(R.string.UIKeys_dialog_download_error_message));
                                builder.setPositiveButton(getString(R.string.UIKeys_common_OK_message), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Restarts the activity with its own intent;
                                        // overridePendingTransition(0, 0) before and after the
                                        // restart suppresses both animations.
                                        Intent i = getActivity().getIntent();
                                        i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                                        getActivity().finish();
                                        getActivity().overridePendingTransition(0, 0);
                                        startActivity(i);
                                        getActivity().overridePendingTransition(0, 0);
                                    }
                                });
                                builder.show();
                                SessionState.getInstance().setIgnoredCount(100);
                            }
                        });
                        break;
                    case doing:
                        // The bar and the session get the same integer value; done later sets both
                        // to 100.
                        SessionState.getInstance().setIgnoredCount((int)progress);
                        progressBar.setProgress((int)progress);
                        break;
                }
            }
        });
    }

    /** Lists the song files for the given key and starts the transfer
     *  of the selected entry.
     *
     */

    private void loadSongList(String key) {
        // Lists files only when both sign-in checks pass; otherwise nothing is listed or
        // downloaded.
        if (isLoggedIn()) {
            if (SessionState.getInstance().isDropboxSignedIn()) {
                listMidFiles(key, new DropboxFragment.DownloadCallback() {
                    @Override
                    public void run() {
                        if (getActivity() == null) {
                            // We must have navigated away in the interim.
                            return;
                        }
                        switch (status) {
                            case done:
                                List<String> names = new ArrayList<String>();
                                // Any previously listed entries are replaced by this result.
                                items = (List<TrackInfo>) result;
                                for (int i = 0; i < items.size(); i++) {
                                    names.add(items.get(i).name);
                                }
                                TrackInfo choice = items.get(selectedIndex);
                                observeTransfer(choice, true);

                                break;

                            // Listing errors and progress reports are ignored here, so no dialog
                            // appears for them.
                            default:
                                break;
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(null == songKey) {
            songKey = "";
        }
        // Dropping the old listing means entries are picked from a fresh listing after each
        // resume.
        items = null;

    }

    @Override
    protected void onReturnFromDropbox()
    {
    }

    /**
     * The key parameter is not used; the listing always uses songKey.
     */
    @Override
    protected void onSessionReady(String key) {
        loadSongList(songKey);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // regular tab setup
        View view = inflater.inflate(R.layout.fragment_dtx_datamanager_progress_view,container,false);
        View pb = view.findViewById(R.id.dataManagerProgress);
        // The bar is found inside the dataManagerProgress view, not at the top of the layout.
        progressBar =  (ProgressBar) pb.findViewById(R.id.progressBar);
        ((TextView) getActivity().findViewById(R.id.toolbar_title)).setText(SettingsLabels.dataManagerTitles.get(SessionState.getInstance().getDataOperation()));
        // The toolbar's left button stays hidden while this screen is shown.
        ImageButton leftBtn = (ImageButton)getActivity().findViewById(R.id.toolbar_left_button);
        leftBtn.setVisibility(View.INVISIBLE);

        Bundle bunld = getArguments();
        // getArguments must not return null; getInt returns 0 if "data" is missing, which selects
        // the first listed entry.
        selectedIndex = bunld.getInt("data");

        return view;
    }
}
