/*
 * Runs a web-view screen that connects in-process to WebViewServer, sends request messages to it,
 * and hands replies to callbacks keyed by message code. The instances share a static list of live
 * activities and a two-second open throttle. Lifecycle callbacks report user-in, front, back and
 * out actions to KeepAliveService, and once the last instance detaches a delayed stop of that
 * service is scheduled. When the connection is made the config is reinitialised; on success the
 * core server address is pushed to the host app and the token and keep service are initialised.
 * Five message codes skip the server and open VrActivityForResult instead.
 */
package com.cydetec.common.vr.client;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.fragment.app.FragmentActivity;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.base.VrConfigManager;
import com.cydetec.common.vr.base.VrLogic;
import com.cydetec.common.vr.constant.Constant;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.loginfo.LogInfoManager;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.util.MessageUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class VrBaseWebViewActivity extends FragmentActivity implements Connector.ConnectListener, OnHandlerActionListener {
    public final static String TAG = VrBaseWebViewActivity.class.getCanonicalName();
    /**
     * Action codes passed to KeepAliveService.recordAction from the lifecycle and key callbacks.
     */
    private final static int ACTION_USER_IN = 1;
    public final static int ACTION_USER_OUT = 2;
    private final static int ACTION_USER_IN_BACK = 3;
    private final static int ACTION_USER_IN_FRONT = 4;

    public final static int MESSAGE_QUEST_CODE = 20151;

    private final static int RESPONSE_OK = 0;
    private Connector.ClientConnector mClient = null;
    /**
     * Keyed by the request's what; a later actionWithCallBack with the same what replaces the
     * earlier callback, and the map is cleared on create and on detach.
     */
    private Map<Integer, CallBack> mCallBacks = new HashMap<>();

    private boolean isConnected;
    private boolean hasReportRenderCrash;

    /**
     * True only when onCreate finished this instance because of the throttle; it stops reporting
     * in onPause, onResume, onStop and onDestroy.
     */
    private boolean mAutoFinish;
    /**
     * Live, connected instances across the process; when onDetach leaves it empty, the keep-alive
     * service is scheduled to stop.
     */
    private final static List<FragmentActivity> mActivitys = new CopyOnWriteArrayList<>();
    /**
     * Static so the throttle spans instances, and updated only by opens that pass the check.
     */
    private static long sLastOpenTimestamp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAutoFinish = false;

        // Ignore a second open within two seconds of the previous one
        if (System.currentTimeMillis() - sLastOpenTimestamp < 2000L) {
            // For example, an open at 1000 ms and another at 2500 ms differ by 1500, below 2000,
            // so the second finishes without connecting; mClient stays null, which makes onDestroy
            // skip onDetach.
            mAutoFinish = true;
            this.finish();
            return;
        }
        sLastOpenTimestamp = System.currentTimeMillis();

        // Replies from the server go to onReceiveServerMessage, and connection events come back
        // through this activity's ConnectListener methods.
        mClient = new ClientInProcess(this) {
            @Override
            public void onReceiveMessageFromServer(final Message msg) {
                onReceiveServerMessage(msg);
            }
        }.connect(WebViewServer.class, this).keepConnect(false);
        mCallBacks.clear();

        mActivitys.add(this);
        // Cancels a stop that may have been scheduled when the previous last instance detached.
        KeepAliveService.getInstance().clearDelayStop();

        KeepAliveService.getInstance().recordAction(ACTION_USER_IN, "onCreate");
    }

    /**
     * Sends without waiting for a reply; after detach the client is null and the message is only
     * logged.
     */
    protected void sendMessage(final Message msg) {
        if (mClient != null) {
            mClient.sendMessage(msg);
        } else {
            VrLog.log("client lost ! no message send: " + msg.what);
        }
    }

    protected Message sendMessageWithReturn(final Message msg) {
        // These messages are handled by opening VrActivityForResult instead of going to the server
        if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL || msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_SHARE || msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ROUTER || msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_DEFAULT || msg.what == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_LOGIN) {
            String url = MessageUtils.getMsgVal(msg);
            Bundle bundle = msg.getData();
            // The original what is stored so VrActivityForResult can tell which action to run, and
            // forceClose is worked out from the message's value.
            bundle.putInt("what", msg.what);
            bundle.putBoolean("forceClose", VrLogic.isActivityAutoCloseProcessIt(url));
            int requestCode = bundle.getInt("requestCode");
            Intent intent = new Intent(this, VrActivityForResult.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtras(bundle);
            // A requestCode above zero in the bundle is used; if the key is absent it reads as 0
            // and REQUESTCODE_LOGIN is used instead.
            startActivityForResult(intent, requestCode > 0 ? requestCode : Constant.REQUESTCODE_LOGIN);
            return null;
        } else if (mClient != null) {
            VrLog.log("on send Message: " + msg.what);
            return mClient.sendMessageWithReturn(msg);
        } else {
            VrLog.log("client lost ! no message send: " + msg.what);
            return null;
        }
    }

    /**
     * Looks for a callback under msg.what first, then under the int stored as orionTarget in the
     * data bundle, which reads 0 when absent; a message that matches neither is only logged.
     */
    protected void onReceiveServerMessage(final Message msg) {
        if (msg != null) {
            CallBack callBack = mCallBacks.get(msg.what);

            VrLog.log("onReceiveServerMessage: (" + msg.what + " callBack: " + callBack);

            if (callBack != null) {
                callBack.back(msg);
            } else {
                Bundle bundle = msg.getData();
                if (bundle != null) {
                    int orionWhat = bundle.getInt("orionTarget");
                    CallBack orionCallBack = mCallBacks.get(orionWhat);

                    VrLog.log("onReceiveServerMessage: (" + msg.what + " orionCallBack: " + orionCallBack);
                    if (orionCallBack != null) {
                        orionCallBack.back(msg);
                    }
                }
            }
        }
    }

    @Override
    public Message action(final Message msg) {
        return sendMessageWithReturn(msg);
    }

    @Override
    public Message actionWithCallBack(final Message msg, final CallBack back) {
        // The callback is stored under the request's what, so a reply is matched when it comes
        // back with that code or names it in orionTarget.
        Message mes = sendMessageWithReturn(msg);

        if (back != null) {
            mCallBacks.put(msg.what, back);
        }

        return mes;
    }

    @Override
    public void onClose(boolean inSmallMode) {
        // In small mode the host is not told to finish, but the client is still unbound and
        // detached.
        if (!inSmallMode) {
            sendMessage(MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH)); // 通知宿主退出VR
        }
        onDetach(true);
    }

    @Override
    public void doCloseForSmall() {
        // Passes false so unConnect is told not to unbind.
        onDetach(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VrLog.log("~onDestroy");

        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onDestroy");
            LogInfoManager.getInstance().stop();
        }

        // 未经 onClose 销毁（如被系统回收）时同样断开连接、移出页面列表
        if (mClient != null) {
            onDetach(true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        VrLog.log("~onPause");

        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onPause");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens again on each return to the front, so the most recently resumed
        // connected instance is the in-process listener.
        if (isConnected && VrBaseInProcess.isInit()) {
            VrBaseInProcess.setOnHandlerActionListener(this);
        }

        VrLog.log("~onResume");

        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_FRONT, "onResume");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VrLog.log("~onStop");

        if (!mAutoFinish) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_IN_BACK, "onStop");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        VrLog.log("~onStart");
        // Unlike the other lifecycle callbacks, this one reports even when mAutoFinish is set.
        KeepAliveService.getInstance().recordAction(ACTION_USER_IN_FRONT, "onStart");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            KeepAliveService.getInstance().recordAction(ACTION_USER_OUT, "keyclose");
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Setting mClient to null makes repeat calls skip unConnect, so onDestroy after onClose does
     * not detach twice; the instance is removed from the shared list and a delayed stop is
     * scheduled when the list empties.
     */
    private void onDetach(final boolean unbind) {
        VrLog.log("onDetach webSocket ~" + unbind);
        if (mClient != null) {
            mClient.unConnect(unbind);
            mClient = null;
        }
        mCallBacks.clear();

        mActivitys.remove(this);
        if (mActivitys.isEmpty()) {
            KeepAliveService.getInstance().delayStop();
        }
    }

    @Override
    public void onConnected(boolean reConnect) {
        // Lets onResume register this instance as the listener again.
        isConnected = true;
        if (VrBaseInProcess.isInit()) {
            VrBaseInProcess.setOnHandlerActionListener(this);
        }
        // The callback holds this activity and, on success, forwards the config to
        // judgeNotifyAppTheServerChanged.
        VrConfigManager.getInstance().reInitConfig(new ReInitConfigCallBack(this));
    }

    /**
     * Walks config, then data, then http, then core; a null at any level or an empty core sends
     * nothing. A non-empty core is sent to the host and the returned message is ignored.
     */
    final void judgeNotifyAppTheServerChanged(SdkConfig sdkConfig) {
        if (sdkConfig != null) {
            VrLog.log("fetchConfig: " + sdkConfig);

            SdkConfig.DataBean data = sdkConfig.getData();
            if (data != null) {
                SdkConfig.DataBean.HttpBean httpBean = data.getHttp();
                if (httpBean != null) {
                    String core = httpBean.getCore();

                    if (!TextUtils.isEmpty(core)) {
                        Message msg = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_INFO_UPDATE_SERVER_RELEASE_TOAPP, core);
                        sendMessageWithReturn(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onDisconnected(boolean reConnect) {
        VrLog.log("disconnected WebViewServer ~");
    }

    @Override
    public void onConnectDied() {
        VrLog.log("died WebViewServer ~");
    }

    /**
     * A static nested class with an explicit activity reference; a failed request does nothing.
     */
    private static class ReInitConfigCallBack implements ApiRequest.RequestCallBack<SdkConfig> {
        final VrBaseWebViewActivity activity;

        ReInitConfigCallBack(VrBaseWebViewActivity ac){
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
}
