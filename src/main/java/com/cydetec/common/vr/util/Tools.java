/*
 * Gives screen-size lookups that use Resources.getSystem() when the context is null, plus a
 * one-argument String.format wrapper.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.res.Resources;

public class Tools {

    /**
     * 屏幕宽度（px），context 为空时取系统资源
     */
    public static int screenWidth(Context context) {
        return getResources(context).getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px），context 为空时取系统资源
     */
    public static int screenHeight(Context context) {
        return getResources(context).getDisplayMetrics().heightPixels;
    }

    /**
     * 按格式拼出字符串，如 ("android.permission.%1$s", "CAMERA")
     */
    public static String getReleaseString(String format, String arg) {
        // Formatting uses the default locale and throws an IllegalFormatException if the format
        // needs more than this one argument.
        return String.format(format, arg);
    }

    private static Resources getResources(Context context) {
        // System resources are not configured for the current screen, so they do not follow
        // orientation changes.
        return context == null ? Resources.getSystem() : context.getResources();
    }
}
