package com.cydetec.common.vr.webview;

import android.webkit.ValueCallback;

/**
 * WebView 所在页面接收的调试事件
 */
public interface WebViewEventCallBack {
    /** bridge 调用 */
    void reportBridgeDebugEvent(String className, String method);

    /** WebView 事件 */
    void reportEventDebugEvent(String method, String msg);

    /** WebView 加载了 url */
    void loadUrl(String url);

    /** WebView 执行了 js */
    void evaluateJavascript(String script, ValueCallback<String> resultCallback);
}
