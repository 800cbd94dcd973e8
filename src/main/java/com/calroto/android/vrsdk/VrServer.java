/*
 * Receives keyed messages from the host through onTransact and stores the debug flag, app id and
 * app secret. On the init message it wires the VR web view layer to the host by registering a
 * bridge callback. Each bridge method forwards its arguments back out through send with a matching
 * server key, so web-page requests for data, sharing, routing, login and exit are answered by
 * whoever bound this server. Set debug before init, because initVr passes the static flag's
 * current value when it registers the bridge.
 */
package com.calroto.android.vrsdk;

import android.content.Context;
import android.util.Log;
import android.webkit.WebSettings;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.CallBackBlock;
import com.cydetec.common.vr.base.ExtCallback;
import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.SdkInterface;
import com.cydetec.common.vr.trtc.TRtcSdkManager;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;

import java.util.Map;

@Keep
class VrServer extends AbstractVrServer {
    private static final String TAG = "RsVrSdk";
    /**
     * Static, so it is shared by all instances; initVr passes whatever value it holds at that
     * moment into the web view init call.
     */
    private static boolean sIsDebug = false;

    @Override
    public void bind(Map<String, Object> server) {
        super.bind(server);
        Log.i(TAG, "bind: server =" + server);
    }

    @Override
    protected Object onTransact(String key, Object value) {
        Log.i(TAG, "onTransact: key = " + key + " value = " + value);
        // Every branch returns null and unknown keys are ignored. For the debug, app id and secret
        // keys, value must be non-null because toString is called on it. For the init key, value
        // must be a Context or the cast throws.
        switch (key) {
            case Constants.MSG_INIT:
                initVr((Context) value);
                break;
            case Constants.MSG_SETDEBUG:
                // Only text equal to "true", ignoring case, gives true; anything else, for example
                // "1", gives false. The flag is copied into InitSdk so both hold the same value.
                sIsDebug = Boolean.parseBoolean(value.toString());
                InitSdk.sIsDebug = sIsDebug;
                break;
            case Constants.MSG_INIT_APPID:
                VrBase.setAppId(value.toString());
                break;
            case Constants.MSG_INIT_APPSECRET:
                VrBase.setAppSecret(value.toString());
                break;
            default:
                break;
        }
        return null;
    }

    private void initVr(Context context) {
        // The stored id is only logged here; when the entry is missing it logs "unknown".
        String appId = context.getSharedPreferences("rsvrsdk", Context.MODE_PRIVATE)
                .getString("APPID", "unknown");
        VrLog.d("initVr " + appId);
        SdkInterface voiceInstance = TRtcSdkManager.getInstance();
        // The bridge is registered with the application context rather than the context that was
        // passed in, together with the debug flag and the voice instance.
        InitSdk.initVrWebViewActivity(new VrJsBridgeCallBack() {
            @Override
            public String getStaticData() {
                Object send = send(Constants.MSG_SERVER_GET_STATIC_DATA, null);
                VrLog.d("getStaticData data = %s", send);
                // A null reply from the host becomes an empty string, here and in getUserAgent and
                // getUserInfo, so the web side always gets a string.
                return send == null ? "" : send.toString();
            }

            @Override
            public String getUserAgent(WebSettings settings) {
                Object send = send(Constants.MSG_SERVER_GET_USER_AGENT, settings);
                VrLog.d("getUserAgent data = %s", send);
                return send == null ? "" : send.toString();
            }

            @Override
            public void doShare(Context activity, String body) {
                Object send = send(Constants.MSG_SERVER_DO_SHARE, new Object[]{activity, body});
                VrLog.d("doShare data = %s share = %s", send, body);
            }

            @Override
            public void doRouter(Context context, String routerUrl) {
                Object send = send(Constants.MSG_SERVER_DO_ROUTER, new Object[]{context, routerUrl});
                VrLog.d("doRouter data = %s routerUrl = %s", send, routerUrl);
            }

            @Override
            public void onActionUrlWithCallBack(Context activity, String url, String actionUrl,
                                                CallBackBlock block, OnHandlerActionListener.CallBack callBack) {
                // The host receives a three-element array in the order activity, url, block;
                // actionUrl and callBack are not part of the payload.
                Object send = send(Constants.MSG_SERVER_DO_ACTION_URL_WITH_CALLBACK, new Object[]{activity, url, block});
                VrLog.d("doActionUrl data = %s url = %s", send, url);
            }

            @Override
            public String getUserInfo() {
                Object send = send(Constants.MSG_SERVER_GET_USER_INFO, null);
                VrLog.d("getUserInfo data = %s", send);
                return send == null ? "" : send.toString();
            }

            @Override
            public void requestLogin(Context activity, String currentUrl, int requestCode) {
                // Payload order is activity, url, requestCode, with the int boxed as an Integer
                // inside the Object array.
                Object send = send(Constants.MSG_SERVER_REQUEST_LOGIN, new Object[]{activity, currentUrl, requestCode});
                VrLog.d("requestLogin activity = %s data = %s url = %s requestCode = %s", activity, send, currentUrl, requestCode);
            }

            @Override
            public void onExitVr() {
                Object send = send(Constants.MSG_SERVER_EXIT_VR, "");
                VrLog.d("onExitVr %s", send);
            }
        }, context.getApplicationContext(), sIsDebug, voiceInstance);
        // Registers an extension hook whose data is always the empty string.
        VrBase.setExtCallback(new ExtCallback() {
            @Override
            public String extData() {
                return "";
            }
        });
    }
}
