/*
 * Holds process-wide static state and helpers for a VR web component: the application context, the
 * host's JS bridge callback, the default RTC and common bridge callbacks, app credentials,
 * cookies, user agent, current URL and cache settings. init must run first, because it stores the
 * application context, creates DbUtils and the two default callbacks, and starts WebViewServer;
 * many getters and dispatchers return null or do nothing before that. Host lifecycle, permission
 * and activity-result events are forwarded to the RTC callback and then to the common callback.
 * For-result activity events go to weakly held observers. When debug is on, UA, cookie, cookie
 * domain and current URL are written to SPCrossingProcessUtil as well as the static fields, and
 * their getters read only from SPCrossingProcessUtil.
 */
package com.cydetec.common.vr.base;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.bean.CacheSettingBean;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.cache.config.CacheFragmentConfig;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.itf.impl.DefaultCommonBridgeCallback;
import com.cydetec.common.vr.itf.impl.DefaultVrRtcBridgeCallback;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.util.DbUtils;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.util.UserInfo;
import com.cydetec.common.vr.util.VideoCacheUtils;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * desc: VR组件中一些公共的变量及相关方法<br>
 */

public class VrBase {

    /**
     * Default for sAppId and sAppSecret until setAppId or setAppSecret replaces it.
     */
    public static final String NULL_STRING = "";

    public static final int REQUEST_LOGIN_CODE = 9804;

    /**
     * Defaults to landscape; setConfigOrientation stores any int without checking it. This value
     * is kept apart from isLand, which starts false and is changed only by the config-change
     * handlers near the end of the class.
     */
    private static int sOrientation = Configuration.ORIENTATION_LANDSCAPE;

    private static String sAppId = VrBase.NULL_STRING;

    private static String sAppSecret = VrBase.NULL_STRING;

    /**
     * 注入的context
     */
    private static Context sApplicationContext;

    /**
     * Only setScheme and getScheme use this field; scheme() reads the scheme from StaticData
     * instead, so the two can differ.
     */
    private static String sScheme = "unknown";

    /**
     * Chooses where UA, cookie, cookie-domain and current-URL values are read from:
     * SPCrossingProcessUtil when true, the static fields when false.
     */
    private static boolean sDebug;

    /**
     * Read by getCurrentUa only while debug is off; it stays null until setCurrentUa is called.
     */
    private static String sCurrentUa;

    /**
     * Created by init from the context passed to it, so getDbUtils returns null before init.
     */
    private static DbUtils sDbUtils;
    /**
     * 是否正在调用vr滴
     */
    private static boolean sInVrDk;


    /**
     * Public intent action names for other components; none of them is sent from within this
     * class.
     */
    public static final String VR_RTC_ENTER_ROOM_ACTION = "com.rs.vr.rtc.enter_room";
    public static final String VR_RTC_QUIT_ROOM_ACTION = "com.rs.vr.rtc.quit_room";
    public static final String VR_CLOSE_ACTION = "com.rs.vr.close_activity";
    public static final String VR_ON_CLOSE_ACTION = "com.rs.vr.on_close_activity";

    /**
     * Extra names for the local broadcast that setVrWebViewCache sends: the int message code goes
     * under MESSAGE_KEY and the payload under MESSAGE_VALUE.
     */
    public static final String MESSAGE_KEY = "key";
    public static final String MESSAGE_VALUE = "value";

    /**
     * Message codes carried under MESSAGE_KEY. Of these, only MESSAGE_KEY_SET_CACHE is sent from
     * this class. Each code has to stay distinct from every other code so that a receiver can
     * switch on it.
     */
    public static final int MESSAGE_KEY_INIT_CONFIG = 99999;
    public static final int MESSAGE_KEY_SET_CACHE = 100000;
    public static final int MESSAGE_KEY_DIG_UPLOAD = 100002;
    public static final int MESSAGE_KEY_CHANGE_RTC_SETTINGS = 100003;

    /**
     * Callback codes form a block numbered with no gaps from 200000 to 200044, so the next free
     * value in this block is 200045.
     */
    public static final int MESSAGE_KEY_CALL_BACK = 200000;
    public static final int MESSAGE_KEY_CALL_BACK_ON_VRNATIVEFAILED = 200001;

    public static final int MESSAGE_KEY_CALL_BACK_ON_VRNATIVEENABLED = 200002;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_ONACTIONURL = 200003;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_STATICDATA = 200004;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VREXPLAIN = 200005;
    public static final int MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION = 200006;
    public static final int MESSAGE_KEY_CALL_BACK_REQUEST_PERMISSION_DIALOG = 200007;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_IM = 200008;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT = 200009;
    public static final int MESSAGE_KEY_CALL_BACK_ON_NATIVEDURATIONSTATISTIC = 200010;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_USER_AGENT = 200011;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE = 200012;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL = 200013;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_START_WEB_VIEW = 200014;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_USER_INFO = 200015;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_COOKIE = 200016;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_DIGEVENTBEAN = 200017;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT = 200018;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT = 200019;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW = 200020;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART = 200021;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP = 200022;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE = 200023;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME = 200024;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY = 200025;

    public static final int MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT = 200026;
    public static final int MESSAGE_KEY_CALL_BACK_ONKEYDOWN = 200027;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_SIMPLEEXPLAIN = 200028;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_COMMON = 200029;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_VR_RTC = 200030;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL = 200031;
    public static final int MESSAGE_KEY_CALL_BACK_RECEIVER_DIV = 200032;
    public static final int MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH = 200033;
    public static final int MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK = 200034;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL = 200035;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_CLOSE_VRACTIVITY_FORRESULT = 200036;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_EXTERN_FROMAPP = 200037;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_UPDATE_SERVER_RELEASE_TOAPP = 200038;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_APPID = 200039;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_GET_EXT_DATA = 200040;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL_WITHCALLBACK = 200041;
    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN = 200042;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_QUIT_VR = 200043;

    public static final int MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER = 200044;
    /**
     * Supplied by the host through init. getStaticData, getUserInfo and getStaticStr all return
     * null while it is null.
     */
    private static VrJsBridgeCallBack sVrJsBridgeCallBack;
    /**
     * This field and the next are built as new default instances by initCallbacks. A second call
     * to init replaces both with fresh objects.
     */
    private static VrRtcBridgeCallBack sVrRtcBridgeCallback;
    private static DefaultCommonBridgeCallback sDefaultCommonBridgeCallback;
    /**
     * Only stored and returned here; this class never calls it.
     */
    private static ExtCallback sExtCallback;
    /**
     * One JSONArray is created when the class loads, and getVrHistory returns that same instance,
     * so every caller reads and changes the same list.
     */
    private static JSONArray sVrHistory = new JSONArray();
    /**
     * getInfoListener always returns this wrapper, not the listener given to setInfoListener; that
     * listener is passed to the wrapper's set method.
     */
    private static InnerInfoListener sInfoListener = new InnerInfoListener();
    private static boolean sIsInSmallModel = false;


    /**
     * Must be called before the context-, database- and callback-dependent methods. The context
     * field is set before SPCrossingProcessUtil.checkContext runs. DbUtils is built from the
     * context argument itself, while only the application context is kept in the static field.
     */
    public static void init(@NonNull Context context, VrJsBridgeCallBack vrJsBridgeCallBack) {
        // Keeping the application context rather than the argument stops a static field from
        // holding an Activity alive.
        sApplicationContext = context.getApplicationContext();
        SPCrossingProcessUtil.checkContext();

        sVrJsBridgeCallBack = vrJsBridgeCallBack;
        sDbUtils = new DbUtils(context);

        // The callbacks are created before the service starts, so they exist even if initService
        // fails and only logs the error.
        initCallbacks();
        initService();
    }

    /**
     * A RuntimeException from startService, such as the IllegalStateException Android throws for
     * some background starts, is logged and swallowed. This lets init finish, but then
     * WebViewServer is not running.
     */
    private static void initService( ){
        try {

            VrLog.log("startService sApplicationContext: "+sApplicationContext);
            sApplicationContext.startService(new Intent(sApplicationContext, WebViewServer.class));
        } catch (RuntimeException re) {
            VrLog.log("startService error: "+re.getMessage());
        }
    }

    public static void setConfigOrientation(int screenOrientation) {
        sOrientation = screenOrientation;
    }

    public static int getConfigOrientation() {
        return sOrientation;
    }

    /**
     * Each call replaces both default callbacks with new instances, so the event forwarding below
     * reaches only the latest pair.
     */
    private static void initCallbacks() {
        sVrRtcBridgeCallback = new DefaultVrRtcBridgeCallback();
        sDefaultCommonBridgeCallback = new DefaultCommonBridgeCallback();
    }

    /**
     * The flag is also forwarded to VrLog. Turning debug on changes where the getters read from. A
     * UA set before that is in sCurrentUa only, so after the switch getCurrentUa returns what
     * SPCrossingProcessUtil holds, or "" if nothing was written there.
     */
    public static void setDebug(boolean isDebug) {
        sDebug = isDebug;
        VrLog.setIsDebug(sDebug);
    }

    public static boolean isDebug() {
        return sDebug;
    }


    /**
     * Sets up VideoCacheUtils first, then builds a fixed CacheSettingBean and passes it to the
     * WebViewCacheInterceptorInst singleton. Every caller gets the same hard-coded values, so
     * changing one of them changes the cache behaviour everywhere.
     */
    public static void initVrCache(Context context) {
        VrLog.d("%s initVrCache", VrLog.TAG_CACHE);
        VideoCacheUtils.get().init(context);

        CacheSettingBean cacheSettingBean = new CacheSettingBean();
        CacheSettingBean.ConfigBean configBean = new CacheSettingBean.ConfigBean();
        configBean.setMax_size(300);
        configBean.setMax_time(31536000L);
        configBean.setAndroid_cache_enable(true);
        CacheSettingBean.ConfigBean.CacheTagBean cacheTagBean = new CacheSettingBean.ConfigBean.CacheTagBean();
        // The Android cache tag comes from CacheFragmentConfig.DEFAULT_CACHE_TAG, not from a
        // caller-supplied value.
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
     * The callback name and the view are set together by setBridgeEventCallback and cleared
     * together by clearBridgeEventCallback; bridgeEvent reads both.
     */
    private static String bridgeCallback;
    private static VrView sVrView;

    /**
     * The VrView is held in a static field, so it stays reachable until clearBridgeEventCallback
     * runs or another view replaces it.
     */
    public static void setBridgeEventCallback(String callback, VrView vrView) {
        VrLog.d("setBridgeEventCallback fun = %s %s", callback, vrView);
        bridgeCallback = callback;
        sVrView = vrView;
    }

    /**
     * Forwards the event as sVrView.call(bridgeCallback, event). Only the view is checked for
     * null, so a view registered with a null callback name still gets called, with null as the
     * name.
     */
    public static void bridgeEvent(String event) {
        VrLog.d("bridgeEvent fun = %s %s", bridgeCallback, sVrView);
        VrLog.d("bridgeEvent event = %s", event);
        if (sVrView != null) {
            sVrView.call(bridgeCallback, event);
        }
    }

    public static void clearBridgeEventCallback() {
        VrLog.d("clearBridgeEventCallback fun = %s %s", bridgeCallback, sVrView);
        bridgeCallback = null;
        sVrView = null;
    }

    /**
     * Both cache flag methods delegate to the WebViewCacheInterceptorInst singleton; no state is
     * kept here.
     */
    public static boolean isCacheEnable() {
        return WebViewCacheInterceptorInst.getInstance().isCacheEnabled();
    }

    public static void setCacheEnable(boolean enabled) {
        WebViewCacheInterceptorInst.getInstance().setCacheEnabled(enabled);
    }

    public static DbUtils getDbUtils() {
        return sDbUtils;
    }

    public static void setInfoListener(InfoListener infoListener) {
        sInfoListener.set(infoListener);
    }

    public static InfoListener getInfoListener() {
        return sInfoListener;
    }

    /**
     * Neither setter checks for null, so passing null makes the getter return null instead of the
     * default.
     */
    public static void setAppId(String appId) {
        sAppId = appId;
    }

    public static void setAppSecret(String appSecret) {
        sAppSecret = appSecret;
    }

    public static String getAppId() {
        return sAppId;
    }

    public static String getAppSecret() {
        return sAppSecret;
    }

    public static void setScheme(String scheme) {
        sScheme = scheme;
    }

    public static String getScheme() {
        return sScheme;
    }

    public static Context getApplicationContext() {
        return sApplicationContext;
    }

    public static void setExtCallback(ExtCallback extCallback) {
        sExtCallback = extCallback;
    }

    public static ExtCallback getExtCallback() {
        return sExtCallback;
    }

    /**
     * Asks the bridge callback for its static-data string and parses it again with
     * StaticDataHelper on every call, so results are never cached here.
     */
    @Nullable
    public static StaticData getStaticData() {
        if (sVrJsBridgeCallBack != null) {
            String staticDataStr = sVrJsBridgeCallBack.getStaticData();
            return StaticDataHelper.getStaticData(staticDataStr);
        }
        return null;
    }

    /**
     * Returns null when there is no bridge callback or when its user-info string is null or empty;
     * otherwise that string is parsed anew on each call.
     */
    public static UserInfo getUserInfo() {
        if (sVrJsBridgeCallBack != null) {
            String userInfo = sVrJsBridgeCallBack.getUserInfo();
            if (!TextUtils.isEmpty(userInfo)) {
                return StaticDataHelper.getUserInfo(userInfo);
            }
        }

        return null;
    }

    /**
     * Returns the raw static-data string without parsing it, or null if init has not supplied a
     * bridge callback.
     */
    @Nullable
    public static String getStaticStr() {
        if (sVrJsBridgeCallBack != null) {
            return sVrJsBridgeCallBack.getStaticData();
        }
        return null;
    }

    /**
     * Key under which the UA is stored in SPCrossingProcessUtil while debug is on.
     */
    private static final String CURRENT_UA = "currentUa";

    /**
     * In debug mode the value comes from SPCrossingProcessUtil with "" as the default. Otherwise
     * it comes from the in-memory field, which is null until setCurrentUa runs.
     */
    public static String getCurrentUa() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(CURRENT_UA, "");
        } else {
            return sCurrentUa;
        }

    }

    public static void setCurrentUa(String currentUa) {
        // In debug mode the value is written to both stores. The field is always updated, so
        // turning debug off later still returns the latest UA.
        if (sDebug) SPCrossingProcessUtil.put(CURRENT_UA, currentUa);
        sCurrentUa = currentUa;
    }

    /**
     * 是 ua 前缀
     */
    public static boolean hasUaPrefix(Uri targetUri) {
        if (targetUri == null) return false;
        if (TextUtils.isEmpty(targetUri.getScheme())) return false;
        String scheme = scheme();
        if (TextUtils.isEmpty(scheme)) scheme = "null";
        if (targetUri.getScheme().contains(scheme)) {
            return true;
        }
        return false;
    }

    /**
     * Returns "" when getStaticData yields null, which includes the case where no bridge callback
     * has been set.
     */
    public static String scheme() {
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        }
        return "";
    }

    public static String convert2CloseRestartUrl(String url, String forClose) {
        if (VrBaseInProcess.isInit()) {
            VrJsBridgeCallBack vrCallback = VrBaseInProcess.getVrJsBridgeCallBack();
            StaticData staticData = StaticDataHelper.getStaticData(vrCallback.getStaticData());
            return staticData.getScheme() + "://closeAndRestartWeb?url=" + URLEncoder.encode(url) + "&forClose=" + forClose;
        } else {
            return VrBase.scheme() + "://closeAndRestartWeb?url=" + URLEncoder.encode(url) + "&forClose=" + forClose;
        }
    }

    /**
     * A plain flag that setInVrDk stores and isInVrDk returns; nothing else in this class reads
     * it.
     */
    public static boolean isInVrDk() {
        return sInVrDk;
    }

    public static void setInVrDk(boolean inVrDk) {
        sInVrDk = inVrDk;
    }

    /**
     * 版本号
     */
    public static String getSdkVersionCode() {
        return BuildConfig.SDK_VERSION_CODE;
    }

    /**
     * Shows a dialog with two buttons, using a context that can display dialogs. Each button
     * dismisses the dialog before calling the listener. The listener gets which = 1 for the
     * positive button and -1 for the negative one. These differ from
     * DialogInterface.BUTTON_POSITIVE (-1) and BUTTON_NEGATIVE (-2), so a listener has to test for
     * 1 and -1.
     */
    public static void showNetAlertDialog(Context context, final DialogInterface.OnClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(com.calroto.vr.R.string.cl_network_nowifi_title)
                .setMessage(com.calroto.vr.R.string.cl_network_nowifi_content)
                .setPositiveButton(com.calroto.vr.R.string.cl_btn_positive, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, 1);
                        }
                    }
                })
                .setNegativeButton(com.calroto.vr.R.string.cl_btn_negative, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (listener != null) {
                            listener.onClick(dialog, -1);
                        }
                    }
                });
        builder.create().show();
    }

    public static VrJsBridgeCallBack getVrJsBridgeCallBack() {
        return sVrJsBridgeCallBack;
    }

    public static VrRtcBridgeCallBack getVrRtcBridgeCallback() {
        return sVrRtcBridgeCallback;
    }

    public static DefaultCommonBridgeCallback getVrCommonWithCallback() {
        return sDefaultCommonBridgeCallback;
    }

    /**
     * Like the lifecycle methods below, this forwards to the RTC callback first and then to the
     * common callback, skipping either one that is null, as both are before init.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, boolean hasPermissionDismissed, String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onRequestPermissionsResult(requestCode, permissions, grantResults, hasPermissionDismissed, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onRequestPermissionsResult(requestCode, permissions, grantResults, hasPermissionDismissed, logicId);
        }
    }

    /**
     * The same logicId goes to both callbacks, and each one decides what that id applies to.
     */
    public static void onDestroyView(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onDestroyView(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onDestroyView(logicId);
        }
    }

    public static void onStart(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onStart(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onStart(logicId);
        }
    }

    public static void onStop(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onStop(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onStop(logicId);
        }
    }

    public static void onPause(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onPause(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onPause(logicId);
        }
    }

    public static void onResume(String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onResume(logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onResume(logicId);
        }
    }

    /**
     * Unlike the other lifecycle methods, this one also passes the caller's context to both
     * callbacks.
     */
    public static void onDestroy(Context context, String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onDestory(context, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onDestory(context, logicId);
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data, String logicId) {
        if (sVrRtcBridgeCallback != null) {
            sVrRtcBridgeCallback.onActivityResult(requestCode, resultCode, data, logicId);
        }
        if (sDefaultCommonBridgeCallback != null) {
            sDefaultCommonBridgeCallback.onActivityResult(requestCode, resultCode, data, logicId);
        }
    }

    /**
     * Sends a local broadcast with WebViewServer.ACTION, carrying MESSAGE_KEY_SET_CACHE and the
     * path. Only receivers registered with LocalBroadcastManager in this process get it, and
     * nothing is sent if init has not set the context.
     */
    public static void setVrWebViewCache(String fromPath) {
        Intent intent = new Intent(WebViewServer.ACTION);
        intent.putExtra(MESSAGE_KEY, MESSAGE_KEY_SET_CACHE);
        intent.putExtra(MESSAGE_VALUE, fromPath);
        if (sApplicationContext != null) {
            LocalBroadcastManager.getInstance(sApplicationContext).sendBroadcast(intent);
        }
    }

    /**
     * Returns the shared array itself, so any change a caller makes is seen by every other caller.
     */
    public static JSONArray getVrHistory() {
        return sVrHistory;
    }

    /**
     * Only the boolean is kept; the logicId argument does not affect any stored state.
     */
    public static void setInSmallModel(boolean isInSmallModel, String logicId) {
        sIsInSmallModel = isInSmallModel;
    }

    public static boolean isInSmallModel() {
        return sIsInSmallModel;
    }

    /**
     * In-memory values used while debug is off. The three key constants below name the
     * SPCrossingProcessUtil entries used while debug is on.
     */
    private static String cookieDomain;
    private static String cookies;
    private static String currentUrl;
    private static final String CURRENT_URL = "currentUrl";
    private static final String COOKIE_DOMAIN = "cookieDomain";
    private static final String COOKIE = "cookie";

    /**
     * Each setter in this group writes to SPCrossingProcessUtil only in debug mode and always
     * updates the field. Each getter reads only one of the two stores, chosen by sDebug at the
     * time of the call.
     */
    public static void setCookieDomain(String cookieDomain) {
        if (sDebug) SPCrossingProcessUtil.put(COOKIE_DOMAIN, cookieDomain);
        VrBase.cookieDomain = cookieDomain;
    }

    public static String getCookieDomain() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(COOKIE_DOMAIN, "");

        } else {
            return VrBase.cookieDomain;
        }
    }

    public static void setCookies(String cookies) {
        if (sDebug) SPCrossingProcessUtil.put(COOKIE, cookies);
        VrBase.cookies = cookies;
    }

    /**
     * In debug mode this returns "" if nothing was stored. In release mode it returns null until
     * setCookies runs.
     */
    public static String getCookies() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(COOKIE, "");
        } else {
            return VrBase.cookies;
        }
    }

    public static void setCurrentUrl(String currentUrl) {
        if (sDebug) SPCrossingProcessUtil.put(CURRENT_URL, currentUrl);
        VrBase.currentUrl = currentUrl;
    }

    /**
     * Follows the same debug/release split as the cookie getters; the in-memory URL is null until
     * setCurrentUrl runs.
     */
    public static String getCurrentUrl() {
        if (sDebug) {
            return (String) SPCrossingProcessUtil.get(CURRENT_URL, "");
        } else {
            return VrBase.currentUrl;
        }
    }

    /**
     * Starts at 0 and is only stored and returned here; nothing in this class increments it.
     */
    private static int currentRetry;

    public static void setCurrentRetry(int retry) {
        VrBase.currentRetry = retry;
    }

    public static int getCurrentRetry() {
        return VrBase.currentRetry;
    }


    /**
     * Observers are held weakly, so registering one does not keep it alive. Collected references
     * stay in the list and are skipped during dispatch, and nothing here removes entries. Adding
     * the same observer twice makes it receive every event twice.
     */
    private static List<WeakReference<VrActivityForResultLifeCycleObserver>> weakReferenceList = new ArrayList<>();

    /**
     * Must not be called from inside an observer callback. Adding to this ArrayList during one of
     * the for-each loops below throws ConcurrentModificationException.
     */
    public static void addVrActivityForResultLifeCycleObserver(VrActivityForResultLifeCycleObserver activityForResultLifeCycleObserver) {
        weakReferenceList.add(new WeakReference<>(activityForResultLifeCycleObserver));
    }

    /**
     * Every dispatcher in this group walks the list in registration order and calls one method on
     * each observer that is still reachable.
     */
    public static void onVrActivityForResultCreate() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultCreate();
            }
        }
    }

    public static void onVrActivityForResultNewIntent() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultNewIntent();
            }
        }
    }

    public static void onVrActivityForResultRestart() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultRestart();
            }
        }
    }

    public static void onVrActivityForResultStart() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultStart();
            }
        }

    }

    /**
     * Dispatched without any request code, result code or intent; observers get only the
     * notification.
     */
    public static void onVrActivityForResultActivityResult() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultActivityResult();
            }
        }

    }

    public static void onVrActivityForResultStop() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultStop();
            }
        }
    }

    public static void onVrActivityForResultDestroy() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultDestroy();
            }
        }

    }

    public static void onVrActivityForResultResume() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultResume();
            }
        }
    }

    public static void onVrActivityForResultPause() {
        for (WeakReference<VrActivityForResultLifeCycleObserver> weakReference : weakReferenceList) {
            VrActivityForResultLifeCycleObserver vrActivityForResultLifeCycleObserver = weakReference.get();
            if (vrActivityForResultLifeCycleObserver != null) {
                vrActivityForResultLifeCycleObserver.onVrActivityForResultPause();
            }
        }
    }


    /**
     * Starts false even though sOrientation starts as landscape, so the two can disagree until a
     * configuration change arrives.
     */
    private static boolean isLand = false;

    public static boolean isLandOrientation() {
        return isLand;
    }

    /**
     * Portrait (1) sets false and landscape (2) sets true. Any other value, such as
     * ORIENTATION_UNDEFINED (0), leaves the previous value unchanged.
     */
    public static void onVrActivityForResultConfigChange(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
            isLand = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
    }

    /**
     * Expects Configuration.ORIENTATION_* values. An ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
     * value (0) matches neither branch and leaves isLand unchanged.
     */
    public static void onVrActivityForResultOrientation(int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {  //竖屏
            isLand = false;
        } else if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isLand = true;
        }
    }


}
