package com.cydetec.common.vr.base;

/**
 * 通知，状态 获取原生的相关配置信息と触发并处理一些和具体业务相关的操作
 */
public interface InfoListener {

    /**
     * 重新打开VR页面，若页面为空，需要原生按照传递过来的URL进行打开
     */
    void reOpenVrWebView(String url, boolean isFromSmall);
}
