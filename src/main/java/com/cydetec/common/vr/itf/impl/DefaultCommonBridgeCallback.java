/*
 * Handles action URLs sent from VR web pages. The URL path picks a device query (memory, status
 * bar height, orientation, volumes, network state), a vibration or a permission request, and
 * replies reach the page by loading javascript:callback('value') into its web view. Per-page state
 * lives in mHelperCaches, keyed first by logicUaAndPage and then by URL path. The permission
 * branch stores the web view, callbacks and dialog texts there, so that onRequestPermissionsResult
 * can answer the page later. onDestory drops a page's entry, after which permission results for
 * that page are ignored until actionUrl creates the entry again.
 */
package com.cydetec.common.vr.itf.impl;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Vibrator;
import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.client.DefaultWebView;
import com.cydetec.common.vr.client.FakeWebView;
import com.cydetec.common.vr.client.WebViewDelegate;
import com.cydetec.common.vr.itf.BaseVrBridgeCallback;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.IntenetUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.SchemeUtil;
import com.cydetec.common.vr.util.ScreenUtil;
import com.cydetec.common.vr.util.StatusUtil;
import com.cydetec.common.vr.util.Tools;
import com.cydetec.common.vr.util.VoiceUtils;

import java.util.HashMap;
import java.util.Map;

public class DefaultCommonBridgeCallback implements BaseVrBridgeCallback {

    public static final String TAG = "VrCommonWithCallback";
    /**
     * Maps page key to URL path to named values (web view, callbacks, texts). Entries are created
     * lazily in actionUrl and removed only in onDestory.
     */
    private Map<String, HashMap<String, HashMap<String, Object>>> mHelperCaches = new HashMap<>();

    /**
     * 生命周期：vr组件生命周期
     */
    @Override
    public void onStart(String logicUaAndPage) {
        // Each component lifecycle callback here passes its state name to onStateChange.
        onStateChange("onStart", logicUaAndPage);
    }

    @Override
    public void onStop(String logicUaAndPage) {
        onStateChange("onStop", logicUaAndPage);
    }

    @Override
    public void onPause(String logicUaAndPage) {
        onStateChange("onPause", logicUaAndPage);
    }

    @Override
    public void onResume(String logicUaAndPage) {
        onStateChange("onResume", logicUaAndPage);
    }

    @Override
    public void onDestroyView(String logicUaAndPage) {
        onStateChange("onDestroyView", logicUaAndPage);
    }

    @Override
    public void onDestory(Context activity, String logicUaAndPage) {
        onStateChange("onDestory", logicUaAndPage);
        // Removing the page's cache makes a later onRequestPermissionsResult for this page return
        // without replying.
        mHelperCaches.remove(logicUaAndPage);
    }

    /**
     * 生命周期：activity生命周期
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, String logicUaAndPage) {
        //TODO 需要做什么可以在这个回调
    }


    @Override
    public boolean doRtcActionUrlInProcess(Context context, FakeWebView webView, String actionUrl,
                                           String callback, VrRtcBridgeCallBack.RequestPermissionsCallback permissionsCallback, String logicUaAndPage) {

        // The in-process fake web view is passed straight through as the delegate, while
        // doRtcActionUrl wraps a real WebView in DefaultWebView; both then share actionUrl.
        return actionUrl(context, webView, actionUrl, callback, permissionsCallback, logicUaAndPage);
    }

    private void onStateChange(String nowState, String logicUaAndPage) {
        //TODO 需要做什么可以在这个回调
    }

    @Override
    public boolean doRtcActionUrl(Context context, WebView webView, String actionUrl,
                                  String callback, VrRtcBridgeCallBack.RequestPermissionsCallback permissionsCallback, String logicUaAndPage) {

        return actionUrl(context, new DefaultWebView(webView), actionUrl, callback, permissionsCallback, logicUaAndPage);
    }


    /**
     * Returns true when it handles the path, even if the web view is null and no reply is sent.
     * Returns false for a null parse result, a null context or any other path.
     */
    private boolean actionUrl(final Context context, final WebViewDelegate webView, String actionUrl,
                              final String callback, final VrRtcBridgeCallBack.RequestPermissionsCallback permissionsCallback, final String logicUaAndPage) {
        VrLog.log(TAG + " actionUrl: " + actionUrl + " callback: " + callback);

        Uri uri = Uri.parse(actionUrl);
        if (uri == null) {
            return false;
        }

        if (context == null) {
            return false;
        }

        if (!mHelperCaches.containsKey(logicUaAndPage)) {
            mHelperCaches.put(logicUaAndPage, new HashMap<String, HashMap<String, Object>>());
        }

        HashMap<String, HashMap<String, Object>> helperCache = mHelperCaches.get(logicUaAndPage);

        // Creates the per-path map on first use and then reads it again, so caches is non-null in
        // every branch below.
        HashMap<String, Object> caches = helperCache.get(uri.getPath());
        if (caches == null) {
            helperCache.put(uri.getPath(), new HashMap<String, Object>());
        }

        caches = helperCache.get(uri.getPath());

        // Only this branch writes to caches. onRequestPermissionsResult later reads the same entry
        // by looking up SCHEME_COMMON_REQ_PERMISSION, which equals the path matched here.
        if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_REQ_PERMISSION, uri.getPath())) {//请求权限

            caches.put(WEBVIEW, webView);
            caches.put(PERMISSION_CALLBACK, permissionsCallback);
            caches.put(JS_CALLBACK, callback);
            String permission = uri.getQueryParameter(SchemeUtil.PARAM_PERMISSION);
            // The permission query value fills the %1$s slot, e.g. CAMERA gives
            // android.permission.CAMERA; only one permission is requested.
            String permissionString = Tools.getReleaseString("android.permission.%1$s", permission);
            // Request code 99 is the only code onRequestPermissionsResult acts on.
            permissionsCallback.doReqPermissions(new String[]{permissionString}, 99);
            String des = uri.getQueryParameter(SchemeUtil.PARAM_PERMISSION_TEXT);
            // A missing text or title is stored as an empty string, so the permission dialog later
            // receives non-null values.
            des = TextUtils.isEmpty(des) ? "" : des;
            caches.put(PERMISSION_DES, des);
            String tip = uri.getQueryParameter(SchemeUtil.PARAM_PERMISSION_TITLE);
            tip = TextUtils.isEmpty(tip) ? "" : tip;
            caches.put(PERMISSION_TIP, tip);
            return true;

        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_MEMORY_TOTAL, uri.getPath())) {
            if (webView != null) {
                // Replies by calling the page's callback with the value in single quotes, so
                // JavaScript receives a string: a callback named onMem and a value of 4096 load
                // javascript:onMem('4096'). Every query branch below follows the same pattern.
                webView.loadUrl("javascript:" + callback + "('" + MemoryUtils.getSystemTotalMemorySize(context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_MEMORY_NOW, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + MemoryUtils.getSystemAvailableMemorySize(context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_GET_BANGS_HEIGHT, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + StatusUtil.getStatusBarHeight(context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_IS_PORTRAIT, uri.getPath())) {
            if (webView != null) {
                // Orientation is reported as 1 for portrait and 0 otherwise.
                webView.loadUrl("javascript:" + callback + "('" + (ScreenUtil.isPortrait(context) ? 1 : 0) + "')");
            }
            return true;
        }
        /*----------------------------------------声音相关逻辑---------------------------------------------------*/
        else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_VOICE_MAX_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getMaxVolume(AudioManager.STREAM_VOICE_CALL, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_VOICE_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getVolume(AudioManager.STREAM_VOICE_CALL, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_SYSTEM_MAX_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getMaxVolume(AudioManager.STREAM_SYSTEM, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_SYSTEM_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getVolume(AudioManager.STREAM_SYSTEM, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_RING_MAX_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getMaxVolume(AudioManager.STREAM_RING, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_RING_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getVolume(AudioManager.STREAM_RING, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_MUSIC_MAX_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getMaxVolume(AudioManager.STREAM_MUSIC, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_MUSIC_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getVolume(AudioManager.STREAM_MUSIC, context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_ALARM_MAX_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getMaxVolume(AudioManager.STREAM_ALARM, context) + "')");
            }
            return true;
        }  else if (SchemeUtil.SCHEME_COMMON_ACTION_NET_STATE.equals(uri.getPath())) {

            if (null != webView) {
                // Sends whatever IntenetUtil reports for the network state, quoted in the same
                // way.
                webView.loadUrl("javascript:" + callback + "('" + IntenetUtil.getNetworkState(context) + "')");
            }
            return true;
        } else if (TextUtils.equals(SchemeUtil.SCHEME_COMMON_ALARM_VOLUME, uri.getPath())) {
            if (webView != null) {
                webView.loadUrl("javascript:" + callback + "('" + VoiceUtils.getVolume(AudioManager.STREAM_ALARM, context) + "')");
            }
            return true;
        } else if (SchemeUtil.SCHEME_COMMON_SHOCK.equals(uri.getPath())) {
            long duration;
            // The duration parameter is in seconds and is converted to milliseconds, so duration=3
            // vibrates for 3000 ms. A missing, empty or non-numeric value falls back to 1000 ms.
            String durationSeconds = uri.getQueryParameter("duration");
            try {
                if (TextUtils.isEmpty(durationSeconds)) {
                    duration = 1000;
                } else {
                    duration = Long.parseLong(durationSeconds) * 1000;
                }
            } catch (NumberFormatException e) {
                duration = 1000;
            }

            Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
            vib.vibrate(duration);
            if (webView != null) {
                // The page receives '1' once the vibration has been requested.
                webView.loadUrl("javascript:" + callback + "('" + 1 + "')");
            }
            return true;
        }

        // Any other path returns false, although an empty cache entry for it was already created
        // above.
        return false;
    }

    /**
     * Answers a pending permission request from actionUrl using the values cached for this page.
     * Nothing happens when the page has no cache, no permission entry or no stored permission
     * callback.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean whenPermissionDennyShowGoto, String logicUaAndPage) {
        if (mHelperCaches.containsKey(logicUaAndPage)) {
            HashMap<String, HashMap<String, Object>> helperCache = mHelperCaches.get(logicUaAndPage);

            HashMap<String, Object> caches = helperCache.get(SchemeUtil.SCHEME_COMMON_REQ_PERMISSION);
            // no permission request was made from this vr page
            if (caches == null) {
                return;
            }

            final String tip = (String) caches.get(PERMISSION_TIP);
            final String des = (String) caches.get(PERMISSION_DES);
            final String functionName = (String) caches.get(JS_CALLBACK);
            final WebViewDelegate webView = (WebViewDelegate) caches.get(WEBVIEW);
            VrRtcBridgeCallBack.RequestPermissionsCallback permissionCallback = (VrRtcBridgeCallBack.RequestPermissionsCallback) caches.get(PERMISSION_CALLBACK);
            if (permissionCallback == null) {
                return;
            }
            // Only request code 99, the code actionUrl uses, is handled; any other code is
            // ignored.
            switch (requestCode) {
                case 99:
                    // If request is cancelled, the result arrays are empty.
                    if (grantResults.length == 0 || (grantResults[0] == PackageManager.PERMISSION_DENIED)) {
                        // An empty result or a denial both reply '0'. With
                        // whenPermissionDennyShowGoto set, the cached tip and text are shown
                        // first, and the '0' reply waits for the dialog callback whatever res it
                        // passes.
                        if (whenPermissionDennyShowGoto) {
                            permissionCallback.showPermissionsDialog(tip, des, functionName, new VrRtcBridgeCallBack.PermissionDialogCallBack() {
                                @Override
                                public void call(int res) {
                                    if (webView != null) {
                                        webView.loadUrl("javascript:" + functionName + "('" + 0 + "')");
                                    }
                                }
                            });
                        } else {
                            if (webView != null) {
                                webView.loadUrl("javascript:" + functionName + "('" + 0 + "')");
                            }
                        }

                    } else if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        // '1' is sent only when the first result is granted; later entries are not
                        // checked, because a single permission was requested.
                        if (webView != null) {
                            webView.loadUrl("javascript:" + functionName + "('" + 1 + "')");
                        }
                    } else {
                        // Any status other than granted or denied is also reported as '0'.
                        if (webView != null) {
                            webView.loadUrl("javascript:" + functionName + "('" + 0 + "')");
                        }
                    }


                    break;
            }
        }

    }
}
