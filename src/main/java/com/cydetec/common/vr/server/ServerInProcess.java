/*
 * Abstract bound Service on the server side of the AIDL link: its binder lets clients register
 * IVrMessageListener callbacks and push Messages, which are passed on to onReceiveMessage or
 * onReceiveMessageWithReturn. In onCreate it registers a LocalBroadcastManager receiver for the
 * action the subclass returns from messageAction and hands each broadcast to its own onReceive.
 * callBackClient sends a Message back out to every registered client listener.
 */
package com.cydetec.common.vr.server;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.os.Message;
import android.os.Parcel;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.IVrAidlInterface;
import com.cydetec.common.vr.IVrMessageListener;
import com.cydetec.common.vr.base.MsgListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.client.Connector;
import com.cydetec.common.vr.log.VrLog;

/**
 * 跨进程服务端，通过 binder 接收客户端的 message 并回调已注册的监听
 */
public abstract class ServerInProcess extends Service implements Connector.ServerConnector, MsgListener {

    public static final String TAG = ServerInProcess.class.getCanonicalName();
    /**
     * RemoteCallbackList keys listeners by their binder and drops any whose process dies, so dead
     * clients do not stay registered.
     */
    private RemoteCallbackList<IVrMessageListener> mMessageListener = new RemoteCallbackList<>();
    private BroadcastReceiver mReceiver;

    @Override
    public IBinder onBind(Intent intent) {
        return mIVrBinder;
    }

    @Override
    public void onCreate() {
        // The receiver is registered with the listener set to this service; a subclass whose
        // messageAction is empty gets no receiver.
        registerLocalBroadCastReceiver(this);
        super.onCreate();
    }

    private void registerLocalBroadCastReceiver(final MsgListener msgListener) {
        String action = messageAction();
        if (TextUtils.isEmpty(action)) {
            VrLog.log("not define action ");
            return;
        }
        // Unregistering first ensures that calling this again never leaves two receivers attached
        // to the same action.
        unRegisterSelfReceiver(); // 先反注册掉
        IntentFilter filter = new IntentFilter(action);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                VrLog.log("broadcast onReceive: " + this);
                if (msgListener != null) {
                    msgListener.onReceive(context, intent);
                }
            }
        };
        // 动态注册广播，不能通过静态生命注册
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mReceiver, filter);
    }

    protected abstract String messageAction();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If the process is killed, the system restarts the service and redelivers the last intent
        // it received.
        return START_REDELIVER_INTENT;
    }

    @Override
    public void onDestroy() {
        unRegisterSelfReceiver();
        super.onDestroy();
    }

    private void unRegisterSelfReceiver() {
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }

    private IBinder mIVrBinder = new IVrAidlInterface.Stub() {

        @Override
        public void registerMessageListener(IVrMessageListener messageListener) throws RemoteException {
            VrLog.log("registerMessageListener: " + messageListener);
            mMessageListener.register(messageListener);

        }

        @Override
        public void unRegisterMessageListener(IVrMessageListener messageListener) throws RemoteException {
            VrLog.log("unRegisterMessageListener: " + messageListener);
            mMessageListener.unregister(messageListener);
        }

        @Override
        public void handlerMessage(Message message) throws RemoteException {
            VrLog.log("handlerMessage: " + message.what);
            ServerInProcess.this.onReceiveMessage(message);
        }

        @Override
        public Message handleMessageWithReturn(Message msg) throws RemoteException {
            return onReceiveMessageWithReturn(msg);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            try {
                return super.onTransact(code, data, reply, flags);
            } catch (RuntimeException e) {
                e.printStackTrace();
                return false;
            }
        }
    };

    @Override
    public synchronized void callBackClient(Message message) {
        if (message == null) return;
        final int count = mMessageListener.beginBroadcast();
        for (int i = 0; i < count; i++) {
            IVrMessageListener messageListener = mMessageListener.getBroadcastItem(i);
            try {
                if (messageListener != null) {
                    messageListener.dispatchMessage(Message.obtain(message));
                }
            } catch (RemoteException e) {
                if (VrBase.isDebug()) {
                    e.printStackTrace();
                }
            }
        }
        // Must pair with beginBroadcast even when the list was empty, or the next broadcast fails.
        mMessageListener.finishBroadcast();
    }
}
