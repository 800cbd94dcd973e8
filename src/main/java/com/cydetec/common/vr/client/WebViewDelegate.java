/*
 * Declares the WebView calls the VR client relies on: loading URLs, posting work, evaluating
 * JavaScript with a result callback, and reading the context, URL and settings.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;

public interface WebViewDelegate {
    void loadUrl(String url);

    void post(Runnable action);

    void evaluateJavascript(String script, ValueCallback<String> resultCallback);

    Context getContext();

    String getUrl();

    WebSettings getSettings();

    void loadUrl(String url, boolean reconnect);
}
