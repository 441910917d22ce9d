package app.network;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/** What this device can reach: a network, a USB host port, and the files it shares. */
public final class ConnectionChecker {

    private ConnectionChecker() {
    }

    /** True when a network connection is up (the Dropbox, web pages and lesson videos need one). */
    public static boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** True when this device can be a USB host, as the DTX402's USB MIDI connection needs. */
    public static boolean isAvailable(Context context) {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_USB_HOST);
    }

    /** Makes a file the app has just saved visible to the media store (and so over USB). */
    public static void notifySaved(Context context, String path) {
        MediaScannerConnection.scanFile(context, new String[] {path}, null, null);
    }

    public static int dpToPx(float dp, Context context) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
