/*
 * Runs the main screen: a three-tab fragment host for play, training and challenge, a slide-out
 * settings menu, and the link between them and the MIDI device singleton. Tab changes and device
 * broadcasts update SessionState and send byte messages taken from ByteSequences through
 * DTXHandleMidiPortMidi, sometimes in timed steps on the main looper. onCreate builds the views,
 * asks for storage or audio permission and registers the firmware receiver. onResume and onPause
 * register and drop the device-event receiver, and onStart and onDestroy pair the wake lock. Menu
 * rows open settings, data management, web pages or dialogs, checking permission or network first.
 */
package jp.co.dalratix.emi.dtx402touch.Activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTabHost;

import java.util.ArrayList;
import java.util.Locale;

import app.challenge.ui.ChallengeFragment;
import app.challenge.ui.DtxPlayFragment;
import app.challenge.ui.TrainingFragment;
import app.network.ConnectionChecker;
import app.data.catalog.AppDataLists;
import app.data.catalog.ByteSequences;
import app.firmware.dialog.UnavailableAppDialog;
import app.firmware.dialog.UpdateGuideDialog;
import app.output.OutputRedirector;
import app.session.SessionState;
import jp.co.dalratix.emi.dtx402touch.Control.IconTextAdapter;
import jp.co.dalratix.emi.dtx402touch.Control.MenuItem;
import jp.co.dalratix.emi.dtx402touch.MIDI.DTXHandleMidiPortMidi;
import jp.co.dalratix.emi.dtx402touch.R;

public class DTXMainActivity extends BaseActivity
        implements TabHost.OnTabChangeListener {

    /**
     * Partial wake lock created in onCreate, acquired in onStart when not held, and released in
     * onDestroy.
     */
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    /**
     * Set the first time onResume finds the app unavailable and never cleared here, so that dialog
     * is shown at most once per activity instance.
     */
    UnavailableAppDialog unavailableDialog = null;
    private LayoutInflater inflater = null;
    private FragmentTabHost tabHost = null;
    private ImageView logoView = null;
    /**
     * Set by the device play-mode handler around its tab switch so the TRAINING branch of
     * onTabChanged skips sending the training-tab message; onTabChanged clears it when it is
     * consumed.
     */
    private boolean ignoreTrainingSend = false;
    /**
     * Registered in onResume against all eight device filters and unregistered in onPause, so
     * device events only reach this screen while it is resumed.
     */
    private DeviceEventReceiver connectReceiver = null;
    /**
     * Unlike connectReceiver, this one lives from onCreate to onDestroy, so firmware notices
     * arrive even while the activity is paused.
     */
    private FirmwareUpdateReceiver firmwareReceiver = null;
    private IntentFilter connectFilter = null;
    private IntentFilter disconnectFilter = null;
    private IntentFilter firmwareFilter = null;
    private IntentFilter presetFilter = null;
    private IntentFilter tempoFilter = null;
    private IntentFilter playModeFilter = null;
    private IntentFilter challengeFilter = null;
    private IntentFilter promptFilter = null;
    private IntentFilter songSelectFilter = null;
    private Animation slideOutAnimation;
    private Animation slideInAnimation;
    private ListView menuList = null;
    /**
     * Set when the user is sent to the system app-details screen from the data-manager permission
     * dialog; onResume checks it to act once on return and then clears it.
     */
    private boolean returnFromPermissionSettings = false;
    /**
     * Dialog that sent the user to system settings; onResume dismisses it if permission is still
     * missing on return.
     */
    private DialogInterface permissionDialog = null;

    /**
     * Builds a "name(code)" label from the package info, e.g. versionName "1.2.0" and versionCode
     * 15 give "1.2.0(15)". If the package lookup fails, the stack trace is printed and
     * String.format renders the defaults as "null(0)".
     */
    private String getVersionName(Context context) {
        PackageManager packageManager = context.getPackageManager();

        String versionName = null;
        int versionCode = 0;

        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return String.format("%s(%d)", versionName, versionCode);
    }

    /**
     * Does nothing without an active connection. Otherwise it converts three stored sequences and
     * sends them in a fixed order: play mode with byte index 9 overwritten to 0x00, then the
     * settings request, then the status request. Called on connect and on a parameter-update
     * broadcast.
     */
    private void sendStartupCommands() {
        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() == null) return;

        byte[] rtnW1;
        rtnW1 = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.playModeMessage.toArray());
        rtnW1[9] = (byte) 0x00;
        byte[] rtnE;
        rtnE = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.settingsRequest.toArray());
        byte[] rtnH;
        rtnH = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.statusRequest.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, rtnW1);
        DTXHandleMidiPortMidi.getInstance().sendData(0, rtnE);
        DTXHandleMidiPortMidi.getInstance().sendData(0, rtnH);
    }

    /**
     * Enables or disables every tab indicator; used by toggleSettingsPanel so tabs cannot be
     * tapped while the menu overlaps them.
     */
    private void setTabsEnabled(boolean enabled) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildAt(i);
            tabView.setEnabled(enabled);
        }
    }

    /**
     * Restyles every tab from the current tab index: the selected tab gets the selected text
     * color, bold type and selected bar color, and all others get the plain style. It must be
     * rerun after each tab change, which onTabChanged and the play-mode handler both do.
     */
    private void updateTabStyles() {
        int selectedColor = ContextCompat.getColor(this, R.color.colorMainTabSelected);
        int unselectedColor = ContextCompat.getColor(this, R.color.colorMainTabUnSelected);
        int selectedBarColor = ContextCompat.getColor(this,
                R.color.colorMainTabSelectBarBackGround);
        int unselectedBarColor = ContextCompat.getColor(this,
                R.color.colorMainTabUnSelectBarBackGround);

        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tab = tabHost.getTabWidget().getChildAt(i);
            ImageView icon = tab.findViewById(R.id.tab_title);
            TextView titleBar = tab.findViewById(R.id.titleBar);

            if (i == tabHost.getCurrentTab()) {
                TextView tabText = tab.findViewById(R.id.TabTitle);
                tabText.setTextColor(selectedColor);
                tabText.setTypeface(Typeface.DEFAULT_BOLD);
                titleBar.setBackgroundColor(selectedBarColor);
            } else {
                titleBar.setBackgroundColor(unselectedBarColor);
                TextView tabText = tab.findViewById(R.id.TabTitle);
                tabText.setTextColor(unselectedColor);
                tabText.setTypeface(Typeface.DEFAULT);
            }
        }
    }

    /**
     * Inflates a custom indicator whose title comes from the mode-name list at the given index, so
     * the index passed must match that list's order (0 to 2 in onCreate). The tag is the id later
     * compared in onTabChanged.
     */
    private void addTab(String tag, int index, Class<?> clazz,
                        FragmentTabHost host, Bundle args) {
        View indicator = inflater.inflate(R.layout.tab_layout, null);
        TextView title = indicator.findViewById(R.id.TabTitle);
        title.setText(AppDataLists.SelectedModeLists.selectedModeNames.get(index));
        TabHost.TabSpec spec = host.newTabSpec(tag);
        spec.setIndicator(indicator);
        host.addTab(spec, clazz, args);
    }

    /**
     * Chooses direction from the tab host's X translation: at 0 or more, the panel is treated as
     * closed. For a 1080-pixel-wide root, opening moves the tabs to -540, shows the menu at 0 and
     * disables the tabs; closing moves the tabs back to 0, puts the menu at 540 and enables the
     * tabs again.
     */
    public void toggleSettingsPanel() {
        View activityRoot = findViewById(R.id.activity_dtxmain);
        float fullWidth = activityRoot.getWidth();
        float tabOffset = fullWidth * 0.5f;
        float listOffset = fullWidth * 0.0f;

        if (tabHost.getTranslationX() >= 0) {
            tabHost.startAnimation(slideOutAnimation);
            tabHost.setTranslationX(-tabOffset);
            menuList.setVisibility(View.VISIBLE);
            menuList.startAnimation(slideOutAnimation);
            menuList.setTranslationX(listOffset);
            setTabsEnabled(false);
        } else {
            tabHost.startAnimation(slideInAnimation);
            tabHost.setTranslationX(0);
            menuList.startAnimation(slideInAnimation);
            menuList.setTranslationX(tabOffset);
            setTabsEnabled(true);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Log output is redirected to LogList.txt under the external Documents folder before any
        // other setup, so messages from the rest of onCreate go to that file.
        String dir = android.os.Environment.getExternalStorageDirectory().toString();
        String logFilePath = dir + '/' + Environment.DIRECTORY_DOCUMENTS + '/' + "LogList.txt";
        OutputRedirector.redirectOutput(logFilePath);


        setContentView(R.layout.activity_dtxmain);
        powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "My Tag");

        // Marks the shared session as started before any tab fragment is created.
        SessionState.getInstance().setStarted(true);

        logoView = findViewById(R.id.dtx_logo);
        inflater = LayoutInflater.from(this);
        tabHost = findViewById(android.R.id.tabhost);
        // setup must run before any addTab call; R.id.container is where the tab fragments are
        // placed.
        tabHost.setup(this, getSupportFragmentManager(), R.id.container);
        String versionName = getVersionName(this);
        // The "name(code)" version label is stored through the session's song-name setter.
        SessionState.getInstance().setSongName(versionName);
        Class<?>[] tabClasses = {DtxPlayFragment.class,
                TrainingFragment.class,
                ChallengeFragment.class};
        String[] tabTags = {"PLAY", "TRAINING", "CHALLENGE"};
        // A single empty Bundle is shared by all three tabs.
        Bundle tabArgs = new Bundle();
        addTab(tabTags[0], 0, tabClasses[0], tabHost, tabArgs);
        addTab(tabTags[1], 1, tabClasses[1], tabHost, tabArgs);
        addTab(tabTags[2], 2, tabClasses[2], tabHost, tabArgs);

        tabHost.setOnTabChangedListener(this);
        // Tab 0 is selected before updateTabStyles so the styling pass sees a defined current tab.
        tabHost.setCurrentTab(0);
        updateTabStyles();

        ListView sm = findViewById(R.id.select_dialog_listview);
        // Menu rows are one blank row, then each slide-menu name, then the same blank row again.
        // Because of this leading row, menu names start at position 1, which the click listener's
        // case numbers depend on.
        ArrayList<MenuItem> items = new ArrayList<>();
        MenuItem emptyTop = new MenuItem(0, "");
        items.add(emptyTop);
        for (String name : AppDataLists.SlideMenuLists.slideMenuItems) {
            items.add(new MenuItem(0, name));
        }
        items.add(emptyTop);
        IconTextAdapter adapter = new IconTextAdapter(this, R.layout.list_view_item, items);
        menuList = sm;
        menuList.setAdapter(adapter);
        sm.setBackgroundResource(R.drawable.settingsmenubg2);
        menuList.setOnItemClickListener(menuItemClickListener);
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.out_slide_menu);
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.in_slide_menu);

        ImageButton settingBtn = findViewById(R.id.setting_button);
        // Each tap toggles the panel and, 300 ms later on the main looper, sends the play-tab
        // message. That send does not check for an active connection.
        settingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSettingsPanel();

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] rtn;
                        rtn = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                (Byte[]) ByteSequences.playTabMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                    }
                }, 300);
            }
        });
        // On API 32 and below, both external-storage read and write permissions must be granted.
        // On newer levels only READ_MEDIA_AUDIO is checked.
        boolean permissionDeny = true;
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel <= 32) {
            permissionDeny =
                    ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE) !=
                            PackageManager.PERMISSION_GRANTED ||
                            ContextCompat
                                    .checkSelfPermission(this,
                                            Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                    PackageManager.PERMISSION_GRANTED;
        } else {
            permissionDeny =
                    ContextCompat
                            .checkSelfPermission(this,
                                    Manifest.permission.READ_MEDIA_AUDIO) !=
                            PackageManager.PERMISSION_GRANTED;
        }
        if (permissionDeny) {
            String[] permissions;
            if (apiLevel <= 32) {
                permissions = new String[]{
                        Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE};
            } else {
                permissions = new String[]{
                        Manifest.permission.READ_MEDIA_AUDIO};
            }
            // request the permissions only once
            if (DTXHandleMidiPortMidi.getInstance().ready == false) {
                DTXHandleMidiPortMidi.getInstance().ready = true;
                ActivityCompat.requestPermissions(this,
                        permissions,
                        1001);
            }
        }
        connectReceiver = new DeviceEventReceiver();
        firmwareReceiver = new FirmwareUpdateReceiver();
        // Action strings must match exactly what the broadcasting side sends; DeviceEventReceiver
        // switches on these same strings.
        connectFilter = new IntentFilter("ConnectDTX402");
        disconnectFilter = new IntentFilter("DisconnectDTX402");
        firmwareFilter = new IntentFilter("DeviceFirmwareVerisionOld");
        presetFilter = new IntentFilter("PresetKitChangeOnDevice");
        tempoFilter = new IntentFilter("TempoChangeOndevice");
        playModeFilter = new IntentFilter("PlayModeChangeOnDevice");
        challengeFilter = new IntentFilter("ChallengeModeDevice");
        promptFilter = new IntentFilter("PRM_VAL_UPDATE_JOBDevice");
        songSelectFilter = new IntentFilter("SongSelectDevice");
        // Registered as not exported, so only broadcasts from within the app reach it; it is
        // unregistered in onDestroy.
        ContextCompat.registerReceiver(this, firmwareReceiver, firmwareFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // Writes two fixed string entries into this activity's private preferences; commit writes
        // them synchronously.
        SharedPreferences pref = getPreferences(MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("name", "dtx402touchPref");
        editor.putString("mode", "private");
        editor.commit();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the firmware receiver registration in onCreate.
        unregisterReceiver(firmwareReceiver);

        // Released without checking isHeld, unlike the acquire in onStart.
        if (wakeLock != null) wakeLock.release();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onPause() {
        // Pairs with the eight registrations in onResume; a single unregister removes this
        // receiver from all its filters.
        unregisterReceiver(connectReceiver);
        super.onPause();
    }

    @Override
    public void onResume() {
        // Runs only on the first resume after returning from the app-details screen. Here only the
        // read permission (or READ_MEDIA_AUDIO on API 33 and up) is rechecked. If it is still
        // missing, the stored dialog is dismissed; if granted, the data manager opens directly.
        if (returnFromPermissionSettings) {
            boolean permissionDeny = true;
            int apiLevel = Build.VERSION.SDK_INT;
            if (apiLevel <= 32) {
                permissionDeny =
                        ContextCompat
                                .checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.READ_EXTERNAL_STORAGE) !=
                                PackageManager.PERMISSION_GRANTED;
            } else {
                permissionDeny =
                        ContextCompat
                                .checkSelfPermission(getApplicationContext(),
                                        Manifest.permission.READ_MEDIA_AUDIO) !=
                                PackageManager.PERMISSION_GRANTED;
            }
            if (permissionDeny) {
                permissionDialog.dismiss();
            } else {
                startActivity(new Intent(getApplication(), DTXDataManagerActivity.class));
            }
            returnFromPermissionSettings = false;
        }
        // Shows the unavailable dialog only when the checker reports unavailability and no dialog
        // has been created yet.
        if (!ConnectionChecker.isAvailable(this) && unavailableDialog == null) {
            FragmentManager fm = getSupportFragmentManager();
            unavailableDialog = new UnavailableAppDialog();
            unavailableDialog.show(fm, "unavailable DTX402Touch");
        }

        // The logo is refreshed on each resume because connect and disconnect broadcasts are
        // missed while the receiver is unregistered in the paused state.
        if (SessionState.getInstance().isReady()) {
            logoView.setImageResource(R.drawable.dtx_logoon);
        } else {
            logoView.setImageResource(R.drawable.dtx_logooff);
        }

        // The same receiver is registered once per filter so one onReceive switch handles all
        // eight actions.
        ContextCompat.registerReceiver(this, connectReceiver, connectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, disconnectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, presetFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, tempoFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, playModeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, challengeFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, promptFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        ContextCompat.registerReceiver(this, connectReceiver, songSelectFilter, ContextCompat.RECEIVER_NOT_EXPORTED);

        byte[] rtn;
        // Sent on every resume without an active-connection check, unlike most other sends in this
        // class.
        rtn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.appActiveMessage.toArray());
        DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);

        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The isHeld check keeps repeated onStart calls from acquiring the lock more than once.
        if (wakeLock != null && !wakeLock.isHeld()) wakeLock.acquire();
    }

    @Override
    public void onTabChanged(String tabId) {
        byte[] rtn;
        if (tabId.equals("PLAY")) {
            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);

            if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                rtn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.playModeMessage.toArray());
                rtn[9] = (byte) 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
            }
            if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                rtn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.playTabMessage.toArray());
                DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
            }
        } else if (tabId.equals("TRAINING")) {
            SessionState.getInstance().setLesson(SessionState.LessonStage.Lesson1);

            if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                rtn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.playModeMessage.toArray());
                rtn[9] = (byte) 0x00;
                DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
            }
            if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                // The device asked for this tab itself, so the training-tab message is skipped
                // once and the flag is cleared.
                if (ignoreTrainingSend) {
                    ignoreTrainingSend = false;
                } else {
                    rtn = DTXHandleMidiPortMidi.getInstance().toByteArray((Byte[]) ByteSequences.trainingTabMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                }
            }
        } else if (tabId.equals("CHALLENGE")) {
            // Challenge setup runs only when the session reports ready; otherwise switching to
            // this tab changes no state and sends nothing.
            if (SessionState.getInstance().isReady()) {
                SessionState.getInstance().setChallengeMode(true);
                SessionState.getInstance().setChallengeStep(0);
                SessionState.getInstance().setChallengeCount(0);
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    rtn = DTXHandleMidiPortMidi.getInstance().toByteArray(
                            (Byte[]) ByteSequences.trainingTabMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                }
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    rtn = DTXHandleMidiPortMidi.getInstance().toByteArray(
                            (Byte[]) ByteSequences.challengeModeMessage.toArray());
                    // Byte index 9 of the challenge-mode message is overwritten with 0x03, while
                    // the play-mode message that follows is sent unmodified.
                    rtn[9] = (byte) 0x03;
                    DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                }
                if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                    rtn = DTXHandleMidiPortMidi.getInstance().toByteArray(
                            (Byte[]) ByteSequences.playModeMessage.toArray());
                    DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                }
                // The rest of the challenge sequence is staggered on the main looper: the reset
                // message with index 9 zeroed at 50 ms, setup at 100 ms, then state, start and
                // ready at 150 ms. Each delay counts from this call, so the three runnables run in
                // that order.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] rtn2;
                        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                            rtn2 = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                    (Byte[]) ByteSequences.challengeResetMessage.toArray());
                            rtn2[9] = (byte) 0x00;
                            DTXHandleMidiPortMidi.getInstance().sendData(0, rtn2);
                        }
                    }
                }, 50);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] rtn2;
                        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                            rtn2 = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                    (Byte[]) ByteSequences.challengeSetupMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, rtn2);
                        }
                    }
                }, 100);

                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        byte[] rtn2;
                        // The state message is sent without the connection check used by the start
                        // and ready messages after it.
                        rtn2 = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                (Byte[]) ByteSequences.challengeStateMessage.toArray());
                        rtn2[9] = (byte) 0x00;
                        DTXHandleMidiPortMidi.getInstance().sendData(0, rtn2);

                        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                            rtn2 = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                    (Byte[]) ByteSequences.challengeStartMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, rtn2);
                        }

                        if (DTXHandleMidiPortMidi.getInstance().getActiveConnection() != null) {
                            rtn2 = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                    (Byte[]) ByteSequences.challengeReadyMessage.toArray());
                            DTXHandleMidiPortMidi.getInstance().sendData(0, rtn2);
                        }
                    }
                }, 150);
            }
        } else {
            // Reached only by a tag other than the three added in onCreate; it clears challenge
            // mode. PLAY and TRAINING do not clear it here.
            SessionState.getInstance().setChallengeMode(false);
        }
        updateTabStyles();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * Handles device broadcasts while the activity is resumed. Only connect, disconnect, play-mode
     * change and parameter update have cases; the other registered actions match none and are
     * ignored.
     */
    private class DeviceEventReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String act = intent.getAction();
            if (act == null) return;
            byte[] rtn;
            switch (act) {
                case "ConnectDTX402":
                    // A connect only counts once the session is ready: then the logo lights,
                    // challenge mode is cleared, the startup commands go out, and the app-active
                    // message follows.
                    if (SessionState.getInstance().isReady()) {
                        logoView.setImageResource(R.drawable.dtx_logoon);
                        SessionState.getInstance().setChallengeMode(false);
                        sendStartupCommands();
                        rtn = DTXHandleMidiPortMidi.getInstance().toByteArray(
                                (Byte[]) ByteSequences.appActiveMessage.toArray());
                        DTXHandleMidiPortMidi.getInstance().sendData(0, rtn);
                    }
                    break;
                case "DisconnectDTX402":
                    logoView.setImageResource(R.drawable.dtx_logooff);
                    SessionState.getInstance().setChallengeMode(false);
                    break;
                case "PlayModeChangeOnDevice":
                    // Reads the raw message bytes from the extra named like the action. Byte index
                    // 9 decides the branch: 3 selects training, any other value returns to the
                    // play tab and clears challenge mode.
                    rtn = intent.getByteArrayExtra("PlayModeChangeOnDevice");
                    if (rtn[9] == (byte) 3) {
                        // While the session is playing, a training request is ignored and the tab
                        // stays put.
                        if (!SessionState.getInstance().isPlaying()) {
                            // setCurrentTab runs onTabChanged synchronously, which consumes the
                            // flag. It is cleared again afterwards in case the tab was already 1
                            // and no callback ran.
                            ignoreTrainingSend = true;
                            tabHost.setCurrentTab(1);
                            updateTabStyles();
                            ignoreTrainingSend = false;
                            // A negative X translation means the settings panel is open, so it is
                            // closed to show the newly selected tab.
                            if (tabHost.getTranslationX() < 0) {
                                toggleSettingsPanel();
                            }
                        }
                    } else {
                        SessionState.getInstance().setChallengeMode(false);
                        tabHost.setCurrentTab(0);
                        updateTabStyles();
                    }
                    break;
                case "PRM_VAL_UPDATE_JOBDevice":
                    sendStartupCommands();
                    break;
            }
        }
    }

    private class FirmwareUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action != null && action.equals("DeviceFirmwareVerisionOld")) {
                // The firmware screen is opened only while the session says it has not been shown
                // yet, passing "OK" under key_name.
                if (!SessionState.getInstance().isFirmwareUpdateShown()) {
                    Intent ssIntent = new Intent(getApplication(), DTXFirmwareUpdateActivity.class);
                    ssIntent.putExtra("key_name", "OK");
                    startActivity(ssIntent);
                }
            }
        }
    }

    private AdapterView.OnItemClickListener menuItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            Intent it;
            boolean existPermission = true;
            switch (i) {
                case 1:
                case 2:
                case 3:
                case 4:
                    it = new Intent(getApplication(), DTXSettingActivity.class);
                    it.putExtra("KEYWORD", i);
                    startActivity(it);
                    break;
                case 5:
                    // This check uses only the read permission (READ_MEDIA_AUDIO on API 33 and
                    // up), not the write permission that onCreate also requests.
                    int apiLevel = Build.VERSION.SDK_INT;
                    if (apiLevel <= 32) {
                        existPermission =
                                ContextCompat
                                        .checkSelfPermission(getApplicationContext(),
                                                Manifest.permission.READ_EXTERNAL_STORAGE) ==
                                        PackageManager.PERMISSION_GRANTED;
                    } else {
                        existPermission =
                                ContextCompat
                                        .checkSelfPermission(getApplicationContext(),
                                                Manifest.permission.READ_MEDIA_AUDIO) ==
                                        PackageManager.PERMISSION_GRANTED;
                    }
                    if (!existPermission) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTXMainActivity.this);
                        builder.setTitle(getString(R.string.kStoragePermissionConfirmTitleTxt));
                        builder.setMessage(getString(R.string.kStoragePermissionConfirmMessageTxt));
                        builder.setPositiveButton(
                                getString(R.string.UIKeys_common_OK_message),
                                new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        // The flag and dialog are saved before leaving for system
                                        // settings, so onResume can recheck on return and either
                                        // dismiss the dialog or open the data manager.
                                        returnFromPermissionSettings = true;
                                        permissionDialog = dialogInterface;
                                        // The package URI opens this app's own details page in
                                        // system settings.
                                        Uri uri = Uri.parse("package:jp.co.dalratix.emi.dtx402touch");
                                        startActivity(new Intent(
                                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS, uri));
                                    }
                                }
                        );
                        builder.setNegativeButton(
                                DTXHandleMidiPortMidi.getResourceString(R.string.UIKeys_common_Cancel_message),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                        dialogInterface.dismiss();
                                    }
                                }
                        );

                        builder.show();
                        // Stops here so the data manager opens only after permission is granted,
                        // either on a later tap or from onResume.
                        break;
                    }
                    it = new Intent(getApplication(), DTXDataManagerActivity.class);
                    startActivity(it);
                    break;
                case 6:
                    // Without a network connection, an error dialog whose OK button only closes it
                    // is shown instead of the web page.
                    if (!ConnectionChecker.isConnected(DTXMainActivity.this.getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTXMainActivity.this);
                        builder.setTitle(getString(R.string.UIKeys_common_Error_message));
                        builder.setMessage(getString(R.string.kNetworkErrorTxt));
                        builder.setPositiveButton(
                                getString(R.string.UIKeys_common_OK_message),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                    }
                                }
                        );
                        builder.show();
                    } else {
                        it = new Intent(getApplication(), DTXWebViewActivity.class);
                        // The licence page language depends only on whether the default locale's
                        // language is "ja"; any other language gets the English page.
                        boolean currentLocaleIsJapan = Locale.getDefault().getLanguage()
                                .equals("ja");
                        it.putExtra("URL", currentLocaleIsJapan ?
                                "https://www.vendor.example/ja/apps_docs/apps_dmi/dmi_EULA_google200130.html" :
                                "https://www.vendor.example/en/apps_docs/apps_dmi/dmi_EULA_google200130.html"
                        );
                        it.putExtra("TITLE", "Licence");
                        startActivity(it);
                    }
                    break;
                case 7:
                    if (!ConnectionChecker.isConnected(DTXMainActivity.this.getApplicationContext())) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(DTXMainActivity.this);
                        builder.setTitle(getString(R.string.UIKeys_common_Error_message));
                        builder.setMessage(getString(R.string.kNetworkErrorTxt));
                        builder.setPositiveButton(
                                getString(R.string.UIKeys_common_OK_message),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface,
                                                        int i) {
                                    }
                                }
                        );
                        builder.show();
                    } else {
                        it = new Intent(getApplication(), DTXWebViewActivity.class);
                        // The policy page uses one fixed address regardless of locale.
                        it.putExtra("URL",
                                "https://www.vendor.example/en/apps_docs/apps_common/common_PP_min-1.html");
                        it.putExtra("TITLE", "Policy");
                        startActivity(it);
                    }
                    break;
                case 8:
                    // The update guide is shown as a dialog fragment tagged "update_guide" on this
                    // activity's fragment manager.
                    FragmentManager fm = DTXMainActivity.this.getSupportFragmentManager();
                    UpdateGuideDialog dialog = new UpdateGuideDialog();
                    dialog.show(fm, "update_guide");
                    break;
            }
        }
    };
}
