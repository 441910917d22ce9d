/*
 * An activity with no content that closes itself on resume. It opens the main activity only when
 * SessionState reports the app has not been started. New intents are ignored.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.Intent;
import android.os.Bundle;

import app.session.SessionState;

/**
 * MIDI接続情報を受け取るActivity
 */
public class DTXMidiConnectStateReceiveActivity extends BaseActivity {

    /**
     * 処理起動
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 処理再開
     */
    @Override
    public void onResume() {
        super.onResume();

        // 自身を終了し、未起動ならメインActivityを呼び出す
        this.finish();

        // finish only schedules closing, so starting the main activity afterwards still works.
        if (SessionState.getInstance().isStarted() == false) {
            this.startActivity(new Intent(this.getApplication(), DTXMainActivity.class));
        }
    }

    @Override
    protected void onNewIntent(Intent intent){

    }
}
