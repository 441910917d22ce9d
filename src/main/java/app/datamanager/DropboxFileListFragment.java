/*
 * Lists files from the signed-in Dropbox account and offers a logout button. When the
 * DropboxFragment base reports a ready session, loadFileList asks for the listing at dropboxPath
 * with a DropboxFetchCallback. That callback, its runnable and the item listener reach back into
 * rootView, dropboxItems and progressDialog, which is why those fields are package-visible. A
 * listing is requested only when both the base class and SessionState report a signed-in user.
 */
package app.datamanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import androidx.fragment.app.FragmentTransaction;

import java.util.List;

import app.dropbox.DropboxFragment;
import app.dropbox.TrackInfo;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DropboxFileListFragment extends DropboxFragment{


	View rootView = null;

	private String dropboxPath = null;

	List<TrackInfo> dropboxItems = null; //Array of Dropbox items populating the current listing

	private Button logoutButton = null;
	AlertDialog progressDialog = null;


	@Override
	public void onResume() {
		super.onResume();

		// Defaults to the empty path on the first resume. onSessionReady passes this value to the
		// listing request.
		if (dropboxPath == null)
			dropboxPath = "";

	}

	//Request Dropbox file list
	private void loadFileList(String path) {

		if (isLoggedIn() && SessionState.getInstance().isDropboxSignedIn()) {
			listMidFiles(path, new DropboxFetchCallback(this));
		}
	}

	@Override
	protected void onSessionReady(String userId) {
		loadFileList(dropboxPath);
	}

	@Override
	protected void onReturnFromDropbox() {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.dtx_manager_file_list, container, false);

		// When not logged in, authentication starts while the view is built. The file list is
		// requested only from onSessionReady.
		if (!isLoggedIn())
			startDropboxAuth();

		ImageButton backButton = (ImageButton) getActivity().findViewById(R.id.toolbar_left_button);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				getParentFragmentManager().popBackStack();
			}
		});

		logoutButton = (Button) getActivity().findViewById(R.id.toolbar_right_button);
		logoutButton.setEnabled(true);
		logoutButton.setVisibility(View.VISIBLE);
		logoutButton.setText(DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_dialog_logout_label));

		logoutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears the stored token, the user id and the SessionState flag. The screen is
				// replaced with SmfFileViewFragment whether or not the user was signed in.
				if (SessionState.getInstance().isDropboxSignedIn()) {
					SharedPreferences.Editor editor = getActivity().getPreferences(Context.MODE_PRIVATE).edit();
					editor.remove("access-token").apply();
					editor.remove("user-id").apply();
					editor.commit();

					SessionState.getInstance().setDropboxSignedIn(false);

				}

				//Replace existing instance of DropboxFileListFragment with SmfFileViewFragment
				FragmentTransaction fragmentManager = getParentFragmentManager().beginTransaction();
				fragmentManager.replace(R.id.container, new SmfFileViewFragment());
				fragmentManager.addToBackStack(null);
				fragmentManager.commit();

			}
		});



		return rootView;
	}



}
