/*
 * Stands in for a WebView inside the clone-process message flow. Instead of rendering, loadUrl and
 * evaluateJavascript package the URL or script into HOST_LOADURL messages, tagged with
 * orionTarget, and pass them to the CallBack given at construction. post runs its action
 * immediately on the calling thread. The context comes from VrBase, and getSettings returns null.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.util.MessageUtils;

/**
 * 克隆进程的webview
 */
public class FakeWebView implements WebViewDelegate {

    private OnHandlerActionListener.CallBack mCallBack;
    private int mOrionTarget;
    private String mUrl;

    /**
     * A null callback is allowed; loads and scripts are then dropped silently.
     */
    public FakeWebView(OnHandlerActionListener.CallBack pCallBack, int pOrionTarget, String pUrl) {
        mCallBack = pCallBack;
        mOrionTarget = pOrionTarget;
        mUrl = pUrl;
    }

    @Override
    public void loadUrl(String url) {
        // The one-argument form always sends trueLoadUrl as false.
        loadUrl(url, false);
    }

    @Override
    public void post(Runnable action) {
        action.run();
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (mCallBack != null) {
            // Scripts go out under the same key as loadUrl but without a trueLoadUrl entry. The
            // resultCallback is not called from here.
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL, script);
            Bundle bundle = message.getData();
            bundle.putInt("orionTarget", mOrionTarget);
            message.setData(bundle);
            mCallBack.back(message);
        }
    }

    @Override
    public Context getContext() {
        return VrBase.getApplicationContext();
    }

    @Override
    public String getUrl() {
        return mUrl;
    }

    @Override
    public WebSettings getSettings() {
        return null;
    }

    @Override
    public void loadUrl(String url, boolean pIsJs) {
        if (mCallBack != null) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL, url);
            Bundle bundle = message.getData();
            bundle.putInt("orionTarget", mOrionTarget);
            // trueLoadUrl distinguishes the two-argument loads from the default one for the
            // receiver.
            bundle.putBoolean("trueLoadUrl", pIsJs);
            message.setData(bundle);
            mCallBack.back(message);
        }
    }
}
