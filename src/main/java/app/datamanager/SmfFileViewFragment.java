package app.datamanager;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabWidget;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.s;

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

public class SmfFileViewFragment extends Fragment {

	private ImageButton smfButton = null;
	private ImageButton dropboxButton = null;

	@Override
    public void E0() {

        SessionState.getInstance().setDirty(false);
		if (!SessionState.getInstance().isReady())
		{
			smfButton.setEnabled(false);
		}
		else
		{
			smfButton.setEnabled(true);
		}
		dropboxButton.setEnabled(smfButton.isEnabled());

        super.E0();
    }

    @Override
    public void J0() {
        super.J0();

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
	public View s0(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// regular tab setup
		View view = inflater.inflate(R.layout.fragment_dtx_datamanager_smffile_view,container,false);

		// Hide right button
		Button rightBtn = (Button) j().findViewById(R.id.toolbar_right_button);
		rightBtn.setVisibility(View.INVISIBLE);

		// Show the tabs on this screen
		TabWidget tabs = (TabWidget) j().findViewById(android.R.id.tabs);
		tabs.setVisibility(View.VISIBLE);

		// Setup left button
		ImageButton leftBtn = (ImageButton)j().findViewById(R.id.toolbar_left_button);
		leftBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				j().finish();
				j().overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
			}
		}); //closing the setOnClickListener method

		smfButton = (ImageButton)view.findViewById(R.id.smffile);

			smfButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				s fmt = A().l();
				fmt.q(R.id.container, new SmfFileListFragment());
				fmt.g(null);
				fmt.i();

				TabWidget tabs = (TabWidget) j().findViewById(android.R.id.tabs);
				tabs.setVisibility(View.INVISIBLE);
			} //closing the callback
		});//closing the setOnClickListener method

		dropboxButton = (ImageButton)view.findViewById(R.id.smffiledropbox);
		dropboxButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {


					s fmt = A().l();
					fmt.q(R.id.container, new DropboxFileListFragment());
					fmt.g(null);
					fmt.i();

					TabWidget tabs = (TabWidget) j().findViewById(android.R.id.tabs);
					tabs.setVisibility(View.INVISIBLE);

			} //closing the callback
		});//closing the setOnClickListener method

		if (!SessionState.getInstance().isReady())
		{
			smfButton.setEnabled(false);
			dropboxButton.setEnabled(false);
		}
		return view;
	}
}
