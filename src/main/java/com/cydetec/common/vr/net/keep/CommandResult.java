/*
 * Models the result record for a command: a numeric code, the command value, messages, module, and
 * request and trace ids, plus a data object. The data object carries connection details and an
 * optional ws_config block of intervals, a CDN link and voice reporting switches. Fields are plain
 * values with getters and setters, and toString renders the whole tree, printing absent nested
 * objects as null.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

@Keep
public class CommandResult {


    /**
     * code : 1000
     * command : 0
     * data : {}
     * message : command error
     * module : incoming
     * request_id : incoming-14084-15485715726141116
     * system_message : command error
     * trace_id : incoming-14084-15485715726141116
     */
    private int code;
    /**
     * Primitive ints default to 0, so a result with no command value reads the same as one for
     * PING, whose Command value is 0.
     */
    private int command;
    /**
     * May be null; every access to ws_config, connection_id and the other nested fields must guard
     * against it.
     */
    private DataBean data;
    /**
     * message and system_message are separate fields; the sample above shows both set to the same
     * text.
     */
    private String message;
    private String module;
    private String request_id;
    private String system_message;
    private String trace_id;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getSystem_message() {
        return system_message;
    }

    public void setSystem_message(String system_message) {
        this.system_message = system_message;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    @Keep
    public static class DataBean {
        private WsConfigDataBean ws_config;
        private String ws_ping_result;
        /**
         * Like ws_ping_result and create_connection, this is held as a String, so any flag-like or
         * numeric meaning must be parsed by the reader.
         */
        private String connection_id;
        private String create_connection;

        public WsConfigDataBean getWs_config() {
            return ws_config;
        }

        public void setWs_config(WsConfigDataBean ws_config) {
            this.ws_config = ws_config;
        }

        public String getWs_ping_result() {
            return ws_ping_result;
        }

        public void setWs_ping_result(String ws_ping_result) {
            this.ws_ping_result = ws_ping_result;
        }

        public String getConnection_id() {
            return connection_id;
        }

        public void setConnection_id(String connection_id) {
            this.connection_id = connection_id;
        }

        public String getCreate_connection() {
            return create_connection;
        }

        public void setCreate_connection(String create_connection) {
            this.create_connection = create_connection;
        }

        @Keep
        public static class WsConfigDataBean {

            /**
             * Units are not given here; ping_interval, app_ws_life_cycle and voice_volume_interval
             * are raw ints whose unset value is 0, so 0 cannot be told apart from not provided.
             */
            private int ping_interval;
            private int app_ws_life_cycle;
            private String cdn_file_link;
            /**
             * The two voice flags and voice_volume_interval have getters but no setters, unlike
             * the other fields, so code using this class can only read them.
             */
            private boolean voice_rate_enable;
            private boolean voice_volume_enable;
            private int voice_volume_interval;

            public int getApp_ws_life_cycle() {
                return app_ws_life_cycle;
            }

            public void setApp_ws_life_cycle(int app_ws_life_cycle) {
                this.app_ws_life_cycle = app_ws_life_cycle;
            }

            public String getCdn_file_link() {
                return cdn_file_link;
            }

            public void setCdn_file_link(String cdn_file_link) {
                this.cdn_file_link = cdn_file_link;
            }

            public int getPing_interval() {
                return ping_interval;
            }

            public void setPing_interval(int ping_interval) {
                this.ping_interval = ping_interval;
            }

            public boolean isVoice_rate_enable() {
                return voice_rate_enable;
            }

            public boolean isVoice_volume_enable() {
                return voice_volume_enable;
            }

            public int getVoice_volume_interval() {
                return voice_volume_interval;
            }

            @Override
            public String toString() {
                return "WsConfigDataBean{" +
                        "ping_interval=" + ping_interval +
                        ", app_ws_life_cycle=" + app_ws_life_cycle +
                        ", cdn_file_link='" + cdn_file_link + '\'' +
                        ", voice_rate_enable=" + voice_rate_enable +
                        ", voice_volume_enable=" + voice_volume_enable +
                        ", voice_volume_interval=" + voice_volume_interval +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "connection_id='" + connection_id + '\'' +
                    ", create_connection='" + create_connection + '\'' +
                    ", ws_config=" + ws_config +
                    ", ws_ping_result='" + ws_ping_result + '\'' +
                    '}';
        }
    }

    /**
     * Nested data and ws_config print through their own toString, or as null when absent.
     */
    @Override
    public String toString() {
        return "CommandResult{" +
                "code=" + code +
                ", command=" + command +
                ", data=" + data +
                ", message='" + message + '\'' +
                ", module='" + module + '\'' +
                ", request_id='" + request_id + '\'' +
                ", system_message='" + system_message + '\'' +
                ", trace_id='" + trace_id + '\'' +
                '}';
    }
}
