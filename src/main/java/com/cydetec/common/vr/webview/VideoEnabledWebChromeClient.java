/*
 * Lets web video go fullscreen by adding the view WebView passes to onShowCustomView to the
 * WebView's root view at full size, and removing it in onHideCustomView. mCustomView,
 * mCustomViewCallback and mFullscreenParent are set together on show and cleared together on hide.
 * The optional listener is told of each change.
 */
package com.cydetec.common.vr.webview;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * 支持网页视频全屏播放的 WebChromeClient，全屏视频覆盖在 WebView 所在窗口的根布局上
 */
public class VideoEnabledWebChromeClient extends WebChromeClient {

    public interface ToggledFullscreenCallback {
        void toggledFullscreen(boolean fullscreen);
    }

    private View mLoadingView;
    private WebView mWebView;
    private ViewGroup mFullscreenParent;
    private View mCustomView;
    private CustomViewCallback mCustomViewCallback;
    private ToggledFullscreenCallback mToggledFullscreenCallback;

    public VideoEnabledWebChromeClient(View loadingView, WebView webView) {
        mLoadingView = loadingView;
        mWebView = webView;
    }

    public void setOnToggledFullscreen(ToggledFullscreenCallback callback) {
        mToggledFullscreenCallback = callback;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // While one custom view is showing, a second request is refused by reporting it hidden at
        // once.
        if (mCustomView != null) {
            callback.onCustomViewHidden();
            return;
        }
        mCustomView = view;
        mCustomViewCallback = callback;
        mFullscreenParent = (ViewGroup) mWebView.getRootView();
        // The black background fills any area of the full-size view that the video frame does not
        // cover.
        view.setBackgroundColor(Color.BLACK);
        mFullscreenParent.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(true);
        }
    }

    @Override
    public void onHideCustomView() {
        if (mCustomView == null) {
            return;
        }
        // The view is detached first, then WebView is told the custom view is gone. After that,
        // the state is reset so the next show is accepted.
        mFullscreenParent.removeView(mCustomView);
        if (mCustomViewCallback != null) {
            mCustomViewCallback.onCustomViewHidden();
        }
        mCustomView = null;
        mCustomViewCallback = null;
        mFullscreenParent = null;
        if (mToggledFullscreenCallback != null) {
            mToggledFullscreenCallback.toggledFullscreen(false);
        }
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Supplies the caller's view, made visible, as the progress view while video loads.
        // Without such a view, the platform default is used.
        if (mLoadingView != null) {
            mLoadingView.setVisibility(View.VISIBLE);
            return mLoadingView;
        }
        return super.getVideoLoadingProgressView();
    }
}
