/*
 * Checks and requests the permission to draw over other apps on Android M and later; below M it
 * counts as always granted. gotoSetting opens the system settings page with request code 0.
 * onActivityResult answers only that code, by rechecking and notifying a listener.
 */
package com.cydetec.common.vr.floatview;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.widget.Toast;

class WindowPermissionCheck {

    /**
     * 6.0版本之后检查悬浮窗权限
     */
    public static boolean checkPermission(Activity context) {
        // A missing permission also shows a toast, so calling this informs the user.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!Settings.canDrawOverlays(context)) {
                //若悬浮窗开关未开启
                Toast.makeText(context, "当前无权限，请授权", Toast.LENGTH_SHORT).show();
                return false;
            }
        }
        return true;
    }

    /**
     * 跳转到授权界面
     */
    static void gotoSetting(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 权限回调结果
     */

    public interface OnWindowPermissionListener {
        void onSuccess();

        void onFailure();
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data,
                                        OnWindowPermissionListener onWindowPermissionListener) {
        // resultCode and data are ignored, and the settings page is judged only by rechecking
        // canDrawOverlays. A toast is shown either way, and a null listener is allowed.
        if (requestCode == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(activity)) {
                Toast.makeText(activity.getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                if (onWindowPermissionListener != null) {
                    onWindowPermissionListener.onFailure();
                }
            } else {
                Toast.makeText(activity.getApplicationContext(), "授权成功", Toast.LENGTH_SHORT).show();
                if (onWindowPermissionListener != null) {
                    onWindowPermissionListener.onSuccess();
                }
            }
        }
    }
}
