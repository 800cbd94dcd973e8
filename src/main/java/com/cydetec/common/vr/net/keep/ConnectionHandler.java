/*
 * Callbacks for a connection's open, incoming message, failure and close events.
 */
package com.cydetec.common.vr.net.keep;

/**
 * Class:ConnectionHandler
 * Description: 处理事件
 */

public interface ConnectionHandler {
    void onConnect(CommandResult connectResult);

    void onMessage(CommandResult result);

    void onFailure();

    void onClosed();
}
