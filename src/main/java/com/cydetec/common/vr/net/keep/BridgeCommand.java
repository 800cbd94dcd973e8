/*
 * Builds the Bridge upload command that goes out over the keep-alive connection. The outer Builder
 * supplies the event name and a BridgeData payload, which has its own Builder for type, desc and
 * an ExtraDataBean extra. build() stamps the command code, client time, source scheme and current
 * connection id at that moment, so a command built before a reconnect keeps the older id.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

/**
 * Class:BridgeCommand
 * Description: 上传信息
 */

@Keep
public class BridgeCommand extends BaseCommand {

    private BridgeCommand(Builder builder) {
        // UPLOAD_BRIDGE resolves to 12 through Command.getVal().
        command = Command.UPLOAD_BRIDGE.getVal();
        event = builder.event;
        // The time is taken when build() runs, not when the command is later sent.
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    /**
     * Null when the builder's data() is never called.
     */
    private BridgeData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static class BridgeData {

        /**
         * Private, so BridgeData is only created through its Builder; builder fields that were
         * never set stay null.
         */
        private BridgeData(Builder builder) {
            type = builder.type;
            desc = builder.desc;
            extra = builder.extra;
        }

        private String type;
        private String desc;
        private ExtraDataBean extra;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Keep
        public static final class Builder {
            private String type;
            private String desc;
            private ExtraDataBean extra;

            public Builder() {
            }

            public Builder type(String type) {
                this.type = type;
                return this;
            }

            public Builder desc(String desc) {
                this.desc = desc;
                return this;
            }

            public Builder extra(ExtraDataBean val) {
                extra = val;
                return this;
            }

            public BridgeData build() {
                return new BridgeData(this);
            }
        }
    }

    public static final class Builder {
        private String event;
        private BridgeData data;

        public Builder() {
        }

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(BridgeData val) {
            data = val;
            return this;
        }

        public BridgeCommand build() {
            return new BridgeCommand(this);
        }
    }
}
