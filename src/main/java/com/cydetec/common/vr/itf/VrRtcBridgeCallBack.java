/*
 * Extends the base bridge with a permission callback that can also show an explanatory dialog.
 */
package com.cydetec.common.vr.itf;

/**
 * 外部需要注册的callback，VR桥接JS与Native
 */
public interface VrRtcBridgeCallBack extends BaseVrBridgeCallback {

    /**
     * 参数：
     * tip 为对话框的title
     * des 为权限说明
     * functionName 为权限拒绝回调js，失败或者拒绝是 0，成功为1
     */
    interface RequestPermissionsCallback {
        /**
         * Inside VrRtcBridgeCallBack, this nested type hides the base RequestPermissionsCallback.
         */
        void doReqPermissions(String[] permissions, int requestCode);
        void showPermissionsDialog(String tip, String des, String functionName, PermissionDialogCallBack callback);
    }

    interface PermissionDialogCallBack {
        void call(int res);
    }

}
