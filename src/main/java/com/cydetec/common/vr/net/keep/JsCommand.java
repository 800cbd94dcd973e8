/*
 * Builds an upload command for a JS event and fills the shared BaseCommand fields at build time.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.server.KeepAliveService;

@Keep
public class JsCommand extends BaseCommand {

    /**
     * A plain string, so Gson writes it as a quoted, escaped JSON string even when it holds JSON
     * text.
     */
    private String data;

    public static final class JsCommandBuilder {
        private String data;
        protected String event;

        private JsCommandBuilder() {
        }

        public static JsCommandBuilder aJsCommand() {
            return new JsCommandBuilder();
        }

        public JsCommandBuilder withData(String data) {
            this.data = data;
            return this;
        }

        public JsCommandBuilder withEvent(String event) {
            this.event = event;
            return this;
        }

        /**
         * Sets the inherited protected fields directly, which works because the builder is in the
         * same package. Command type, time, source and connection id are read now, not when the
         * builder was created.
         */
        public JsCommand build() {
            JsCommand jsCommand = new JsCommand();
            jsCommand.event = event;
            jsCommand.data = data;
            jsCommand.command = Command.UPLOAD_JS_EVENT.getVal();
            jsCommand.client_time = TimeUtils.getCurrentTimeFull();
            jsCommand.source = VrBaseInProcess.scheme();
            jsCommand.connection_id = KeepAliveService.getInstance().getConnectionId();
            return jsCommand;
        }
    }
}
