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

    private String formatDeviceVersion(int latestReplyCount) {
        //最終的なレイアウト(#.##)にデータ格納
        StringBuilder version = new StringBuilder();

        //VersionNumber-2桁をのバージョン情報の#.##に格納する
        version.append(String.valueOf(latestReplyCount));
        version.insert(1, ".");

        return version.toString();
    }

    @Override
    public void E0() {
        j().unregisterReceiver(receiver);
        super.E0();
    }

    @Override
    public void J0() {
        j().registerReceiver(receiver, disconnectFilter);
        j().registerReceiver(receiver, firmwareFilter);
        super.J0();
    }

    @Override
    public void L0() {
        super.L0();
    }

    /**
     * F/Wアップデートガイドをダイアログとして生成する.
     * @param savedInstanceState  ダイアログ表示に必要な情報
     * @return　ダイアログ
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog( j() );
        dialog.getWindow().requestFeature( Window.FEATURE_NO_TITLE );
        dialog.setContentView( R.layout.update_guide );
        dialog.getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );

        FragmentManager fm = j().getSupportFragmentManager();
        // ライセンス表記ボタンの作成
        dialog.findViewById(R.id.license_open_button).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        new LicenseDialog().X1(fm, "license_dialog");
                    }
                }
        );

        j().getSupportFragmentManager();
        dialog.findViewById(R.id.update_view_display_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view) {
                        Intent intent = new Intent(UpdateGuideDialog.this.j(), DTXFirmwareUpdateActivity.class);
                        startActivity(intent);
                    }
                }
        );

        // 閉じるボタンの作成
        dialog.findViewById(R.id.update_guide_close_button).setOnClickListener(
                new View.OnClickListener() {
                    public void onClick(View view){
                        M1();
                    }
                }
        );

        receiver = new UpdateGuideDialog.ResetReceiver();
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");

        //アプリのバージョンを取得
        String appVersion = getAppVersion(j());
        String deviceVersion = formatDeviceVersion(SessionState.getInstance().getLastCount());

        TextView textView = dialog.findViewById(R.id.app_version_text);
        textView.setText( getResources().getString(R.string.appVersionMsg)+appVersion);

        //string.xmlのversionMsgを*.*形式に変更
        textView = dialog.findViewById(R.id.dtx402_version_text);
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
    public void X1(FragmentManager fragmentManager, String tag) {
        super.X1(fragmentManager, tag);
    }

    @Override
    public void i0(Bundle savedInstanceState) {
        super.i0(savedInstanceState);

        Dialog dialog = O1();
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.MATCH_PARENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        dialog.getWindow().setAttributes(params);
    }

    @Override
    public void o0(Bundle savedInstanceState) {
        super.o0(savedInstanceState);
    }

    private class ResetReceiver extends BroadcastReceiver {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ( action != null ) {
                switch ( action ) {
                    case "DeviceFirmwareVerisionOld":
                        // ボタンをタップした時と同じ処理を行う
                        M1();
                        break;
                }
            }
        }
    }
}
