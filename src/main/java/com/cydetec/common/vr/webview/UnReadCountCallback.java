package com.cydetec.common.vr.webview;

/**
 * 未读消息回调
 */
public interface UnReadCountCallback {

    /**
     * 加载未读消息成功
     *
     * @param script H5方法
     * @param count  未读消息数
     */
    public void loadUnReadCountSuccess(String script, int count);
}
