/*
 * Offers two sources for a song file, a local SMF file list and a Dropbox file list, and opens the
 * chosen one in the container on the back stack. Both buttons follow SessionState.isReady, and the
 * Dropbox button copies the SMF button's enabled state on pause and resume. The activity's tab bar
 * is shown here and hidden when either list opens.
 */
package app.datamanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

public class SmfFileViewFragment extends Fragment {

	private ImageButton smfButton = null;
	private ImageButton dropboxButton = null;

	@Override
    public void onPause() {

        // Pausing also clears the session's dirty flag before the buttons are synced again.
        SessionState.getInstance().setDirty(false);
		if (!SessionState.getInstance().isReady())
		{
			smfButton.setEnabled(false);
		}
		else
		{
			smfButton.setEnabled(true);
		}
		// Keeps both buttons in the same state without a second isReady call.
		dropboxButton.setEnabled(smfButton.isEnabled());

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

		if (!SessionState.getInstance().isReady())
		{
			smfButton.setEnabled(false);
		}
		else
		{
			smfButton.setEnabled(true);
		}
		dropboxButton.setEnabled(smfButton.isEnabled());
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// regular tab setup
		View view = inflater.inflate(R.layout.fragment_dtx_datamanager_smffile_view,container,false);

		// Hide right button
		Button rightBtn = (Button) getActivity().findViewById(R.id.toolbar_right_button);
		// The toolbar's right button has no use on this screen, so it is hidden.
		rightBtn.setVisibility(View.INVISIBLE);

		// Show the tabs on this screen
		TabWidget tabs = (TabWidget) getActivity().findViewById(android.R.id.tabs);
		tabs.setVisibility(View.VISIBLE);

		// Setup left button
		ImageButton leftBtn = (ImageButton)getActivity().findViewById(R.id.toolbar_left_button);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The left button closes the activity rather than popping a fragment.
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			}
		}); //closing the setOnClickListener method

		smfButton = (ImageButton)view.findViewById(R.id.smffile);

			smfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
				fmt.replace(R.id.container, new SmfFileListFragment());
				fmt.addToBackStack(null);
				fmt.commit();

				TabWidget tabs = (TabWidget) getActivity().findViewById(android.R.id.tabs);
				// The tabs are hidden after the commit, because the list screens are shown without
				// them.
				tabs.setVisibility(View.INVISIBLE);
			} //closing the callback
		});//closing the setOnClickListener method

		dropboxButton = (ImageButton)view.findViewById(R.id.smffiledropbox);
		dropboxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


					FragmentTransaction fmt = getParentFragmentManager().beginTransaction();
					fmt.replace(R.id.container, new DropboxFileListFragment());
					fmt.addToBackStack(null);
					fmt.commit();

					TabWidget tabs = (TabWidget) getActivity().findViewById(android.R.id.tabs);
					tabs.setVisibility(View.INVISIBLE);

			} //closing the callback
		});//closing the setOnClickListener method

		// This only disables; when the session is ready the buttons keep their default enabled
		// state, and onResume syncs them again.
		if (!SessionState.getInstance().isReady())
		{
			smfButton.setEnabled(false);
			dropboxButton.setEnabled(false);
		}
		return view;
	}
}
