/*
 * Interceptor that hands each call to OkHttp's logging interceptor; every line that interceptor
 * logs is added to the NET debug log, and is also printed under HttpService's tag when
 * HttpService.loggable is true.
 */
package com.cydetec.common.vr.rtc.net.api;

import com.cydetec.common.vr.floatview.debug.DebugLogHolder;
import com.cydetec.common.vr.rtc.Logg;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * 打印 http 请求与响应并记入调试窗的网络日志, 实际工作交给 okhttp 的 logging-interceptor, 日志走 {@link HttpService} 的 tag 和开关
 */
public class HttpLoggingInterceptor implements Interceptor {

    public enum Level {
        /**
         * Only BODY is defined, and setLevel maps it by name onto OkHttp's level of the same name.
         */
        BODY
    }

    /**
     * OkHttp's logging interceptor starts at level NONE, so nothing is logged until setLevel is
     * called.
     */
    private final okhttp3.logging.HttpLoggingInterceptor mDelegate =
            new okhttp3.logging.HttpLoggingInterceptor(new okhttp3.logging.HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    DebugLogHolder.NET.addLog(message);
                    if (HttpService.loggable()) {
                        Logg.d(HttpService.getHttpTAG(), message);
                    }
                }
            });

    private HttpLoggingInterceptor() {
    }

    public static HttpLoggingInterceptor createLoggingInterceptor() {
        return new HttpLoggingInterceptor();
    }

    public HttpLoggingInterceptor setLevel(Level level) {
        mDelegate.setLevel(okhttp3.logging.HttpLoggingInterceptor.Level.valueOf(level.name()));
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        return mDelegate.intercept(chain);
    }
}
