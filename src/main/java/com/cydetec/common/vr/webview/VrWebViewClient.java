/*
 * Watches the page lifecycle of the WebView inside a VrView and turns its events into debug
 * reports and error records. Each page callback and URL override sends a debug event to the VrView
 * when it is still alive, while crashes, HTTP errors and SSL errors are also logged through
 * KeepAliveService. A renderer loss rebuilds the WebView on the current URL until the VrView
 * reports its reload limit. Links starting with tel:, sms: or weixin go to the system, and
 * requests are served from the cache interceptor whenever VrBase enables caching.
 */
package com.cydetec.common.vr.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.Nullable;

import com.google.gson.Gson;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.KeepAliveService;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class VrWebViewClient extends WebViewClient {
    /**
     * Held weakly so this client does not keep the VrView alive; once it is collected, every
     * report and rebuild is skipped.
     */
    private WeakReference<VrView> mVrView;
    /**
     * Set true by onPageStarted and onReceivedSslError and false by onReceivedError, so it
     * reflects whichever of these ran last.
     */
    private boolean isSuccess;

    public VrWebViewClient(VrView vrView) {
        this.mVrView = new WeakReference<>(vrView);
    }

    public VrView getVrView() {
        if (mVrView != null && mVrView.get() != null) {
            return mVrView.get();
        }
        return null;
    }

    public boolean isSuccess() {
        return isSuccess;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        reportEventDebugInfo("shouldOverrideUrlLoading", url);
        return shouldOverrideUrlLoadingInner(view, url);
    }


    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        isSuccess = true;
        reportEventDebugInfo("onPageStarted", url);
    }


    /**
     * 上报调试信息
     *
     * @param type 类型
     * @param info 信息
     */
    private void reportEventDebugInfo(String type, String info) {
        VrView vrView = getVrView();
        if (vrView != null) {
            vrView.reportDebugEventInfo(type, info);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        reportEventDebugInfo("onPageFinished", url);
    }

    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // -1 below Android O, where the detail cannot be read; on O and later 1 means the renderer
        // crashed and 0 means it did not, e.g. a crash records "1".
        int code = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            code = detail.didCrash() ? 1 : 0;
        }
        KeepAliveService.getInstance().recordException("onRenderProcessGone", code + "", "");
        reportEventDebugInfo("onRenderProcessGone", code + "");
        // The URL is read before removeWebView so the new WebView can reopen the same page; once
        // the reload limit is reached the WebView is only removed.
        if (view != null && view.getParent() != null) {
            VrView vrView = getVrView();
            if (vrView != null) {
                if (!vrView.isReloadMax()) {
                    String url = vrView.getCurrentUrl();
                    vrView.removeWebView();
                    vrView.reInitWebView(url);
                } else {
                    vrView.removeWebView();
                }
            }
        }
        // Returning true tells the framework the loss was handled, so the app process is not
        // ended, even when no VrView was left to rebuild.
        return true;
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        VrLog.d("onReceivedError code = %s des = %s url = %s", errorCode, description, failingUrl);
        reportEventDebugInfo("onReceivedError", "errorCode: " + errorCode + " description: " + description + " failingUrl: " + failingUrl);
        isSuccess = false;
        // The exception record with URL and description is written only for a non-empty failing
        // URL, but the VrView is told about every error.
        if (!TextUtils.isEmpty(failingUrl)) {
            HashMap<String, String> errorDes = new HashMap<>();
            errorDes.put("mUrl", failingUrl);
            errorDes.put("mDes", description);
            KeepAliveService.getInstance().recordException("HttpError", "" + errorCode, new Gson().toJson(errorDes));
        }
        VrView vrView = getVrView();
        if (vrView != null) {
            vrView.uploadWebViewError(errorCode, description);
        }

    }

    /**
     * Returns defaultValue when there is no Context, otherwise the string resource res.
     */
    private String getValue(Context context, String defaultValue, int res) {
        return context == null ? defaultValue : context.getString(res);
    }

    @Override
    public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {

        if (mVrView.get() != null && mVrView.get().getContext() != null) {
        }
        isSuccess = true;
        // Cancelling refuses the connection, so a page with a bad certificate is never loaded.
        handler.cancel();
        if (error != null) {
            // Gson turns the SslError's fields into a JSON string, which is used for both the
            // exception record and the debug report.
            String errorDes = new Gson().toJson(error);
            KeepAliveService.getInstance().recordException("SslError", error.getPrimaryError() + "", errorDes);
            reportEventDebugInfo("onReceivedSslError", errorDes);
            VrView vrView = getVrView();
            if (vrView != null) {
                vrView.uploadWebViewError(error.getPrimaryError(), error.getUrl());
            }
        }
    }

    private boolean shouldOverrideUrlLoadingInner(WebView view, String url) {
        reportEventDebugInfo("shouldOverrideUrlLoadingInner", url);
        // For example "tel:123" opens the dialer; returning true stops the WebView from loading
        // these URLs itself, even when no app can open them and startActivity fails.
        if (url.startsWith("tel:") || url.startsWith("sms:") || url.startsWith("weixin")) {
            final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            try {
                view.getContext().startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
        return false;
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        // With caching enabled the interceptor's response is returned for this request; otherwise
        // the default WebViewClient behaviour applies.
        return VrBase.isCacheEnable() ? WebViewCacheInterceptorInst.getInstance().interceptRequest(request) : super.shouldInterceptRequest(view, request);
    }

    @Nullable
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        // This URL-only overload makes the same caching choice as the request-based one.
        return VrBase.isCacheEnable() ? WebViewCacheInterceptorInst.getInstance().interceptRequest(url) : super.shouldInterceptRequest(view, url);
    }
}
