/*
 * Holds the SDK configuration response: a data object with an http section carrying one core
 * string and a websocket section carrying an endpoint and a heartbeat period, alongside the fields
 * inherited from BaseResponse.
 */
package com.cydetec.common.vr.net.api.response;

import androidx.annotation.Keep;

@Keep
public class SdkConfig extends BaseResponse {

    @Keep
    private DataBean data;

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    /**
     * Each section is independent, so either can be null while the other is set, and toString
     * prints a null section as the word null.
     */
    @Keep
    public static class DataBean {

        @Keep
        private HttpBean http;
        @Keep
        private WebsocketBean websocket;

        public HttpBean getHttp() {
            return http;
        }

        public void setHttp(HttpBean http) {
            this.http = http;
        }

        public WebsocketBean getWebsocket() {
            return websocket;
        }

        public void setWebsocket(WebsocketBean websocket) {
            this.websocket = websocket;
        }

        @Keep
        public static class HttpBean {

            private String core;

            public String getCore() {
                return core;
            }

            public void setCore(String core) {
                this.core = core;
            }

            @Override
            public String toString() {
                return "HttpBean{" +
                        "core='" + core + '\'' +
                        '}';
            }
        }

        @Keep
        public static class WebsocketBean {

            private String endpoint;
            /**
             * Kept as a String rather than a number, so any consumer must parse it and handle a
             * missing or non-numeric value itself.
             */
            private String heartbeat_period;

            public String getEndpoint() {
                return endpoint;
            }

            public void setEndpoint(String endpoint) {
                this.endpoint = endpoint;
            }

            public String getHeartbeat_period() {
                return heartbeat_period;
            }

            public void setHeartbeat_period(String heartbeat_period) {
                this.heartbeat_period = heartbeat_period;
            }

            @Override
            public String toString() {
                return "WebsocketBean{" +
                        "endpoint='" + endpoint + '\'' +
                        ", heartbeat_period='" + heartbeat_period + '\'' +
                        '}';
            }
        }

        @Override
        public String toString() {
            return "DataBean{" +
                    "http=" + http +
                    ", websocket=" + websocket +
                    '}';
        }
    }

    /**
     * Also prints request_id, code, status and cost, which are declared in BaseResponse rather
     * than here.
     */
    @Override
    public String toString() {
        return "SdkConfig{" +
                "data=" + data +
                ", request_id='" + request_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", cost=" + cost +
                '}';
    }
}
