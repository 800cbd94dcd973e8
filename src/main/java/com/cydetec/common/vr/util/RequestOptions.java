/*
 * A fluent builder for runtime permission requests. Create it with with(), set the permissions
 * with one of the requestPermissions overloads and the callback with onCallBack, then call
 * begin(). begin() either reports the permission list straight to the callback or passes this
 * object to an LjPermissionFragment, which is attached to the Activity to perform the request.
 */
package com.cydetec.common.vr.util;

import android.app.Activity;
import android.os.Build;

import java.util.Arrays;
import java.util.List;

public class RequestOptions {
    /**
     * Package-private, so other classes in this package, such as the fragment handed this object,
     * can read these fields.
     */
    Activity activity;
    String[] permissions;
    LjPermissionUtil.PermissionCallBack reqCallBack;


    public static RequestOptions with(Activity activity) {
        return new RequestOptions(activity);
    }

    public RequestOptions(Activity activity) {
        this.activity = activity;
    }


    /**
     * 添加要申请的权限
     *
     * @param permissions
     * @return
     */
    public RequestOptions requestPermissions(String[] permissions) {
        this.permissions = permissions;
        return this;
    }


    /**
     * 添加要申请的权限
     *
     * @param permission
     * @return
     */
    public RequestOptions requestPermissions(String permission) {
        // Each requestPermissions overload replaces the earlier array rather than adding to it.
        this.permissions = new String[1];
        this.permissions[0] = permission;
        return this;
    }

    /**
     * 添加要申请的权限
     * @param permissions
     * @return
     */
    public RequestOptions requestPermissions(List<String> permissions) {
        // Copies the list into a new array; a null list throws NullPointerException.
        this.permissions = permissions.toArray(new String[permissions.size()]);
        return this;
    }


    /**
     * 设置回调
     *
     * @param callBack
     * @return
     */
    public RequestOptions onCallBack(LjPermissionUtil.PermissionCallBack callBack) {
        this.reqCallBack = callBack;
        return this;
    }

    /**
     * 开始请求
     */
    public void begin() {
        // A finishing or destroyed Activity ends the call silently, and the callback never fires.
        if (activity != null && (activity.isFinishing() || activity.isDestroyed())) {
            return;
        }

        // A null Activity gets past the check above and is rejected here; an empty permission
        // array also counts as invalid. When no runtime request is needed, the callback receives
        // the whole permission list as its first argument and null as its second.
        if (activity == null || reqCallBack == null || permissions == null || permissions.length == 0) {
            throw new IllegalArgumentException("参数无效");
        }


        //api<23无需运行时权限，直接收到回调
        //[api>=23,hasPermission==true]无需动态请求，直接收到回调
        //[api>=23,hasPermission==false]需要运行时请求，走静默或者uii
        if (activity.getApplication().getApplicationContext().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && !LjPermissionUtil.hasPermission(activity.getApplication().getApplicationContext(), permissions)) {

                // Reuses a fragment already registered under TAG, so repeated calls do not add
                // duplicates.
                LjPermissionFragment fg = (LjPermissionFragment) activity.getFragmentManager().findFragmentByTag(LjPermissionFragment.TAG);
                if (fg == null || fg.isDetached()) {
                    //发现fg==null或者被detach的，都要重建
                    fg = new LjPermissionFragment();
                }
                // The request is handed over before the add transaction, which only runs when the
                // fragment is not already attached.
                fg.doRequestPermission(this);

                if (!fg.isAdded()) {
                    // 务必使用该方法来避免 java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
                    activity.getFragmentManager().beginTransaction().add(fg, LjPermissionFragment.TAG).commitAllowingStateLoss();
                }
        } else {
            //无需动态请求，直接回调
            reqCallBack.onPermissionResult(Arrays.asList(permissions), null);
        }
    }

}
