/*
 * Forwards page loads and script evaluations to the hosting screen, and keeps a WebView from
 * crashing when the device has no usable WebView provider. After the real WebView has handled
 * loadUrl or evaluateJavascript, the same arguments go to the Context, but only when that Context
 * implements WebViewEventCallBack. setOverScrollMode prints and swallows throwables whose stack
 * trace names a missing or unloadable provider, and rethrows every other throwable.
 */
package com.cydetec.common.vr.webview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.annotation.Nullable;

public class VrWebView extends WebView {
    public VrWebView(Context context) {
        super(context);
    }

    public VrWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VrWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void loadUrl(String url) {
        // The WebView acts first, so the Context is told about a load or script only after the
        // WebView has already started it.
        super.loadUrl(url);
        Context context = getContext();
        if (context instanceof WebViewEventCallBack) {
            ((WebViewEventCallBack) context).loadUrl(url);
        }
    }


    @Override
    public void evaluateJavascript(String script, @Nullable ValueCallback<String> resultCallback) {
        super.evaluateJavascript(script, resultCallback);
        Context context = getContext();
        if (context instanceof WebViewEventCallBack) {
            ((WebViewEventCallBack) context).evaluateJavascript(script, resultCallback);
        }
    }

    @Override
    public void setOverScrollMode(int mode) {
        try {
            super.setOverScrollMode(mode);
        } catch (Throwable throwable) {
            // The text covers the whole cause chain, so a provider failure wrapped inside another
            // exception still matches.
            String content = Log.getStackTraceString(throwable);
            if (content.contains("android.content.pm.PackageManager$NameNotFoundException")
                    || content.contains("java.lang.RuntimeException: Cannot load WebView")
                    || content.contains("android.webkit.WebViewFactory$MissingWebViewPackageException: Failed to load WebView provider: No WebView installed")) {
                throwable.printStackTrace();
            } else {
                // Any throwable that matches none of the three texts is rethrown unchanged.
                throw throwable;
            }
        }
    }
}
