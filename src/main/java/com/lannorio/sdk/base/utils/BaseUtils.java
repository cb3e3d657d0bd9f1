/*
 * Static helpers the SDK shares: network checks through ConnectivityManager, two flags that other
 * code sets, logging under a common prefix, and short toasts.
 */
package com.lannorio.sdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.lannorio.sdk.activity.OasisSdkBaseActivity;

public class BaseUtils {
    private static final String TAG = "OasisSdk";

    /** The network type last seen, sent with the backend requests. */
    public static String network = "";
    /** What the last update check said: the game must reload. */
    public static boolean reload = false;

    /**
     * Both network methods read the currently active network; with none, checkAvailable gives
     * false and updateState stores an empty string.
     */
    private static NetworkInfo activeNetwork(Context context) {
        return ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
    }

    public static boolean checkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    public static void updateState(Context context) {
        NetworkInfo info = activeNetwork(context);
        network = info == null || info.getTypeName() == null ? "" : info.getTypeName();
    }

    /**
     * One of the SDK's own screens is in front.
     */
    public static boolean isBusy() {
        // inFront is compared as a count, so any positive value means busy; the test reset puts it
        // back to 0.
        return OasisSdkBaseActivity.inFront > 0;
    }

    public static boolean needsReload() {
        return reload;
    }

    public static void logDebug(String tag, String msg) {
        // Every tag gets the fixed prefix, so logDebug("Pay", msg) logs under "OasisSdkPay".
        Log.d(TAG + tag, msg);
    }

    public static void showToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static String getSdkVersion() {
        // The same "1.0" that the test runner starts its backend with.
        return "1.0";
    }
}
