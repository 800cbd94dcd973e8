/*
 * Static helpers that read app and device facts from a Context. The app label and versionName come
 * from PackageManager, the model and OS release come from Build, and a coarse network class comes
 * from ConnectivityManager. getNetWorkType folds every connected non-mobile transport into
 * NETWORK_WIFI, so callers can only tell three cases apart: no network, mobile, and other.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

class DeviceUtil {

    /** 无网络 */
    private static final int NETWORK_NONE = -1;
    /** wifi 及其他非移动网络 */
    private static final int NETWORK_WIFI = 0;
    /** 移动网络 */
    static final int NETWORK_MOBILE = 1;

    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static String getVersionName(Context context) {
        try {
            String versionName = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0).versionName;
            // PackageInfo.versionName can be null. A null name and a missing package both return
            // an empty string, so callers never receive null.
            return versionName == null ? "" : versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getNetWorkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A missing ConnectivityManager, no active network, or a network that is not connected all
        // give NETWORK_NONE (-1).
        if (info == null || !info.isConnected()) {
            return NETWORK_NONE;
        }
        // Any connected type other than TYPE_MOBILE, such as ethernet or wifi, returns 0.
        return info.getType() == ConnectivityManager.TYPE_MOBILE ? NETWORK_MOBILE : NETWORK_WIFI;
    }

    public static String getSysModel(Context context) {
        return Build.MODEL;
    }

    public static String getSysVersion(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }
}
