/*
 * Hosts one WebView that loads an H5 page, exposes a JavaScript bridge object to it, and passes
 * page, lifecycle, permission, activity-result and file-chooser events back to the host. Nearly
 * every host-facing event is sent one of two ways. When VrBaseInProcess is initialized and an
 * OnHandlerActionListener is set, it goes as a Message built by MessageUtils and tagged with
 * mLogicId. Otherwise it goes as a direct VrBase static call. The constructors create the WebView,
 * and setUpWebView must run before load, because it installs the clients, settings, user agent and
 * bridge callback. Lifecycle methods do nothing while small mode is on, and onDestroy ends in
 * destroy(), which releases the WebView.
 */
package com.cydetec.common.vr;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.browser.HybridBridge;
import com.cydetec.common.vr.browser.WebViewError;
import com.cydetec.common.vr.browser.impl.VrViewJsBridgeCallBack;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.BridgeUtil;
import com.cydetec.common.vr.util.LjPermissionUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.StaticData;
import com.cydetec.common.vr.util.Tools;
import com.cydetec.common.vr.util.UrlUtil;
import com.cydetec.common.vr.view.ConfirmDialog;
import com.cydetec.common.vr.webview.VideoEnabledWebChromeClient;
import com.cydetec.common.vr.webview.VrJsBridgeCallBack;
import com.cydetec.common.vr.webview.VrWebView;
import com.cydetec.common.vr.webview.VrWebViewClient;
import com.cydetec.common.vr.webview.WebViewEventCallBack;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * vr bridge webView
 */
public final class VrView extends FrameLayout implements VrRtcBridgeCallBack.RequestPermissionsCallback {

    private static final String TAG = "VrView";
    private static final String VR_TAG = "realsee";
    private static final String SUPPORT_CACHE_EXTENSION = "supportCache";
    private static final String JSBRIDGE_NAME = "HybridBridgeLJ";
    /**
     * Created by init; each call to init replaces this reference with a new VrWebView added as
     * another child.
     */
    private WebView mWebView;
    private String mUrl; // 加载的h5url
    /**
     * isReloadMax compares the retry count against this, so after three reInitWebView calls it
     * returns true.
     */
    private static final int MAX_RELOAD_COUNT = 3;
    /**
     * When true, the lifecycle callbacks return early, and doReqPermissions reports every
     * requested permission as granted without asking.
     */
    private boolean mIsInSmallMode;
    private OnHandlerActionListener mListener;
    private OnHandlerActionListener.CallBack mOnHandlerActionListenerCallBack; // 回调
    /**
     * Incremented by reInitWebView, reset to 0 by destroy, and appended to the user agent as
     * "reload_N" in setUpWebView.
     */
    private int mReTryCount = 0;
    /**
     * Created in setUpWebView; stays null before that, so every use of it is null-checked.
     */
    private VrViewJsBridgeCallBack mVrViewJsBridgeCallBack; // 默认h5 页面关闭回调
    /**
     * h5载入页面后的回调接口
     */
    private VrFragmentCallBack mCallBack;
    /**
     * Added to each routed message and VrBase call, so the receiver can tell which view an event
     * belongs to.
     */
    private String mLogicId; //多进程下唯一标识
    /**
     * Pending callback from the legacy openFileChooser overloads; onFileChooseResultBack consumes
     * it and sets it back to null.
     */
    private ValueCallback<Uri> uploadMessage;
    /**
     * Pending callback from onShowFileChooser; onActivityResultAboveL delivers it and sets it back
     * to null.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Kept by setUpWebView so that reInitWebView can repeat the setup with the same activity.
     */
    private Activity mActivity;

    /**
     * Both constructors create the WebView at once, so getWebView is non-null straight after
     * construction.
     */
    public VrView(@NonNull Context context) {
        super(context);
        init(true);
    }

    public VrView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(true);
    }

    /**
     * 构造webview
     */
    private void init(boolean isInit) {
        // Builds a new VrWebView on this view's context and adds it to fill the layout; the flag
        // parameter does not change what happens.
        mWebView = new VrWebView(getInnerContext());
        addView(mWebView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * mCallBack is read by the page and chrome clients when each event fires, so replacing it
     * takes effect for later events; the bridge callback only receives it here if it already
     * exists.
     */
    public void setCallBack(@Nullable VrFragmentCallBack callBack) {
        VrLog.d("setCallBack callback = %s", callBack);
        mCallBack = callBack;
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.setVrFragmentCallBack(callBack);
        }
    }

    /**
     * 是否是小屏模式，小屏模式不会做fragment的生命周期变换
     *
     * @param isInSmallMode
     */
    public void setInSmallMode(boolean isInSmallMode) {
        // Stores the mode, records it through the usual route, then tells the page through the
        // "minimized" state with the value "1" or "0".
        mIsInSmallMode = isInSmallMode;
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_INSMALL, isInSmallMode));
        } else {
            VrBase.setInSmallModel(isInSmallMode, mLogicId);
        }
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.listenWebViewState("minimized", isInSmallMode ? "1" : "0");
        }
    }

    /**
     * Returns true once mReTryCount reaches MAX_RELOAD_COUNT, for example after the third
     * reInitWebView.
     */
    public boolean isReloadMax() {
        return mReTryCount >= MAX_RELOAD_COUNT;
    }

    public boolean isInSmallMode() {
        return mIsInSmallMode;
    }

    /**
     * 初始化webView
     */
    public void setUpWebView(Activity activity) {
        // Kept for reInitWebView; the rest configures the current mWebView, so after a reinit it
        // applies to the new instance.
        mActivity = activity;
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        // Shows the WebView when a page starts and hides it on finish if VrWebViewClient reports
        // the load as unsuccessful; both events, with the success flag, go on to mCallBack when
        // one is set.
        mWebView.setWebViewClient(new VrWebViewClient(this) {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                mWebView.setVisibility(VISIBLE);
                if (null != mCallBack) {
                    mCallBack.onPageStarted(url);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (!isSuccess()) {
                    mWebView.setVisibility(GONE);
                }
                if (null != mCallBack) {
                    mCallBack.onPageFinished(url, isSuccess());
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // Passes load errors to the page bridge as a WebViewError; this does nothing until
                // setUpWebView has built the bridge callback.
                uploadWebViewError(errorCode, description);
            }
        });

        mWebView.setWebChromeClient(initWebChromeClient(activity));
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        // 支持JS
        settings.setJavaScriptEnabled(true);
        // 禁止本地读取文件,直接加载网络
        settings.setAllowFileAccess(false);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setUseWideViewPort(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setLoadsImagesAutomatically(true);
        // On API 21 and above, mixed HTTP content on HTTPS pages is blocked and third-party
        // cookies are accepted for this WebView.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
            CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView, true);
        }
        //api 17以下js入侵风险
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
                mWebView.removeJavascriptInterface("accessibility");
                mWebView.removeJavascriptInterface("accessibilityTraversal");
            } catch (Throwable tr) {
                VrLog.d(tr, "setUpWebView ");
            }
        }
        // Remote debugging of web contents is enabled only in debug builds and on API 19 and
        // above.
        if (VrBase.isDebug()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        // Starts from the default user agent, or from the host-supplied VrJsBridgeCallBack when
        // one exists, with the in-process source taking priority when initialized.
        String ua = settings.getUserAgentString();
        if (VrBaseInProcess.isInit() && null != VrBaseInProcess.getVrJsBridgeCallBack()) {
            ua = VrBaseInProcess.getVrJsBridgeCallBack().getUserAgent(settings);
        } else if (null != VrBase.getVrJsBridgeCallBack()) {
            ua = VrBase.getVrJsBridgeCallBack().getUserAgent(settings);
        }
        // Produces "<base> realsee <sdkCode> <MODEL> (<mem>,<w>*<h>) supportCache"; in the
        // multiprocess route " multiprocess" is added before the value is sent to the listener.
        ua = ua + " " + VR_TAG + " " + VrBase.getSdkVersionCode() + " " + getExtendDeviceInfor() + " " + SUPPORT_CACHE_EXTENSION;
        if (VrBaseInProcess.isInit() && null != mListener) {
            ua = ua + " multiprocess";
            mListener.action(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_SET_USERAGENT, ua));
        } else {
            VrBase.setCurrentUa(ua);
        }
        // The retry suffix is added only after the value was stored through the listener or
        // VrBase, so only VrBaseInProcess and the WebView see it: "… reload_0" on first setup, "…
        // reload_1" after one reinit.
        ua = ua + " reload_" + mReTryCount;
        VrBaseInProcess.setCurrentUa(ua);
        settings.setUserAgentString(ua);
        // The bridge callback takes the listener, handler callback and logic id as they are now;
        // later setters forward their new values to it.
        mVrViewJsBridgeCallBack = initCommonJsCallback();
        VrLog.d("jsbridge to add bridge");
        HybridBridge hybridBridge = new HybridBridge(mVrViewJsBridgeCallBack);
        // Removing the name first means a repeated setup on the same WebView replaces the bridge
        // object instead of keeping an old one under "HybridBridgeLJ".
        mWebView.removeJavascriptInterface(JSBRIDGE_NAME);
        mWebView.addJavascriptInterface(hybridBridge, JSBRIDGE_NAME);
        VrLog.d("jsbridge add success %s", hybridBridge);

    }

    /**
     * Inflates the loading layout that VideoEnabledWebChromeClient shows, and forwards progress
     * and fullscreen changes to mCallBack.
     */
    private WebChromeClient initWebChromeClient(final Activity activity) {
        View loadingView = LayoutInflater.from(getInnerContext()).inflate(com.calroto.vr.R.layout.cl_progresslayout_loading, null);
        VideoEnabledWebChromeClient webChromeClient = new VideoEnabledWebChromeClient(loadingView, mWebView) {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (null != mCallBack) {
                    mCallBack.onProgressChanged(newProgress);
                }
            }

            /**
             * 拍照的api
             * @param valueCallback
             */
            public void openFileChooser(ValueCallback<Uri> valueCallback) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }
            /**
             * 拍照的api
             * @param valueCallback
             * @param acceptType
             */
            public void openFileChooser(ValueCallback valueCallback, String acceptType) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }
            /**
             * 拍照的api
             * @param valueCallback
             * @param acceptType
             * @param capture
             */
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                uploadMessage = valueCallback;
                BridgeUtil.openImageChooserActivity(activity);
            }

            // Returning true tells the WebView the app owns filePathCallback and will answer it;
            // onActivityResultAboveL delivers the URIs or null.
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                uploadMessageAboveL = filePathCallback;
                BridgeUtil.openImageChooserActivity(activity);
                return true;
            }
        };
        webChromeClient.setOnToggledFullscreen(new VideoEnabledWebChromeClient.ToggledFullscreenCallback() {
            @Override
            public void toggledFullscreen(boolean fullscreen) {
                if (null != mCallBack) {
                    mCallBack.toggledFullscreen(fullscreen);
                }
            }
        });
        return webChromeClient;
    }

    /**
     * Needs mListener and mLogicId as they are at that moment; it is called from setUpWebView.
     */
    private VrViewJsBridgeCallBack initCommonJsCallback() {
        return new VrViewJsBridgeCallBack(this, mListener, mOnHandlerActionListenerCallBack, getAppJsBridgeCallBack(), mLogicId);
    }

    /**
     * js的bridge有异常
     *
     * @param errorCode
     * @param errorMsg
     */
    public void uploadWebViewError(int errorCode, String errorMsg) {
        // Does nothing before setUpWebView, since only that method creates the bridge callback.
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.listenWebViewError(new WebViewError(errorCode, errorMsg));
        }
    }

    /**
     * 获取app的js 回调
     *
     * @return
     */
    private VrJsBridgeCallBack getAppJsBridgeCallBack() {
        // Uses the in-process callback only when VrBaseInProcess is initialized and a listener is
        // set; otherwise it falls back to VrBase.
        if (VrBaseInProcess.isInit() && null != mListener) {
            return VrBaseInProcess.getVrJsBridgeCallBack();
        }
        return VrBase.getVrJsBridgeCallBack();
    }

    private String getExtendDeviceInfor() {
        // Builds "MODEL (totalMemory,width*height)" from the host activity; it is used as one
        // segment of the user agent.
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(android.os.Build.MODEL).append(" ");
        stringBuffer.append("(").append(MemoryUtils.getSystemTotalMemorySize(getActivity())).append(",")
                .append(Tools.screenWidth(getActivity()))
                .append("*").append(Tools.screenHeight(getActivity())).append(")");
        return stringBuffer.toString();
    }


    /**
     * 申请权限
     *
     * @param permissions
     * @param requestCode
     */
    @Override
    public void doReqPermissions(String[] permissions, final int requestCode) {
        // The Activity is only taken when the view's own context is one, and it is cast to
        // FragmentActivity for LjPermissionUtil.
        Context context = getInnerContext();
        Activity activity = null;
        if (context instanceof Activity) {
            activity = (Activity) context;
        }
        // Small mode cannot show the system prompt, so every requested permission is reported
        // granted with isAlwaysDeny false.
        if (isInSmallMode()) {
            //当是小屏时，无法申请权限，直接按申请的权限列表回调结果
            doTrueProcess(requestCode, permissions, Arrays.asList(permissions), false);
            return;
        }
        // Nothing is reported back if there is no usable Activity or the permission list is null
        // or empty.
        if (activity == null || activity.isFinishing() || null == permissions || permissions.length == 0) {
            return;
        }
        LjPermissionUtil.with((FragmentActivity) activity).requestPermissions(permissions)
                .onCallBack(new LjPermissionUtil.PermissionCallBack() {
                    @Override
                    public void onPermissionResult(List<String> granted, List<String> denied) {
                        // isAlwaysDeny only looks at the first denied permission, for example
                        // CAMERA when [CAMERA, RECORD_AUDIO] are both denied.
                        boolean isAlwaysDeny = false;
                        if (denied != null && denied.size() > 0) {
                            isAlwaysDeny = LjPermissionUtil.isAlwaysDeniedPermission(getActivity(), denied.get(0));
                        }
                        doTrueProcess(requestCode, permissions, granted, isAlwaysDeny);
                    }
                }).begin();
    }

    @Override
    public void showPermissionsDialog(String title, String des, String funcName, final VrRtcBridgeCallBack.PermissionDialogCallBack callBack) {
        // On API 19 and above the view must also be attached to a window before a dialog is shown;
        // below that only the Activity is checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (getActivity() == null || !isAttachedToWindow()) {
                return;
            }
        }else if (getActivity() == null) {
            return;
        }
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(getActivity());
        boolean titleVisibility = false;
        boolean msgVisibility = false;
        // The title and message rows are shown only when their text is non-empty.
        if (!TextUtils.isEmpty(title)) {
            titleVisibility = true;
        }
        if (!TextUtils.isEmpty(des)) {
            msgVisibility = true;
        }
        builder.setTitle(title)
                .setTitleVisibility(titleVisibility)
                .setMessage(des)
                .setMessageVisibility(msgVisibility)
                .setPositiveButton(getContext().getString(com.calroto.vr.R.string.cl_permission_cancel),
                        new DialogInterface.OnClickListener() {
                            // The positive button carries the cancel label and reports -1 to the
                            // caller.
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if(null != callBack){
                                    callBack.call(-1);
                                }
                            }
                        })
                .setNegativeButton(getContext().getString(com.calroto.vr.R.string.cl_permission_set),
                        new DialogInterface.OnClickListener() {
                            // The negative button opens the app settings page with request code
                            // 100, then reports 0.
                            public void onClick(DialogInterface dialog, int which) {
                                LjPermissionUtil.openSettingPage(getActivity(), 100);
                                dialog.dismiss();
                                if(null != callBack){
                                    callBack.call(0);
                                }
                            }
                        }).setCancelable(false).create().show();

    }

    /**
     * Builds grantResults in the same order as permissions: each entry is DENIED unless its name
     * is in granted. For example, [CAMERA, RECORD_AUDIO] with granted [CAMERA] gives [GRANTED,
     * DENIED]. Duplicates in granted do not change the result.
     */
    private void doTrueProcess(int requestCode, @NonNull String[] permissions, List<String> granted, boolean isAlwaysDeny) {
        int len = permissions.length;
        int[] grantResults = new int[len];
        for (int i = 0; i < len; i++) {
            String permission = permissions[i];
            grantResults[i] = PackageManager.PERMISSION_DENIED;
            for (String grantPermission : granted) {
                if (TextUtils.equals(permission, grantPermission)) {
                    grantResults[i] = PackageManager.PERMISSION_GRANTED;
                    break;
                }
            }
        }
        // The multiprocess route packs the codes, arrays, deny flag and logic id into a Bundle
        // under fixed keys for the receiver.
        if (VrBaseInProcess.isInit() && null != mListener) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_ONREQUESTPERMISSIONSRESULT);
            Bundle data = new Bundle();
            data.putInt("requestCode", requestCode);
            data.putStringArray("permissions", permissions);
            data.putIntArray("grantResults", grantResults);
            data.putBoolean("isAlwaysDeny", isAlwaysDeny);
            data.putString("logicId", mLogicId);
            message.setData(data);
            mListener.action(message);
        } else {
            VrBase.onRequestPermissionsResult(requestCode, permissions, grantResults, isAlwaysDeny, mLogicId);
        }
    }

    /**
     * 处理后的url
     *
     * @param url
     * @param htmlString
     */
    public void load(@NonNull String url, String htmlString) {
        // The URL is processed once, stored as mUrl and in VrBase, and that processed value is
        // what loads.
        mUrl = UrlUtil.dealWith(url, htmlString);
        VrBase.setCurrentUrl(mUrl);
        VrLog.d("load url = %s htmlString = %s", url, htmlString);
        try {
            // syncCookie calls back at once, so loadUrl runs on this same call path; any throwable
            // is only printed.
            syncCookie(mUrl, new ValueCallback<Boolean>() {
                @Override
                public void onReceiveValue(Boolean aBoolean) {
                    mWebView.loadUrl(mUrl);
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private StaticData getStaticData() {
        if (VrBaseInProcess.isInit() && null != mListener) {
            return VrBaseInProcess.getStaticData();
        }
        return VrBase.getStaticData();
    }

    /**
     * 直接回调结果，不做cookie同步
     *
     * @param url
     * @param valueCallback
     */
    private void syncCookie(String url, final ValueCallback<Boolean> valueCallback) {
        // Makes no cookie changes; it calls back at once with true.
        if (null != valueCallback) {
            valueCallback.onReceiveValue(true);
        }
    }

    private void resetCookie(ArrayList<String> cookieList, CookieManager cookieManager, String finalTlDomain) {
        if (cookieList.size() > 0) {
            for (String setCookie : cookieList) {
                cookieManager.setCookie(finalTlDomain, setCookie);
            }
        }
        String cookies = cookieManager.getCookie(finalTlDomain);
        VrBase.setCookieDomain(finalTlDomain);
        VrBase.setCookies(cookies);
        VrLog.d("cookie getCookies %s", cookies);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.flush();
        } else {
            CookieSyncManager.getInstance().sync();
        }
    }

    /**
     * fragment的onDestroyView生命周期
     */
    public void onDestroyView() {
        // Like every lifecycle forwarder below, this is skipped in small mode and otherwise routed
        // with the logic id.
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORYVIEW));
        } else {
            VrBase.onDestroyView(mLogicId);
        }
    }

    /**
     * 是否能回退
     *
     * @return
     */
    public boolean canGoBack() {
        return mWebView.canGoBack();
    }

    /**
     * 回退
     */
    public void goBack() {
        mWebView.goBack();
    }

    public void reload() {
        // Reloads by loading the WebView's current URL again rather than calling WebView.reload.
        mWebView.loadUrl(mWebView.getUrl());
    }

    /**
     * fragment的生命周期
     */
    public void onStart() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTART));
        } else {
            VrBase.onStart(mLogicId);
        }
    }

    /**
     * fragment的生命周期
     */
    public void onStop() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONSTOP));
        } else {
            VrBase.onStop(mLogicId);
        }
    }

    /**
     * fragment的生命周期
     */
    public void onPause() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONPAUSE));
        } else {
            VrBase.onPause(mLogicId);
        }
        // After routing the pause, the page is told it is inactive with "active" set to "0".
        if (mVrViewJsBridgeCallBack != null) {
            mVrViewJsBridgeCallBack.listenWebViewState("active", "0");
        }
    }

    /**
     * fragment的生命周期
     */
    public void onResume() {
        if (isInSmallMode()) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONRESUME));
        } else {
            VrBase.onResume(mLogicId);
        }
        if (mVrViewJsBridgeCallBack != null) {
            // After routing the resume, the page is told it is active again with "active" set to
            // "1".
            mVrViewJsBridgeCallBack.listenWebViewState("active", "1");
        }
    }

    /**
     * fragment的生命周期
     */
    public void onDestroy() {
        if (isInSmallMode()) {
            return;
        }
        if (mVrViewJsBridgeCallBack != null) {
            // The bridge close check runs before the Activity check, so it happens even when the
            // context is not an Activity.
            mVrViewJsBridgeCallBack.checkClose();
        }

        // Without an Activity, neither the destroy routing nor destroy() runs.
        if (getActivity() == null) {
            return;
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            mListener.action(MessageUtils.fillMsgWithLogicId(mLogicId, VrBase.MESSAGE_KEY_CALL_BACK_INFO_VRVIEW_ONDESTORY));
        } else {
            VrBase.onDestroy(getActivity(), mLogicId);
        }

        destroy();
    }

    /**
     * 重新创建并加载webView
     */
    public void reInitWebView(String url) {
        // Counts the retry, adds a fresh WebView, repeats setUpWebView with the stored activity
        // (so setUpWebView must have run before), and loads the given URL without UrlUtil
        // processing.
        mReTryCount++;
        init(false);
        setUpWebView(mActivity);
        load(url);
        VrBase.setCurrentRetry(mReTryCount);
    }

    public void removeWebView() {
        //移除webView
        if (mWebView != null) {
            // Detaches the WebView first, then stops it, disables JavaScript and clears it; the
            // interface removal and destroy sit in a try block so a throw is only logged.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.clearView();
            mWebView.removeAllViews();

            try {
                mWebView.removeJavascriptInterface(JSBRIDGE_NAME);
                mWebView.destroy();
            } catch (Throwable ex) {
                VrLog.d(ex, "destroy ");
            }
        }
    }

    /**
     * 销毁一切资源
     */
    public void destroy() {
        // Releases the WebView and the bridge event callbacks, then resets the listener, retry
        // count and bridge callback, so events after this fall back to the VrBase route.
        removeWebView();
        VrBase.clearBridgeEventCallback();
        mListener = null;
        mReTryCount = 0;
        mVrViewJsBridgeCallBack = null;
    }

    public void call(final String funcName, final String params) {
        if (TextUtils.isEmpty(funcName) || null == mWebView) {
            // 无效的调用
            return;
        }
        // 转义参数，使其在js单引号字符串中保持原样
        final String safeParams = params == null ? null : params.replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        // Posted to the WebView's queue so loadUrl runs on its UI thread whichever thread called
        // this method.
        mWebView.post(new Runnable() {
            @Override
            public void run() {
                mWebView.loadUrl("javascript:" + funcName + "('" + safeParams + "')");
            }
        });
    }

    private Context getInnerContext() {
        return getContext();
    }

    public Activity getActivity() {
        Context context = getInnerContext();
        // Returns null when the context is not itself an Activity, for example a wrapper around
        // one.
        if (context instanceof Activity) {
            return (Activity) context;
        }
        return null;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The bridge callback always sees the result first; the host route follows.
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.onActivityResult(requestCode, resultCode, data);
        }
        if (VrBaseInProcess.isInit() && null != mListener) {
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_ONACTIVITYRESULT);
            // With an Intent, its extras (or a new Bundle) carry the codes, the logic id and the
            // whole Intent under "data"; without one, only the codes and logic id are sent.
            if (null != data) {
                Bundle bundle = data.getExtras();
                if (bundle == null) {
                    bundle = new Bundle();
                }
                bundle.putInt("requestCode", requestCode);
                bundle.putInt("resultCode", resultCode);
                bundle.putParcelable("data", data);
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
            } else {
                Bundle bundle = new Bundle();
                bundle.putInt("requestCode", requestCode);
                bundle.putInt("resultCode", resultCode);
                bundle.putString("logicId", mLogicId);
                message.setData(bundle);
            }
            mListener.action(message);
        } else {
            VrBase.onActivityResult(requestCode, resultCode, data, mLogicId);
        }
    }

    /**
     * 根据forClose更新历史记录，并关闭当前界面
     */
    public void closeAndRestart(String function, Uri uri) {
        // forClose "1" removes the newest history entry (only on API 19 and above); any other
        // value pushes the current mUrl. Either way the Activity is finished afterwards.
        String url = uri.getQueryParameter("url");
        String forClose = uri.getQueryParameter("forClose");
        if ("1".equals(forClose)) {
            // 移除最后一条历史记录
            if (VrBase.getVrHistory().length() > 0 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                VrBase.getVrHistory().remove(VrBase.getVrHistory().length() - 1);
            }
        } else {
            VrBase.getVrHistory().put(getUrl());
        }
        // 退出当前界面
        forceFinish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back with a non-empty history turns the newest entry into a close-restart URL with flag
        // "1" and passes it to closeAndRestart, which consumes the key press.
        if (keyCode == KeyEvent.KEYCODE_BACK && VrBase.getVrHistory() != null && VrBase.getVrHistory().length() > 0) {
            String lastUrl = VrBase.getVrHistory().optString(VrBase.getVrHistory().length() - 1);
            if (!TextUtils.isEmpty(lastUrl)) {
                String realUrl = VrBase.convert2CloseRestartUrl(lastUrl, "1");
                this.closeAndRestart(realUrl, Uri.parse(realUrl));
                return true;
            }
        }

        if (getActivity() == null) {
            return super.onKeyDown(keyCode, event);
        }
        // Otherwise, Back steps through the WebView's own history, and only when the view has an
        // Activity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public String getUrl() {
        // Returns the processed URL from load(url, htmlString); it is not updated by navigation,
        // by load(String) or by reInitWebView.
        return mUrl;
    }

    public void load(String url) {
        // Loads the URL as given, with no UrlUtil processing and no change to mUrl.
        mWebView.loadUrl(url);
    }

    public WebView getWebView() {
        return mWebView;
    }

    public void logout() {
        // Small mode is turned off first so the lifecycle calls that follow are not skipped; they
        // run in teardown order and end in destroy.
        setInSmallMode(false);
        onPause();
        onStop();
        onDestroyView();
        onDestroy();
    }

    public void onShowInSmallWindow() {
        if (null != mVrViewJsBridgeCallBack) {
            // Forwarded only once the bridge callback exists.
            mVrViewJsBridgeCallBack.checkReConnectLive();
        }
    }

    public void setActionListener(OnHandlerActionListener listener) {
        // The routing checks read mListener at call time, so setting it switches later events to
        // the Message route; an existing bridge callback is updated too.
        mListener = listener;
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.setActionListener(listener);
        }
    }

    public OnHandlerActionListener getListener() {
        return mListener;
    }

    public void setOnHandlerActionListenerCallBack(OnHandlerActionListener.CallBack onHandlerActionListenerCallBack) {
        this.mOnHandlerActionListenerCallBack = onHandlerActionListenerCallBack;
        if (null != mVrViewJsBridgeCallBack) {
            mVrViewJsBridgeCallBack.setOnHandlerActionListenerCallBack(onHandlerActionListenerCallBack);
        }
    }


    public String getCurrentUrl() {
        return mUrl;
    }

    public void reportBridgeDebugInfo(String className, String method) {
        Context context = getInnerContext();
        if (context == null) {
            context = getActivity();
        }
        // Reports only when the context implements WebViewEventCallBack; otherwise the call does
        // nothing.
        if (context instanceof WebViewEventCallBack) {
            ((WebViewEventCallBack) context).reportBridgeDebugEvent(className, method);
        }
    }

    public void reportDebugEventInfo(String method, String msg) {
        Context context = getInnerContext();
        if (context == null) {
            context = getActivity();
        }
        if (context instanceof WebViewEventCallBack) {
            ((WebViewEventCallBack) context).reportEventDebugEvent(method, msg);
        }
    }

    public void forceFinish() {
        // Does nothing when the view's context is not an Activity.
        Activity activity = getActivity();
        if (null != activity) {
            activity.finish();
        }
    }
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        // Handles only the image-chooser request code while a Lollipop-style callback is pending.
        if (requestCode != BridgeUtil.REQUEST_CODE_CHOOSE_IMAGE || uploadMessageAboveL == null) {
            return;
        }
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            String dataString = null;
            if (intent != null) {
                dataString = intent.getDataString();
            }
            ClipData clipData = null;
            if (intent != null) {
                clipData = intent.getClipData();
            }
            // Multiple picks are read from clip data; a non-null data string then replaces them
            // with a single URI. A cancelled or failed result delivers null.
            if (clipData != null) {
                results = new Uri[clipData.getItemCount()];
                for (int i = 0; i < clipData.getItemCount(); i++) {
                    ClipData.Item item = clipData.getItemAt(i);
                    results[i] = item.getUri();
                }
            }

            if (dataString != null) {
                results = new Uri[]{Uri.parse(dataString)};
            }
        }
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    public void onFileChooseResultBack(int requestCode, int resultCode, Intent data) {
        // Nothing happens unless a chooser callback is pending.
        if (null == uploadMessage && null == uploadMessageAboveL) return;
        Uri result = data == null || resultCode != Activity.RESULT_OK ? null : data.getData();
        // The Lollipop-style callback takes priority; the legacy callback gets the single data
        // URI, or null on cancel or a missing Intent, without a request-code check.
        if (uploadMessageAboveL != null) {
            onActivityResultAboveL(requestCode, resultCode, data);
        } else if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    public void onViewConfigurationChanged(Configuration newConfig) {
        if (mVrViewJsBridgeCallBack != null) {
            // Any orientation other than landscape is reported to the page as "Portrait".
            mVrViewJsBridgeCallBack.listenWebViewState("orientation", newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ? "Landscape" : "Portrait");
        }
    }
}
