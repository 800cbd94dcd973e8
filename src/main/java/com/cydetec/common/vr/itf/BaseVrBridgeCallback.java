/*
 * Declares the callbacks a host registers so the VR component can pass JS-to-native calls and
 * lifecycle events to native code. Every call carries logicUaAndPage, so one implementation can
 * keep the state of several VR screens apart. Action URLs arrive at doRtcActionUrl with a real
 * WebView or at doRtcActionUrlInProcess with a FakeWebView. Both return a boolean and get a
 * VrRtcBridgeCallBack.RequestPermissionsCallback for asking permissions or showing a dialog.
 */
package com.cydetec.common.vr.itf;

import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.client.FakeWebView;

/**
 * 外部需要注册的callback，VRSDK桥接JS与Native
 */
public interface BaseVrBridgeCallback {

    /**
     * 生命周期：vr组件生命周期
     */
    void onStart(String logicUaAndPage);

    void onStop(String logicUaAndPage);

    void onPause(String logicUaAndPage);

    void onResume(String logicUaAndPage);

    void onDestroyView(String logicUaAndPage);

    /**
     * Unlike the other lifecycle calls, this one also receives a Context, named activity.
     */
    void onDestory(Context activity,String logicUaAndPage);

    /**
     * 生命周期：activity生命周期
     */
    void onActivityResult(int requestCode, int resultCode, Intent data, String logicUaAndPage);

    /**
     * 参数：
     * actionUrl：比如 http://jumpToVR/videocall?limit=1&callback=formCallback
     * functionName：formCallback
     * permissionsCallback:申请权限的一些callback
     */
    boolean doRtcActionUrlInProcess(Context activity, FakeWebView webView, String actionUrl, String functionName, VrRtcBridgeCallBack.RequestPermissionsCallback permissionsCallback, String logicUaAndPage);

    /**
     * 参数：
     * actionUrl：比如 http://jumpToVR/videocall?limit=1&callback=formCallback
     * functionName：formCallback
     * permissionsCallback:申请权限的一些callback
     */
    boolean doRtcActionUrl(Context activity, WebView webView, String actionUrl, String functionName, VrRtcBridgeCallBack.RequestPermissionsCallback permissionsCallback, String logicUaAndPage);

    /**
     * @param whenPermissionDennyShowGoto 直接拒绝权限的时候是否直接弹出解禁引导，如果不弹出，回调JS，由JS自己控制
     * @param logicUaAndPage              逻辑id，每个vr的逻辑id都不同，一般为ua+对应的页面名字，主要是区分不同的vr界面，防止不同vr界面的状态相互影响
     */
    void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean whenPermissionDennyShowGoto, String logicUaAndPage);




    /*--------------------------------------- 一些函数回调的key值 ---------------------------------------*/
    String WEBVIEW = "webview";
    /**
     * These keys are constants because interface fields are implicitly public static final.
     */
    String PERMISSION_CALLBACK = "permissioncallback";
    String PERMISSION_DES = "permissiondes";
    String PERMISSION_TIP = "permissiontip";
    String JS_CALLBACK = "jscallback";
    String ACTION = "jsaction";

    /**
     * This form adds logicUaAndPage to the request, while both action-URL methods above take the
     * VrRtcBridgeCallBack variant instead.
     */
    interface RequestPermissionsCallback {
        /**
         * @param logicUaAndPage 逻辑id，每个vr的逻辑id都不同，一般为ua+对应的页面名字，主要是区分不同的vr界面，防止不同vr界面的状态相互影响
         */
        void doReqPermissions(String[] permissions, int requestCode, String logicUaAndPage);
    }



}
