/*
 * Runtime permission helpers: they build RequestOptions for an Activity, tell whether permissions
 * are held and whether a denial is permanent, and open the app's settings page. The overlay
 * permission is handled separately, because it is granted through Settings rather than checked
 * with checkPermission.
 */
package com.cydetec.common.vr.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

import java.util.List;

/**
 * 运行时权限申请
 */
public class LjPermissionUtil {

    public interface PermissionCallBack {
        void onPermissionResult(List<String> granted, List<String> denied);
    }

    public static RequestOptions with(Activity activity) {
        return RequestOptions.with(activity);
    }

    /**
     * 是否已获得全部权限，悬浮窗权限通过 Settings.canDrawOverlays 判断
     */
    public static boolean hasPermission(Context context, String... permissions) {
        // Returns false at the first missing permission; when no permissions are passed, the loop
        // is skipped and the answer is true. Other permissions are checked against this process's
        // own pid and uid.
        for (String permission : permissions) {
            // Below API 23 this branch never fails, so the overlay permission counts as granted
            // there.
            if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(permission)) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)) {
                    return false;
                }
            } else if (context.checkPermission(permission, Process.myPid(), Process.myUid())
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 被拒绝后是否已勾选"不再询问"
     */
    public static boolean isAlwaysDeniedPermission(Activity activity, String permission) {
        // shouldShowRequestPermissionRationale is also false for a permission that has never been
        // requested, so this answer means something only right after a denial; below API 23 it is
        // always false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !activity.shouldShowRequestPermissionRationale(permission);
    }

    /**
     * 打开应用详情设置页，结果回到 activity 的 onActivityResult
     */
    public static void openSettingPage(Activity activity, int requestCode) {
        // Opens the details page for this package; requestCode identifies the return in
        // onActivityResult, and the permission state has to be read again with hasPermission
        // afterward.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, requestCode);
    }
}
