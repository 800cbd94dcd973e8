/*
 * Holds process-wide static state and setup for the VR web layer. `init` stores the application
 * context and debug flag and installs a default JS-bridge callback, which most other helpers here
 * rely on. Host data (static data, user info, user agent) is fetched by sending `Message`s through
 * that callback to a weakly held `OnHandlerActionListener`. If nothing is available that way,
 * static data falls back to a string given to `setStaticData`. `setWebViewDataDir` separates
 * WebView data per process and repairs a stuck lock file, and `initKeepService` starts the
 * keep-alive service from the fetched SDK config. Call `init` before registering a handler,
 * because `init` replaces the callback.
 */
package com.cydetec.common.vr.base;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.cache.config.CacheFragmentConfig;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.util.DbUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.util.UserInfo;
import com.cydetec.common.vr.util.VideoCacheUtils;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.ref.WeakReference;
import java.nio.channels.FileLock;
import java.util.HashSet;
import java.util.Set;

public class VrBaseInProcess {
    private static final String TAG = VrBaseInProcess.class.getSimpleName();

    /**
     * Set only by `init`. `setWebViewDataDir` and `setVrWebviewCache` read it, so they need `init`
     * to have run first.
     */
    private static Context sApplicationContext;
    private static boolean sDebug;
    private static boolean mInited = false;
    private static boolean sInProcess = false;
    /**
     * Raw static-data string from `setStaticData`. It is used only when the bridge callback
     * returns nothing.
     */
    private static String mStaticData;
    /**
     * Last token seen from the host's user info. `userChanged` compares against it, and
     * `initToken` and `getAccessToken` refresh it.
     */
    private static String mToken = null;
    private static String mUserAgent = "";

    public static final  String SP_KEY_LOG_WTF = "sp_key_log_wtf";
    public static final  String SP_KEY_LOG_DEBUG = "sp_key_log_debug";


    /**
     * A single wrapper instance that is handed out by `getInfoListener`. `setInfoListener` changes
     * what it wraps instead of replacing it, so callers that already hold the wrapper see the new
     * listener.
     */
    private static InnerInfoListener sInfoListener = new InnerInfoListener();
    private static VrJsBridgeCallBack mVrJsBridgeCallBack;

    /**
     * The flag is set before anything else, so `isInit` reports true even if a later step throws.
     * Each call creates a fresh bridge callback, which drops any handler registered earlier.
     */
    public static void init(@NonNull Context context, Boolean debug) {
        mInited = true;
        sApplicationContext = context.getApplicationContext();
        SPCrossingProcessUtil.checkContext();
        setDebug(debug);
        VrLog.setIsDebug(debug);
        initVrJsBridgeCallBack();
    }

    /**
     * Only acts on API 28 and up, where `WebView.setDataDirectorySuffix` exists. The platform
     * requires that call before any WebView is created in the process; otherwise it throws, which
     * the catch below only logs.
     */
    public static void setWebViewDataDir() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // This is read outside the try block. `getDataDir` below throws if `init` has not
            // stored a context, and that exception is caught and logged.
            String processName = Application.getProcessName();
            try {
                String suffix = "";
                Set<String> pathSet = new HashSet<>();
                String dataPath = sApplicationContext.getDataDir().getAbsolutePath();
                String webViewPath = "/app_webview";
                String huaWeiWebViewPath = "/app_hws_webview";
                String lockFilePath = "/webview_data.lock";
                // A secondary process (for example `pkg:remote` in package `pkg`) gets the suffix
                // `pkg:remote`. Its lock file is then
                // `<data>/app_webview_pkg:remote/webview_data.lock`. An empty process name falls
                // back to the package name.
                if (!TextUtils.equals(sApplicationContext.getPackageName(), processName)) {
                    suffix = TextUtils.isEmpty(processName) ? sApplicationContext.getPackageName() : processName;
                    WebView.setDataDirectorySuffix(suffix);
                    suffix = "_" + suffix;
                    VrLog.log("WebView.setDataDirectorySuffix: " + dataPath + webViewPath + suffix + lockFilePath);
                    pathSet.add(dataPath + webViewPath + suffix + lockFilePath);
                    // Some devices keep WebView data under `app_hws_webview`, so that lock path is
                    // also a candidate when the manufacturer or model check matches.
                    if (Build.MANUFACTURER.contains("HUAWEI")
                            || TextUtils.equals(Build.MODEL, "NX563J") && Build.VERSION.SDK_INT == Build.VERSION_CODES.P) {
                        pathSet.add(dataPath + huaWeiWebViewPath + suffix + lockFilePath);
                    }
                } else {
                    // The main process sets no suffix, so both the default directory and a
                    // suffixed one are candidate lock locations.
                    suffix = "_" + processName;
                    pathSet.add(dataPath + webViewPath + lockFilePath);
                    pathSet.add(dataPath + webViewPath + suffix + lockFilePath);
                    if (Build.MANUFACTURER.contains("HUAWEI")) {
                        pathSet.add(dataPath + huaWeiWebViewPath + lockFilePath);
                        pathSet.add(dataPath + huaWeiWebViewPath + suffix + lockFilePath);
                    }
                }

                // Only the first existing lock file is checked
                for (String path : pathSet) {
                    File file = new File(path);
                    VrLog.log("WebView.setDataDirectorySuffix: file" + path);
                    if (file.exists()) {
                        tryLockOrRecreateFile(file);
                        break;
                    }
                }
            }catch (Exception e) {
                e.printStackTrace();
                VrLog.log( "WebView.setDataDirectorySuffix error: " + processName);
            }
            VrLog.log("WebView.setDataDirectorySuffix: " + processName);

        }
    }

    /**
     * Checks whether another process still holds the WebView lock file. If the lock is free, it is
     * released at once and the file is kept. If the lock is held (`tryLock` returns null), the
     * file is deleted and recreated empty.
     */
    @TargetApi(Build.VERSION_CODES.P)
    private static void tryLockOrRecreateFile(File file) {
        try (RandomAccessFile lockFile = new RandomAccessFile(file, "rw")) {
            FileLock lock = lockFile.getChannel().tryLock();
            if (lock != null) {
                lock.close();
                VrLog.log( "WebView.setDataDirectorySuffix: tryLock != null");
            } else {
                // `createFile` recreates the file only if this delete succeeded.
                createFile(file, file.delete());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // On any failure, such as an already-held lock in this process or an I/O error, the
            // existing file is deleted and recreated in the same way.
            boolean isDeleted = false;
            if (file.exists()) {
                isDeleted = file.delete();
            }
            createFile(file, isDeleted);
        }
    }

    /**
     * Creates an empty file only when the previous delete succeeded and nothing has reappeared at
     * the path. Errors are printed and swallowed.
     */
    private static void createFile(File file, boolean isDeleted) {
        try {
            if (isDeleted && !file.exists()) {
                file.createNewFile();
                VrLog.log("WebView.setDataDirectorySuffix: file.createNewFile()" + file.toString());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Depends on `VrConfigManager` having fetched a config. If there is no config, or the
     * websocket endpoint is missing or empty, nothing starts and no error is raised.
     */
    public static void initKeepService() {
        SdkConfig sdkConfig = VrConfigManager.getInstance().getSdkConfig();
        if (sdkConfig == null || sdkConfig.getData() == null
                || sdkConfig.getData().getWebsocket() == null
                || TextUtils.isEmpty(sdkConfig.getData().getWebsocket().getEndpoint())) {
            return;
        }

        final String endpoint = sdkConfig.getData().getWebsocket().getEndpoint();
        // The endpoint is captured as a final local. `start` runs only after the service reports
        // its thread is ready through `onThreadOk`.
        KeepAliveService.getInstance()
                .init(new KeepAliveService.ServiceThreadCallBack() {
                    @Override
                    public void onThreadOk() {
                        KeepAliveService.getInstance()
                                .start(endpoint);
                    }
                });
    }

    /**
     * Also forwards the flag to `VrBase`, so both classes agree on debug mode.
     */
    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
        VrBase.setDebug(sDebug);
        VrLog.log("VrBasInProcess setDebug: " + isDebug);

    }

    public static boolean isDebug() {
        return sDebug;
    }

    public static boolean isInit() {
        return mInited;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }


    /**
     * Returns true when the URI scheme contains the configured scheme as a substring. When no
     * scheme is configured, the literal "null" is used instead, because `contains("")` would match
     * every URI.
     */
    public static boolean hasUaPrefix(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }

        String scheme = VrBaseInProcess.scheme();
        if (TextUtils.isEmpty(scheme)) {
            scheme = "null";
        }

        return uri.getScheme().contains(scheme);
    }

    /**
     * Created lazily by `setVrWebviewCache`. `getDbUtils` returns null until that has been called.
     */
    private static DbUtils sDbUtils;

    public static DbUtils getDbUtils() {
        return sDbUtils;
    }

    /**
     * Parses only the string stored by `setStaticData`. It returns null when that string is null
     * or empty.
     */
    public static StaticData getStaticDataStrData() {
        if (TextUtils.isEmpty(mStaticData)) {
            return null;
        } else {
            return StaticDataHelper.getStaticData(mStaticData);
        }
    }

    /**
     * Asks the bridge callback first. With no handler registered, the default callback returns "",
     * so the result falls back to the stored string.
     */
    @Nullable
    public static StaticData getStaticData() {
        if (mVrJsBridgeCallBack != null) {
            String staticStrData = mVrJsBridgeCallBack.getStaticData();
            if (!TextUtils.isEmpty(staticStrData)) {
                return StaticDataHelper.getStaticData(staticStrData);
            }
        }

        return getStaticDataStrData();
    }

    /**
     * Comes only from the bridge callback. It is null when no handler is registered, the handler
     * returns nothing, or `init` has not run.
     */
    public static UserInfo getUserInfo() {
        UserInfo userInfo = null;
        if (mVrJsBridgeCallBack != null) {
            String userInfoStr = mVrJsBridgeCallBack.getUserInfo();
            if (!TextUtils.isEmpty(userInfoStr)) {
                userInfo = StaticDataHelper.getUserInfo(userInfoStr);
            }
        }
        return userInfo;
    }


    /**
     * 初始化视频缓存策略
     */
    public static void initVrCache(Context context) {
        VrLog.d("%s initVrCache", VrLog.TAG_CACHE);
        VideoCacheUtils.get().init(context);


        // These cache settings are fixed values built in code (300 for max size and 31536000 for
        // max time). Nothing here reads them from a server config.
        CacheSettingBean cacheSettingBean = new CacheSettingBean();
        CacheSettingBean.ConfigBean configBean = new CacheSettingBean.ConfigBean();
        configBean.setMax_size(300);
        configBean.setMax_time(31536000L);
        configBean.setAndroid_cache_enable(true);
        CacheSettingBean.ConfigBean.CacheTagBean cacheTagBean = new CacheSettingBean.ConfigBean.CacheTagBean();
        cacheTagBean.setAndroid(CacheFragmentConfig.DEFAULT_CACHE_TAG);
        configBean.setCache_tag(cacheTagBean);
        configBean.setAndroid_cache_delay_loading_time_ms(100);
        configBean.setNavive_render_enable(true);
        configBean.setNavive_render_fade_out_time(1);
        configBean.setNavive_render_fade_out_time_ms(100);
        configBean.setNavive_render_title_enable(true);
        cacheSettingBean.setConfig(configBean);
        WebViewCacheInterceptorInst.getInstance().initConfig(context, cacheSettingBean);
    }


    /**
     * Returns "" when no static data is available from either source.
     */
    public static String scheme() {
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        } else {
            return "";
        }
    }

    private static void initVrJsBridgeCallBack() {
        mVrJsBridgeCallBack = new DefaultVrJsBridgeCallBack();
    }

    public static VrJsBridgeCallBack getVrJsBridgeCallBack() {
        return mVrJsBridgeCallBack;
    }

    /**
     * Creates the `DbUtils` once using the stored application context. Later calls leave the
     * existing instance in place.
     */
    public static void setVrWebviewCache(String staticData) {
        if (sDbUtils == null) {
            sDbUtils = new DbUtils(sApplicationContext);
        }
    }

    public static void setIsInProcess(boolean in) {
        sInProcess = in;
    }

    public static boolean isInProcess() {
        return sInProcess;
    }

    public static void setInfoListener(InfoListener l) {
        sInfoListener.set(l);
    }

    public static InfoListener getInfoListener() {
        return sInfoListener;
    }

    public static void setStaticData(String staticData) {
        mStaticData = staticData;
        Logg.d(TAG, "setStaticData: " + mStaticData);
    }

    /**
     * Returns false when no user info is available. Otherwise it returns true whenever the current
     * token differs from the cached one, including the first time a token appears while the cache
     * is still null.
     */
    public static boolean userChanged() {
        UserInfo userInfo = getUserInfo();
        boolean changed = false;
        if (userInfo != null) {
            changed = !TextUtils.equals(userInfo.getToken(), mToken);
        }
        return changed;
    }

    /**
     * Caches the current token as the baseline for `userChanged`. If no user info is available,
     * the previous value is kept.
     */
    public static void initToken() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            mToken = userInfo.getToken();
        }
    }

    public static String getToken() {
        return mToken;
    }

    /**
     * Refreshes the cache to the host's current token when user info is available. Otherwise it
     * returns the last cached token, which may be null.
     */
    public static String getAccessToken() {
        UserInfo userInfo = getUserInfo();
        if (userInfo != null) {
            mToken = TextUtils.equals(userInfo.getToken(), mToken) ? mToken : userInfo.getToken();
        }

        return mToken;
    }

    /**
     * Mirrors the value into `VrBase` so both classes report the same user agent.
     */
    public static void setCurrentUa(String ua) {
        mUserAgent = ua;
        VrBase.setCurrentUa(ua);
    }

    public static String getUserAgent() {
        return mUserAgent;
    }

    /**
     * Has an effect only after `init`, because before that the callback is null. A later `init`
     * also discards the handler, so register again after each `init`.
     */
    public static void setOnHandlerActionListener(OnHandlerActionListener handler) {
        if (mVrJsBridgeCallBack != null && mVrJsBridgeCallBack instanceof DefaultVrJsBridgeCallBack) {
            ((DefaultVrJsBridgeCallBack) mVrJsBridgeCallBack).setHandler(handler);
        }
    }

    public static void clearHandlerActionListener() {
        if (mVrJsBridgeCallBack != null && mVrJsBridgeCallBack instanceof DefaultVrJsBridgeCallBack) {
            ((DefaultVrJsBridgeCallBack) mVrJsBridgeCallBack).clear();
        }
    }

    /**
     * Turns each bridge request into a `Message` handled by the registered listener. The listener
     * is held through a `WeakReference`, so the reference does not keep it alive. Once it is
     * collected or cleared, getters return "" and actions are silently dropped.
     */
    private static class DefaultVrJsBridgeCallBack implements VrJsBridgeCallBack {
        private WeakReference<OnHandlerActionListener> mWrOnHandlerActionListener;

        public void setHandler(OnHandlerActionListener handler) {
            mWrOnHandlerActionListener = new WeakReference<>(handler);
        }

        public void clear() {
            if (mWrOnHandlerActionListener != null) {
                mWrOnHandlerActionListener.clear();
            }
            mWrOnHandlerActionListener = null;
        }

        private OnHandlerActionListener getHandler() {
            if (mWrOnHandlerActionListener != null) {
                return mWrOnHandlerActionListener.get();
            }
            return null;
        }

        /**
         * The listener returns a `Message` carrying the value, and `MessageUtils.getMsgVal`
         * extracts it as the result.
         */
        @Override
        public String getStaticData() {
            OnHandlerActionListener handler = getHandler();
            if (handler == null) {
                return "";
            }

            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA);
            msg = handler.action(msg);
            return MessageUtils.getMsgVal(msg);
        }

        @Override
        public String getUserAgent(WebSettings settings) {
            OnHandlerActionListener handler = getHandler();
            if (handler == null) {
                return "";
            }

            // Passes the WebView's own user-agent string to the listener along with the request.
            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT, settings.getUserAgentString());
            msg = handler.action(msg);
            return MessageUtils.getMsgVal(msg);
        }

        /**
         * The message is built before the handler check, and the URL travels in its bundle under
         * the key "shareEntity".
         */
        @Override
        public void doShare(Context context, String url) {
            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE, "actionShare");
            Bundle bundle = msg.getData();
            bundle.putString("shareEntity", url);
            msg.setData(bundle);
            OnHandlerActionListener handler = getHandler();
            if (handler != null) {
                handler.action(msg);
            }
        }

        @Override
        public void doRouter(Context context, String url) {
            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER, "actionRouter");
            Bundle bundle = msg.getData();
            bundle.putString("router", url);
            msg.setData(bundle);
            OnHandlerActionListener handler = getHandler();
            if (handler != null) {
                handler.action(msg);
            }
        }

        /**
         * The URL is the message value, and the request code goes in the bundle under
         * "requestCode".
         */
        @Override
        public void requestLogin(Context activity, String url, int requestCode) {
            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN, url);
            Bundle bundle = msg.getData();
            bundle.putInt("requestCode", requestCode);
            msg.setData(bundle);
            OnHandlerActionListener handler = getHandler();
            if (handler != null) {
                handler.action(msg);
            }
        }

        /**
         * Results come back asynchronously through `callBack` rather than as a returned message.
         */
        @Override
        public void onActionUrlWithCallBack(Context context, String action, String callback, final CallBackBlock backBlock, OnHandlerActionListener.CallBack callBack) {
            OnHandlerActionListener handler = getHandler();
            if (handler != null) {
                Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK, action);
                // `Message.getData` returns the message's own bundle, so putting "callback" here
                // reaches the handler without a `setData` call.
                Bundle bundle = msg.getData();
                bundle.putString("callback", callback);
                handler.actionWithCallBack(msg, callBack);
            }
        }

        @Override
        public String getUserInfo() {

            OnHandlerActionListener handler = getHandler();
            if (handler == null) {
                return "";
            }

            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO);
            msg = handler.action(msg);
            return MessageUtils.getMsgVal(msg);

        }

        @Override
        public void onExitVr() {
            Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR);
            OnHandlerActionListener handler = getHandler();
            if (handler != null) {
                handler.action(msg);
            }
        }
    }
}
