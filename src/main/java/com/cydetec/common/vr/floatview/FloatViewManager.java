/*
 * Moves a VrView out of its page into a floating overlay window and back, keeping all state in one
 * shared instance. A caller checks overlay permission with checkPermission, hands over the view
 * and its URL with takeView, then calls show. show builds a FloatWindow around a VrSmallWindow,
 * which reads the view back from here. recoverFromSmallWindow reverses this. Status codes reach
 * the page through the script function named by setCallback, and a main-thread handler can poll
 * every 2000 ms for a revoked permission.
 */
package com.cydetec.common.vr.floatview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.util.LjPermissionUtil;
import com.cydetec.common.vr.view.ConfirmDialog;
import com.calroto.vr.R;

import java.util.List;

/**
 * 小窗功能基类
 */
public class FloatViewManager {

    // 设定回调结果
    public static final int SMALL_FAIL = 0;
    public static final int SMALL_SUCCESS = 1;
    public static final int RECOVER_FROM_SMALL = 2;

    // 权限 页面回调
    private static final int FLOAT_WINDOW_PERMISSION_REQUEST_CODE = 10010;

    private static final FloatViewManager INSTANCE = new FloatViewManager();
    // 小窗口弹窗， 全局持有一份， 这样在所有的Activity 都可以展示小窗口
    private FloatWindow mFloatWindow;
    // 目前正在展示的原始的一直持有的View，当小窗模式时， 这个View支持复用复用
    private VrView mTakenView;
    // 目前webView加载的URL地址
    private String mCurrentUrl;
    // 下次用户再次打开H5页面时， 进行回调 - 设置成功返回1，设置失败返回0，重开webview成功返回2
    private String mCallbackFuncName;
    // 权限回调
    private PermissionCallback mPermissionCallback;

    public static FloatViewManager getInstance() {
        return INSTANCE;
    }

    /**
     * Does nothing when no view is held. Taking the view again with smallMode false clears its
     * flag and detaches it from the small window. The window is then removed and the page gets
     * status 2; nothing here adds the view back to a layout.
     */
    void recoverFromSmallWindow() {
        if (mTakenView == null) {
            return;
        }
        getInstance().takeView(mTakenView, getInstance().getCurrentUrl(), false);
        getInstance().dismiss();
        callback(RECOVER_FROM_SMALL, mTakenView);
    }

    /**
     * Message 1001 reschedules itself every 2000 ms while a view is held and the permission
     * remains. Once the permission is revoked, the window is torn down and the full page is
     * reopened at the saved URL. No new message is queued then, which ends the polling.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1001 && mTakenView != null) {
                if (!hasAlertWindowPermission(mTakenView.getContext())) {
                    recoverFromSmallWindow();
                    (VrBaseInProcess.isInit() ? VrBaseInProcess.getInfoListener() : VrBase.getInfoListener()).reOpenVrWebView(getCurrentUrl(), true);
                    Toast.makeText(mTakenView.getContext(), "由于关闭权限，小窗功能异常，直接恢复原页面", Toast.LENGTH_SHORT).show();
                } else {
                    mHandler.sendEmptyMessageDelayed(1001, 2000);
                }
            }
        }
    };

    // 针对6.0 以后的悬浮窗权限
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void checkPermission(@NonNull final Activity activity, @Nullable PermissionCallback permissionCallback) {
        this.mPermissionCallback = permissionCallback;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (hasAlertWindowPermission(activity)) {
                gainPermission(activity);
            } else {
                LjPermissionUtil.with(activity)
                        .requestPermissions(Manifest.permission.SYSTEM_ALERT_WINDOW)
                        .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                            @Override
                            public void onPermissionResult(List<String> permissionsGranted, List<String> permissionsDenied) {
                                if (permissionsDenied != null && permissionsDenied.size() > 0) {
                                    showPermissionsDialog(activity);
                                }
                            }
                        })
                        .begin();
            }
        } else {
            if (WindowPermissionCheck.checkPermission(activity)) {
                gainPermission(activity);
            } else {
                showOverlayPermissionDialog(activity);
            }
        }
    }

    /**
     * The positive button, carrying the cancel text, reports denial; the other opens the overlay
     * settings page, which returns with request code 0. The dialog is not cancelable, so one of
     * the buttons must be pressed.
     */
    private void showOverlayPermissionDialog(final Activity context) {
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        // 设置弹窗信息
        builder.setMessage(context.getString(R.string.cl_permission_overlay))
                .setPositiveButton(context.getString(R.string.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        forbiddenPermission();
                    }
                }).setNegativeButton(context.getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                WindowPermissionCheck.gotoSetting(context);
                dialog.dismiss();
            }
        }).setCancelable(false)
                .create().show();
    }

    // 8.0 以后的权限获取。 权限未开启时，引导用户去设置页开启
    private void showPermissionsDialog(final Activity context) {
        // Its settings button uses FLOAT_WINDOW_PERMISSION_REQUEST_CODE, so the outcome is
        // rechecked in the first branch of onActivityResult.
        final ConfirmDialog.Builder builder = new ConfirmDialog.Builder(context);
        // 设置弹窗信息
        builder.setMessage(context.getString(R.string.cl_permission_small))
                .setPositiveButton(context.getString(R.string.cl_permission_cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                        forbiddenPermission();
                    }
                }).setNegativeButton(context.getString(R.string.cl_permission_set), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                LjPermissionUtil.openSettingPage(context, FLOAT_WINDOW_PERMISSION_REQUEST_CODE);
                dialog.dismiss();
            }
        }).setCancelable(false)
                .create().show();
    }

    // 获取权限
    private void gainPermission(Activity activity) {
        // A null callback, never set or already cleared, drops the result.
        if (mPermissionCallback != null) {
            mPermissionCallback.onPermissionGained();
        }
    }

    // 禁止权限
    private void forbiddenPermission() {
        if (mPermissionCallback != null) {
            mPermissionCallback.onPermissionDenied();
        }
    }

    /**
     * 显示小窗口的UI，并回调展示成功
     */
    public void show(Activity activity) {
        // Needs a prior takeView with a non-null view, because VrSmallWindow and the lines after
        // show() read it. Status 1 is sent before the view's onShowInSmallWindow runs.
        final int windowWidth = (int) activity.getResources().getDimension(R.dimen.vr_small_window_width);
        final int windowHeight = (int) activity.getResources().getDimension(R.dimen.vr_small_window_height);
        mFloatWindow = FloatWindow.from(activity).contentView(new VrSmallWindow(activity), windowWidth, windowHeight).show();
        callback(SMALL_SUCCESS, getTakenView());
        getTakenView().onShowInSmallWindow();
    }

    /**
     * 权限页面回调
     */
    public void onActivityResult(final Activity activity, int requestCode, int resultCode, Intent data) {
        // The result is judged by rechecking the permission, not by resultCode. Other codes go to
        // WindowPermissionCheck, which reacts only to 0, the code from
        // showOverlayPermissionDialog; anything else is ignored.
        if (requestCode == FLOAT_WINDOW_PERMISSION_REQUEST_CODE) {
            if (!hasAlertWindowPermission(activity)) {
                tipPermissionFailed(activity);
                forbiddenPermission();
            } else {
                gainPermission(activity);
            }
        } else {
            WindowPermissionCheck.onActivityResult(activity, requestCode, resultCode, data,
                    new WindowPermissionCheck.OnWindowPermissionListener() {
                        @Override
                        public void onSuccess() {
                            gainPermission(activity);
                        }

                        @Override
                        public void onFailure() {
                            tipPermissionFailed(activity);
                            forbiddenPermission();
                        }
                    });
        }
    }

    /**
     * True when LjPermissionUtil reports SYSTEM_ALERT_WINDOW granted. Otherwise
     * Settings.canDrawOverlays decides from M on, and below M the result is false.
     */
    private boolean hasAlertWindowPermission(Context context) {
        boolean result = true;
        if (!LjPermissionUtil.hasPermission(context, Manifest.permission.SYSTEM_ALERT_WINDOW)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.canDrawOverlays(context)) {
                    result = false;
                }
            } else {
                result = false;
            }
        }
        return result;
    }

    private void tipPermissionFailed(Context context) {
        Toast.makeText(context, "没有授予权限，小窗功能无法使用", Toast.LENGTH_SHORT).show();
    }

    public VrView getTakenView() {
        return mTakenView;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    public void clearCallback() {
        this.mPermissionCallback = null;
    }

    // status = 1 ,小窗展开成功 ;0，小窗展开失败；2，H5重开webview 成功
    public void callback(int status, VrView vrView) {
        // Skipped when no function name is set or no view is given. The status reaches the page as
        // text, so 2 is sent as "2".
        if (!TextUtils.isEmpty(mCallbackFuncName) && vrView != null) {
            vrView.call(mCallbackFuncName, String.valueOf(status));
        }
    }

    /**
     * Detaching first is required because a View can have only one parent, and adding it to the
     * small window's or a page's container would otherwise fail. The view and URL are kept for
     * show, recovery and the background check.
     */
    public void takeView(VrView vrView, String currentUrl, boolean smallMode) {
        vrView.setInSmallMode(smallMode);
        ViewParent parent = vrView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(vrView);
        }
        this.mTakenView = vrView;
        this.mCurrentUrl = currentUrl;
    }

    /**
     * Only drops references and leaves the callback name and URL in place. With mTakenView null, a
     * pending background check ends at its next run.
     */
    public void release() {
        mFloatWindow = null;
        mTakenView = null;
        mPermissionCallback = null;
    }

    /**
     * Nulling the field makes a repeated call do nothing.
     */
    public void dismiss() {
        if (mFloatWindow != null) {
            mFloatWindow.dismiss();
        }
        mFloatWindow = null;
    }

    public void setCallback(String callback) {
        this.mCallbackFuncName = callback;
    }

    /**
     * True only while a view is held and still flagged by takeView with smallMode true.
     */
    public boolean isShowSmallWindow() {
        return mTakenView != null && mTakenView.isInSmallMode();
    }

    public interface PermissionCallback {
        void onPermissionGained();

        void onPermissionDenied();
    }

    /**
     * Each call queues its own chain of polls. stopCheckInBackground removes every pending 1001
     * message, which ends all chains.
     */
    public void startCheckInBackground() {
        mHandler.sendEmptyMessageDelayed(1001, 2000);
    }

    public void stopCheckInBackground() {
        mHandler.removeMessages(1001);
    }
}
