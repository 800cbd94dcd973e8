/*
 * Finds the current process name and tells whether it is the process the manifest assigns to
 * VrWebviewActivity. isVrProcess compares that activity's declared processName with
 * getProcessName, and isGuideRoomProcess adds a null check on the activity.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import com.cydetec.common.vr.webview.VrWebviewActivity;

import java.util.List;

public class ProcessUtils {

    /**
     * 当前进程名，vr 进程为 "包名:vr"
     */
    public static String getProcessName(Context context) {
        // On API 28 and later the name comes straight from Application and the context is ignored;
        // older versions scan the running processes for this pid and return null when it is not
        // listed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            return Application.getProcessName();
        }
        if (context == null) {
            return null;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = am == null ? null : am.getRunningAppProcesses();
        if (processes != null) {
            int pid = Process.myPid();
            for (ActivityManager.RunningAppProcessInfo info : processes) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * 当前进程是否为 manifest 中 VrWebviewActivity 所在的进程
     */
    public static boolean isVrProcess(Context context) {
        try {
            ActivityInfo info = context.getPackageManager()
                    .getActivityInfo(new ComponentName(context, VrWebviewActivity.class), 0);
            // When the activity declares no android:process, its processName is the app's default
            // process name, so the answer is then true in the main process.
            return TextUtils.equals(info.processName, getProcessName(context));
        } catch (PackageManager.NameNotFoundException e) {
            // The activity is not declared in this package's manifest, so no process can match.
            return false;
        }
    }

    /**
     * 带看房间（vr 页面）所在进程
     */
    public static boolean isGuideRoomProcess(Activity activity) {
        return activity != null && isVrProcess(activity);
    }
}
