package jp.co.dalratix.emi.dtx402touch.Activity;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.challenge.certificate.ChallengeCertificateFragment;
import app.challenge.certificate.ChallengeMenuFragment;
import app.challenge.certificate.ChallengeStartFragment;

import jp.co.dalratix.emi.dtx402touch.R;

// The training mode's screen, device handling and close, with the challenge screens in its container.
public class DTXChallengeModeActivity extends DTXTrainingModeActivity {

    // The certificate, the start screen when the device already runs a lesson (START), else the lesson menu.
    @Override
    protected void showModeFragment() {
        Fragment container;
        if (getIntent().getBooleanExtra("certificate", false)) {
            container = new ChallengeCertificateFragment();
        } else if (getIntent().getBooleanExtra("START", false)) {
            container = new ChallengeStartFragment();
        } else {
            container = new ChallengeMenuFragment();
        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.container, container);
        ft.commit();
    }
}
