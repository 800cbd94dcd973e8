package com.cydetec.common.vr.browser;

/**
 * 提供Js调用的回调层
 */

public interface BaseJsBridgeCallBack {
    /**
     * 提供给JS调用的异步请求，一问一答
     *
     * @param actionUrl    请求URL
     * @param functionName Js的callback方法名字
     */
    void callAndBackfeed(String actionUrl, String functionName);

    /**
     * 提供给JS调用的长链接请求, 一问多答, 注意Java侧可以主动回调直播间信息
     *
     * @param actionUrl    请求URL
     * @param functionName Js的callback方法名字
     */
    void callAndListen(String actionUrl, String functionName);

    /**
     * 提供给JS调用的同步静态数据
     *
     * @param functionName Js的callback方法名字
     */
    void callBackStaticData(String functionName);
}
