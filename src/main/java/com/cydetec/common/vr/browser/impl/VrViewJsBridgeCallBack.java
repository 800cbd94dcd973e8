/*
 * Routes requests from page JavaScript, each an action URL plus a JavaScript callback name, to the
 * first handler that accepts them; replies go to VrView.call together with that callback name.
 * callAndBack parses the URL and records certain requests in mBridgeCaches, keyed by URL path. It
 * then tries local common-host handling, the fragment callback, the VR common host, the live host
 * and finally the app-level callback, stopping at the first that reports success. The cache lets
 * later native events reach the page: state and error changes, login results, reconnect replays
 * and window-state forwarding. checkClose releases everything and nulls the cache, so it must be
 * the last call.
 */
package com.cydetec.common.vr.browser.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebView;

import com.cydetec.common.vr.VrFragmentCallBack;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.browser.BaseJsBridgeCallBack;
import com.cydetec.common.vr.browser.WebViewError;
import com.cydetec.common.vr.browser.WebViewState;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.SchemeUtil;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.calroto.vr.R;

import java.util.HashMap;
import java.util.Map;

/**
 * 提供Js调用的回调层
 */
public class VrViewJsBridgeCallBack implements BaseJsBridgeCallBack {

    private VrView mVrView;
    private WebView mWebView;
    private WebViewState mWebViewState;
    private OnHandlerActionListener mListener;
    private OnHandlerActionListener.CallBack mOnHandlerActionListenerCallBack;
    private VrFragmentCallBack mVrFragmentCallBack;
    private VrJsBridgeCallBack mVrJsBridgeCallBack;

    // 需要load成功后再调用的Js(存储类似于直播间上线、VR上线等状态)
    private Map<String, HashMap<String, String>> mBridgeCaches = new HashMap<>();

    /**
     * Keys inside each cached entry; the outer map is keyed by the request's URL path.
     */
    private static final String ACTION_URL = "actionUrl";
    private static final String FUNC_NAME = "funcName";
    /**
     * callAndBackFilter skips requests marked FROM_NATIVE_AUTO, so a replay from the cache does
     * not rewrite the entry it came from. The filter treats FEED and LISTEN identically.
     */
    private static final int FROM_NATIVE_AUTO = 0;        // 来自自动调用
    private static final int FROM_FEED = 1;                // 来自FEED调用
    private static final int FROM_LISTEN = 2;            // 来自LISTEN调用
    private String mLogicId;

    /**
     * Keeps instances from being created without a VrView and the other collaborators.
     */
    private VrViewJsBridgeCallBack() {
        //not use
    }

    /**
     * vrView must be non-null, because its WebView is read here. mVrFragmentCallBack stays null
     * until setVrFragmentCallBack, so until then the fragment stage never handles a request.
     */
    public VrViewJsBridgeCallBack(VrView vrView, OnHandlerActionListener listener, OnHandlerActionListener.CallBack onHandlerActionListenerCallBack, VrJsBridgeCallBack vrJsBridgeCallBack, String logicId) {
        mVrView = vrView;
        mWebView = vrView.getWebView();
        mListener = listener;
        mOnHandlerActionListenerCallBack = onHandlerActionListenerCallBack;
        mVrJsBridgeCallBack = vrJsBridgeCallBack;
        mLogicId = logicId;
    }

    @Override
    public void callAndBackfeed(String actionUrl, String functionName) {
        VrLog.d("callAndBackfeed actionUrl = %s functionName = %s mVrFragmentCallBack = %s", actionUrl, functionName, mVrFragmentCallBack);
        // Once checkClose has cleared mVrView, requests from the page are dropped here.
        if (mVrView != null) {
            mVrView.reportBridgeDebugInfo("callAndBackfeed", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_FEED);
        }
    }


    /**
     * Any exception from parsing or from a handler is swallowed, so the page's callback is simply
     * never invoked for that request.
     */
    private void callAndBack(String actionUrl, String functionName, int fromFlag) {
        try {
            Uri uri = Uri.parse(actionUrl);
            if (uri == null) {
                return;
            }
            // 过滤需要缓存的JS
            callAndBackFilter(actionUrl, functionName, uri, fromFlag);

            // 本地处理JS
            if (callAndBackBySelf(actionUrl, functionName, uri)) {
                // Order matters: a path answered by an earlier stage never reaches later ones. For
                // example, a common-host connection-id request is answered locally and never
                // reaches the fragment or the VR handlers.
                return;
            }
            // 交给fragment处理JS
            if (callAndBackByFragment(actionUrl, functionName, uri)) {
                return;
            }
            // 处理VR事件
            if (callAndBackByCommon(actionUrl, functionName, uri)) {
                return;
            }
            // 处理直播事件
            if (callAndBackByLive(actionUrl, functionName, uri)) {
                return;
            }
            // 处理非直播和非VR的事件
            callAndBackByApp(actionUrl, functionName, uri);
        } catch (Exception e) {
            // 异常时忽略本次请求
        }
    }

    /**
     * Each request except a replay first drops the cached entry for its path, so a newer request
     * for the same path replaces the older callback name. Only window-state and create-room are
     * re-cached here; the listen and login paths store their own entries later, in their handlers.
     */
    private void callAndBackFilter(String actionUrl, String functionName, Uri uri, int fromFlag) {
        if (fromFlag == FROM_NATIVE_AUTO) {
            return;
        }
        mBridgeCaches.remove(uri.getPath());
        // 需要网络恢复后重连才附带的JS请求 如: 直播间
        if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_CHANGE_WEB_WINDOW_STATE, uri.getPath())
                || TextUtils.equals(SchemeUtil.SCHEME_HOST_LJIMCreateRoom, uri.getPath())) {
            // The full action URL is kept so that checkReConnectLive can replay the create-room
            // request and setVrFragmentCallBack can forward the window-state URL.
            HashMap<String, String> values = new HashMap<>();
            values.put(ACTION_URL, actionUrl);
            values.put(FUNC_NAME, functionName);
            mBridgeCaches.put(uri.getPath(), values);
        }
    }

    /**
     * App相关JS交互
     *
     * @param actionUrl    请求URL
     * @param functionName Js的callback方法名字
     */
    private void callAndBackByApp(final String actionUrl, final String functionName, Uri uri) {

        // Without an app callback, requests reaching this last stage get no reply at all.
        if (mVrJsBridgeCallBack != null) {
            final Context context = mVrView.getActivity();
            // Every matched branch below returns. Unmatched common-host paths, and all other
            // hosts, fall through to onActionUrlWithCallBack.
            if (TextUtils.equals(SchemeUtil.HOST_COMMON, uri.getHost())) {
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_ACTION_SHARE, uri.getPath())) {
                    String json = uri.getQueryParameter("sharePublicEntity");
                    // The page gets "1" when sharePublicEntity is present and handed off, and "0"
                    // when it is missing or empty. The reply is sent right after the hand-off, not
                    // after sharing finishes.
                    if (!TextUtils.isEmpty(json)) {
                        mVrJsBridgeCallBack.doShare(context, json);
                        mVrView.call(functionName, "1");
                        mVrView.reportBridgeDebugInfo("actionShareInNative", json);
                    } else {
                        mVrView.call(functionName, "0");
                    }
                    return;
                }
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_ACTION_ROUTER, uri.getPath())) {
                    String json = uri.getQueryParameter("router");
                    if (!TextUtils.isEmpty(json)) {
                        mVrJsBridgeCallBack.doRouter(context, json);
                        mVrView.call(functionName, "1");
                        mVrView.reportBridgeDebugInfo("actionRouter", json);
                    } else {
                        mVrView.call(functionName, "0");
                    }
                    return;
                }
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_GET_DEVICE_INFO, uri.getPath())) {
                    mVrView.call(functionName, mVrJsBridgeCallBack.getStaticData());
                    return;
                }
                // Microphone detection becomes a permission request. A new action URL is built
                // from the URI, the request-permission path and a map carrying the title,
                // description and RECORD_AUDIO. That URL is run through callAndBack again with the
                // same callback name, so the answer comes from whichever stage accepts it.
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_DETECT_MICRO, uri.getPath())) {
                    final Map<String, String> permissions = new HashMap<>();
                    permissions.put(SchemeUtil.PARAM_PERMISSION_TITLE, context.getString(R.string.cl_permission_tip));
                    permissions.put(SchemeUtil.PARAM_PERMISSION_TEXT, context.getString(R.string.cl_permission_des));
                    permissions.put(SchemeUtil.PARAM_PERMISSION, "RECORD_AUDIO");

                    String newActionUrl = SchemeUtil.changeTargetBridge(uri, SchemeUtil.SCHEME_COMMON_REQ_PERMISSION, permissions);

                    callAndBack(newActionUrl, functionName, FROM_FEED);
                    return;
                }
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_GET_USER_INFO, uri.getPath())) {
                    mVrView.call(functionName, mVrJsBridgeCallBack.getUserInfo());
                    return;
                }
                // Login gets no immediate reply. The callback name is cached under the login path,
                // and onActivityResult answers it when the request code is REQUEST_LOGIN_CODE.
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_ACTION_LOGIN, uri.getPath())) {
                    mVrJsBridgeCallBack.requestLogin(context, mVrView.getUrl(), VrBase.REQUEST_LOGIN_CODE);

                    HashMap<String, String> values = new HashMap<String, String>();
                    values.put(ACTION_URL, actionUrl);
                    values.put(FUNC_NAME, functionName);
                    mBridgeCaches.put(uri.getPath(), values);
                    return;
                }
                // Append reopens the URL through the in-process info listener if it is
                // initialised, otherwise through VrBase's. Replace and Single both load the URL
                // into this VrView. Any other way value does nothing, and no branch replies to the
                // page.
                if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_OPEN_WEBVIEW, uri.getPath())) {
                    String way = uri.getQueryParameter("way");
                    String url = uri.getQueryParameter("url");
                    if (TextUtils.equals("Append", way)) {
                        if (VrBaseInProcess.isInit()) {
                            VrBaseInProcess.getInfoListener().reOpenVrWebView(url, false);
                        } else {
                            VrBase.getInfoListener().reOpenVrWebView(url, false);
                        }
                    } else if (TextUtils.equals("Replace", way)) {
                        mVrView.load(url);
                    } else if (TextUtils.equals("Single", way)) {
                        mVrView.load(url);
                    }
                    return;
                }
            }
            // The app callback reports its result asynchronously through CallBackBlock, and that
            // result is passed to the page unchanged.
            mVrJsBridgeCallBack.onActionUrlWithCallBack(context, actionUrl, functionName, new CallBackBlock() {
                @Override
                public void onFinished(String result) {
                    mVrView.call(functionName, result);
                }
            }, mOnHandlerActionListenerCallBack);
        }
    }

    /**
     * 通用JS交互,当连续呼入VR URL时,直接回调
     *
     * @param actionUrl    请求URL
     * @param functionName Js的callback方法名字
     */
    private boolean callAndBackBySelf(final String actionUrl, final String functionName, Uri uri) {
        // Each branch here returns true, ending the chain without reaching the fragment or VR
        // handlers.
        if (TextUtils.equals(SchemeUtil.HOST_COMMON, uri.getHost())) {
            if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_WS_CONNECTION_ID, uri.getPath())) {
                String connectionId = KeepAliveService.getInstance().getConnectionId();
                mVrView.call(functionName, connectionId);
                return true;
            }
            if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_RESTART_HISTORY, uri.getPath())) {
                // A missing or empty history is sent as "[]", so the page gets an empty-array
                // literal rather than nothing.
                if (VrBase.getVrHistory() == null || VrBase.getVrHistory().length() == 0) {
                    mVrView.call(functionName, "[]");
                } else {
                    mVrView.call(functionName, VrBase.getVrHistory().toString());
                }
                return true;
            }
            // The two listen paths only register the callback name and send nothing now.
            // listenWebViewState and listenWebViewError later read these entries and reply on each
            // change, so one request can yield many replies.
            if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_LISTEN_WEBVIEW_STATE, uri.getPath())) {
                HashMap<String, String> values = new HashMap<String, String>();
                values.put(ACTION_URL, actionUrl);
                values.put(FUNC_NAME, functionName);
                mBridgeCaches.put(uri.getPath(), values);
                return true;
            }
            if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_LISTEN_WEBVIEW_ERROR, uri.getPath())) {
                HashMap<String, String> values = new HashMap<String, String>();
                values.put(ACTION_URL, actionUrl);
                values.put(FUNC_NAME, functionName);
                mBridgeCaches.put(uri.getPath(), values);
                return true;
            }
            if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_GET_WEBVIEW_STATE, uri.getPath())) {
                // The state object is created lazily here and in listenWebViewState. A query made
                // before any change therefore returns a fresh WebViewState.
                if (mWebViewState == null) {
                    mWebViewState = new WebViewState();
                }
                mVrView.call(functionName, mWebViewState.toJsonString());
                return true;
            }
        }
        return false;
    }

    /**
     * Activity交互
     */
    public void listenWebViewState(String key, String value) {
        // Updates one field of the shared state and, if a state listener is registered, pushes the
        // whole state as JSON. For example, key "active" with value "1" sets active to 1. An
        // unknown key changes nothing but still pushes. Non-integer values for active or minimized
        // make parseInt throw to the caller.
        if (mWebViewState == null) {
            mWebViewState = new WebViewState();
        }
        if (TextUtils.equals(key, "active")) {
            mWebViewState.setActive(Integer.parseInt(value));
        } else if (TextUtils.equals(key, "orientation")) {
            mWebViewState.setOrientation(value);
        } else if (TextUtils.equals(key, "minimized")) {
            mWebViewState.setMinimized(Integer.parseInt(value));
        }
        final HashMap<String, String> result = mBridgeCaches.get(SchemeUtil.SCHEME_COMMON_LISTEN_WEBVIEW_STATE);
        if (result != null) {
            doListenCallBack(SchemeUtil.SCHEME_COMMON_LISTEN_WEBVIEW_STATE, mWebViewState.toJsonString());
        }
    }

    /**
     * Replies to the cached callback name for the key; with no entry, the result is dropped.
     */
    private void doListenCallBack(String key, String resultStr) {
        final HashMap<String, String> result = mBridgeCaches.get(key);
        if (result != null) {
            final String functionName = result.get(FUNC_NAME);
            mVrView.call(functionName, resultStr);
        }
    }

    public void listenWebViewError(WebViewError webViewError) {
        // Null errors are ignored, and an error is pushed only if the page registered the error
        // listener.
        if (webViewError != null) {
            doListenCallBack(SchemeUtil.SCHEME_COMMON_LISTEN_WEBVIEW_ERROR, webViewError.toJsonString());
        }
    }

    // Fragment交互
    private boolean callAndBackByFragment(final String actionUrl, final String functionName, Uri uri) {
        // The fragment callback receives only the parsed Uri and the callback name; a true result
        // ends the chain.
        if (mVrFragmentCallBack != null) {
            if (mVrFragmentCallBack.onCallAndBack(uri, functionName)) {
                return true;
            }
        }
        return false;
    }

    // 直播信息交互
    private boolean callAndBackByLive(final String actionUrl, final String functionName, Uri uri) {
        // With the in-process base initialised and a listener set, the request is sent as a
        // Message carrying the action URL, callback name, current page URL and logic id. It counts
        // as handled only if the returned Message's boolean is true. That route never falls back
        // to the RTC bridge callback, which is used only otherwise.
        if (TextUtils.equals(SchemeUtil.HOST_LIVE, uri.getHost())) {
            if (VrBaseInProcess.isInit() && mListener != null) {
                Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC, actionUrl);
                Bundle bundle = message.getData();
                bundle.putString("callback", functionName);
                bundle.putString("url", mWebView.getUrl());
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
                Message mes = mListener.actionWithCallBack(message, mOnHandlerActionListenerCallBack);
                if (MessageUtils.getMsgValBoolean(mes)) {
                    return true;
                }
            } else {
                if (VrBase.getVrRtcBridgeCallback() != null) {
                    if (VrBase.getVrRtcBridgeCallback().doRtcActionUrl(mVrView.getActivity(), mWebView,
                            actionUrl, functionName, mVrView, mLogicId)) {
                        return true;
                    }
                }

            }
        }
        return false;
    }

    // VR交互
    private boolean callAndBackByCommon(final String actionUrl, final String functionName, Uri uri) {
        //VR信息交互
        if (TextUtils.equals(SchemeUtil.HOST_COMMON, uri.getHost())) {
            // Mirrors the live stage with the VR common message key and common callback. A
            // common-host request declined here passes the live stage, which only matches
            // HOST_LIVE, and reaches the app stage.
            if (VrBaseInProcess.isInit() && mListener != null) {
                Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON, actionUrl);
                Bundle bundle = message.getData();
                bundle.putString("callback", functionName);
                bundle.putString("url", mWebView.getUrl());
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
                Message mes = mListener.actionWithCallBack(message, mOnHandlerActionListenerCallBack);
                if (MessageUtils.getMsgValBoolean(mes)) {
                    return true;
                }
            } else {
                if (VrBase.getVrCommonWithCallback() != null) {
                    if (VrBase.getVrCommonWithCallback().doRtcActionUrl(mVrView.getActivity(), mWebView,
                            actionUrl, functionName, mVrView, mLogicId)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    /**
     * 请求后期会有长链接启动监听数据，并在Js侧循环执行
     *
     * @param actionUrl    请求URL
     * @param functionName Js的callback方法名字
     */
    @Override
    public void callAndListen(String actionUrl, String functionName) {
        // Differs from callAndBackfeed only in its flag, which the filter treats alike. Repeated
        // replies come from cached listener entries, not from this call.
        if (mVrView != null) {
            mVrView.reportBridgeDebugInfo("callAndListen", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_LISTEN);
        }
    }

    /**
     * 提供给JS调用的同步静态数据
     *
     * @param functionName Js的callback方法名字
     */
    @Override
    public void callBackStaticData(String functionName) {
        // Nothing is sent when either the app callback or the VrView is missing.
        if (mVrJsBridgeCallBack != null) {
            String data = mVrJsBridgeCallBack.getStaticData();
            if (mVrView != null) {
                mVrView.call(functionName, data);
            }
        }
    }

    public void setActionListener(OnHandlerActionListener listener) {
        this.mListener = listener;
    }

    public void setOnHandlerActionListenerCallBack(OnHandlerActionListener.CallBack onHandlerActionListenerCallBack) {
        this.mOnHandlerActionListenerCallBack = onHandlerActionListenerCallBack;
    }

    /**
     * Attaching a fragment callback replays any cached window-state URL to it, so a state change
     * requested before the fragment existed is still applied. Passing null only clears the field.
     */
    public void setVrFragmentCallBack(VrFragmentCallBack vrFragmentCallBack) {
        this.mVrFragmentCallBack = vrFragmentCallBack;

        final HashMap<String, String> result = mBridgeCaches.get(SchemeUtil.SCHEME_COMMON_CHANGE_WEB_WINDOW_STATE);
        if (result != null && vrFragmentCallBack != null) {
            String stateActionUrl = result.get(ACTION_URL);
            if (!TextUtils.isEmpty(stateActionUrl)) {
                this.mVrFragmentCallBack.onActionUrl(stateActionUrl);
            }
        }

    }

    /**
     * After this, any call that reads the cache throws NullPointerException. The JavaScript entry
     * points return early, since they check mVrView first.
     */
    public void checkClose() {
        mLogicId = null;
        mVrJsBridgeCallBack = null;
        mVrView = null;
        mWebView = null;
        mWebViewState = null;
        mListener = null;
        mOnHandlerActionListenerCallBack = null;
        mVrFragmentCallBack = null;
        mBridgeCaches.clear();
        mBridgeCaches = null;
    }

    /**
     * 服务连接成功后再处理之前有连长链的JS
     */
    public void checkReConnectLive() {
        // The replay uses FROM_NATIVE_AUTO, so the filter leaves the entry cached. The create-room
        // request can therefore be replayed again on every later reconnect.
        final HashMap<String, String> result = mBridgeCaches.get(SchemeUtil.SCHEME_HOST_LJIMCreateRoom);
        if (result != null) {
            final String actionUrl = result.get(ACTION_URL);
            final String functionName = result.get(FUNC_NAME);
            mVrView.reportBridgeDebugInfo("checkReConnectLive", actionUrl + " functionName: " + functionName);
            callAndBack(actionUrl, functionName, FROM_NATIVE_AUTO);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK maps to "1", RESULT_CANCELED to "-1", and any other code to "0". A login
        // request must have cached its entry first. The entry is kept afterwards, so later results
        // reuse that callback name.
        if (requestCode == VrBase.REQUEST_LOGIN_CODE) {
            final HashMap<String, String> result = mBridgeCaches.get(SchemeUtil.SCHEME_COMMON_ACTION_LOGIN);
            String functionName = result.get(FUNC_NAME);
            String resultToJs = "0";
            if (resultCode == Activity.RESULT_OK) {
                resultToJs = "1";
            } else if (resultCode == Activity.RESULT_CANCELED) {
                resultToJs = "-1";
            }
            mVrView.call(functionName, resultToJs);
            return;
        }
    }
}
