/*
 * Contract for reporting one HTTP call's outcome: each method names one result and gets the
 * Retrofit Response for HTTP replies, an IOException for network failures, or any Throwable
 * otherwise, plus the originating HttpCall.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.io.IOException;

import retrofit2.Response;

public interface HttpCallback<T> {
    void success(Response<T> response, HttpCall<T> httpCall);

    void noContent(Response<T> response, HttpCall<T> httpCall);

    void unauthenticated(Response<T> response, HttpCall<T> httpCall);

    void clientError(Response<T> response, HttpCall<T> httpCall);

    void serverError(Response<T> response, HttpCall<T> httpCall);

    void networkError(IOException e, HttpCall<T> httpCall);

    void unexpectedError(Throwable t, HttpCall<T> httpCall);
}
