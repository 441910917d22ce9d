/*
 * Shows a full-screen, untitled dialog with a transparent background from the unavailable_app
 * layout, closed only by its close button. Its window is stretched to match the parent in
 * onActivityCreated, after onCreateDialog has built it.
 */
package app.firmware.dialog;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import jp.co.dalratix.emi.dtx402touch.R;

public class UnavailableAppDialog extends DialogFragment {

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Dialog dialog = new Dialog(getActivity());
		dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.unavailable_app);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		dialog.findViewById(R.id.unavailable_app_dialog_close_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view){
						dismiss();
					}
				}
		);

		return dialog;
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		super.show(fragmentManager, tag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// getDialog is already set here because onCreateDialog ran earlier. Rewriting the window
		// attributes to MATCH_PARENT makes the dialog fill the screen in both directions.
		Dialog dialog = getDialog();
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
