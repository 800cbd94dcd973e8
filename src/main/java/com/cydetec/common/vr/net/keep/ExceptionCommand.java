/*
 * Builds the exception upload command, code EXCEPTION (2), whose JSON shape is sketched below. The
 * outer Builder sets the event name and an ExceptionData payload with error and des strings, which
 * is built by its own Builder. build() fills in the command, client time, source scheme and the
 * connection id current at that moment.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

/**
 * {
 * "command" : 2,
 * "client_time" : "...",
 * "connection_id" : "ab123cddeffff",
 * "event" : "exception",
 * "data" :  {
 * "error" : "",
 * "des" : ""
 * }
 * }
 */

@Keep
public class ExceptionCommand extends BaseCommand {

    private ExceptionCommand(Builder builder) {
        command = Command.EXCEPTION.getVal();
        event = builder.event;
        // This is the time of building, not of sending.
        client_time = TimeUtils.getCurrentTimeFull();
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        // Null when data() was never called on the builder.
        data = builder.data;
    }

    private ExceptionData data;

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static class ExceptionData {

        /**
         * Only reachable through ExceptionData.Builder; fields that were not given stay null.
         */
        private ExceptionData(Builder builder) {
            error = builder.error;
            des = builder.des;
        }

        private String error;
        private String des;

        public static Builder newBuilder() {
            return new Builder();
        }

        @Keep
        public static final class Builder {
            private String error;
            private String des;

            public Builder() {
            }

            public Builder error(String val) {
                error = val;
                return this;
            }

            /**
             * Named desc but stores into des, the key the payload carries.
             */
            public Builder desc(String val) {
                des = val;
                return this;
            }

            public ExceptionData build() {
                return new ExceptionData(this);
            }
        }
    }

    @Keep
    public static final class Builder {
        private String event;
        private ExceptionData data;

        public Builder() {
        }

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder data(ExceptionData val) {
            data = val;
            return this;
        }

        public ExceptionCommand build() {
            return new ExceptionCommand(this);
        }
    }
}
