/*
 * Declares a Retrofit endpoint that fetches the SDK cold-startup configuration, delivering the
 * parsed SdkConfig through an RxJava Observable.
 */
package com.cydetec.common.vr.net.api.request;

import com.cydetec.common.vr.net.api.response.SdkConfig;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Query;

import rx.Observable;


public interface SdkApi {
    /**
     * The leading slash makes this path resolve from the host root, dropping any path segment in
     * the Retrofit base URL.
     */
    @GET("/sdk/startup/cold.json")
    Observable<SdkConfig> fetchConfig(@Header("User-Agent") String userAgent,
                                      @Header("Authorization") String authorization,
                                      @Query("app_scheme") String scheme,
                                      @Query("vrsdk_version") String sdkVersion,
                                      @Query("os_platform") String osPlatform,
                                      @Header("X-Request-APPID") String appId);
}
