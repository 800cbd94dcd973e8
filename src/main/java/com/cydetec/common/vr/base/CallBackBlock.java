package com.cydetec.common.vr.base;

/**
 * 回调接口
 */
public interface CallBackBlock {
    /**
     * 结束回调
     * @param resultString 回调时需要传递的业务参数
     */
    void onFinished(String resultString);
}
