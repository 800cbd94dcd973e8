/*
 * Builds a user-defined log command with code DIG_LOG (1), an event name and an arbitrary JSON
 * payload. build() stamps the time, source scheme and current connection id, and converts the
 * payload into a Gson tree.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.json.JSONObject;

/**
 * Class:DigCommand
 * Description: 用户自定义日志
 */

@Keep
public class DigCommand extends BaseCommand {

    private DigCommand(Builder builder) {
        command = Command.DIG_LOG.getVal();
        event = builder.event;
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        // 以 json 元素持有，Gson 序列化出的是键值本身而非 JSONObject 的内部字段
        data = builder.data == null ? null : JsonParser.parseString(builder.data.toString());
    }

    @Keep
    private JsonElement data;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static final class Builder {
        private String event;
        private JSONObject data;

        public Builder() {
        }

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(JSONObject val) {
            data = val;
            return this;
        }

        public DigCommand build() {
            return new DigCommand(this);
        }
    }
}
