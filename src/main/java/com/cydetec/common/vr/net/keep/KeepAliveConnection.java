/*
 * Long-lived connection contract: connect with a handler, reconnect, close, cancel, send command
 * strings, report status.
 */
package com.cydetec.common.vr.net.keep;

/**
 * 长连接接口,核心命令执行.
 *
 */
public interface KeepAliveConnection {

    void connect(String connectUrl, ConnectionHandler connectionHandler);

    void reConnect();

    void close();

    void cancel();

    void send(String command);

    ConnectionStatus getStatus();
}
