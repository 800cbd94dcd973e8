/*
 * A headless android.app.Fragment that sends a runtime permission request for its Activity and
 * splits the reply into granted and denied lists for the caller's callback. The options are stored
 * first. The request goes out at once if the fragment is attached, otherwise from onCreate. The
 * options are cleared when the result arrives, so one set of options serves one reply.
 */
package com.cydetec.common.vr.util;

import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * 无界面 Fragment，代 Activity 申请权限并接收结果
 */
public class LjPermissionFragment extends Fragment {
    public static final String TAG = "LjPermissionFragment";
    private static final int REQUEST_CODE = 0x1a1;

    private RequestOptions mOptions;

    public void doRequestPermission(RequestOptions options) {
        mOptions = options;
        // 已添加的直接申请，未添加的在 onCreate 中申请
        if (isAdded()) {
            requestPermissions(options.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options are not saved in the Bundle, so a fragment recreated by the system has none
        // and sends no request.
        if (mOptions != null) {
            requestPermissions(mOptions.permissions, REQUEST_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Also ignores a result that arrives after the options were cleared or lost, for example
        // after the fragment was recreated.
        if (requestCode != REQUEST_CODE || mOptions == null) {
            return;
        }
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        // grantResults runs parallel to permissions; an interrupted request can deliver both
        // arrays empty, which gives two empty lists.
        for (int i = 0; i < permissions.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        // The options are cleared before the callback runs, so a new request started inside the
        // callback keeps its own options.
        LjPermissionUtil.PermissionCallBack callBack = mOptions.reqCallBack;
        mOptions = null;
        callBack.onPermissionResult(granted, denied);
    }
}
