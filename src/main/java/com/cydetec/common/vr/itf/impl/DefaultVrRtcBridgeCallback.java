/*
 * Bridges URL-style commands from a WebView page to a real-time audio room dependency, and sends
 * the results back to the page as JavaScript calls. actionUrl parses each command and remembers
 * the page's web view and JS callback name under the command's path for the given logic id. It
 * then posts a message to MainHandler, which runs the matching do* method on the main looper. Each
 * do* method gives the dependency a RtcEventCallback, and callBackEvent uses the path to find the
 * cached web view and callback when an event arrives. Room credentials live in shared fields set
 * by createRoom, and onDestory replays a stored leave action before clearing those fields and the
 * logic id's cache.
 */
package com.cydetec.common.vr.itf.impl;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.DefaultWebView;
import com.cydetec.common.vr.client.FakeWebView;
import com.cydetec.common.vr.client.WebViewDelegate;
import com.cydetec.common.vr.dependency.impl.VrRtcDependencyWrapper;
import com.cydetec.common.vr.itf.VrRtcBridgeCallBack;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.trtc.LiveEventType;
import com.cydetec.common.vr.trtc.UniformCallbackBean;
import com.cydetec.common.vr.util.SchemeUtil;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class DefaultVrRtcBridgeCallback implements VrRtcBridgeCallBack {
    private static final String TAG       = "DVrRtcBridgeCallback";
    /**
     * 请求音频权限
     */
    private static final int    AUDIO_PERMISSION_REQUEST_CODE = 9343;

    /**
     * Message what codes that MainHandler switches on; they are posted by actionUrl, createRoom
     * and onRequestPermissionsResult.
     */
    private static final int Action_CreateRoom    = 1;
    private static final int Action_GetMicState   = 2;
    private static final int Action_EnableMic     = 3;
    private static final int Action_QuitRoom      = 4;
    private static final int Action_UserVoiceVolume = 5;
    private static final int Action_WeakNetWork   = 6;

    private static final int Cydetec_Errno_Global_No_Audio_Permission = 3;

    /**
     * Room credentials from the latest create-room URL. They are single fields shared by all logic
     * ids, so a second create-room call replaces the first one's values, and onDestory clears
     * them.
     */
    private String     mUserId;
    private String     mUserSig;
    private String     mRoomId;
    private int        mSdkAppId;
    private MainHandler mUiHandler;
    /**
     * Three-level cache: logic id, then the URI path of a command, then keys such as WEBVIEW or
     * JS_CALLBACK. The path lets an asynchronous event find the web view and callback of the
     * command that started it, and a later command on the same path overwrites them.
     */
    private Map<String, HashMap<String, HashMap<String, Object>>> mHelperCaches = new HashMap<>();
    /**
     * Pairs an activity context with a receiver registered on it; both references are weak, so the
     * map keeps neither object alive.
     */
    private Map<WeakReference<Context>, WeakReference<BroadcastReceiver>> mActivityReceiverRef;
    private VrRtcDependency mVrRtcDependency = new VrRtcDependencyWrapper();

    /**
     * The handler is bound to the main looper, so every dependency call posted through it runs on
     * the UI thread, whatever thread actionUrl was called on.
     */
    public DefaultVrRtcBridgeCallback() {
        mUiHandler = new MainHandler(Looper.getMainLooper());
        mUiHandler.setDefaultVrRtcBridgeCallback(this);
    }

    @Override
    public void onStart(String logicId) {

    }

    @Override
    public void onStop(String logicId) {

    }

    /**
     * Pause and resume are forwarded to the dependency whatever the logicId is.
     */
    @Override
    public void onPause(String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.rtcOnPause();
        }
    }

    @Override
    public void onResume(String logicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.rtcOnResume();
        }
    }

    @Override
    public void onDestroyView(String logicId) {

    }

    /**
     * Unregisters each receiver whose key context is the same instance as activity (identity, not
     * equals). An entry is removed only if its receiver is still reachable; entries whose context
     * or receiver has been collected stay in the map.
     */
    private void unregisterReceiverRef(Context activity) {
        if (mActivityReceiverRef == null || activity == null) {
            return;
        }
        Iterator<Map.Entry<WeakReference<Context>, WeakReference<BroadcastReceiver>>> iterator = mActivityReceiverRef.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<WeakReference<Context>, WeakReference<BroadcastReceiver>> entry = iterator.next();
            WeakReference<Context> contextRef = entry.getKey();
            WeakReference<BroadcastReceiver> receiverRef = entry.getValue();
            Context activityContext = contextRef.get();
            if (activityContext != null && activityContext == activity) {
                BroadcastReceiver receiver = receiverRef.get();
                if (receiver != null) {
                    activityContext.unregisterReceiver(receiver);
                    iterator.remove();
                }
            }
        }
    }

    @Override
    public void onDestory(Context activity, String logicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "onDestroy...");
        }
        unregisterReceiverRef(activity);
        // A leave action stored by an earlier add-leave-action command is replayed through
        // actionUrl with the cached web view and callbacks. It must run before the cache for this
        // logic id is removed below, because the lookups read that cache.
        String action = getCachedData(logicId, SchemeUtil.SCHEME_HOST_ADD_LEAVE_ACTION, ACTION);
        if (!TextUtils.isEmpty(action)) {
            WebViewDelegate webView = getCachedData(logicId, SchemeUtil.SCHEME_HOST_ADD_LEAVE_ACTION, WEBVIEW);
            String callback = getCachedData(logicId, SchemeUtil.SCHEME_HOST_ADD_LEAVE_ACTION, JS_CALLBACK);
            RequestPermissionsCallback permissionsCallback = getCachedData(logicId, SchemeUtil.SCHEME_HOST_ADD_LEAVE_ACTION, PERMISSION_CALLBACK);
            actionUrl(activity, webView, action, callback, permissionsCallback, logicId);
        }
        mUserId = null;
        mRoomId = null;
        mSdkAppId = 0;
        mUserSig = null;
        // Removing the logic id also drops the cache entries the replay just created. The replay
        // only posts its work to the handler, so events reported after this point find no web view
        // and are not delivered.
        mHelperCaches.remove(logicId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, String logicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "onActivityResult: requestCode = " + requestCode + ";resultCode = " + resultCode);
        }
    }

    @Override
    public boolean doRtcActionUrlInProcess(Context context, FakeWebView webView, String actionUrl, String callback, RequestPermissionsCallback permissionsCallback, String liveLogicId) {
        return actionUrl(context, webView, actionUrl, callback, permissionsCallback, liveLogicId);
    }

    @Override
    public boolean doRtcActionUrl(Context activity, WebView webView, String actionUrl, String callback, RequestPermissionsCallback permissionsCallback, String liveLogicId) {
        // Wraps the platform WebView so that both entry points share actionUrl through the
        // WebViewDelegate type.
        return actionUrl(activity, new DefaultWebView(webView), actionUrl, callback, permissionsCallback, liveLogicId);
    }

    /**
     * Returns true only when the host is HOST_LIVE and the path is one of the seven known
     * commands. For anything else it returns false, but the empty cache map for that logic id and
     * path has still been created.
     */
    private boolean actionUrl(Context activity, WebViewDelegate webView, String actionUrl, String callback, RequestPermissionsCallback permissionsCallback, String liveLogicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "doRtcActionUrl:" + actionUrl + ";callback:" + callback);
        }
        Uri uri = Uri.parse(actionUrl);
        if (!mHelperCaches.containsKey(liveLogicId)) {
            HashMap<String, HashMap<String, Object>> values = new HashMap<>();
            mHelperCaches.put(liveLogicId, values);
        }
        HashMap<String, HashMap<String, Object>> helperCache = mHelperCaches.get(liveLogicId);
        // Makes sure a map exists for this path, then reads it back so that caches is never null
        // below.
        HashMap<String, Object> caches = helperCache.get(uri.getPath());
        if (caches == null) {
            helperCache.put(uri.getPath(), new HashMap<String, Object>());
        }
        caches = helperCache.get(uri.getPath());
        if (TextUtils.equals(SchemeUtil.HOST_LIVE, uri.getHost())) {
            if (TextUtils.equals(SchemeUtil.SCHEME_HOST_LJIMCreateRoom, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(PERMISSION_CALLBACK, permissionsCallback);
                caches.put(JS_CALLBACK, callback);
                createRoom(permissionsCallback, uri, liveLogicId);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_GetLJIMMicStatus, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                // Work on the dependency is posted rather than called directly, so it runs later
                // on the main looper and this method returns true at once.
                Message msg = Message.obtain();
                msg.what = Action_GetMicState;
                msg.obj = liveLogicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_UserNetworkQualityCallback, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                Message msg = Message.obtain();
                msg.what = Action_WeakNetWork;
                msg.obj = liveLogicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_UserVoiceVolumeCallback, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                // intervalMs goes into the message array at index 0; a missing query parameter
                // puts null there.
                String intervalMs = uri.getQueryParameter("intervalMs");
                Message msg = Message.obtain();
                msg.obj = new String[]{intervalMs, liveLogicId};
                msg.what = Action_UserVoiceVolume;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_LJIMEnableMic, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                // The flag and the logic id travel together as a two-element array, which
                // MainHandler unpacks by index.
                String enableMic = uri.getQueryParameter("flag");
                Message msg = Message.obtain();
                msg.what = Action_EnableMic;
                msg.obj = new String[]{enableMic, liveLogicId};
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_LJIMQuitRoom, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                Message msg = Message.obtain();
                msg.what = Action_QuitRoom;
                msg.obj = liveLogicId;
                mUiHandler.sendMessage(msg);
                return true;
            } else if (TextUtils.equals(SchemeUtil.SCHEME_HOST_ADD_LEAVE_ACTION, uri.getPath())) {
                caches.put(WEBVIEW, webView);
                caches.put(JS_CALLBACK, callback);
                caches.put(PERMISSION_CALLBACK, permissionsCallback);
                // The action is the URL replayed in onDestory. The page gets an immediate '1'
                // reply: for example, callback onLeave produces javascript:onLeave('1').
                caches.put(ACTION, uri.getQueryParameter("action"));
                webView.loadUrl("javascript:" +
                        callback +
                        "('" +
                        1 +
                        "')");
                return true;
            }
        }
        return false;
    }

    private void createRoom(RequestPermissionsCallback permissionsCallback, Uri uri, String liveLogicId) {
        // The query carries the user signature, so it is left out of the log
        VrLog.d("createRoom uri = %s", uri.buildUpon().clearQuery().build());
        mUserId = uri.getQueryParameter("userID");
        mUserSig = uri.getQueryParameter("userSig");
        mRoomId = uri.getQueryParameter("roomID");
        // A missing or non-numeric sdkAppID throws NumberFormatException (Integer.parseInt rejects
        // null too). The exception is only printed, so mSdkAppId keeps its previous value, which
        // is 0 after onDestory.
        try {
            mSdkAppId = Integer.parseInt(uri.getQueryParameter("sdkAppID"));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        // On Android M and later with a permission callback, room entry waits for
        // onRequestPermissionsResult. Otherwise the create message is posted at once and no
        // permission is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && permissionsCallback != null) {
            permissionsCallback.doReqPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, AUDIO_PERMISSION_REQUEST_CODE);
        } else {
            Message msg = Message.obtain();
            msg.what = Action_CreateRoom;
            msg.obj = liveLogicId;
            mUiHandler.sendMessage(msg);
        }
    }

    /**
     * Uses the credentials stored by createRoom, so it has to run after createRoom for this room.
     * Its events go back to the create-room callback.
     */
    private void doEnterRoom(final String liveLogicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.createRtcRoom(mSdkAppId, mUserId, mRoomId, mUserSig, new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_LJIMCreateRoom, event);
                }
            });
        }
    }

    private void doToggleMicro(String enableStr, final String liveLogicId) {
        // Only the exact string "1" turns the mic on; for example flag=true, or no flag at all,
        // turns it off.
        boolean enable = TextUtils.equals(enableStr, "1");
        if (mVrRtcDependency != null) {
            mVrRtcDependency.enableMic(enable, new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_LJIMEnableMic, event);
                }
            });
        }
    }

    private void doGetMicStatus(final String liveLogicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.getMicState(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_GetLJIMMicStatus, event);
                }
            });
        }
    }

    private void doQuitRoom(final String liveLogicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.quitRoom(new RtcEventCallback() {
                @Override
                public void onEvent(String event) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_LJIMQuitRoom, event);
                }
            });
        }
    }


    /**
     * Every event the dependency reports through this callback goes to the callback cached for the
     * network-quality path, for as long as that cache entry exists.
     */
    private void doWekNetWorkListen(final String liveLogicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.setWeakNetWork(new RtcEventCallback() {
                @Override
                public void onEvent(String backJson) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_UserNetworkQualityCallback, backJson);
                }
            });
        }
    }

    private void doUserVoiceVolumeListen(final String liveLogicId) {
        if (mVrRtcDependency != null) {
            mVrRtcDependency.setUserVoiceVolume(new RtcEventCallback() {
                @Override
                public void onEvent(String backJson) {
                    callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_UserVoiceVolumeCallback, backJson);
                }
            });
        }
    }

    /**
     * Returns null when the logic id or the path has no entry. The cast is unchecked, so a value
     * of the wrong type fails with ClassCastException at the caller's assignment, not here.
     */
    private <T> T getCachedData(String liveLogicId, String path, String key) {
        HashMap<String, HashMap<String, Object>> helperCache = mHelperCaches.get(liveLogicId);
        if (helperCache != null) {
            HashMap<String, Object> caches = helperCache.get(path);
            if (caches == null) {
                return null;
            }
            return (T) caches.get(key);
        } else {
            return null;
        }
    }

    /**
     * Nothing is sent if the path has no cached web view or its callback name is empty. Example:
     * callback onMicState with event {"state":1} loads javascript:onMicState('{"state":1}').
     */
    private void callBackEvent(String liveLogicId, String path, String event) {
        final String jsCallBack = getCachedData(liveLogicId, path, JS_CALLBACK);
        WebViewDelegate webViewDelegate = getCachedData(liveLogicId, path, WEBVIEW);
        if (webViewDelegate == null || TextUtils.isEmpty(jsCallBack)) {
            return;
        }
        String script = "javascript:" + jsCallBack + "('" + event + "')";
        webViewDelegate.loadUrl(script);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults, boolean isAlwaysDeny, String liveLogicId) {
        if (VrBase.isDebug()) {
            Log.i(TAG, "onRequestPermissionsResult:" + requestCode);
        }
        // Other request codes are ignored.
        if (requestCode == AUDIO_PERMISSION_REQUEST_CODE) {
            // On permanent denial the page gets no callback; only the permission dialog is shown,
            // through the permission callback cached for create-room.
            if (isAlwaysDeny) {
                RequestPermissionsCallback permissionsCallback = getCachedData(liveLogicId, SchemeUtil.SCHEME_HOST_LJIMCreateRoom, PERMISSION_CALLBACK);
                if (permissionsCallback != null) {
                    permissionsCallback.showPermissionsDialog(SchemeUtil.TIP_PERMISSION_AUDIORECODE, SchemeUtil.DES_PERMISSION_AUDIORECODE, "", null);
                }
                return;
            }
            // Only the first result is checked, which matches the single RECORD_AUDIO request made
            // in createRoom.
            if (grantResults != null && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Message msg = Message.obtain();
                msg.what = Action_CreateRoom;
                msg.obj = liveLogicId;
                mUiHandler.sendMessage(msg);
            } else {
                // A denial is reported to the create-room JS callback as a failure event built
                // from the stored user and room ids.
                String error = new UniformCallbackBean(mUserId, mRoomId, LiveEventType.TRTC_EVENT_FAIL_NO_MIC_PERMISSION).toJsonString();
                callBackEvent(liveLogicId, SchemeUtil.SCHEME_HOST_LJIMCreateRoom, error);
            }
        }

    }

    /**
     * Runs the bridge's do* methods on the looper it is built with. It holds a strong reference to
     * the bridge, set right after construction, and the null checks drop any message handled
     * before that reference is set.
     */
    static class MainHandler extends Handler {
        DefaultVrRtcBridgeCallback mBridgeCallback;

        public MainHandler(Looper looper) {
            super(looper);
        }

        public void setDefaultVrRtcBridgeCallback(DefaultVrRtcBridgeCallback bridgeCallback) {
            mBridgeCallback = bridgeCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case Action_CreateRoom:
                    String liveLogicId = (String) msg.obj;
                    if(mBridgeCallback != null){
                        mBridgeCallback.doEnterRoom(liveLogicId);
                    }
                    break;
                case Action_GetMicState:
                    liveLogicId = (String) msg.obj;
                    if(mBridgeCallback != null){
                        mBridgeCallback.doGetMicStatus(liveLogicId);
                    }
                    break;
                case Action_EnableMic:
                    // Index 0 holds the flag and index 1 the logic id, in the order actionUrl
                    // packed them.
                    String[] action = (String[]) msg.obj;
                    String enableMic = action[0];
                    liveLogicId = action[1];
                    if(mBridgeCallback != null){
                        mBridgeCallback.doToggleMicro(enableMic, liveLogicId);
                    }
                    break;
                case Action_QuitRoom:
                    liveLogicId = (String) msg.obj;
                    if(mBridgeCallback != null){
                        mBridgeCallback.doQuitRoom(liveLogicId);
                    }
                    break;
                case Action_WeakNetWork:
                    liveLogicId = (String) msg.obj;
                    if(mBridgeCallback != null){
                        mBridgeCallback.doWekNetWorkListen(liveLogicId);
                    }
                    break;
                case Action_UserVoiceVolume:
                    // Only the logic id at index 1 is read here; the interval at index 0 does not
                    // reach doUserVoiceVolumeListen.
                    action = (String[]) msg.obj;
                    liveLogicId = action[1];
                    if(mBridgeCallback != null){
                        mBridgeCallback.doUserVoiceVolumeListen(liveLogicId);
                    }
                    break;
            }
        }
    }

}
