/*
 * Builds an upload command whose base fields are filled in at build time and whose payload is a
 * nested action object. Gson turns the whole object into JSON through BaseCommand.toString, using
 * field names as JSON keys.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.bean.ExtraDataBean;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

@Keep
public class ActionCommand extends BaseCommand {

    /**
     * Stamps the command type, client time, source and the keep-alive service's current connection
     * id each time build() runs, so a reused builder gets fresh values on each call.
     */
    private ActionCommand(Builder builder) {
        command = Command.UPLOAD_APP.getVal();
        event = builder.event;
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    private ActionData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static class ActionData {

        private ActionData(Builder builder) {
            action = builder.action;
            extra = builder.extra;
        }

        /**
         * Stays 0 when the builder's action() is never called, and is still written to the JSON
         * because it is a primitive.
         */
        private int action;
        /**
         * Null unless set; with default settings Gson leaves null fields out of the JSON.
         */
        private ExtraDataBean extra;

        public static Builder newBuilder() {
            return new Builder();
        }

        public static final class Builder {
            private int action;
            private ExtraDataBean extra;

            public Builder() {
            }

            public Builder action(int val) {
                action = val;
                return this;
            }

            public Builder extra(ExtraDataBean val) {
                extra = val;
                return this;
            }

            public ActionData build() {
                return new ActionData(this);
            }
        }
    }

    @Keep
    public static final class Builder {
        private String event;
        private ActionData data;

        public Builder() {
        }

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(ActionData val) {
            data = val;
            return this;
        }

        public ActionCommand build() {
            return new ActionCommand(this);
        }
    }
}
