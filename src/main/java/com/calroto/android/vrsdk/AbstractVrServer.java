/*
 * Server half of the pair: it learns its client from a map handed over by AbstractVrClient.bind,
 * and send forwards straight to that client's onTransact.
 */
package com.calroto.android.vrsdk;

import java.util.Map;

/**
 * 插件服务端：发给客户端的消息由客户端的 onTransact 处理
 */
abstract class AbstractVrServer {

    private AbstractVrClient mClient;

    /**
     * 客户端以 Constants.VR_PLUGIN_NAME 为 key 放在 map 中交过来
     */
    public void bind(Map<String, Object> server) {
        // A null map, a missing key or a value that is not an AbstractVrClient all leave mClient
        // null, so later send calls return null.
        Object client = server == null ? null : server.get(Constants.VR_PLUGIN_NAME);
        mClient = client instanceof AbstractVrClient ? (AbstractVrClient) client : null;
    }

    /**
     * 调用客户端，返回客户端 onTransact 的结果；未绑定时返回 null
     */
    public Object send(String key, Object value) {
        if (mClient == null) {
            return null;
        }
        return mClient.onTransact(key, value);
    }

    protected abstract Object onTransact(String key, Object value);
}
