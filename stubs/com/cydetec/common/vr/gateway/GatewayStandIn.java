// 替代厂商网关（app-gateway）：厂商的网关在此拿不到。
// 本机 127.0.0.1 上的小服务（okhttp 的 mockwebserver）：GET /sdk/startup/cold.json 答一份 SdkConfig，
// 其中 http.core 与 websocket.endpoint 都指向自己；客户端连上 WebSocket 后，像网关一样先发 CONNECT（command 7），
// 带 connection_id 与构造时给的 ws_config。收到的请求、消息和发出的 connection_id 都留下，供示例和测试读取。
package com.cydetec.common.vr.gateway;

import com.cydetec.common.vr.net.keep.Command;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public class GatewayStandIn {

    public static final String CONFIG_PATH = "/sdk/startup/cold.json";
    private static final String WS_PATH = "/ws";

    /** 收到的 HTTP 请求（含 WebSocket 握手） */
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
    /** 客户端经 WebSocket 发来的消息 */
    public final List<String> messages = new CopyOnWriteArrayList<>();
    /** CONNECT 中发给客户端的 connection_id */
    public final List<String> connectionIds = new CopyOnWriteArrayList<>();

    private final MockWebServer mServer = new MockWebServer();
    private final JsonObject mWsConfig;
    private volatile int mConfigCode = 200;

    /**
     * @param wsConfig CONNECT 中下发的 ws_config，如 {"ping_interval":10,"voice_rate_enable":true}
     */
    public GatewayStandIn(String wsConfig) {
        mWsConfig = new JsonParser().parse(wsConfig).getAsJsonObject();
        mServer.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                String path = request.getRequestUrl().encodedPath();
                if (CONFIG_PATH.equals(path)) {
                    return mConfigCode == 200 ? new MockResponse().setBody(config()) : new MockResponse().setResponseCode(mConfigCode);
                }
                if (WS_PATH.equals(path)) {
                    return new MockResponse().withWebSocketUpgrade(new SocketListener());
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    /** 在 127.0.0.1 的空闲端口上启动 */
    public GatewayStandIn start() throws IOException {
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
        return this;
    }

    public void shutdown() throws IOException {
        mServer.shutdown();
    }

    /** 网关地址，debug 模式下 SPCrossingProcessUtil 的 "urlDebug" 填它 */
    public String url() {
        return "http://127.0.0.1:" + mServer.getPort() + "/";
    }

    /** 之后的配置请求以该 HTTP 状态码作答（200 为正常） */
    public void answerConfigWith(int code) {
        mConfigCode = code;
    }

    private String config() {
        JsonObject http = new JsonObject();
        http.addProperty("core", url());
        JsonObject websocket = new JsonObject();
        websocket.addProperty("endpoint", "ws://127.0.0.1:" + mServer.getPort() + WS_PATH);
        JsonObject data = new JsonObject();
        data.add("http", http);
        data.add("websocket", websocket);
        JsonObject config = new JsonObject();
        config.addProperty("request_id", UUID.randomUUID().toString());
        config.addProperty("code", 0);
        config.addProperty("status", "ok");
        config.add("data", data);
        return config.toString();
    }

    private class SocketListener extends WebSocketListener {

        @Override
        public void onOpen(WebSocket webSocket, Response response) {
            String connectionId = UUID.randomUUID().toString();
            connectionIds.add(connectionId);
            JsonObject data = new JsonObject();
            data.addProperty("connection_id", connectionId);
            data.add("ws_config", mWsConfig);
            JsonObject connect = new JsonObject();
            connect.addProperty("code", 0);
            connect.addProperty("command", Command.CONNECT.getVal());
            connect.add("data", data);
            webSocket.send(connect.toString());
        }

        @Override
        public void onMessage(WebSocket webSocket, String text) {
            messages.add(text);
        }

        @Override
        public void onClosing(WebSocket webSocket, int code, String reason) {
            webSocket.close(code, null);
        }
    }
}
