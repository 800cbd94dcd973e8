package com.cydetec.common.vr.client;

import android.os.Message;

import androidx.annotation.NonNull;

import com.cydetec.common.vr.server.ServerInProcess;

/**
 * 与对端通信
 */
public interface Connector {

    /*
    * 连接状态管理
    * */
    interface ConnectListener {
        /*
         * 连接成功
         * */
        void onConnected(boolean reConnect);

        /*
         * 断开连接
         * */
        void onDisconnected(boolean reConnect);

        /**
         * 连接有问题
         */
        void onConnectDied();
    }

    /**
     * client 端通信管理
     */
    interface ClientConnector extends Connector {
        /**
         * 连接服务
         *
         * @param serverClazz     serverClazz: server端实现类
         * @param connectListener 连接管理
         */
        ClientConnector connect(Class<? extends ServerInProcess> serverClazz, ConnectListener connectListener);

        /**
         * 主动断开
         *
         * @param releaseProcess 是否释放进程
         */
        void unConnect(boolean releaseProcess);

        /**
         * 发送消息
         *
         * @param msg NonNull
         */
        void sendMessage(@NonNull Message msg);

        /**
         * 发送消息并取得返回消息
         *
         * @param msg NonNull
         */
        Message sendMessageWithReturn(@NonNull Message msg);

        /**
         * 保持连接
         */
        ClientConnector keepConnect(boolean isKeepAlive);

        /**
         * 重连
         */
        void reConnect();

    }

    /**
     * server 端通信管理
     */
    interface ServerConnector extends Connector {

        /**
         * 接收消息
         *
         * @param msg NonNull
         */
        void onReceiveMessage(@NonNull Message msg);

        /**
         * 接收消息并返回消息
         *
         * @param msg NonNull
         */
        Message onReceiveMessageWithReturn(@NonNull Message msg);

        /**
         * 回调 client 端
         */
        void callBackClient(Message msg);
    }

}
