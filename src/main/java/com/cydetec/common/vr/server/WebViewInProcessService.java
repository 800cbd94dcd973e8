/*
 * Runs on the far side of the WebViewServer link, which it joins as a client, and acts on what
 * arrives. From that link it stores the WebView cache source and static config, rebroadcasts the
 * VR close action locally, and passes tracking ("dig") uploads to KeepAliveService. Broadcast
 * intents reaching onReceive do one of three things: start VrActivityForResult, take the same dig
 * path, or return an RTC settings Message through callBackClient. onCreate sets up the video cache
 * before connecting. onDestroy drops the link, runs the base teardown and then stops
 * KeepAliveService.
 */
package com.cydetec.common.vr.server;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.WebViewCacheInterceptorInst;
import com.cydetec.common.vr.client.ClientInProcess;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.client.VrActivityForResult;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.VideoCacheUtils;

import java.util.Map;

public class WebViewInProcessService extends ServerInProcess implements Connector.ConnectListener {

    /**
     * The canonical class name, handed to the base class through messageAction.
     */
    public static final String ACTION = WebViewInProcessService.class.getCanonicalName();
    /**
     * The link to WebViewServer. It is built in onCreate and cleared to null in onDestroy.
     */
    private Connector.ClientConnector mClient;

    @Override
    protected String messageAction() {
        return ACTION;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing key reads as 0, so such an intent matches a branch only if one of the
        // constants is 0.
        int key = intent.getIntExtra(VrBase.MESSAGE_KEY, 0);
        if (key == VrBase.MESSAGE_KEY_CALL_BACK_INFO_DO_ACTION_URL) {
            Intent in = new Intent(this, VrActivityForResult.class);
            // Copies every incoming extra, then records the key under "what" so the activity gets
            // both.
            in.putExtras(intent.getExtras());
            in.putExtra("what", key);
            // 由 Service 启动页面需要新的任务栈
            in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(in);
        } else if (key == VrBase.MESSAGE_KEY_DIG_UPLOAD) {  // VR埋点信息
            doDig(intent.getExtras());
        } else if (key == VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS) { // 将收到的消息回传给客户端
            try {
                // The extra must hold a Message parcelable; a failure here or in callBackClient is
                // caught and only printed.
                Message message = intent.getParcelableExtra(VrBase.MESSAGE_VALUE);
                callBackClient(message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Null extras are ignored. Voice rate and voice volume commands go to uploadMessage with the
     * data, room id (0 if absent) and client time. Every other command goes to digAction with the
     * event, digId and actions map.
     */
    private void doDig(Bundle extras) {
        if (null != extras) {
            String digId = extras.getString("digId");
            int command = extras.getInt("command", 0);
            if (command == Command.UPLOAD_VOICE_RATE.getVal() || command == Command.UPLOAD_VOICE_VOLUME.getVal()) {
                String data = extras.getString("data");
                String clientTime = extras.getString("client_time");
                int roomId = extras.getInt("roomId");
                KeepAliveService.getInstance().uploadMessage(command, data, roomId, clientTime);
            } else {
                // The raw extra is cast to a String map without a check.
                Map<String, String> actions = (Map<String, String>) extras.get("actions");
                String digEvent = extras.getString("digEvent");
                KeepAliveService.getInstance().digAction(digEvent, digId, actions);
            }

        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        VideoCacheUtils.get().init(this);
        // This client ignores server messages and only gives a link to WebViewServer, with this
        // service as listener.
        mClient = new ClientInProcess(this) {
            @Override
            public void onReceiveMessageFromServer(Message message) {

            }
        }.connect(WebViewServer.class, this).keepConnect(false);
    }

    @Override
    public void onReceiveMessage(Message msg) {
        // 缓存需要 初始化一些配置
        VrLog.log("onReceiveMessage: " + msg.what);
        // The cache source is stored first, then the interceptor is configured from it, and only
        // after that are panoramas cached.
        if (msg.what == VrBase.MESSAGE_KEY_SET_CACHE) {
            String source = msg.getData().getString("value");
            VrBaseInProcess.setVrWebviewCache(source);

            // 初始化 WebView 缓存
            WebViewCacheInterceptorInst.getInstance().
                    initConfig(source, getApplicationContext());
            WebViewCacheInterceptorInst.getInstance().cachePanoramas();

        } else if (msg.what == VrBase.MESSAGE_KEY_CALL_BACK_RECEIVER_DIV) {
            String action = MessageUtils.getMsgVal(msg);
            // The "relay" extra makes WebViewServer's VrReceiver skip this broadcast, so the close
            // action is not sent back across the link.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent(action).putExtra("relay", true));
        } else if (msg.what == VrBase.MESSAGE_KEY_INIT_CONFIG) {
            String staticData = MessageUtils.getMsgVal(msg);
            VrBaseInProcess.setStaticData(staticData); //设置好静态数据
            // The cache is initialised only after the static data from WebViewServer.onConnected
            // has been stored.
            VrBaseInProcess.initVrCache(getApplicationContext());
        } else if (msg.what == VrBase.MESSAGE_KEY_DIG_UPLOAD) { // 多进程VR埋点
            // The message's data bundle holds the same extras as the broadcast path, so doDig
            // reads it the same way.
            doDig(msg.getData());
        }

    }

    @Override
    public Message onReceiveMessageWithReturn(Message msg) {

        // Every request gets null; this service gives no synchronous replies.
        return null;
    }

    @Override
    public void onDestroy() {
        mClient.unConnect(true);
        mClient = null;
        super.onDestroy();
        KeepAliveService.getInstance().stop();
    }

    @Override
    public void onConnected(boolean reConnect) {
        VrLog.log("onConnected WebViewServer ~");
    }

    @Override
    public void onDisconnected(boolean reConnect) {

    }

    @Override
    public void onConnectDied() {

    }

}
