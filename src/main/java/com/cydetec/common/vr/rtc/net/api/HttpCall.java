package com.cydetec.common.vr.rtc.net.api;

/**
 * Retrofit 接口的返回类型, 结果按状态码分发到 {@link HttpCallback}
 */
public interface HttpCall<T> {

    /**
     * Callbacks run on Retrofit's callback executor, or inline on the OkHttp thread when it has
     * none.
     */
    void enqueue(HttpCallback<T> callback);

    void cancel();
}
