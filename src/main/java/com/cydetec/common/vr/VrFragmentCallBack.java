package com.cydetec.common.vr;

import android.net.Uri;

/**
 * Listener for VR page events: load start, finish and progress, fullscreen toggles, sub-page URLs
 * and callAndBack requests raised by the page.
 */
public interface VrFragmentCallBack {
    /**
     * 开始加载页面
     *
     * @param url The url to be loaded.
     */
    void onPageStarted(String url);

    /**
     * 加载页面。当页面加载完成，回调true，如果url错误或者加载失败，则会回调false
     *
     * @param success The url has been loaded.
     */
    void onPageFinished(String url, boolean success);

    /**
     * 页面加载进度
     *
     * @param progress The load progress.
     */
    void onProgressChanged(int progress);

    /**
     * 进入或者退出全屏
     *
     * @param activate fullscreen mode has been activated or deactivated.
     */
    void toggledFullscreen(boolean activate);


    /**
     * 内部页面上点击某个按钮，需要页面打开另一个子页面。
     */
    void onActionUrl(String url);

    /**
     * 页面中调用callandback方法处理
     */
    boolean onCallAndBack(Uri uri, String callbackId);
}
