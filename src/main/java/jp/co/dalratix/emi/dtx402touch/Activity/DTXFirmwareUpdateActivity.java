package jp.co.dalratix.emi.dtx402touch.Activity;

import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import app.firmware.fragment.AvailableFragment;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.R;

/**
 * The firmware update: hosts the update screens in the container, the first being AvailableFragment.
 */
public class DTXFirmwareUpdateActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxfirmware_update);

        // The screen has been offered: an old firmware report does not open it again.
        SessionState.getInstance().setFirmwareUpdateShown(true);

        if (savedInstanceState == null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, new AvailableFragment());
            transaction.commit();
        }
    }
}
