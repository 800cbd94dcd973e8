/*
 * Builds a shared request context and sends the SDK configuration request. initCheck fills the
 * debug flag, user agent, app scheme and SdkApi instance once, taking static data from
 * VrBaseInProcess when it has some and from VrBase otherwise. fetchConfig signs its query
 * parameters with RtcSignUtils and calls SdkApi.fetchConfig. doRequest then runs the Observable on
 * the io scheduler and delivers the result or error to the callback on the main thread. All of
 * this state lives in static fields that later calls reuse.
 */
package com.cydetec.common.vr.net.api.request;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.rtc.net.RtcSignUtils;
import com.cydetec.common.vr.rtc.net.api.HttpManager;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.Tools;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class ApiRequest {

    private static final String TAG = ApiRequest.class.getSimpleName();

    /**
     * A Boolean object that stays null until initCheck runs; unlike the other fields, it is
     * recomputed on every initCheck call.
     */
    private static Boolean DEBUG;
    private static String UA;
    private static String APP_SCHEME;
    private static final String OS_PLATFORM = "android";
    private static final String URL_DEBUG = "urlDebug";

    /**
     * Created on the first initCheck, so its base URL is fixed from then on; later changes to the
     * urlDebug preference do not reach this instance.
     */
    private static SdkApi SDK_API;

    public static String getDefaultWebViewUaBase() {
        return defaultWebViewUaBase;
    }

    /**
     * Builds wsUA from getFixUa on first use, so the result is the WebView base followed by the
     * SDK part.
     */
    private static String getUserAgent(StaticData staticData) {
        if (TextUtils.isEmpty(wsUA)) {
            setWsUA(getFixUa());
        }
        return wsUA;
    }

    /**
     * With scheme "demo" and version "1.0", the result starts "demo/1.0 supportCache " and is
     * followed by fixed markers, the device info from getExtendDeviceInfor and "multiprocess ";
     * with no static data it is empty.
     */
    public static String getFixUa() {
        StaticData staticData = null;
        if (VrBaseInProcess.getStaticDataStrData() != null) {
            staticData =  VrBaseInProcess.getStaticDataStrData();
        } else {
            staticData =  VrBase.getStaticData();
        }
        StringBuffer sb = new StringBuffer();
        if (staticData != null) {
            sb.append(staticData.getScheme()).append("/");
            sb.append(staticData.getAppVersion()).append(" ");
            sb.append("supportCache").append(" ");
            sb.append("realsee").append(getExtendDeviceInfor()).append(" ");
            sb.append("vrrtc-1").append(" ");
            sb.append("multiprocess ");
        }
        return sb.toString();
    }

    /**
     * Gives "(memory,width*height)" from MemoryUtils and Tools, or an empty string when neither
     * base has a context; here VrBase is tried first, the reverse of getFixUa's order.
     */
    private static String getExtendDeviceInfor() {
        StringBuffer stringBuffer = new StringBuffer();
        Context context = null;
        if (VrBase.getApplicationContext() != null) {
            context = VrBase.getApplicationContext();
        } else {
            context = VrBaseInProcess.getApplicationContext();
        }
        if (context != null) {
            stringBuffer.append("(").append(MemoryUtils.getSystemTotalMemorySize(context)).append(",")
                    .append(Tools.screenWidth(context)).append("*").append(Tools.screenHeight(context)).append(")");
        }
        return stringBuffer.toString();
    }
    /**
     * Fixed WebView-style prefix with the device's Android release and model inserted at class
     * load.
     */
    private static String defaultWebViewUaBase = "Mozilla/5.0 (Linux; Android " + Build.VERSION.RELEASE + "; " + Build.MODEL+ " Build/QP1A.190711.020; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/91.0.4472.134 Mobile Safari/537.36/";
    private static String wsUA = "";

    public static String getWsUA() {
        return wsUA;
    }

    /**
     * The argument is only the suffix, because the base is always prepended.
     */
    public static void setWsUA(String ua) {
        wsUA = defaultWebViewUaBase + ua;
    }

    public static String getUA() {
        return UA;
    }

    private static String getAppScheme(StaticData staticData) {
        String scheme = "";
        if (staticData != null) {
            scheme = staticData.getScheme();
        }
        return scheme;
    }

    public static void initCheck() {
        // Uses the in-process base's flag once it is initialized, and otherwise the main VrBase
        // flag.
        DEBUG = VrBaseInProcess.isInit() ? VrBaseInProcess.isDebug() : VrBase.isDebug();

        if (TextUtils.isEmpty(UA)) {
            if (VrBaseInProcess.getStaticDataStrData() != null) {
                UA = getUserAgent(VrBaseInProcess.getStaticDataStrData());
            } else {
                UA = getUserAgent(VrBase.getStaticData());
            }
        }

        if (TextUtils.isEmpty(APP_SCHEME)) {
            if (VrBaseInProcess.getStaticDataStrData() != null) {
                APP_SCHEME = getAppScheme(VrBaseInProcess.getStaticDataStrData());
            } else {
                APP_SCHEME = getAppScheme(VrBase.getStaticData());
            }
        }

        // This branch tests VrBase.isDebug() directly; in debug mode the cross-process urlDebug
        // preference overrides the base URL, and the default init base is the fallback.
        if (SDK_API == null) {
            if (!VrBase.isDebug()) {
                SDK_API = HttpManager.getInstance().createApi(RtcUri.getInitUriBase(DEBUG), DEBUG, SdkApi.class);
            } else {
                SDK_API = HttpManager.getInstance().createApi(SPCrossingProcessUtil.get(URL_DEBUG, RtcUri.getInitUriBase(DEBUG)), DEBUG, SdkApi.class);
            }
        }
    }

    /**
     * Calls initCheck first, so that UA, APP_SCHEME and SDK_API are set before the request is
     * built.
     */
    public static void fetchConfig(final RequestCallBack<SdkConfig> callBack) {
        initCheck();

        Map<String, Object> params = new HashMap<>();
        params.put("app_scheme", APP_SCHEME);
        params.put("vrsdk_version", VrBase.getSdkVersionCode());
        params.put("os_platform", OS_PLATFORM);
        // The signature covers app_scheme, vrsdk_version and os_platform for a GET on
        // /sdk/startup/cold.json, and the same three values are passed to the request below.
        final String authorization = RtcSignUtils.getAuthorization(VrBase.getAppId(), params, "/sdk/startup/cold.json", "GET");

        Observable<SdkConfig> observable = SDK_API.fetchConfig(UA, authorization, APP_SCHEME, VrBase.getSdkVersionCode(), OS_PLATFORM, VrBase.getAppId());
        doRequest(observable, callBack);
    }


    /**
     * Network work runs on the io scheduler and both callbacks run on the main thread; a null
     * callBack is allowed, and errors are still logged through Logg.e.
     */
    private static <T> void doRequest(@NonNull Observable<T> observable, final RequestCallBack<T> callBack){
        observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<T>() {
                    @Override
                    public void call(T t) {
                        if (callBack != null) {
                            callBack.onSuccess(t);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        Logg.e(TAG, throwable.getMessage());
                        if (callBack != null) {
                            callBack.onFail(throwable);
                        }
                    }
                });
    }

    /**
     * onSuccess receives each emitted value and onFail receives the error; doRequest delivers both
     * on the main thread.
     */
    public interface RequestCallBack<T> {
        void onSuccess(T t);

        void onFail(Throwable throwable);
    }
}
