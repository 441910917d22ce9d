/*
 * Shows a full-screen guide dialog with the app version and, in some session states, the device
 * firmware version. Its buttons open LicenseDialog, start DTXFirmwareUpdateActivity, or close the
 * dialog. The device version comes from SessionState's last count, with a dot inserted after its
 * first digit. As in LicenseDialog, onCreateDialog builds a receiver and two filters that onResume
 * registers and onPause unregisters, but the receiver dismisses only on the old-firmware action.
 */
package app.firmware.dialog;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXFirmwareUpdateActivity;
import jp.co.dalratix.emi.dtx402touch.R;

public class UpdateGuideDialog extends DialogFragment {
    private UpdateGuideDialog.ResetReceiver receiver = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;

    /**
     * アプリのバージョン表記を取得する.
     * @param context アクティビティのコンテキスト
     * @return アプリバージョン
     */
    private String getAppVersion(Context context) {
        // If the package lookup throws, version stays null and versionCode stays 0, so the result
        // reads "null(0)". Otherwise a name of 1.2.0 with code 15 gives "1.2.0(15)".
        String version = null;
        int versionCode = 0;
        //アプリのバージョンを取得
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            version = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return String.format("%s(%d)", version, versionCode);
    }

    /**
     * Converts the integer to text and inserts a dot after its first character, so 105 becomes
     * "1.05" and 12 becomes "1.2". The format assumes a single leading digit: 1005 gives "1.005".
     */
    private String formatDeviceVersion(int latestReplyCount) {
        //最終的なレイアウト(#.##)にデータ格納
        StringBuilder version = new StringBuilder();

        //VersionNumber-2桁をのバージョン情報の#.##に格納する
        version.append(String.valueOf(latestReplyCount));
        version.insert(1, ".");

        return version.toString();
    }

    @Override
    public void onPause() {
        getActivity().unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        ContextCompat.registerReceiver(getActivity(), receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(getActivity(), receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * F/Wアップデートガイドをダイアログとして生成する.
     * @param savedInstanceState  ダイアログ表示に必要な情報
     * @return　ダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog( getActivity() );
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.update_guide );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

        // Captured once so the license button can show LicenseDialog in the activity's fragment
        // manager. Each tap creates and shows a new instance.
        FragmentManager fm = getActivity().getSupportFragmentManager();
        // ライセンス表記ボタンの作成
        dialog.findViewById(R.id.license_open_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LicenseDialog().show(fm, "license_dialog");
                    }
                }
        );

        getActivity().getSupportFragmentManager();
        dialog.findViewById(R.id.update_view_display_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        // Opens the firmware update activity from the hosting activity, and the
                        // guide dialog itself stays open.
                        Intent intent = new Intent(UpdateGuideDialog.this.getActivity(), DTXFirmwareUpdateActivity.class);
                        startActivity(intent);
                    }
                }
        );

        // 閉じるボタンの作成
        dialog.findViewById(R.id.update_guide_close_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        dismiss();
                    }
                }
        );

        // Created here so that onResume, which runs after dialog creation, has a receiver and
        // filters to register.
        receiver = new UpdateGuideDialog.ResetReceiver();
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");

        //アプリのバージョンを取得
        String appVersion = getAppVersion(getActivity());
        // Computed unconditionally, even when the branches below leave the device version off
        // screen.
        String deviceVersion = formatDeviceVersion(SessionState.getInstance().getLastCount());

        TextView textView = dialog.findViewById(R.id.app_version_text);
        textView.setText( getResources().getString(R.string.appVersionMsg)+appVersion);

        //string.xmlのversionMsgを*.*形式に変更
        textView = dialog.findViewById(R.id.dtx402_version_text);
        // The device version is shown when the session is ready. Otherwise the text is set to a
        // single space and is replaced only when the ready flag, calibration and tuning are all
        // set while checking is not.
        if((SessionState.getInstance().isReady())){
            textView.setText( getResources().getString(R.string.dtx402VersionMsg) + deviceVersion );
        }else {
            textView.setText( " ");
            if((SessionState.getInstance().isReadyFlag())
                    && (SessionState.getInstance().isCalibrated())
                    && (SessionState.getInstance().isTuned())
                    && (!SessionState.getInstance().isChecked())){
                textView.setText( getResources().getString(R.string.dtx402VersionMsg) + deviceVersion );
            }
        }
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
                    // Only the old-firmware action matches a case, and the disconnect action,
                    // although registered in onResume, falls through without effect.
                    case "DeviceFirmwareVerisionOld":
                        // ボタンをタップした時と同じ処理を行う
                        dismiss();
                        break;
                }
            }
        }
    }
}
