/*
 * Hosts one device-settings fragment chosen by the integer KEYWORD extra, and sets the toolbar
 * title to the settingTabTitles entry at that index. Keywords 1 to 4 add SoundSettingsFragment,
 * TriggerSettingsFragment, PedalSettingsFragment or HiHatSettingsFragment. Keyword 7 adds
 * DetailFragment and enables a right button that swaps in KitCommonFragment on the back stack, and
 * any other value leaves the container empty. While resumed, a receiver resends primaryRequest on
 * connect when ready, shows the update guide for old firmware, and finishes on a play-mode change
 * whose byte 9 equals 3. The left button opens DTXKitEditActivity or finishes, depending on the
 * current title.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;
import androidx.fragment.app.FragmentTransaction;

import app.data.catalog.ByteSequences;
import app.data.catalog.CommonLabels;
import app.data.catalog.SettingsLabels;
import app.data.catalog.AppDataLists.SettingLists;
import app.session.SessionState;
import app.dtx.detail.DetailFragment;
import app.dtx.detail.HiHatSettingsFragment;
import app.dtx.detail.KitCommonFragment;
import app.dtx.detail.PedalSettingsFragment;
import app.dtx.detail.SoundSettingsFragment;
import app.dtx.detail.TriggerSettingsFragment;
import app.firmware.dialog.UpdateGuideDialog;

import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXSettingActivity extends BaseActivity implements TabHost.OnTabChangeListener {
    // BroadcastReceiver
    public class SettingEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null) {
                switch (action) {
                    case "ConnectDTX402":
                        if (SessionState.getInstance().isReady() == true) {
                            sendMidiRequest();
                        }
                        break;
                    case "DisconnectDTX402":
                        break;
                    case "DeviceFirmwareVerisionOld":
                        if (SessionState.getInstance().isFirmwareUpdateSkipped() == false) {
                            FragmentManager fm = getSupportFragmentManager();
                            UpdateGuideDialog settings = new UpdateGuideDialog();
                            settings.show(fm, "force_update_guide");
                        }
                        break;
                    case "PlayModeChangeOnDevice": {
                        byte[] data = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                        // Here a value of 3 at index 9 closes the screen, the opposite of the test
                        // in DTXPdfViewerActivity and DTXTrainingModeActivity, where 3 keeps the
                        // screen open.
                        if (data[9] == 3) {
                            finish();
                        }
                        break;
                    }
                }
            }
        }
    }
    // Member Values
    private FragmentTabHost tabHost = null;
    /**
     * Set in onCreate and read again by the left button's click handler to choose between kit edit
     * and finish.
     */
    private TextView titleView = null;
    private SettingEventReceiver receiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;
    private IntentFilter modeChangeFilter = null;

    // Function
    private void sendMidiRequest() {
        // Sends only primaryRequest with index 0, on every resume and on each connect broadcast
        // that finds the session ready.
        byte[] msg = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.primaryRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, msg);
    }

    /**
     * First sets every tab label to the unselected colour, then colours only the current tab. The
     * toolbar title then comes from a five-entry table indexed by the current tab. Tabs 0 and 1
     * both use the settingBarTitles entry for the session level, and tabs 2 to 4 use
     * settingsSectionTitles 2 to 4; for example, current tab 3 shows settingsSectionTitles.get(3).
     * The current tab index must stay within 0 to 4.
     */
    private void updateTabColors() {
        int selected = ContextCompat.getColor(this, R.color.colorTabSelected);
        int unselected = ContextCompat.getColor(this, R.color.colorTabUnSelected);
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            TextView tv = tabHost.getTabWidget().getChildAt(i).findViewById(R.id.tab_title);
            tv.setTextColor(unselected);
        }
        TextView tv = tabHost.getTabWidget().getChildAt(tabHost.getCurrentTab()).findViewById(R.id.tab_title);
        tv.setTextColor(selected);

        final String[] titles = {
                SettingLists.settingBarTitles.get(SessionState.getInstance().getLevel()),
                SettingLists.settingBarTitles.get(SessionState.getInstance().getLevel()),
                SettingsLabels.settingsSectionTitles.get(2),
                SettingsLabels.settingsSectionTitles.get(3),
                SettingsLabels.settingsSectionTitles.get(4)};

        final TextView tabtitle = findViewById(R.id.toolbar_title);
        tabtitle.setText(titles[tabHost.getCurrentTab()]);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dtxsetting);

        // set toolbar
        final ImageButton btnLeft = findViewById(R.id.toolbar_left_button);
        btnLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the title is the entry for keyword 7, DTXKitEditActivity is started and
                // this activity is not finished; any other title just finishes. In both cases the
                // close animation pair follows.
                if (titleView.getText() == SettingsLabels.settingTabTitles.get(7)) { //Kit Editのとき
                    Intent intent = new Intent(getApplication(), DTXKitEditActivity.class);
                    startActivity(intent);
                } else {
                    finish();
                }
                overridePendingTransition(R.anim.close_enter, R.anim.close_exit);
            }
        });
        final Button btnRight = findViewById(R.id.toolbar_right_button);
        // The right button starts disabled and hidden, and only the keyword 7 case enables it and
        // makes it visible.
        btnRight.setEnabled(false);
        btnRight.setVisibility(android.view.View.INVISIBLE);

        // set fragment by intent keyword
        Intent intent = getIntent();
        // KEYWORD defaults to 0, which matches no case below, so only the title from
        // settingTabTitles entry 0 is set and the container stays empty.
        int keyword = intent.getIntExtra("KEYWORD",0);
        titleView = findViewById(R.id.toolbar_title);
        titleView.setText(SettingsLabels.settingTabTitles.get(keyword));
        Fragment cpn;
        FragmentTransaction ft;
        // Each case adds a new fragment to R.id.container without using the back stack, so back
        // from the first fragment leaves the activity. Keywords 5, 6 and values above 7 add
        // nothing.
        switch (keyword) {
            case 1:
                cpn = new SoundSettingsFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, cpn);
                ft.commit();
                break;
            case 2:
                cpn = new TriggerSettingsFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, cpn);
                ft.commit();
                break;
            case 3:
                cpn = new PedalSettingsFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, cpn);
                ft.commit();
                break;
            case 4:
                cpn = new HiHatSettingsFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, cpn);
                ft.commit();
                break;
            case 7:
                btnRight.setEnabled(true);
                btnRight.setVisibility(android.view.View.VISIBLE);
                btnRight.setText(CommonLabels.commonLabel);
                // Replaces the current container content with KitCommonFragment using the open
                // animation pair. Because the transaction is on the back stack, back returns to
                // the fragment shown before.
                btnRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    KitCommonFragment kitcommon = new KitCommonFragment();
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ft.setCustomAnimations(R.anim.open_enter, R.anim.open_exit);
                    ft.replace(R.id.container, kitcommon);
                    ft.addToBackStack(null);
                    ft.commit();
                    }
                });
                // DetailFragment is the initial content for keyword 7, added only after the right
                // button has been prepared.
                cpn = new DetailFragment();
                ft = getSupportFragmentManager().beginTransaction();
                ft.add(R.id.container, cpn);
                ft.commit();
                break;
        }

        // create receiver and filters
        receiver = new SettingEventReceiver();
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        modeChangeFilter = new IntentFilter("PlayModeChangeOnDevice");
    }

    @Override
    public void onPause() {
        // One call removes the receiver from all four of its filters.
        unregisterReceiver(receiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Four actions share one receiver. This screen does not listen for SUBMODEDevice, so
        // sub-mode changes leave it open.
        ContextCompat.registerReceiver(this, receiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, receiver, modeChangeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        sendMidiRequest();
    }

    @Override
    public void onTabChanged(String tabId) {
        // Every tab change recolours the labels and sets the toolbar title again.
        updateTabColors();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }
}
