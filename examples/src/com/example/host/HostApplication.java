/*
 * Application that passes RsVrSdk.init a callback answering the SDK's questions about the host:
 * app identity, user agent, URL scheme and the current user id.
 */
package com.example.host;

import android.app.Application;

import com.calroto.android.vrsdk.RsAppInfo;
import com.calroto.android.vrsdk.RsVrCallBack;
import com.calroto.android.vrsdk.RsVrSdk;

/**
 * 宿主 App 的 Application：onCreate 在每个进程（含 VR 页面所在的 ":vr" 进程）都会运行，在这里初始化 VR SDK
 */
public class HostApplication extends Application {

    /**
     * Held in a field so the same callback object lives as long as the Application that registered
     * it.
     */
    private final RsVrCallBack mVrCallBack = new RsVrCallBack() {
        @Override
        public RsAppInfo appInfo() {
            // A new RsAppInfo is returned on each call, and every value it gives is a constant.
            return new RsAppInfo() {
                @Override
                public String appId() {
                    return "host-app-id";
                }

                @Override
                public String appSecret() {
                    return "host-app-secret";
                }

                @Override
                public String userAgent() {
                    return "ExampleHost/1.0";
                }

                @Override
                public String scheme() {
                    return "examplehost";
                }
            };
        }

        @Override
        public String getUserId() {
            return "user-42";
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        RsVrSdk.init(this, mVrCallBack);
    }
}
