/*
 * Reads the screen size in pixels and the orientation from a Context's resources. The size methods
 * return 0 for a null context, but isPortrait needs a non-null one.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.res.Configuration;

public class ScreenUtil {

    /**
     * 屏幕宽度（px），context 为空返回 0
     */
    public static int getScreenWidth(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * 屏幕高度（px），context 为空返回 0
     */
    public static int getScreenHeight(Context context) {
        return context == null ? 0 : context.getResources().getDisplayMetrics().heightPixels;
    }

    public static boolean isPortrait(Context context) {
        // A landscape or undefined orientation gives false.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
