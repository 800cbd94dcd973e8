package com.cydetec.common.vr.client;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;

class VrBaseWebViewActivityClosure2 implements ApiRequest.RequestCallBack<SdkConfig> {
    final VrBaseWebViewActivity activity;

    VrBaseWebViewActivityClosure2(VrBaseWebViewActivity ac){
        activity = ac;
    }

    @Override
    public void onSuccess(SdkConfig data) {
        activity.judgeNotifyAppTheServerChanged(data);
        VrBaseInProcess.initToken();
        VrBaseInProcess.initKeepService();
    }

    @Override
    public void onFail(final Throwable th) {
    }
}
