package jp.co.dalratix.emi.dtx402touch.Activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;

import java.io.PrintStream;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.Dtx402Rule;

/**
 * Starts the app as a device does: the manifest's launcher intent, with or without the USB host
 * feature (the storage permission request of the first start is cleared). The main screen sends
 * System.out/err to its log file: the caller keeps its own.
 */
public final class MainScreen {

    private MainScreen() {
    }

    public static Intent launcherIntent() {
        Application app = RuntimeEnvironment.getApplication();
        return app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
    }

    public static ActivityController<DTXMainActivity> launch(boolean usbHost) {
        // This is set before the activity is built, so the main screen already sees the feature as
        // it starts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_USB_HOST, usbHost);
        // Saved before setup and put back after it. Without this, the caller's prints would end up
        // in the main screen's log file.
        PrintStream out = System.out;
        PrintStream err = System.err;
        ActivityController<DTXMainActivity> controller = Robolectric.buildActivity(DTXMainActivity.class, launcherIntent()).setup();
        System.setOut(out);
        System.setErr(err);
        // This lets the device's replies to the start requests arrive before the caller looks at
        // the screen.
        Dtx402Rule.idle();
        // This drops the permission request of the first start. A caller's getNextStartedActivity
        // then sees only what it caused itself.
        shadowOf(controller.get()).clearNextStartedActivities();
        return controller;
    }
}
