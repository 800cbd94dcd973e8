/*
 * Keeps one WebSocket alive through a singleton that turns connect, reconnect, send and close
 * requests into Messages handled in order on its own HandlerThread, which is where
 * WebSocketManager's connect, send, reconnect and close are called. init must run first: until
 * that thread's looper is ready, mServiceHandler stays null and most public calls log and return.
 * The record and upload methods build a JSON command string; while the socket is not Connected
 * they park the Message in mDelayMessages. That queue is flushed once onConnect is relayed to the
 * main thread, where the server config is also stored, the ping/retry loop is started and the
 * voice settings are broadcast locally.
 */
package com.cydetec.common.vr.server;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.ActionCommand;
import com.cydetec.common.vr.net.keep.BridgeCommand;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.net.keep.CommandResult;
import com.cydetec.common.vr.net.keep.ConnectionHandler;
import com.cydetec.common.vr.net.keep.ConnectionStatus;
import com.cydetec.common.vr.net.keep.DigCommand;
import com.cydetec.common.vr.net.keep.ExceptionCommand;
import com.cydetec.common.vr.net.keep.JsCommand;
import com.cydetec.common.vr.net.keep.LogCommand;
import com.cydetec.common.vr.net.keep.SystemInfoCommand;
import com.cydetec.common.vr.net.keep.VoiceQualityCommand;
import com.cydetec.common.vr.net.keep.VoiceVolumeCommand;
import com.cydetec.common.vr.net.keep.WebSocketManager;
import com.cydetec.common.vr.util.BatteryUtil;
import com.cydetec.common.vr.util.IntenetUtil;
import com.cydetec.common.vr.util.MemoryUtils;
import com.cydetec.common.vr.util.MessageUtils;
import com.cydetec.common.vr.util.NetQualityUtils;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * 监听websocket
 * websocket任务--
 */
public class KeepAliveService implements ConnectionHandler {

    public static final String TAG = KeepAliveService.class.getSimpleName();
    /**
     * Action codes carried in Message.what to ServiceHandler; for SEND_MESSAGE the obj is the
     * serialized command string, and for START it is the URL.
     */
    public static final int SERVICE_ACTION_START = 10000;
    public static final int SERVICE_ACTION_STOP = 10001;
    public static final int SERVICE_ACTION_SEND_MESSAGE = 10002;
    public static final int SERVICE_ACTION_RECONNECT = 10003;
    /**
     * Used only on mMainHandler, so it cannot collide with the service action codes handled on the
     * other thread.
     */
    private static final int ON_CONNECT = 1;
    /**
     * 待发送的消息
     */
    private List<Message> mDelayMessages;
    private HandlerThread mHandlerThread;
    /**
     * Null until the HandlerThread's looper is prepared; the null guards throughout the class test
     * this field.
     */
    private ServiceHandler mServiceHandler;
    /**
     * Receives onConnect results so that the connection id and config fields are written on the
     * main thread.
     */
    private Handler mMainHandler = new MainHandler(Looper.getMainLooper());
    /**
     * Retry schedule for loopMessage while the status is Failure: entry mCur is how many ping
     * periods to wait before the next reConnect. With a 5 s period, the first reconnect comes
     * after 5 s, the second 10 s later, then 20 s, 30 s, 40 s and 50 s; after six reconnects the
     * loop stops.
     */
    private static final int[] mRetryCount = new int[]{1, 2, 4, 6, 8, 10};
    /**
     * Index into mRetryCount; it is reset to 0 whenever a ping tick finds the socket Connected, so
     * the schedule restarts after each recovery.
     */
    private volatile int mCur = 0;
    private String mWsUrl;
    private String mConnectionId;
    // ws 生命周期
    private int mLifeCycleTimer = 0;
    /**
     * CDN link from ws_config, passed to NetQualityUtils.netCheck on each successful ping; it
     * stays null until an onConnect carries ws_config.
     */
    private String mNetCheckLink = null;
    // 音量的配置
    private boolean mVoiceRateEnable;
    /**
     * These voice flags default to false, so uploadMessage drops all voice data until the server
     * config enables it; they are also broadcast by sendBroadToConfigChange.
     */
    private boolean mVoiceVolumeEnable;
    private int mVoiceVolumeInterval;

    public String getConnectionId() {
        return mConnectionId;
    }

    /**
     * Private so that the Holder instance is the only one. The CopyOnWriteArrayList lets callers
     * on any thread add queued messages while processDelayMessage removes them.
     */
    private KeepAliveService() {
        mDelayMessages = new CopyOnWriteArrayList<>();
    }

    /**
     * The callback runs on the new thread, not the caller's, after its looper is prepared; any
     * start, stop or record call made before onThreadOk fires is dropped or logged as a null
     * handler.
     */
    public void init(final ServiceThreadCallBack serviceThreadCallBack) {
        mHandlerThread = new ServiceHandlerThread(TAG, new ServiceThreadCallBack() {
            @Override
            public void onThreadOk() {
                // Created inside onLooperPrepared, so getLooper() already returns a looper without
                // blocking.
                mServiceHandler = new ServiceHandler(mHandlerThread.getLooper());
                if (serviceThreadCallBack != null) {
                    serviceThreadCallBack.onThreadOk();
                }
            }
        });
        mHandlerThread.start();
    }

    public String getWsUrl() {
        return mWsUrl;
    }

    private class ServiceHandler extends Handler {

        public ServiceHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            VrLog.log("webSocket handleMessage: " + msg.what + " :" + msg.obj);
            switch (msg.what) {
                case SERVICE_ACTION_START:
                    String wsUrl = (String) msg.obj;
                    // Passing the singleton as the ConnectionHandler routes the connection's
                    // callbacks back to onConnect and the other overrides below.
                    WebSocketManager.getInstance().connect(wsUrl, KeepAliveService.getInstance());
                    break;
                case SERVICE_ACTION_RECONNECT:
                    WebSocketManager.getInstance().reConnect();
                    break;
                case SERVICE_ACTION_SEND_MESSAGE:
                    String message = (String) msg.obj;
                    WebSocketManager.getInstance().send(message);
                    break;
                case SERVICE_ACTION_STOP:
                    // Closing only from a state other than Closed or Closing means a second stop
                    // request does not close the socket again.
                    if (WebSocketManager.getInstance().getStatus() != ConnectionStatus.Closed && WebSocketManager.getInstance().getStatus() != ConnectionStatus.Closing) {
                        WebSocketManager.getInstance().close();
                    }
                    break;
            }
        }
    }

    /**
     * The URL is stored right away, so getWsUrl returns it even though connect runs later on the
     * service thread.
     */
    public void start(String wsUrl) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        this.mWsUrl = wsUrl;
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_START;
        message.obj = wsUrl;
        mServiceHandler.sendMessage(message);
    }

    public void stop() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_STOP;
        mServiceHandler.sendMessage(message);
    }

    public void reConnect() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        Message message = Message.obtain();
        message.what = SERVICE_ACTION_RECONNECT;
        mServiceHandler.sendMessage(message);
    }

    private Runnable mDelayStopRunnable = null;

    /**
     * Waits the server-given lifetime plus one second; for example, an app_ws_life_cycle of 30
     * gives 31 s, and with no config yet (0) the stop fires after 1 s.
     */
    public void delayStop() {
        delayStop(mLifeCycleTimer + 1);
    }

    /**
     * Works because the same Runnable object is reused, so removeCallbacks can match it by
     * identity.
     */
    public void clearDelayStop() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (mDelayStopRunnable != null) {
            mServiceHandler.removeCallbacks(mDelayStopRunnable);
        }
    }

    public void delayStop(final int delay) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        VrLog.log("delayStop delay: " + delay);
        // Built once and kept, so every later delayStop posts the same object that clearDelayStop
        // removes.
        if (mDelayStopRunnable == null) {
            mDelayStopRunnable = new Runnable() {
                @Override
                public void run() {
                    VrLog.log("delayStop delay: " + delay + "s ok");
                    stop();
                }
            };
        }
        // The delay is in seconds and is converted to milliseconds for postDelayed.
        mServiceHandler.postDelayed(mDelayStopRunnable, delay * 1000);
    }

    public boolean isWebSocketAlive() {
        // Only Connected counts as alive; any other status makes the record methods queue instead
        // of send.
        return WebSocketManager.getInstance().getStatus() == ConnectionStatus.Connected;
    }

    /**
     * 记录行为
     */
    public void recordAction(int action, String aid) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        // Serializes a "webview" event carrying the action code, with aid stored as the extra's
        // key.
        msg.obj = ActionCommand.newBuilder().event("webview")
                .data(ActionCommand.ActionData.newBuilder().action(action).extra(ExtraDataBean.newBuilder().key(aid).build()).build()).build().toString();
        // Offline path: the Message is held unsent in the queue; once it holds 200 entries, the
        // new message is discarded and the older ones are kept.
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }
        mServiceHandler.sendMessage(msg);
    }


    /**
     * 错误日志
     */
    public void logAction(String requestId, String appId, String scheme, String roomCode, String userId, String ticket, int timeStamp, String summary, String info) {
        // Every argument is copied into a LogCommand, and the result is sent or queued like the
        // other record methods.
        Message msg = Message.obtain();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        msg.obj = LogCommand.newBuilder()
                .requestId(requestId)
                .appId(appId)
                .scheme(scheme)
                .roomCode(roomCode)
                .userId(userId)
                .ticket(ticket)
                .timeStamp(timeStamp)
                .summary(summary)
                .info(info).build().toString();
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }
        mServiceHandler.sendMessage(msg);
    }

    public void digRtc(String code, Map<String, String> actions) {
        // Shorthand for digAction with the event name "rtc".
        digAction("rtc", code, actions);
    }

    /**
     * dig web
     */
    public void digAction(String key, String code, Map<String, String> actions) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (actions == null) {
            VrLog.log("webSocket digAction actions == null");
            return;
        }
        // Writes into the caller's own map, replacing any existing "digId" entry with code, before
        // the whole map becomes the JSON data.
        actions.put("digId", code);
        Message msg = Message.obtain();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        msg.obj = DigCommand.newBuilder()
                .event(key)
                .data(new JSONObject(actions)).build().toString();
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size() + " is added to delayMessages");
            return;
        }
        mServiceHandler.sendMessage(msg);
    }


    /**
     * Unlike the record methods, this path applies no 200 cap, so the ping loop can still add to
     * the queue when it is full.
     */
    public void sendMessage(Message message) {
        if (!isWebSocketAlive()) {
            mDelayMessages.add(message);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        mServiceHandler.sendMessage(message);
    }

    /**
     * Drains the queue first-in first-out by sending the head and then removing it, calling itself
     * again until the list is empty, so the recursion goes as deep as the queue is long. Messages
     * go to the service thread whatever the socket status is at that moment.
     */
    public void processDelayMessage() {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null.. no way");
            return;
        }
        if (mDelayMessages.size() == 0) {
            return;
        }
        Message message = mDelayMessages.get(0);
        mServiceHandler.sendMessage(message);
        // remove(Object) deletes the first element equal to this instance, which is the head that
        // was just sent.
        mDelayMessages.remove(message);
        processDelayMessage();
    }


    /**
     * Holder idiom: the instance is created when getInstance first loads Holder, and the JVM's
     * class initialization makes it a single instance.
     */
    private static class Holder {
        private static KeepAliveService instance = new KeepAliveService();
    }

    public static KeepAliveService getInstance() {
        return Holder.instance;
    }


    public interface ServiceThreadCallBack {
        void onThreadOk();
    }

    /**
     * handler thread
     */
    private class ServiceHandlerThread extends HandlerThread {

        private final ServiceThreadCallBack mServiceThreadCallBack;

        public ServiceHandlerThread(String name, ServiceThreadCallBack serviceThreadCallBack) {
            super(name);
            this.mServiceThreadCallBack = serviceThreadCallBack;
        }

        @Override
        protected void onLooperPrepared() {
            if (mServiceThreadCallBack != null) {
                mServiceThreadCallBack.onThreadOk();
            }
        }
    }

    /**
     * Posts a one-shot Runnable that re-posts itself, so it acts as a loop with period in seconds;
     * count is the number of Failure ticks since the last reconnect. Connected sends a ping and
     * resets both counters; Failure advances the retry schedule; any other status ends the loop
     * without re-posting.
     */
    public void loopMessage(final int period, final int count) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        try {
            mServiceHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    ConnectionStatus status = WebSocketManager.getInstance().getStatus();
                    // Ends the loop; only a later onConnect, through handleMainMessage, starts a
                    // new one.
                    if (status == ConnectionStatus.Init || status == ConnectionStatus.Closed || status == ConnectionStatus.Closing) {
                        VrLog.log("loopMessage status ~ " + status);
                        return;
                    }
                    if (status == ConnectionStatus.Connected) {
                        mCur = 0;
                        Message msg = Message.obtain();
                        msg.what = SERVICE_ACTION_SEND_MESSAGE;
                        // The ping carries download speed, network type, battery level, and free
                        // and used memory, each read at the moment of the tick.
                        msg.obj = SystemInfoCommand.newBuilder().event("ping")
                                .data(SystemInfoCommand.DataBean.newBuilder()
                                        .net_quality(SystemInfoCommand.DataBean.NetQualityBean.newBuilder()
                                                .score(NetQualityUtils.getDownSpeed())
                                                .build())
                                        .net_type(SystemInfoCommand.DataBean.NetTypeBean.newBuilder()
                                                .type(IntenetUtil.getNetworkState())
                                                .build())
                                        .battery(SystemInfoCommand.DataBean.BatteryBean.newBuilder()
                                                .leave(BatteryUtil.batteryLevel())
                                                .build())
                                        .memory(SystemInfoCommand.DataBean.MemoryBean.newBuilder()
                                                .leave(MemoryUtils.getMemoryLeft())
                                                .used(MemoryUtils.getMemoryInfo())
                                                .build())
                                        .build()).build().toString();
                        // Goes through sendMessage, so the ping is queued if the status changes to
                        // something other than Connected before it is sent.
                        sendMessage(msg);
                        NetQualityUtils.netCheck(mNetCheckLink);
                        loopMessage(period, 0);
                    } else if (status == ConnectionStatus.Failure) {
                        // Once all six schedule entries are used up, the loop ends here without
                        // reconnecting again.
                        if (mRetryCount.length <= mCur) {
                            return;
                        }
                        final int max = mRetryCount[mCur];
                        int newCount = count + 1;
                        // Trace with mCur 1 (max 2): a tick with count 0 becomes 1 and waits; the
                        // next tick makes it 2, which equals max, so it reconnects, mCur becomes 2
                        // and count starts again at 0.
                        if (newCount == max) {
                            reConnect();
                            mCur++;
                            newCount = 0;
                        }
                        loopMessage(period, newCount);
                    }
                }
            }, period * 1000);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }


    private class MainHandler extends Handler {

        public MainHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(@NonNull Message msg) {
            handleMainMessage(msg);
        }
    }


    @Override
    public void onConnect(CommandResult connectResult) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        Message msg = Message.obtain();
        msg.what = ON_CONNECT;
        msg.obj = connectResult;
        mMainHandler.sendMessage(msg);
    }

    @Override
    public void onMessage(CommandResult result) {
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onClosed() {

    }

    private void sendBroadToConfigChange() {
        // Prefers the in-process context and WebViewInProcessService.ACTION; if that context is
        // null, it uses VrBase's context with WebViewServer.ACTION. If both contexts are null,
        // nothing is sent.
        Context context = VrBaseInProcess.getApplicationContext();
        String action = WebViewInProcessService.ACTION;
        if (context == null) {
            context = VrBase.getApplicationContext();
            action = WebViewServer.ACTION;
        }

        Intent broadIntent = new Intent();
        broadIntent.setAction(action);
        broadIntent.putExtra(VrBase.MESSAGE_KEY, VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS);
        // The three voice settings go into a Message Bundle, which is attached to the intent as a
        // Parcelable extra next to the MESSAGE_KEY marker.
        Message message = MessageUtils.fillMsg(VrBase.MESSAGE_KEY_CHANGE_RTC_SETTINGS);
        Bundle bundle = new Bundle();
        bundle.putBoolean("VoiceRateEnable", mVoiceRateEnable);
        bundle.putInt("VoiceVolumeInterval", mVoiceVolumeInterval);
        bundle.putBoolean("VoiceVolumeEnable", mVoiceVolumeEnable);
        message.setData(bundle);
        broadIntent.putExtra(VrBase.MESSAGE_VALUE, message);
        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            LocalBroadcastManager.getInstance(context).sendBroadcast(broadIntent);
        }
    }

    private void handleMainMessage(@NonNull Message msg) {
        // Connection config is applied only for ON_CONNECT; the ping loop and broadcast start only
        // if the result includes ws_config, while the queue is flushed in every case.
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        switch (msg.what) {
            case ON_CONNECT:
                CommandResult result = (CommandResult) msg.obj;
                if (result.getData() != null) {
                    this.mConnectionId = result.getData().getConnection_id();
                    if (result.getData().getWs_config() != null) {
                        mLifeCycleTimer = result.getData().getWs_config().getApp_ws_life_cycle();
                        mNetCheckLink = result.getData().getWs_config().getCdn_file_link();
                        mVoiceRateEnable = result.getData().getWs_config().isVoice_rate_enable();
                        mVoiceVolumeEnable = result.getData().getWs_config().isVoice_volume_enable();
                        mVoiceVolumeInterval = result.getData().getWs_config().getVoice_volume_interval();
                        // ping_interval is taken in seconds; each connect that carries ws_config
                        // starts one more loop chain.
                        loopMessage(result.getData().getWs_config().getPing_interval(), 0);
                        sendBroadToConfigChange();
                    }
                }
                // Queued messages are sent after the config is stored, so each connect with a
                // status of Connected empties what built up while offline.
                processDelayMessage();
                break;
        }
    }

    public void recordException(String event, String action, String desc) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        // A null or empty desc is sent as an empty string instead.
        String descT = "";
        if (!TextUtils.isEmpty(desc)) {
            descT = desc;
        }
        Message msg = new Message();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        msg.obj = ExceptionCommand.newBuilder().event(event).data(ExceptionCommand.ExceptionData.newBuilder().error(action).desc(descT).build()).build().toString();
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        VrLog.log("webSocket recordException what:" + msg.what + " obj: " + msg.obj);
        mServiceHandler.sendMessage(msg);
    }

    public void recordBridge(String type, String desc) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        Message msg = new Message();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        // Serializes a "jsbridge" event with the given type and desc; they are sent or queued in
        // the same way.
        msg.obj = BridgeCommand.newBuilder().event("jsbridge").data(BridgeCommand.BridgeData.newBuilder().type(type).desc(desc).build()).build().toString();
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        VrLog.log("webSocket recordBridge what:" + msg.what + " obj: " + msg.obj);
        mServiceHandler.sendMessage(msg);
    }


    public void recordDigForJs(Uri uri) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        if (uri == null) return;
        // A missing or empty "event" query parameter defaults to "jsupload", and a missing or
        // empty "data" parameter defaults to an empty string.
        String event = uri.getQueryParameter("event");
        String data = uri.getQueryParameter("data");
        if (TextUtils.isEmpty(event)) {
            event = "jsupload";
        }
        if (TextUtils.isEmpty(data)) {
            data = "";
        }
        Message msg = new Message();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        msg.obj = JsCommand.JsCommandBuilder.aJsCommand().withEvent(event).withData(data).build().toString();
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()) {
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        VrLog.log("webSocket recordDigForJs what:" + msg.what + " obj: " + msg.obj);
        mServiceHandler.sendMessage(msg);
    }

    private boolean checkDelayIsMax() {
        if (mDelayMessages != null) {
            // Shared cap of 200 queued messages for the record and upload methods; at or above it,
            // new messages are dropped.
            return mDelayMessages.size() >= 200;
        }
        return false;
    }

    public void uploadMessage(int what, String data, int roomId, String startTime) {
        if (mServiceHandler == null) {
            VrLog.log("mServiceHandler == null");
            return;
        }
        VrLog.log("webSocket uploadMessage for rtc command:" + what + " data: " + data + " roomId: " + roomId);
        Message msg = new Message();
        msg.what = SERVICE_ACTION_SEND_MESSAGE;
        // A what equal to UPLOAD_VOICE_RATE builds a voice-rate command; any other value builds a
        // volume command. Each type returns early when its server flag is false.
        if (what == Command.UPLOAD_VOICE_RATE.getVal()){
            if(!mVoiceRateEnable) return;
            msg.obj = VoiceQualityCommand.newBuilder()
                    .event("live_voice_rate")
                    .clientTime(startTime)
                    .data(VoiceQualityCommand.VoiceQualityData.newBuilder()
                            .roomId(roomId).rate(data).build()).build().toString();
        } else {
            if(!mVoiceVolumeEnable) return;
            msg.obj = VoiceVolumeCommand.newBuilder()
                    .event("live_voice_volume")
                    .clientTime(startTime)
                    .data(VoiceVolumeCommand.VoiceVolumeData.newBuilder()
                            .roomId(roomId).volume(data).build()).build().toString();
        }
        if (!isWebSocketAlive()) {
            if (checkDelayIsMax()){
                VrLog.log("mDelayMessages too large cancel :" + msg.obj);
                return;
            }
            mDelayMessages.add(msg);
            VrLog.log("webSocket not alive :" + mDelayMessages.size());
            return;
        }
        VrLog.log("webSocket recordBridge what:" + msg.what + " obj: " + msg.obj);
        mServiceHandler.sendMessage(msg);
    }
}
