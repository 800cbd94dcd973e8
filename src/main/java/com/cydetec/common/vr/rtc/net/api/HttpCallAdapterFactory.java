/*
 * Retrofit CallAdapter factory that lets service methods return HttpCall<T>. get matches only
 * HttpCall return types and takes the type argument as the body type. Each Retrofit Call is
 * adapted into an HttpCallImpl, which enqueues it and routes the outcome, by status code or
 * exception type, to exactly one HttpCallback method. Callbacks run on the Retrofit instance's
 * callback executor when it has one, otherwise inline on the thread that delivered Retrofit's
 * callback.
 */
package com.cydetec.common.vr.rtc.net.api;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.Executor;

import retrofit2.Call;
import retrofit2.CallAdapter;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

/**
 * 让 Retrofit 接口可以返回 {@link HttpCall}
 */
public class HttpCallAdapterFactory extends CallAdapter.Factory {

    public static HttpCallAdapterFactory create() {
        return new HttpCallAdapterFactory();
    }

    @Override
    public CallAdapter<?, ?> get(Type returnType, Annotation[] annotations, Retrofit retrofit) {
        // Returning null lets Retrofit try the next factory for other return types.
        if (getRawType(returnType) != HttpCall.class) {
            return null;
        }
        if (!(returnType instanceof ParameterizedType)) {
            // A raw HttpCall has no body type to convert to, so it fails when Retrofit builds that
            // method's adapter.
            throw new IllegalStateException("HttpCall must have generic type (e.g., HttpCall<ResponseBody>)");
        }
        // For HttpCall<? extends Foo>, the upper bound Foo is the type the converter must produce.
        final Type responseType = getParameterUpperBound(0, (ParameterizedType) returnType);
        final Executor callbackExecutor = retrofit.callbackExecutor();
        return new CallAdapter<Object, HttpCall<Object>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public HttpCall<Object> adapt(Call<Object> call) {
                return new HttpCallImpl<>(call, callbackExecutor);
            }
        };
    }

    /**
     * Each instance wraps one Retrofit Call, which accepts a single enqueue.
     */
    private static class HttpCallImpl<T> implements HttpCall<T> {
        private final Call<T> mCall;
        private final Executor mCallbackExecutor;

        HttpCallImpl(Call<T> call, Executor callbackExecutor) {
            mCall = call;
            mCallbackExecutor = callbackExecutor;
        }

        @Override
        public void cancel() {
            // Cancelling an enqueued call normally reaches onFailure as an IOException, so it is
            // reported through networkError.
            mCall.cancel();
        }

        @Override
        public void enqueue(final HttpCallback<T> callback) {
            mCall.enqueue(new Callback<T>() {
                @Override
                public void onResponse(Call<T> call, final Response<T> response) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            dispatch(response, callback);
                        }
                    });
                }

                @Override
                public void onFailure(Call<T> call, final Throwable t) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            // IOException means transport-level failure. Any other throwable, such
                            // as a runtime exception from a converter, goes to unexpectedError.
                            if (t instanceof IOException) {
                                callback.networkError((IOException) t, HttpCallImpl.this);
                            } else {
                                callback.unexpectedError(t, HttpCallImpl.this);
                            }
                        }
                    });
                }
            });
        }

        private void dispatch(Response<T> response, HttpCallback<T> callback) {
            int code = response.code();
            // 204 is tested before the 2xx range so it gets its own callback. For example, 200
            // goes to success, 401 to unauthenticated, 404 to clientError, 503 to serverError, and
            // 1xx or 3xx codes to unexpectedError.
            if (code == 204) {
                callback.noContent(response, this);
            } else if (code >= 200 && code < 300) {
                callback.success(response, this);
            } else if (code == 401) {
                callback.unauthenticated(response, this);
            } else if (code >= 400 && code < 500) {
                callback.clientError(response, this);
            } else if (code >= 500 && code < 600) {
                callback.serverError(response, this);
            } else {
                callback.unexpectedError(new RuntimeException("Unexpected response " + response), this);
            }
        }

        /**
         * With no executor, the callback runs inline on the thread that called onResponse or
         * onFailure.
         */
        private void post(Runnable runnable) {
            if (mCallbackExecutor != null) {
                mCallbackExecutor.execute(runnable);
            } else {
                runnable.run();
            }
        }
    }
}
