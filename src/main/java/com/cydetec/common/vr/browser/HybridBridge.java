/*
 * Exposes methods that page JavaScript can call through an Android WebView JavaScript interface,
 * and forwards each one to a BaseJsBridgeCallBack. The WebView invokes these methods on a
 * background thread. A Handler bound to the main Looper moves each request onto the main thread,
 * so the callback only ever runs there. The two request methods parse a JSON string holding
 * actionUrl and functionName and pass both strings on. getStaticData passes the callback name
 * straight through, and log only writes to the log.
 */
package com.cydetec.common.vr.browser;

import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.cydetec.common.vr.log.VrLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Js交互接口
 */
public class HybridBridge {

    private static final String TAG = "HybridBridge";
    protected Handler mHandler;
    private BaseJsBridgeCallBack mBaseJsBridgeCallBack;

    /**
     * The Handler is created before the null check, but a null callback still aborts construction,
     * so every instance that exists holds a callback.
     */
    public HybridBridge(BaseJsBridgeCallBack callback) {
        this.mHandler = new Handler(Looper.getMainLooper());
        if (callback == null) {
            throw new IllegalArgumentException("callback must be not null!");
        }
        this.mBaseJsBridgeCallBack = callback;
    }

    /**
     * 切换主线程执行
     */
    private void runOnUiThread(Runnable action) {
        // On a thread without a Looper, myLooper() returns null, which also differs from the main
        // Looper, so the action is posted. A posted action runs after the JavascriptInterface
        // method has already returned to the page.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            this.mHandler.post(action);
        } else {
            action.run();
        }
    }

    @JavascriptInterface
    public void log(String str) {
        VrLog.log(TAG + "log msg = " + str);
    }

    @JavascriptInterface
    public void getStaticData(final String funcName) {
        VrLog.d("getStaticData %s", funcName);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack != null) {
                    mBaseJsBridgeCallBack.callBackStaticData(funcName);
                }
            }
        });
    }

    /**
     * 请求Native执行动作,并且Native向JS反馈
     *
     * @param json 格式：{"actionUrl":"","functionName":""}
     */
    @JavascriptInterface
    public void callAndBackfeed(final String json) {
        VrLog.log(TAG + "callAndBackfeed json = " + json);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack != null) {
                    try {
                        // Parsing happens inside the posted action, on the main thread. optString
                        // yields an empty string for a missing key, so an object lacking either
                        // field still reaches the callback. Only text that is not a JSON object is
                        // caught and logged.
                        JSONObject object = new JSONObject(json);
                        String actionUrl = object.optString("actionUrl");
                        String functionName = object.optString("functionName");
                        mBaseJsBridgeCallBack.callAndBackfeed(actionUrl, functionName);
                    } catch (JSONException e) {
                        VrLog.log(TAG + "callAndBackfeed exception = " + e.getLocalizedMessage());
                    }
                }
            }
        });
    }

    /**
     * 请求后期会有长链接启动监听数据，并在Js侧循环执行
     *
     * @param json 格式：{"actionUrl":"","functionName":""}
     */
    @JavascriptInterface
    public void callAndListen(final String json) {
        VrLog.log(TAG + "callAndListen json = " + json);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mBaseJsBridgeCallBack != null) {
                    try {
                        JSONObject object = new JSONObject(json);
                        String actionUrl = object.optString("actionUrl");
                        String functionName = object.optString("functionName");
                        mBaseJsBridgeCallBack.callAndListen(actionUrl, functionName);
                    } catch (JSONException e) {
                        VrLog.log(TAG + "callAndListen exception = " + e.getLocalizedMessage());
                    }
                }
            }
        });
    }
}
