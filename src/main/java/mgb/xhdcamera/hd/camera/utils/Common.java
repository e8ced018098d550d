/*
 * Keeps settings from the app list in static fields that live for the whole process, and wraps the
 * default SharedPreferences. Reads fall back to false or "" for an absent key, so callers cannot
 * tell a missing key from one that was stored empty. Writes use apply, so a value can be read back
 * at once while the disk write completes later. CheckNet reports connectivity.
 */
package mgb.xhdcamera.hd.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

public class Common {
    /**
     * These defaults hold only until the first app list is parsed; nothing in this class resets
     * them.
     */
    public static String privacyPolicy = "";
    public static String accountLink = "";
    public static boolean isApproved = false;

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static boolean getPrefBoolean(Context context, String key) {
        return getPrefs(context).getBoolean(key, false);
    }

    public static void setPrefBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).apply();
    }

    public static String getPrefString(Context context, String key) {
        return getPrefs(context).getString(key, "");
    }

    public static void setPrefString(Context context, String key, String value) {
        getPrefs(context).edit().putString(key, value).apply();
    }

    /**
     * True when there is an active network and it is connected.
     */
    public static boolean CheckNet(Context context) {
        // With no network at all, getActiveNetworkInfo gives null, and the method returns false.
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
