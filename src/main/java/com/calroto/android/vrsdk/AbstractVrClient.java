/*
 * Client half of an in-process client/server pair that call each other's onTransact directly; bind
 * on the client wires both directions, while the server learns of the client only through the map
 * passed to it.
 */
package com.calroto.android.vrsdk;

import java.util.HashMap;
import java.util.Map;

/**
 * 插件客户端：发给服务端的消息由服务端的 onTransact 处理
 */
abstract class AbstractVrClient {

    private AbstractVrServer mServer;

    /**
     * 双向绑定：记录服务端，并通过插件名把自己交给服务端
     */
    public void bind(AbstractVrServer server) {
        mServer = server;
        Map<String, Object> client = new HashMap<>();
        // The key must be Constants.VR_PLUGIN_NAME because AbstractVrServer.bind looks the client
        // up under it.
        client.put(Constants.VR_PLUGIN_NAME, this);
        server.bind(client);
    }

    /**
     * 调用服务端，返回服务端 onTransact 的结果；未绑定时返回 null
     */
    public Object send(String key, Object value) {
        if (mServer == null) {
            return null;
        }
        return mServer.onTransact(key, value);
    }

    /**
     * Answers messages sent through AbstractVrServer.send.
     */
    protected abstract Object onTransact(String method, Object params);
}
