/*
 * Reads the status bar height from the platform dimen resources by name, where getIdentifier
 * returns 0 when no such resource exists.
 */
package com.cydetec.common.vr.util;

import android.content.Context;

public class StatusUtil {

    /**
     * 状态栏高度（px），取系统 status_bar_height 资源，没有时为 0
     */
    public static int getStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
