package com.calroto.android.vrsdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.browser.HybridBridge;
import com.cydetec.common.vr.client.VrBaseWebViewActivity;
import com.cydetec.common.vr.server.WebViewInProcessService;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 测试中扮演宿主 App：初始化 SDK、打开 VR 页面，并像页面一样调用 HybridBridgeLJ。
 * Robolectric 不会自行交付 Service 的 binder，这里按 Android 的方式注册（见 android-build/README）。
 */
public final class VrTestSupport {

    public static final String SCHEME = "rsvr";

    private VrTestSupport() {
    }

    /** 宿主的 RsVrCallBack，记录 SDK 交给它的调用 */
    public static class Host extends RsVrCallBack {
        public final List<String> calls = new ArrayList<>();
        public String userAgent = "HostApp/1.0";
        public String wxShareKey = "";

        @Override
        public RsAppInfo appInfo() {
            return new RsAppInfo() {
                @Override
                public String appId() {
                    return "app-id";
                }

                @Override
                public String appSecret() {
                    return "app-secret";
                }

                @Override
                public String userAgent() {
                    return userAgent;
                }

                @Override
                public String wxShareKey() {
                    return wxShareKey;
                }

                @Override
                public String scheme() {
                    return SCHEME;
                }
            };
        }

        @Override
        public String getUserId() {
            return "u1";
        }

        @Override
        public void onExitVr() {
            calls.add("exit");
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * 像 Android 一样交付 SDK 的两个 Service：binder 在主线程 Looper 运行前注册（bindService 由此拿到真实的 binder），
     * Service 在 init 请求之后创建：init 启动的 WebViewServer 在 onCreate 中绑定并创建 WebViewInProcessService，两者互相绑定
     */
    public static void registerServices() {
        ServiceController<WebViewServer> server = register(WebViewServer.class);
        ServiceController<WebViewInProcessService> inProcess = register(WebViewInProcessService.class);
        server.create();
        inProcess.create();
    }

    private static <T extends Service> ServiceController<T> register(Class<T> cls) {
        Intent intent = new Intent(app(), cls);
        ServiceController<T> controller = Robolectric.buildService(cls, intent);
        shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(app(), cls), controller.get().onBind(intent));
        return controller;
    }

    /** 宿主初始化 SDK */
    public static void init(RsVrCallBack host) {
        RsVrSdk.init(app(), host);
        registerServices();
        idle();
    }

    /** 宿主打开 VR 页面，返回启动起来的 VR 页面 */
    public static ActivityController<VrWebviewActivity> openVr(Activity hostActivity, RsVrEntity entity) {
        allowNextOpen();
        RsVrSdk.openVr(hostActivity, entity);
        Intent started = shadowOf(hostActivity).getNextStartedActivity();
        ActivityController<VrWebviewActivity> controller = Robolectric.buildActivity(VrWebviewActivity.class, started).setup();
        idle();
        return controller;
    }

    /** 两秒内的第二次打开会被 VrBaseWebViewActivity 丢弃，测试之间清掉上一次打开的时间 */
    public static void allowNextOpen() {
        try {
            Field field = VrBaseWebViewActivity.class.getDeclaredField("sLastOpenTimestamp");
            field.setAccessible(true);
            field.setLong(null, 0L);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public static VrView vrView(Activity vrActivity) {
        return vrActivity.findViewById(com.calroto.vr.R.id.vrView);
    }

    public static WebView webView(Activity vrActivity) {
        return vrView(vrActivity).getWebView();
    }

    /** 页面调用 window.HybridBridgeLJ 的桥对象 */
    public static HybridBridge bridge(Activity vrActivity) {
        return (HybridBridge) shadowOf(webView(vrActivity)).getJavascriptInterface("HybridBridgeLJ");
    }

    /** 页面调用 callAndBackfeed，返回页面回调 cb 收到的参数（未回调时为 null） */
    public static String callAndBackfeed(Activity vrActivity, String path, String query) {
        bridge(vrActivity).callAndBackfeed(body(path, query));
        return answer(vrActivity, "cb");
    }

    public static String body(String path, String query) {
        return "{\"actionUrl\":\"" + SCHEME + "://" + path + (query == null ? "" : "?" + query) + "\",\"functionName\":\"cb\"}";
    }

    /** 页面的回调函数 funcName 最后收到的参数 */
    public static String answer(Activity vrActivity, String funcName) {
        idle();
        String url = shadowOf(webView(vrActivity)).getLastLoadedUrl();
        String prefix = "javascript:" + funcName + "('";
        if (url == null || !url.startsWith(prefix)) {
            return null;
        }
        return url.substring(prefix.length(), url.length() - 2).replace("\\'", "'").replace("\\\\", "\\");
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
