/*
 * Static entry point that sets up the VR web view component. It records the application context
 * and debug flag, registers the RTC backend and its parameters with LiveManager, hooks activity
 * lifecycle callbacks, and initialises VrBase with a listener that reopens the VR web activity.
 * initVrWebViewActivity must run first in the main process, because getApplicationContext and the
 * main-process listener read the context it stores. initVrBaseInProcess does the matching setup,
 * but only in the VR process. The other helpers read the scheme from VrBase static data or close
 * the small floating window on logout.
 */
package com.cydetec.common.vr.init;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.RestrictTo;

import com.cydetec.common.vr.VrActivityLifecycleCallbacks;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.InfoListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.floatview.FloatViewManager;
import com.cydetec.common.vr.rtc.Constants;
import com.cydetec.common.vr.rtc.LiveManager;
import com.cydetec.common.vr.rtc.SdkInterface;
import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.util.ProcessUtils;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.cydetec.common.vr.webview.VrWebviewActivity;

public class InitSdk {


    @RestrictTo(RestrictTo.Scope.LIBRARY)
    public static Context mApplicationContext;
    public static boolean sIsDebug = false;

    public static final String VR_RTC_ENTER_ROOM_ACTION = "com.rs.vr.rtc.enter_room";

    public static final String VR_RTC_QUIT_ROOM_ACTION = "com.rs.vr.rtc.quit_room";


    /**
     * 关闭VRActivity的广播
     */
    public static final String VR_CLOSE_ACTION = "com.rs.vr.close_activity";
    public static final String VR_ON_CLOSE_ACTION = "com.rs.vr.on_close_activity";

    public static void initVrWebViewActivity(VrJsBridgeCallBack vrJsBridgeCallBack, Context applicationContext, boolean isDebug, SdkInterface sdkInterface) {

        mApplicationContext = applicationContext;

        if(sdkInterface != null){
            // The supplied interface is registered under the Tencent TRTC version key; a null
            // interface skips registration.
            LiveManager.getInstance().registerSdkInterface(Constants.AVVERSION_TENCENT_TRTC,sdkInterface);
        }

        // Must be set before the RtcParam below and before initVrBase, because both read sIsDebug.
        sIsDebug = isDebug;

        LiveManager.getInstance().initApp(applicationContext);

        RtcParam rtcParam = new RtcParam();
        rtcParam.isDebugEnv = sIsDebug;
        rtcParam.isOverseas = false;
        LiveManager.getInstance().setRtcIMParam(rtcParam);

        ((Application)applicationContext.getApplicationContext()).registerActivityLifecycleCallbacks(new VrActivityLifecycleCallbacks());
        initVrBase(mApplicationContext, vrJsBridgeCallBack);
    }

    public static Context getApplicationContext() {
        return mApplicationContext;
    }


    private static void initVrBase(Context applicationContext, VrJsBridgeCallBack vrJsBridgeCallBack) {
        StaticData staticData = getStaticData();
        // Leaves the scheme unset when no static data is available.
        if (staticData != null) {
            VrBase.setScheme(staticData.getScheme());
        }

        VrBase.setDebug(sIsDebug);

        VrBase.init(applicationContext, vrJsBridgeCallBack);
        VrBase.setInfoListener(getUpListener(false));
    }

    public static String scheme() {
        StaticData staticData = getStaticData();
        if (staticData != null) {
            return staticData.getScheme();
        }
        return "";
    }

    public static StaticData getStaticData() {
        return VrBase.getStaticData();
    }

    public static boolean hasUaPrefix(Uri uri) {
        if (uri == null || TextUtils.isEmpty(uri.getScheme())) {
            return false;
        }
        String scheme = VrBase.scheme();
        // An empty VrBase scheme is replaced by the literal "null", so only URIs whose scheme
        // contains that text match.
        scheme = TextUtils.isEmpty(scheme)?"null":scheme;
        // This is a substring test, not an equality test: with a scheme of "abc", both "abc" and
        // "abcvr" URIs return true.
        if (uri.getScheme().contains(scheme)) {
            return true;
        }
        return false;
    }

    /**
     *  退出登录：小窗显示时注销其中的vr并关闭小窗
     */
    public static void logout() {
        // Does nothing unless the small window is showing; the taken view, if any, is logged out
        // before the window is dismissed and released.
        if(FloatViewManager.getInstance().isShowSmallWindow()){
            VrView takenView = FloatViewManager.getInstance().getTakenView();
            if(takenView != null){
                takenView.logout();
            }
            FloatViewManager.getInstance().dismiss();
            FloatViewManager.getInstance().release();
        }
    }

    public static void setCurrentUa(String currentUa) {
        VrBase.setCurrentUa(currentUa);
    }

    private static InfoListener getUpListener(final boolean inProcess) {
        return new InfoListener() {
            @Override
            public void reOpenVrWebView(String currentUrl, boolean fromSmall) {
                // inProcess selects which stored application context starts the activity;
                // fromSmall selects the entry point used when returning from the small window.
                if (fromSmall) {
                    VrWebviewActivity.startVrWebviewActivityFromSmallWindow(inProcess ? VrBaseInProcess.getApplicationContext() : InitSdk.getApplicationContext(), currentUrl);
                } else {
                    VrWebviewActivity.startVrWebviewActivity(inProcess ? VrBaseInProcess.getApplicationContext() : InitSdk.getApplicationContext(), currentUrl);
                }

            }
        };
    }

    public static void initVrBaseInProcess(Context context, boolean debug) {
        // Acts only in the VR process, and passes true so the listener uses the context from
        // VrBaseInProcess.
        if (ProcessUtils.isVrProcess(context)) {
            VrBaseInProcess.init(context, debug);
            InfoListener listener = getUpListener(true);
            VrBaseInProcess.setInfoListener(listener);
        }
    }

}
