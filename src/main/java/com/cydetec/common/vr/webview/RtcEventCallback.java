package com.cydetec.common.vr.webview;

/**
 * rtc事件回调
 */
public interface RtcEventCallback {

    /**
     * rtc返回数据,回传给H5
     *
     * @param resp 返回数据
     */
    public void onEvent(String resp);
}
