/*
 * Checks whether the app may draw overlays. When it may not, it can show a dialog that cannot be
 * cancelled and that sends the user to this package's overlay settings page. checkPermission only
 * reports through its callback and never shows the dialog itself; calling showPermissionsDialog
 * after a denial is up to the caller.
 */
package com.cydetec.common.vr.util;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.calroto.vr.R;
import com.cydetec.common.vr.view.ConfirmDialog;

/**
 * 悬浮窗权限检查（调试窗口使用）
 */
public class FloatViewUtil {

    public interface PermissionCallback {
        void onPermissionGained();

        /**
         * @param needOverlaySetting 是否需要到系统设置页打开悬浮窗权限
         */
        void onPermissionDenied(boolean needOverlaySetting);
    }

    /**
     * The callback must not be null. The check goes through LjPermissionUtil.hasPermission, which
     * judges the overlay permission with Settings.canDrawOverlays. A denial always asks for the
     * settings page, because this permission has no runtime prompt.
     */
    public static void checkPermission(Activity activity, PermissionCallback callback) {
        if (LjPermissionUtil.hasPermission(activity, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            callback.onPermissionGained();
        } else {
            // 悬浮窗权限只能在系统设置页开启
            callback.onPermissionDenied(true);
        }
    }

    /**
     * 引导用户到系统设置页开启悬浮窗权限
     */
    public static void showPermissionsDialog(final Activity activity) {
        // Returns early for a finishing activity, since showing a dialog on one can throw.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new ConfirmDialog.Builder(activity)
                .setMessage(activity.getString(R.string.cl_permission_overlay))
                .setPositiveButton(activity.getString(R.string.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    // The positive button carries the cl_permission_cancel text and only closes
                    // the dialog; the negative button opens settings.
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).setNegativeButton(activity.getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The package: URI scopes the overlay settings screen to this app. Because
                        // the dialog cannot be cancelled, these two buttons are the only way to
                        // close it.
                        activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                Uri.parse("package:" + activity.getPackageName())));
                        dialog.dismiss();
                    }
                }).setCancelable(false)
                .create().show();
    }
}
