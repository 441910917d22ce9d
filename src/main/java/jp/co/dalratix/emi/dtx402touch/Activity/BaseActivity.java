/*
 * Relaunches the app when the system restores a saved activity. onRestoreInstanceState closes
 * every activity except DTXMainActivity. For DTXMainActivity it schedules an alarm that starts
 * DTXMainActivity again about one second later, then closes all activities and exits the process,
 * so the app starts over in a new process.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 *
 * BaseActivity
 *
 */
public abstract class BaseActivity extends AppCompatActivity {

    private Context appContext;
    private int restartDelay;
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // メインフレーム以外はfinish()させる
        if (!(this instanceof DTXMainActivity)) {
            finish();
        }

        // メインフレームも戻ってくる場合、再起動
        if (this instanceof DTXMainActivity) {
            appContext = getApplicationContext();	// アプリケーションContextの保持
            restartDelay = 1000;					// 再起動までの待ち時間(msec)

            // 起動アプリの指定
            Intent restartIntent = new Intent(getApplicationContext(), DTXMainActivity.class);

            // FLAG_CANCEL_CURRENT cancels any earlier pending intent that matches this one and
            // request code 0, so only the new restart intent is queued.
            PendingIntent intent =
                    PendingIntent.getActivity(appContext, 0, restartIntent, PendingIntent.FLAG_CANCEL_CURRENT | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            AlarmManager alarmMgr;
            alarmMgr = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
            // An RTC alarm fires at wall-clock time now + restartDelay (1000 ms). If the
            // AlarmManager lookup returns null, no alarm is set, but the activities are still
            // closed and the process still exits.
            if (alarmMgr != null) alarmMgr.setExact(AlarmManager.RTC, System.currentTimeMillis() + restartDelay, intent);
            finishAffinity();					// 現在起動中のアプリを完全に終了

            // Exiting only after the alarm is set means the relaunch runs in a new process rather
            // than the current one.
            Runtime.getRuntime().exit(0);		// このプロセスを終了


        }
    }

};
