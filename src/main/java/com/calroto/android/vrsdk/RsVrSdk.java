/*
 * Static entry point that sets up the VR feature and opens or closes its web page. init stores the
 * application context and the caller's callback. In the VR process it then sets up the base
 * library there; in other processes it binds a VrClient to a new VrServer and sends the debug
 * flag, the context and the app id and secret to it as messages. openVr merges overrides from the
 * VR URL's query into the entry's settings and starts VrWebviewActivity with them as extras, and
 * it runs setup first if setup has not succeeded. closeVr asks the open page to close through a
 * local broadcast.
 */
package com.calroto.android.vrsdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.webview.VrWebviewActivity;

public class RsVrSdk {

    /**
     * A single shared client for the process; setup messages go through it to the server bound
     * during setup.
     */
    private static VrClient sVrClient = new VrClient();

    private RsVrSdk() {

    }

    private static boolean sIsDebug;
    private static Context sContext;
    private static RsVrCallBack sCallBack;
    /**
     * Set at the start of each setup path. _init clears it again if any step throws, so the next
     * openVr retries setup.
     */
    private static boolean sIsInited;

    /**
     * 设置debug模式，关联的log输出改为debug级别
     */
    public static void setDebug(boolean debug) {
        // The flag reaches the server only as the set_debug message sent during setup, so it has
        // to be set before init to apply there.
        sIsDebug = debug;
        VrLog.setIsDebug(debug);
    }

    public static boolean isDebug() {
        return sIsDebug;
    }

    /**
     * @param context 上下文，内部保存其 application context
     */
    public static void init(Context context, @NonNull RsVrCallBack callBack) {
        sCallBack = callBack;
        // The application context is kept instead of the given one, so a passed Activity is not
        // held by this static field.
        sContext = context.getApplicationContext();

        // In the VR process, the base library is set up in place and no init message carrying the
        // context is sent.
        if (isVrProcess(sContext)) {
            initVrProcess(context);
        } else {
            _init();
        }
    }

    private static boolean isVrProcess(Context context) {
        if (context == null) {
            return false;
        }

        return ProcessUtils.isVrProcess(context);
    }

    private static void initVrProcess(Context context) {
        sIsInited = true;
        InitSdk.initVrBaseInProcess(context, sIsDebug);

        VrServer server = new VrServer();
        sVrClient.bind(server);

        // 同步参数
        sVrClient.send(Constants.MSG_SETDEBUG, sIsDebug);
        sVrClient.send(Constants.MSG_INIT_APPID, sCallBack.appInfo().appId());
        sVrClient.send(Constants.MSG_INIT_APPSECRET, sCallBack.appInfo().appSecret());
    }

    static Context getContext() {
        return sContext;
    }

    /**
     * Binds a fresh server and sends the settings in this order: debug flag, context, app id, app
     * secret. It reads sCallBack and sContext, which init sets.
     */
    private static void _init() {
        sIsInited = true;
        try {
            VrServer server = new VrServer();
            sVrClient.bind(server);

            // 同步参数
            sVrClient.send(Constants.MSG_SETDEBUG, sIsDebug);
            sVrClient.send(Constants.MSG_INIT, sContext);
            sVrClient.send(Constants.MSG_INIT_APPID, sCallBack.appInfo().appId());
            sVrClient.send(Constants.MSG_INIT_APPSECRET, sCallBack.appInfo().appSecret());
        } catch (Exception e) {
            e.printStackTrace();
            sIsInited = false;
        }
    }

    static RsVrCallBack getCallBack() {
        return sCallBack;
    }

    static String getWxShareKey() {
        return sCallBack.appInfo().wxShareKey();
    }

    /**
     * 打开vr 页面
     */
    public static void openVr(Context context, RsVrEntity rsVrEntity) {
        String url = rsVrEntity.getVrUrl();
        String coverUrl = rsVrEntity.getCoverUrl();
        String logoUrl = rsVrEntity.getLogoUrl();
        int orientation = rsVrEntity.getOrientation();
        // The orientation is stored in the base library before the page opens, and it is also
        // passed on as an extra.
        VrBase.setConfigOrientation(orientation);
        View targetView = rsVrEntity.getTargetView();
        boolean showDefaultCover = rsVrEntity.isShowDefaultCover();
        boolean isHideLoadingProgress = rsVrEntity.isHideLoadingProgress();
        boolean isHideStatusBar = rsVrEntity.isHideStatusBar();
        boolean isSwallowKeyBack = rsVrEntity.isSwallowKeyBack();
        RsLoadingType loadingType = rsVrEntity.getLoadingType();

        // Query parameters of the URL take priority over the entry's values. For example,
        // ...?coverUrl=a&loadingType=1 sets the cover to a and the type to LOADING_COMMON, while
        // loadingType=5 keeps the entry's type because convert returns null. If parsing throws,
        // the entry's values stay as they were.
        try {
            // url解析coverUrl
            Uri uri = Uri.parse(url);
            String uCoverUrl = uri.getQueryParameter("coverUrl");
            if (!TextUtils.isEmpty(uCoverUrl)) {
                coverUrl = uCoverUrl;
            }

            // url解析logo水印
            String uLogoUrl = uri.getQueryParameter("logoUrl");
            if (!TextUtils.isEmpty(uLogoUrl)) {
                logoUrl = uLogoUrl;
            }

            // url解析加载loading类型
            String uLoadingType = uri.getQueryParameter("loadingType");
            if (!TextUtils.isEmpty(uLoadingType)) {
                RsLoadingType loadingTypeBack =  RsLoadingType.convert(uLoadingType);
                if (loadingTypeBack  != null) {
                    loadingType = loadingTypeBack;
                }
            }
        } catch (Exception e) {
            // ignore
        }
        openVr(context,
                url,
                coverUrl,
                logoUrl,
                loadingType,
                showDefaultCover,
                isHideLoadingProgress, targetView,
                orientation,
                isHideStatusBar, isSwallowKeyBack);
    }

    /**
     * 关闭vr
     */
    public static void closeVr(Context context) {
        Intent intent = new Intent();
        intent.setAction(InitSdk.VR_CLOSE_ACTION);
        // Only receivers registered with LocalBroadcastManager in this process get this action.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    /**
     * 打开vr功能界面
     * 1. url vr 地址
     * 2. coverUrl 封面地址
     * 3. targetView 指定view做过度动画
     * 4. logoUrl 水印图地址
     */
    private static void openVr(
            Context context,
            String url,
            String coverUrl,
            String logoUrl,
            RsLoadingType loadingType,
            boolean showDefaultCover,
            boolean isHideLoadingProgress,
            View targetView,
            int orientation,
            boolean isHideStatusBar,
            boolean isSwallowKeyBack) {
        // Setup is retried here when init was never called or its setup threw. If the callback was
        // never set, the catch in _init leaves the flag false.
        if (!sIsInited) {
            _init();
        }

        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("cover_url", coverUrl);
        if (loadingType != null) {
            // The loading type is passed as its code in text form, e.g. LOADING_COMMON as "1", and
            // is left out when it is null.
            intent.putExtra("loading_type", loadingType.getVal() + "");
        }

        // The logo extra is added only when it is non-empty, but cover_url is always put, even
        // when it is null.
        if (!TextUtils.isEmpty(logoUrl)) {
            intent.putExtra("logo_url", logoUrl);
        }
        // 是否显示封面
        intent.putExtra("show_default_cover", showDefaultCover);
        intent.putExtra("hide_loading_progress", isHideLoadingProgress);
        intent.putExtra("orientation", orientation);
        intent.putExtra("hide_status_bar", isHideStatusBar);
        intent.putExtra("swallow_key_back", isSwallowKeyBack);

        // Source bounds need both an Activity and a target view; without them the page is started
        // plainly from whatever context was given.
        if (context instanceof Activity && targetView != null) {
            prepareIntent(((Activity) context), targetView, intent);
        } else {
            context.startActivity(intent);
        }
    }

    private static void prepareIntent(Activity activity, View view, Intent intent) {
        if (view == null) {
            return;
        }
        Rect rect = new Rect();
        // The view's visible area in screen coordinates becomes the intent's source bounds, the
        // start rectangle for the opening page.
        view.getGlobalVisibleRect(rect);

        intent.setSourceBounds(rect);

        // A gyroscope image also passes its current X and Y offsets as extras.
        if (view instanceof GyroscopeImageView) {
            GyroscopeImageView gyroscopeImageView = (GyroscopeImageView)view;
            intent.putExtra("OFFSET_X", gyroscopeImageView.getOffsetX());
            intent.putExtra("OFFSET_Y", gyroscopeImageView.getOffsetY());
        }

        activity.startActivity(intent);
        // Turns off the default activity animation right after the start.
        activity.overridePendingTransition(0, 0);
    }


    private static void setVrWebViewCache(String source) {
        VrBase.setVrWebViewCache(source);
    }
}
