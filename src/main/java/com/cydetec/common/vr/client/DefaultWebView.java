/*
 * Adapts an Android WebView to WebViewDelegate, holding it only through a weak reference so the
 * delegate does not keep the view alive. Each view-backed call checks the reference first and,
 * once the view is collected, does nothing or returns a fallback: an empty URL or null settings.
 * post runs its action at once on the caller's thread instead of queuing it.
 */
package com.cydetec.common.vr.client;

import android.content.Context;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.cydetec.common.vr.base.VrBase;

import java.lang.ref.WeakReference;

/**
 * 默认的webview
 */
public class DefaultWebView implements WebViewDelegate {

    private WeakReference<WebView> webViewWeakReference;

    private DefaultWebView() {

    }

    /**
     * The only usable constructor; every method depends on this reference being set.
     */
    public DefaultWebView(WebView webView) {
        this.webViewWeakReference = new WeakReference<>(webView);
    }

    @Override
    public void loadUrl(String url) {
        if (webViewWeakReference.get() != null) {
            webViewWeakReference.get().loadUrl(url);
        }
    }

    @Override
    public void post(Runnable action) {
        if (action != null) {
            action.run();
        }
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        if (webViewWeakReference.get() != null) {
            webViewWeakReference.get().evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public Context getContext() {
        // Comes from the application rather than the view, so it stays available after the view is
        // collected.
        return VrBase.getApplicationContext();
    }

    @Override
    public String getUrl() {
        if (webViewWeakReference.get() != null) {
            return webViewWeakReference.get().getUrl();
        }
        return "";
    }

    @Override
    public WebSettings getSettings() {
        if (webViewWeakReference.get() != null) {
            return webViewWeakReference.get().getSettings();
        }
        return null;
    }

    @Override
    public void loadUrl(String url, boolean pIsJs) {
        // Takes the same path as the one-argument overload, so pIsJs does not change how the URL
        // is loaded.
        if (webViewWeakReference.get() != null) {
            webViewWeakReference.get().loadUrl(url);
        }
    }
}
