/*
 * Routes each message received from the clone process, by its what code, to the host-side
 * callbacks held in VrBase, and builds a reply with MessageUtils.fillMsg that is handed back as
 * the return value. For most codes the incoming message itself is also echoed through the supplied
 * CallBack. Actions that must reach web content get a FakeWebView, which turns loadUrl calls into
 * HOST_LOADURL messages on that same CallBack. Actions that need permissions get a
 * PermissionCallBack, which does the same for permission requests and dialogs. Both tag their
 * messages with the originating case code as orionTarget.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.server.FakeWebSettings;
import com.cydetec.common.vr.util.MessageUtils;

/**
 * 克隆进程收消息后的统一处理
 */
public class ClientMessageProcessor {

    /**
     * 监听克隆进程主动发过来的消息
     */
    public static Message processMessageFromClient(final Message pMessage, final OnHandlerActionListener.CallBack pCallBack, final Context pContext) {
        // Stays null for codes that build no reply: the key event, quit, action-URL-with-callback
        // and unknown codes, and the cases guarded by a bridge check when that bridge is not
        // registered.
        Message ret = null;
        final int what = pMessage.what;

        // Read once and reused by several cases: as the action URL for the RTC and common bridges
        // and login, and as the server release value.
        final String msgValString = MessageUtils.getMsgVal(pMessage);

        // Every code is logged before dispatch, including ones the switch ignores.
        VrLog.log("on Receive Message: " + what + "  " + "url:" + msgValString);

        switch (what) {
            // server 初始化
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA: {
                // The reply carries VrBase's static data serialized to JSON; a new Gson instance
                // is created on every call.
                ret = MessageUtils.fillMsg(what, new Gson().toJson(VrBase.getStaticData()));
                // The callback receives the incoming message, not ret, here and in the other
                // cases; the built reply travels only through the return value.
                pCallBack.back(pMessage);
                break;
            }

            // 在进程内执行 RTC 动作（无 js 回调）
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT: {
                // Without a registered RTC bridge the reply is false, so the sender can tell the
                // action was not handled.
                if (VrBase.getVrRtcBridgeCallback() != null) {
                    Bundle bundle = pMessage.getData();
                    String requestId = bundle.getString("logicId");
                    // No JS callback name is passed and the FakeWebView has an empty URL, so any
                    // script the bridge loads comes back as a HOST_LOADURL message tagged with
                    // HOST_DEFAULT.
                    boolean handled = VrBase.getVrRtcBridgeCallback()
                            .doRtcActionUrlInProcess(pContext, new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT, ""),
                                    msgValString, null, new PermissionCallBack(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT), requestId);
                    ret = MessageUtils.fillMsg(what, handled);
                } else {
                    ret = MessageUtils.fillMsg(what, false);
                }

                pCallBack.back(pMessage);
                break;
            }


            // 获取 user agent
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT: {
                // With no JS bridge registered, this case builds no reply and does not invoke the
                // callback.
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    String userAgentString = MessageUtils.getMsgVal(pMessage);
                    // The clone process sends its own user agent; wrapping it in FakeWebSettings
                    // lets the bridge derive the host's user agent through the ordinary
                    // WebSettings API.
                    WebSettings fakeWebSettings = new FakeWebSettings(userAgentString);
                    String userAgent = VrBase.getVrJsBridgeCallBack().getUserAgent(fakeWebSettings);
                    ret = MessageUtils.fillMsg(what, userAgent);
                    pCallBack.back(pMessage);
                }
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE: {
                Bundle bundle = pMessage.getData();
                // Message.getData creates an empty Bundle when none is set, so a missing entry
                // shows up as a null shareEntity rather than a null bundle.
                if (bundle != null) {
                    String shareEntity = bundle.getString("shareEntity");
                    if (VrBase.getVrJsBridgeCallBack() != null) {
                        VrBase.getVrJsBridgeCallBack().doShare(pContext, shareEntity);
                    }
                }

                ret = MessageUtils.fillMsg(what, true);
                //不管业务方有没有分享成功的回调,我们这边先默认返回
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL: {
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    ret = MessageUtils.fillMsg(what, true);
                    //这边先默认返回
                    pCallBack.back(pMessage);
                }
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO: {
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    // The user info string from the bridge becomes the reply value; if no bridge
                    // is registered, ret stays null and nothing is echoed.
                    ret = MessageUtils.fillMsg(what, VrBase.getVrJsBridgeCallBack().getUserInfo());
                    pCallBack.back(pMessage);
                }
                break;
            }

            // 记录当前 user agent
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT: {
                String ua = MessageUtils.getMsgVal(pMessage);
                // The clone's user agent is stored in VrBase, and the reply is always true.
                VrBase.setCurrentUa(ua);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT: {
                final Bundle bundle = pMessage.getData();
                if (bundle != null) {
                    // The bundle fields mirror the arguments of a permissions result; absent keys
                    // read as 0, null or false.
                    final int requestCode = bundle.getInt("requestCode");
                    final String[] permissions = bundle.getStringArray("permissions");
                    final int[] grantResults = bundle.getIntArray("grantResults");
                    final boolean isAlwaysDeny = bundle.getBoolean("isAlwaysDeny");
                    final String logicId = bundle.getString("logicId");
                    // logicId is passed through unchanged with the result.
                    VrBase.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, logicId);
                }

                // The reply is true even when the bundle held nothing to forward.
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW: {
                final Bundle bundle = pMessage.getData();
                // These view lifecycle cases all follow the same pattern: read logicId from the
                // bundle, call the matching VrBase hook, reply true. A missing logicId reaches the
                // hook as null.
                final String logicId = bundle.getString("logicId");
                VrBase.onDestroyView(logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                VrBase.onStart(logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                VrBase.onStop(logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                VrBase.onPause(logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                VrBase.onResume(logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                // Of the lifecycle hooks, only onDestroy also receives the context.
                VrBase.onDestroy(pContext, logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT: {
                final Bundle bundle = pMessage.getData();
                final int requestCode = bundle.getInt("requestCode");
                final int resultCode = bundle.getInt("resultCode");
                // The result Intent is read back as a Parcelable stored under "data", alongside
                // the request and result codes.
                final Intent data = bundle.getParcelable("data");
                final String logicId = bundle.getString("logicId");
                VrBase.onActivityResult(requestCode, resultCode, data, logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            // 按键事件：只读取参数，不做处理
            case VrBase.MESSAGE_KEY_CALL_BACK_ONKEYDOWN: {
                final Bundle bundle = pMessage.getData();
                final int keyCode = bundle.getInt("keyCode");
                final KeyEvent event = bundle.getParcelable("event");
                // Key events are only echoed back. No reply is built, so the method returns null.
                pCallBack.back(pMessage);
                break;
            }

            // 通用动作（带 js 回调）
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON: {
                final Bundle bundle = pMessage.getData();
                // The callback entry is the name of a JS function. The URL defaults to an empty
                // string, so the FakeWebView's getUrl never returns null.
                final String callBack = bundle.getString("callback");
                String url = bundle.getString("url");
                if (url == null) {
                    url = "";
                }
                String logicId = bundle.getString("logicId");
                // This uses the common-with-callback bridge. It has the same signature as the RTC
                // bridge, but replies are tagged HOST_VR_COMMON.
                if (VrBase.getVrCommonWithCallback() != null) {
                    boolean handled =
                            VrBase.getVrCommonWithCallback().doRtcActionUrlInProcess(pContext,
                                    new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON, url),
                                    msgValString,
                                    callBack,
                                    new PermissionCallBack(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON)
                                    , logicId);
                    // The bridge's handled flag becomes the reply, so false means either no bridge
                    // or the bridge declined the URL.
                    ret = MessageUtils.fillMsg(what, handled);
                } else {
                    ret = MessageUtils.fillMsg(what, false);
                }
                pCallBack.back(pMessage);
                break;
            }

            // RTC 动作（带 js 回调）
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC: {
                final Bundle bundle = pMessage.getData();
                final String callBack = bundle.getString("callback");
                String url = bundle.getString("url");
                if (url == null) {
                    url = "";
                }
                final String logicId = bundle.getString("logicId");
                // Same flow as the common case but through the RTC bridge; scripts and permission
                // requests come back tagged HOST_VR_RTC.
                if (VrBase.getVrRtcBridgeCallback() != null) {
                    final boolean handled =
                            VrBase.getVrRtcBridgeCallback().doRtcActionUrlInProcess(pContext,
                                    new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC, url),
                                    msgValString,
                                    callBack,
                                    new PermissionCallBack(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC)
                                    , logicId);
                    ret = MessageUtils.fillMsg(what, handled);
                } else {
                    ret = MessageUtils.fillMsg(what, false);
                }
                pCallBack.back(pMessage);
                break;
            }

            // 切换小窗模式
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL: {
                final Bundle bundle = pMessage.getData();
                final String logicId = bundle.getString("logicId");
                // The small-window flag is read from the message value, while logicId comes from
                // the bundle.
                boolean isSmall = MessageUtils.getMsgValBoolean(pMessage);
                VrBase.setInSmallModel(isSmall, logicId);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            // 关闭 VrActivityForResult
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_CLOSE_VRACTIVITY_FORRESULT: {
                // The close broadcast is local to this process; it reaches a VrActivityForResult
                // only through the receiver that activity registered on the same
                // application-context LocalBroadcastManager. The reply is true even when no
                // context is available and nothing is sent.
                if (VrBase.getApplicationContext() != null) {
                    Intent intent = new Intent();
                    intent.setAction(VrActivityForResult.ACTION_CLOSE);
                    LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).sendBroadcast(intent);
                }
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_UPDATE_SERVER_RELEASE_TOAPP: {
                // The raw message value is stored as the server release in RtcUri.
                RtcUri.setServerRelease(msgValString);
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
            }
            break;

            // client访问app获取appId
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_APPID: {
                final Bundle bundle = pMessage.getData();
                final String callBack = bundle.getString("callback");
                String url = bundle.getString("url");
                if (url == null) {
                    url = "";
                }
                final String appId = VrBase.getAppId();
                // For example, callback "onAppId" and appId "a1" give "javascript:onAppId('a1')".
                // That string is sent as a HOST_LOADURL message with trueLoadUrl false. With an
                // empty or null callback, no script is sent, but the reply is still true.
                if (!TextUtils.isEmpty(callBack)) {
                    String jsString = "javascript:" + callBack + "('" + appId + "')";
                    new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_APPID, url).loadUrl(jsString);
                }
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
            }
            break;

            // client访问app获取客户参数
            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA: {
                Bundle bundle = pMessage.getData();
                String callback = bundle.getString("callback");
                String url = bundle.getString("url");
                if (url == null) {
                    url = "";
                }
                // The ext data string is embedded in the script the same way as the appId in the
                // case above.
                String udfs = VrBase.getExtCallback().extData();
                if (!TextUtils.isEmpty(callback)) {
                    String jsString = "javascript:" + callback + "('" + udfs + "')";
                    new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA, url).loadUrl(jsString);
                }
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
            }
            break;

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK: {
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    Bundle bundle = pMessage.getData();
                    final String callback = bundle.getString("callback");
                    // The bridge may call onFinished at any later time. The result script is then
                    // sent through a new FakeWebView with an empty URL. The echo below happens
                    // right away, before any result, and no reply is built.
                    VrBase.getVrJsBridgeCallBack().onActionUrlWithCallBack(pContext, msgValString, callback,
                            new CallBackBlock() {
                                @Override
                                public void onFinished(String resultToJs) {
                                    if (!TextUtils.isEmpty(callback)) {
                                        String jsString = "javascript:" + callback + "('" + resultToJs + "')";
                                        new FakeWebView(pCallBack, VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK, "").loadUrl(jsString);
                                    }
                                }
                            }, null);
                }
                pCallBack.back(pMessage);
            }
            break;

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN: {
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    Bundle bundle = pMessage.getData();
                    int requestCode = bundle.getInt("requestCode");
                    // The login request gets the message value and the requestCode taken from the
                    // bundle; the reply is true only when a bridge is registered.
                    VrBase.getVrJsBridgeCallBack().requestLogin(pContext, msgValString, requestCode);
                    ret = MessageUtils.fillMsg(what, true);
                    pCallBack.back(pMessage);
                }
            }
            break;

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR: {
                if (VrBase.getVrJsBridgeCallBack() != null) {
                    // Quitting neither builds a reply nor invokes the callback.
                    VrBase.getVrJsBridgeCallBack().onExitVr();
                }
            }
            break;

            case VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER: {
                Bundle bundle = pMessage.getData();
                if (bundle != null) {
                    // The route comes from the bundle's "router" entry, not from the message
                    // value.
                    String realUrl = bundle.getString("router");
                    if (VrBase.getVrJsBridgeCallBack() != null) {
                        VrBase.getVrJsBridgeCallBack().doRouter(pContext, realUrl);
                    }
                }
                ret = MessageUtils.fillMsg(what, true);
                pCallBack.back(pMessage);
                break;
            }

            // Unknown codes are only logged: the callback is not invoked and null is returned.
            default: {
            }
            break;
        }

        return ret;
    }


    /**
     * Adapts the RTC bridges' permission requests into messages on the shared CallBack. Each
     * message carries the case code this instance was created with as orionTarget, so the receiver
     * knows which flow asked.
     */
    private static class PermissionCallBack implements VrRtcBridgeCallBack.RequestPermissionsCallback {
        private OnHandlerActionListener.CallBack mCallBack;
        private int mOrionTarget;

        public PermissionCallBack(OnHandlerActionListener.CallBack pCallBack, int pOrionTarget) {
            mCallBack = pCallBack;
            mOrionTarget = pOrionTarget;
        }

        @Override
        public void doReqPermissions(String[] permissions, int requestCode) {
            responseVrMainActThroughClient_RequestPermission(permissions, requestCode, mCallBack, mOrionTarget);
        }

        @Override
        public void showPermissionsDialog(String title, String permissionDescription, String actionName, VrRtcBridgeCallBack.PermissionDialogCallBack dialogcallBack) {
            // Only title, description and action name go into the message, under the keys title,
            // des and funcName; the dialog callback argument is not included.
            responseVrMainActThroughClient_showPermissionsDialog(title, permissionDescription, actionName, mCallBack, mOrionTarget);
        }

        private static void responseVrMainActThroughClient_RequestPermission(final String[] permissions, final int requestCode, OnHandlerActionListener.CallBack pCallBack, int pOrionTarget) {
            // The request message carries the requestCode, the permission names and orionTarget;
            // it goes out through the same CallBack as the echoed messages.
            Message requestPermission = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION);

            Bundle bundle = new Bundle();
            bundle.putInt("requestCode", requestCode);
            bundle.putStringArray("permissions", permissions);
            bundle.putInt("orionTarget", pOrionTarget);
            requestPermission.setData(bundle);

            pCallBack.back(requestPermission);
        }


        private static void responseVrMainActThroughClient_showPermissionsDialog(String title, String permissionDescription, String funcName, OnHandlerActionListener.CallBack pCallBack, int pOrionTarget) {
            // The dialog message is keyed REQUEST_PERMISSION_DIALOG, so the receiver can tell it
            // apart from a direct permission request.
            Message requestPermissionDialog = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG);

            Bundle bundle = new Bundle();
            bundle.putString("title", title);
            bundle.putString("des", permissionDescription);
            bundle.putString("funcName", funcName);
            bundle.putInt("orionTarget", pOrionTarget);
            requestPermissionDialog.setData(bundle);

            pCallBack.back(requestPermissionDialog);
        }

    }
}
