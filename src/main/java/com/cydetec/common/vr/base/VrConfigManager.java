/*
 * Holds the SDK configuration fetched from the server as a lazily created singleton.
 * `reInitConfig` requests a fresh config, stores it and applies the HTTP core address to `RtcUri`
 * before notifying the optional caller. A failed fetch clears the stored config. Consumers such as
 * `VrBaseInProcess.initKeepService` then see null and skip their setup.
 */
package com.cydetec.common.vr.base;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.net.api.RtcUri;

public class VrConfigManager {

    private SdkConfig mSdkConfig;

    private VrConfigManager() {
    }

    /**
     * The stored config is replaced on every success, even with null, and cleared on failure.
     * Readers therefore see only the outcome of the latest request.
     */
    public void reInitConfig(final ApiRequest.RequestCallBack<SdkConfig> requestCallBack) {
        ApiRequest.fetchConfig(new ApiRequest.RequestCallBack<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig sdkConfig) {
                mSdkConfig = sdkConfig;
                if (mSdkConfig != null) {
                    VrLog.log("fetchConfig: " + mSdkConfig);

                    SdkConfig.DataBean configBean = mSdkConfig.getData();
                    if (configBean != null) {
                        SdkConfig.DataBean.HttpBean httpBean = configBean.getHttp();
                        if (httpBean != null) {
                            String releaseUri = httpBean.getCore();
                            // The `RtcUri` release base is changed only when a non-empty core
                            // address is present. Otherwise it keeps its previous value.
                            if (!TextUtils.isEmpty(releaseUri)) {
                                RtcUri.setServerRelease(releaseUri);
                                VrLog.log("getServerRelease: " + RtcUri.getUriBase(false, false));
                            }
                        }
                    }
                }

                if (requestCallBack != null) {
                    requestCallBack.onSuccess(sdkConfig);
                }
            }

            @Override
            public void onFail(Throwable th) {
                mSdkConfig = null;
                if (requestCallBack != null) {
                    requestCallBack.onFail(th);
                }
            }
        });
    }

    public SdkConfig getSdkConfig() {
        return mSdkConfig;
    }

    /**
     * The instance is created when `Holder` is first loaded, which happens on the first
     * `getInstance` call. JVM class initialisation makes that creation happen once, even across
     * threads.
     */
    private static class Holder {
        private static VrConfigManager mInstance = new VrConfigManager();
    }

    public static VrConfigManager getInstance() {
        return Holder.mInstance;
    }
}
