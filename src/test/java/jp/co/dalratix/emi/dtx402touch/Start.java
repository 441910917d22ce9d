package jp.co.dalratix.emi.dtx402touch;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import app.dropbox.DropboxClientHolder;
import jp.co.dalratix.emi.dtx402touch.Activity.DTXMainActivity;
import jp.co.dalratix.emi.dtx402touch.Activity.MainScreen;
import jp.co.dalratix.emi.dtx402touch.Activity.RealTabHost;
import standin.DropboxService;
import standin.Dtx402;
import standin.Dtx402Rule;

/**
 * The README's start command (not part of the test suite): the app on a Robolectric device with
 * a USB host port, started from the manifest's launcher intent with the DTX402 stand-in plugged
 * in and Dropbox pointed at its stand-in. Prints what the main screen shows and the SysEx
 * exchanged, and draws the screen to a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {RealTabHost.class, RealTabHost.RealTabSpec.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Rule
    public final Dtx402Rule device = new Dtx402Rule();

    @Test
    public void start() throws Exception {
        DropboxClientHolder.requestor = new DropboxService();   // Dropbox: the stand-in serves target/start/dropbox
        DropboxService.serve(new File("target/start/dropbox"), "start");
        // Run before the main screen is built, so it starts with the device already connected.
        Dtx402Rule.idle();   // the identity and firmware handshake, as the app starts
        // true means the USB host feature is present, as on a device with a host port.
        DTXMainActivity activity = MainScreen.launch(true).get();
        View screen = activity.getWindow().getDecorView();

        System.out.println("Main screen (" + activity.getClass().getSimpleName() + ") shows:");
        printTexts(screen);
        System.out.println("SysEx app -> DTX402:");
        for (byte[] message : Dtx402.received()) {
            System.out.println("  " + Dtx402.hex(message));
        }
        System.out.println("SysEx DTX402 -> app:");
        for (byte[] message : Dtx402.sent()) {
            System.out.println("  " + Dtx402.hex(message));
        }

        // The decor view has a size only after the layout that setup ran. createBitmap throws on a
        // width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Real pixels come only from the NATIVE graphics mode set on the class.
        screen.draw(new Canvas(bitmap));
        // The screenshot.dir property chooses the folder; target/start is the default.
        File png = new File(System.getProperty("screenshot.dir", "target/start"), "main_screen.png");
        // A failed mkdirs shows up as the FileOutputStream's exception.
        png.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + png.getAbsolutePath() + " (" + bitmap.getWidth() + "x" + bitmap.getHeight() + ")");
    }

    private static void printTexts(View view) {
        // isShown is false when any ancestor is hidden, so hidden subtrees such as inactive tabs
        // print nothing.
        if (!view.isShown()) {
            return;
        }
        // Buttons are TextViews too. Empty texts are skipped.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
