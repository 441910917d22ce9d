/*
 * Shows a full-screen, untitled dialog with an abstract message and the full text of a bundled raw
 * license resource, read line by line into one string. The dialog closes from its close button, or
 * when a disconnect or old-firmware broadcast arrives while it is resumed. onCreateDialog builds
 * the receiver and its two filters. onResume registers that one receiver under both filters and
 * onPause unregisters it, so onCreateDialog must have run before onResume.
 */
package app.firmware.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import jp.co.dalratix.emi.dtx402touch.R;

public class LicenseDialog extends DialogFragment {
	/**
	 * Created in onCreateDialog and null before it, so it is only usable in the lifecycle steps
	 * that follow dialog creation.
	 */
	private ResetReceiver receiver = null;
	private IntentFilter disconnectFilter = null;
	private IntentFilter firmwareFilter = null;

	@Override
	public void onPause() {
		getActivity().unregisterReceiver(receiver);
		super.onPause();
	}

	@Override
	public void onResume() {
		// The same receiver object is registered once per filter, and the single
		// unregisterReceiver call in onPause removes both registrations. Because it is not
		// exported, only broadcasts sent from within the app reach it.
		ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		ContextCompat.registerReceiver(getActivity(), receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		super.onResume();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public Dialog onCreateDialog(Bundle bundle) {
		Dialog dialog = new Dialog( getActivity() );
		dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
		dialog.setContentView( R.layout.license );
		dialog.getWindow().setBackgroundDrawable( new ColorDrawable( ContextCompat.getColor(getContext(), R.color.DTXBlack) ) );
		// readLine strips line endings, so the platform separator is appended after each line. The
		// finished text therefore ends with a trailing separator.
		String lineSeparator = System.getProperty("line.separator");

		((TextView)dialog.findViewById(R.id.licence_abstracture)).setText(getResources().getString(R.string.licenseAbstractMsg));
		TextView textView = (TextView)dialog.findViewById(R.id.licence_text);

		InputStream is = getResources().openRawResource(R.raw.apache_license);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		StringBuilder stringBuilder = new StringBuilder();
		// The outer loop breaks once readLine returns null. On an IOException it goes round again
		// and keeps reading from the same reader, after the lines already appended.
		while (true) {
			try {
				String line = null;
				while ((line = reader.readLine()) != null) {
					stringBuilder.append(line);
					stringBuilder.append(lineSeparator);
				}
			}
			catch (IOException e) {
				e.printStackTrace();
				// 読み込みに失敗したら再度読み込む
				continue;
			}
			break;
		}
		// Closing the reader also closes the raw resource stream it wraps.
		try {
			reader.close();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		textView.setText(stringBuilder.toString());

		dialog.findViewById(R.id.licence_close_button).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View view){
						dismiss();
					}
				}
		);

		// Built at the end of dialog creation so that onResume, which runs later, has a receiver
		// and filters to register.
		receiver = new ResetReceiver();
		disconnectFilter = new IntentFilter("DisconnectDTX402");
		firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");

		return dialog;
	}

	@Override
	public void show(FragmentManager fragmentManager, String tag) {
		super.show(fragmentManager, tag);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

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

	private class ResetReceiver extends BroadcastReceiver {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ( action != null ) {
				switch ( action ) {
					// Both actions fall through to the same dismissal the close button performs.
					case "DisconnectDTX402":
					case "DeviceFirmwareVerisionOld":
						// ボタンをタップした時と同じ処理を行う
						dismiss();
						break;
				}
			}
		}
	}
}
