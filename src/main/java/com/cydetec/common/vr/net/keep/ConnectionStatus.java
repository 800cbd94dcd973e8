package com.cydetec.common.vr.net.keep;

/**
 * Class:Status
 * Description: 连接状态
 */
public enum ConnectionStatus {
    Init,
    /**
     * 开始连接
     */
    Open,
    /**
     * 连接中
     */
    Connecting,
    /**
     * 连接结果
     */
    Connected,
    /**
     * 关闭中
     */
    Closing,
    /**
     * 已经关闭
     */
    Closed,
    /**
     * 失败
     */
    Failure,
}
