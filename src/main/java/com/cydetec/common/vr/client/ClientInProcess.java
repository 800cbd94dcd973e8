/*
 * Binds to a ServerInProcess service and exchanges android Message objects with it over the
 * IVrAidlInterface binder. connect stores the listener and server class, then bindServer builds
 * the ServiceConnection and ThreadHandler and binds. On connection a VrMessageListener is
 * registered and a DeathRecipient is linked; both forward into ThreadHandler, so server messages
 * and death notices reach the subclass on the handler's thread. A disconnect or binder death
 * clears mConnection, and when keepConnect(true) was set, reConnect binds again. unConnect
 * releases everything; afterwards no context is held, so bindServer only logs.
 */
package com.cydetec.common.vr.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.cydetec.common.vr.IVrAidlInterface;
import com.cydetec.common.vr.IVrMessageListener;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.ServerInProcess;

import java.lang.ref.WeakReference;

/**
 * 同进程间通信支持
 */
public abstract class ClientInProcess implements Connector.ClientConnector {
    public static final String TAG = ClientInProcess.class.getSimpleName();
    /**
     * This what code marks the death notice that DeathRecipient posts. ThreadHandler.handleMessage
     * routes it to binderDied instead of to the subclass.
     */
    private static final int DEAD_TARGET = 100000000;
    /**
     * The context is held weakly so this client does not keep it from being collected. bindServer
     * and unbindServer read it each time and log when it is gone.
     */
    private WeakReference<Context> mWeakReference;
    private WeakReference<Connector.ConnectListener> mConnectListener;
    private Class<? extends ServerInProcess> mServerClass;
    /**
     * Only when this is true do the disconnect and binder-death paths rebind through reConnect.
     */
    private boolean mKeep;

    private IVrAidlInterface mConnection;
    private ThreadHandler mHandler;
    private DeathRecipient mDeathRecipient;
    private ServiceConnection mServiceConnection;
    private VrMessageListener mVrMessageListener;

    private ClientInProcess() {
    }

    /**
     * @param context 用于绑定服务，以弱引用持有
     */
    public ClientInProcess(Context context) {
        this.mWeakReference = new WeakReference<>(context);
    }

    @Override
    public Connector.ClientConnector connect(Class<? extends ServerInProcess> server, Connector.ConnectListener connectListener) {
        // The listener is stored only on the first connect. Later calls keep the earlier listener
        // until unConnect clears it.
        if (mConnectListener == null) mConnectListener = new WeakReference<>(connectListener);
        this.mServerClass = server;
        bindServer(false);
        return this;
    }

    @Override
    public void unConnect(boolean unbind) {
        // unbindServer needs the context, so it runs before the context reference is cleared
        // below.
        unbindServer(unbind);
        if (mHandler != null) {
            mHandler.destory();
            this.mHandler = null;
        }
        mWeakReference.clear();
        mWeakReference = null;
        if (mConnectListener != null) {
            mConnectListener.clear();
            mConnectListener = null;
        }
        // Removing the death link here means no late death notice can trigger binderDied after
        // teardown. The listener is unregistered here only if unbindServer left it set, which
        // happens when the binder was not alive.
        if (mConnection != null) {
            if (mVrMessageListener != null) {
                try {
                    mConnection.unRegisterMessageListener(mVrMessageListener);
                    mVrMessageListener.clear();
                    mVrMessageListener = null;
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            if (mDeathRecipient != null) {
                mConnection.asBinder().unlinkToDeath(mDeathRecipient, 0);
                mDeathRecipient.clear();
                mDeathRecipient = null;
            }
            mConnection = null;
        }
        mKeep = false;
        mServerClass = null;
    }

    @Override
    public Connector.ClientConnector keepConnect(boolean keep) {
        this.mKeep = keep;
        return this;
    }

    @Override
    public void reConnect() {
        // Nothing happens unless keepConnect(true) was set. Otherwise it unbinds and drops the old
        // ServiceConnection, then binds with a new one created with reConnect true, so listeners
        // receive onConnected(true).
        if (mKeep) {
            unbindServer(true);
            bindServer(this.mKeep);
        }
    }

    /**
     * Message发送的结果会保证返回到处理的线程
     *
     * @param msg 转化为Message的结果
     */
    public abstract void onReceiveMessageFromServer(Message msg);

    @Override
    public void sendMessage(Message msg) {
        // A message is silently dropped while there is no connection or after the remote binder
        // has died.
        if (mConnection == null || !mConnection.asBinder().isBinderAlive())
            return;
        try {
            mConnection.handlerMessage(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Message sendMessageWithReturn(Message msg) {
        // Returns null both when not connected and when the call throws RemoteException.
        if (mConnection == null || !mConnection.asBinder().isBinderAlive())
            return null;
        try {
            return mConnection.handleMessageWithReturn(msg);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindService(Context context, Class<?> cls) {
        if (context == null || cls == null) return;
        Intent intent = new Intent(context, cls);
        // BIND_AUTO_CREATE starts the service if it is not running. The binder arrives later,
        // asynchronously, in mServiceConnection.onServiceConnected.
        context.bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE);
    }

    private void checkDeathRecipient() {
        // Created lazily with the current mHandler. bindServer creates mHandler before binding, so
        // it is set by the time onServiceConnected calls this.
        if (mDeathRecipient == null)
            mDeathRecipient = new DeathRecipient(mHandler);
    }

    /**
     * Runs on the handler thread through the DEAD_TARGET message. The null check makes a repeated
     * notice harmless once mConnection has been cleared.
     */
    private void binderDied() {
        if (mConnection == null) return;
        mConnection.asBinder().unlinkToDeath(mDeathRecipient, 0);
        mConnection = null;
        if (mConnectListener != null && mConnectListener.get() != null)
            mConnectListener.get().onConnectDied();
        reConnect();
    }

    private static class DeathRecipient implements IBinder.DeathRecipient {
        private WeakReference<ThreadHandler> handlerWeakReference;

        public DeathRecipient(ThreadHandler handler) {
            handlerWeakReference = new WeakReference<>(handler);
        }

        public void clear() {
            if (handlerWeakReference != null) handlerWeakReference.clear();
        }

        @Override
        public void binderDied() {
            if (handlerWeakReference != null && handlerWeakReference.get() != null)
                handlerWeakReference.get().sendEmptyMessage(DEAD_TARGET);
        }
    }

    protected void bindServer(final boolean reConnect) {
        // The ServiceConnection is built once and reused until unbindServer clears it. Its
        // callbacks keep the reConnect flag of the bindServer call that created them.
        if (mServiceConnection == null) {
            mServiceConnection = new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    mConnection = IVrAidlInterface.Stub.asInterface(service);
                    try {
                        // A listener left over from an earlier binding is unregistered and rebuilt
                        // around the current mHandler. This way exactly one listener is registered
                        // on the new binder.
                        if (mVrMessageListener != null) {
                            mConnection.unRegisterMessageListener(mVrMessageListener);
                            mVrMessageListener.clear();
                            mVrMessageListener = null;
                        }
                        checkMessageListener();
                        mConnection.registerMessageListener(mVrMessageListener);
                        checkDeathRecipient();
                        // Linking makes a server crash flow DeathRecipient → DEAD_TARGET message →
                        // binderDied.
                        service.linkToDeath(mDeathRecipient, 0);
                        if (mConnectListener != null && mConnectListener.get() != null) {
                            mConnectListener.get().onConnected(reConnect);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Only the connection is cleared here. reConnect then rebinds only when mKeep
                    // is true.
                    mConnection = null;
                    if (mConnectListener != null && mConnectListener.get() != null)
                        mConnectListener.get().onDisconnected(reConnect);
                    reConnect();
                }
            };
        }
        // If the context was collected, nothing is bound and the failure shows only as a log line.
        Context context = mWeakReference != null ? mWeakReference.get() : null;
        if (context == null) {
            VrLog.log("context returns null!");
            return;
        }
        if (mHandler == null)
            mHandler = new ThreadHandler(this);
        // mServerClass comes from connect. Without it the ServiceConnection is prepared, but no
        // bind takes place.
        if (mServerClass != null && mServiceConnection != null)
            bindService(context, mServerClass);
    }

    protected void unbindServer(boolean unbind) {
        if (mConnection != null && mConnection.asBinder().isBinderAlive()) {
            try {
                if (mVrMessageListener != null) {
                    mConnection.unRegisterMessageListener(mVrMessageListener);
                    mVrMessageListener = null;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        Context context = mWeakReference != null ? mWeakReference.get() : null;
        if (context == null) {
            VrLog.log("context returns null!");
            return;
        }
        // unbindService runs only when unbind is true, but the connection object is dropped either
        // way, so the next bindServer builds a fresh one. If the context is gone, the method
        // returns earlier and mServiceConnection is kept.
        if (mServiceConnection != null && unbind) context.unbindService(mServiceConnection);
        mServiceConnection = null;
    }

    private void checkMessageListener() {
        if (mVrMessageListener == null)
            mVrMessageListener = new VrMessageListener(mHandler);
    }

    /**
     * The server calls this stub with each Message it sends. It forwards the Message to
     * ThreadHandler, so onReceiveMessageFromServer runs on the handler's thread instead of a
     * binder thread.
     */
    private static class VrMessageListener extends IVrMessageListener.Stub {

        /**
         * The handler is held weakly, so the registered stub does not keep the handler or the
         * client alive.
         */
        private WeakReference<ThreadHandler> handlerWeakReference;

        public VrMessageListener(ThreadHandler handler) {
            handlerWeakReference = new WeakReference<>(handler);
        }

        public void clear() {
            if (handlerWeakReference != null) handlerWeakReference.clear();
        }

        @Override
        public void dispatchMessage(Message msg) throws RemoteException {
            if (handlerWeakReference != null && handlerWeakReference.get() != null) {
                ThreadHandler handler = handlerWeakReference.get();
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Uses the looper of the thread that first ran bindServer and holds the client weakly. After
     * destory, or once the client is collected, every message is ignored.
     */
    private static class ThreadHandler extends Handler {
        private WeakReference<ClientInProcess> mClientWeakReference;

        ThreadHandler(ClientInProcess client) {
            this.mClientWeakReference = new WeakReference<>(client);
        }


        private void destory() {
            if (mClientWeakReference != null) {
                mClientWeakReference.clear();
                mClientWeakReference = null;
            }
        }

        @Override
        public void handleMessage(Message msg) {
            if (mClientWeakReference != null && mClientWeakReference.get() != null) {
                if (msg.what == DEAD_TARGET)
                    mClientWeakReference.get().binderDied();
                else
                    mClientWeakReference.get().onReceiveMessageFromServer(msg);
            }
        }
    }
}
