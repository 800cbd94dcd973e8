/*
 * Hosts the client-facing end of the VR link and joins WebViewInProcessService as a client,
 * forwarding cache setup, dig uploads and VR close broadcasts to it. Each time the link connects,
 * it sends the static config as MESSAGE_KEY_INIT_CONFIG. Requests from clients above
 * MESSAGE_KEY_CALL_BACK go to ClientMessageProcessor, whose callback answers through
 * callBackClient. A finish message tells the JS bridge to exit VR. RTC report settings reach
 * DigUtil either over the link or from a local broadcast.
 */
package com.cydetec.common.vr.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.ClientInProcess;
import com.cydetec.common.vr.client.ClientMessageProcessor;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.util.MessageUtils;

public class WebViewServer extends ServerInProcess implements Connector.ConnectListener {

    public static final String ACTION = WebViewServer.class.getCanonicalName();
    /**
     * The link to WebViewInProcessService. It is set in onCreate and nulled in onDestroy.
     */
    private Connector.ClientConnector mClient = null;
    /**
     * Listens for VR_CLOSE_ACTION from onCreate until onDestroy.
     */
    private VrReceiver mFinishedReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        VrLog.log("WebViewServer onCreate()");
        // Only RTC settings messages from the other service are handled; their data bundle goes to
        // DigUtil.
        mClient = new ClientInProcess(this) {
            @Override
            public void onReceiveMessageFromServer(Message message) {
                if (message.what == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) {
                    DigUtil.setRtcReportLongLiveSet(message.getData());
                }
            }
        }.connect(WebViewInProcessService.class, this).keepConnect(false);
        registerVrReceiver();
    }

    private void registerVrReceiver() {
        // Unregistering first means a repeated call never leaves two receivers on the broadcast
        // manager.
        unRegisterVrReceiver();
        mFinishedReceiver = new VrReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(VrBase.VR_CLOSE_ACTION);
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mFinishedReceiver, intentFilter);
    }

    private void unRegisterVrReceiver() {
        if (mFinishedReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mFinishedReceiver);
            mFinishedReceiver = null;
        }
    }

    @Override
    protected String messageAction() {
        return ACTION;
    }

    @Override
    public void onDestroy() {
        // The link is dropped before the base teardown, and the close receiver is removed last.
        mClient.unConnect(true);
        mClient = null;
        super.onDestroy();
        unRegisterVrReceiver();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        int key = intent.getIntExtra(VrBase.MESSAGE_KEY, 0);
        // Used only in the cache branch; for the other keys MESSAGE_VALUE holds a Message
        // parcelable instead.
        String value = intent.getStringExtra(VrBase.MESSAGE_VALUE);
        if (key == VrBase.MESSAGE_KEY_SET_CACHE) { // 缓存信息
            Message message = Message.obtain();
            message.what = key;
            Bundle bundle = new Bundle();
            // Stored under "value" because WebViewInProcessService.onReceiveMessage reads the
            // cache source from that key.
            bundle.putString("value", value);
            message.setData(bundle);
            mClient.sendMessage(message);
        } else if (key == VrBase.MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK) { // 将信息回传给客户端
            try {
                Message message = intent.getParcelableExtra(VrBase.MESSAGE_VALUE);
                callBackClient(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (key == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) { // KeepAliveService 在本进程时的 ws_config
            // Takes the data bundle of the Message parcelable straight to DigUtil, without going
            // over the link.
            DigUtil.setRtcReportLongLiveSet(((Message) intent.getParcelableExtra(VrBase.MESSAGE_VALUE)).getData());
        } else if (key == VrBase.MESSAGE_KEY_DIG_UPLOAD) { // 多进程中的VR埋点，转发给 WebViewInProcessService 处理
            Message message = Message.obtain();
            message.what = key;
            Bundle bundle = new Bundle();
            // Every extra is copied, so doDig on the other side finds digId, command and the rest
            // in msg.getData().
            bundle.putAll(intent.getExtras());
            message.setData(bundle);
            mClient.sendMessage(message);
        }
    }

    @Override
    public void onReceiveMessage(Message msg) {
        if (null != msg) {
            if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_FINISH) { // 通知 H5 退出VR
                if (null != VrBase.getVrJsBridgeCallBack()) {
                    VrBase.getVrJsBridgeCallBack().onExitVr();
                }
            }

        }
    }

    @Override
    public Message onReceiveMessageWithReturn(Message msg) {
        VrLog.log("onReceiveMessageWithReturn: "+msg.what);
        // Only keys strictly greater than MESSAGE_KEY_CALL_BACK are handled; any other message
        // returns null. The processor's return value is the direct reply, and later results arrive
        // through back.
        if (null != msg && msg.what > VrBase.MESSAGE_KEY_CALL_BACK) {
            return ClientMessageProcessor.processMessageFromClient(msg, new OnHandlerActionListener.CallBack() {
                @Override
                public void back(Message message) {
                    callBackClient(message);
                }
            }, this);
        }
        return null;
    }

    @Override
    public void onConnected(boolean reConnect) {
        VrLog.log("connected WebViewInProcessService ~");
        if (mClient != null) {
            // Runs on each connect, reconnects included, so the other service always receives the
            // current static string.
            Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_INIT_CONFIG, VrBase.getStaticStr());
            mClient.sendMessage(message);
        }
    }

    @Override
    public void onDisconnected(boolean reConnect) {
        VrLog.log("disconnected WebViewInProcessService ~");
    }

    @Override
    public void onConnectDied() {
        VrLog.log("died WebViewInProcessService ~");
    }

    /**
     * Forwards a local VR close broadcast over the link as MESSAGE_KEY_CALL_BACK_RECEIVER_DIV
     * carrying the action string. WebViewInProcessService then rebroadcasts it with "relay" set.
     */
    private class VrReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mClient != null && !intent.hasExtra("relay")) { // 同进程时不再转发 WebViewInProcessService 发出的关闭广播
                Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_DIV, VrBase.VR_CLOSE_ACTION);
                mClient.sendMessage(message);
            }
        }
    }

}
