/*
 * Classifies the active network connection as none, wifi or a mobile generation, first as int
 * codes and then as lower-case names. The int version reads ConnectivityManager's active network
 * and maps the mobile subtype to 2G through 5G, with unmatched subtypes given the generic mobile
 * code. The no-argument version finds an application context from the initialised base and maps
 * those codes to names.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

public class IntenetUtil {

    /**
     * These are the codes getNetworkState(Context) returns; the no-argument overload maps each of
     * them to a name.
     */
    public static final int NETWORN_NONE = 0;
    public static final int NETWORN_WIFI = 1;
    public static final int NETWORN_2G = 2;
    public static final int NETWORN_3G = 3;
    public static final int NETWORN_4G = 4;
    public static final int NETWORN_5G = 5;
    /** 无法细分制式的移动网络 */
    public static final int NETWORN_MOBILE = 6;

    /**
     * 当前网络类型，见 NETWORN_* 常量；wifi 以外的非移动网络（如以太网）按 wifi 计
     */
    public static int getNetworkState(Context context) {
        // The context must not be null; a missing service or no active network gives NETWORN_NONE.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        // A network that exists but is still connecting also counts as none.
        if (info == null || !info.isConnected()) {
            return NETWORN_NONE;
        }
        // Every non-mobile type, such as Ethernet or Bluetooth, is reported as wifi.
        if (info.getType() != ConnectivityManager.TYPE_MOBILE) {
            return NETWORN_WIFI;
        }
        // For a mobile connection, the subtype is a TelephonyManager network type; for example LTE
        // gives 4 and NR gives 5.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORN_2G;
            case TelephonyManager.NETWORK_TYPE_UMTS:
            case TelephonyManager.NETWORK_TYPE_EVDO_0:
            case TelephonyManager.NETWORK_TYPE_EVDO_A:
            case TelephonyManager.NETWORK_TYPE_EVDO_B:
            case TelephonyManager.NETWORK_TYPE_HSDPA:
            case TelephonyManager.NETWORK_TYPE_HSUPA:
            case TelephonyManager.NETWORK_TYPE_HSPA:
            case TelephonyManager.NETWORK_TYPE_EHRPD:
            case TelephonyManager.NETWORK_TYPE_HSPAP:
            case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                return NETWORN_3G;
            case TelephonyManager.NETWORK_TYPE_LTE:
                return NETWORN_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORN_5G;
            // Unlisted subtypes, including NETWORK_TYPE_UNKNOWN and IWLAN, land here and are
            // reported as mobile with no generation.
            default:
                return NETWORN_MOBILE;
        }
    }

    /**
     * 当前网络类型名：none、wifi、2g、3g、4g、5g、mobile
     */
    public static String getNetworkState() {
        // Uses the per-process base when it is initialised and otherwise VrBase; with no context
        // at all, the result is "none".
        Context context = VrBaseInProcess.isInit() ? VrBaseInProcess.getApplicationContext() : VrBase.getApplicationContext();
        if (context == null) {
            return "none";
        }
        switch (getNetworkState(context)) {
            case NETWORN_WIFI:
                return "wifi";
            case NETWORN_2G:
                return "2g";
            case NETWORN_3G:
                return "3g";
            case NETWORN_4G:
                return "4g";
            case NETWORN_5G:
                return "5g";
            case NETWORN_MOBILE:
                return "mobile";
            // NETWORN_NONE and any code not listed above both map to "none".
            default:
                return "none";
        }
    }
}
