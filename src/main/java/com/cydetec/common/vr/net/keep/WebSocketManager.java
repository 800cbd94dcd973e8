/*
 * Keeps a single WebSocket connection for the keep-alive channel and acts as its OkHttp listener.
 * One instance, reached through getInstance(), owns an OkHttp client whose cookie jar shares
 * HttpManager's cookie store. On every request that cookie jar swaps any stored cydetec_token
 * cookie for the current access token. connect() opens the socket with a User-Agent and source
 * header and remembers the ConnectionHandler. The listener callbacks then update mStatus and
 * forward parsed CommandResult messages, closes and failures to that handler. A read-write lock
 * keeps the socket reference from being replaced while send, close or cancel is using it.
 */
package com.cydetec.common.vr.net.keep;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.net.api.HttpManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

public class WebSocketManager extends WebSocketListener implements KeepAliveConnection {
    private static final String TAG = WebSocketManager.class.getSimpleName();
    /**
     * 1000 is the WebSocket status code for a normal closure.
     */
    private static final int CLOSE_CODE = 1000;
    private OkHttpClient mClient;
    private WebSocket mWebSocket;
    /**
     * Volatile because both caller threads and the OkHttp listener callbacks write it, while
     * getStatus() reads it without the lock.
     */
    private volatile ConnectionStatus mStatus = ConnectionStatus.Init;
    /**
     * The write lock is held when mWebSocket is replaced (connect, reConnect), and the read lock
     * when it is only used (send, close, cancel). Several users can therefore run together, but
     * not during a swap.
     */
    private ReadWriteLock mLock = new ReentrantReadWriteLock();
    private ConnectionHandler mConnectionHandler;
    /**
     * Sent as the Realsee-VR-Source header. A change only takes effect on the next connect(),
     * because reConnect() reuses the earlier request with its old headers.
     */
    private String source = "realsee_vr";

    public void setSource(String source) {
        this.source = source;
    }

    private WebSocketManager() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .cookieJar(new CookieJar() {
                    @Override
                    public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
                        HttpManager.getInstance().saveCookies(httpUrl, list);
                    }

                    @Override
                    public List<Cookie> loadForRequest(HttpUrl httpUrl) {
                        // The shared map's monitor is held for the whole read-modify-write, so the
                        // entry for this domain is replaced as one step.
                        HashMap<String, List<Cookie>> cookieStore = HttpManager.getInstance().getCookieStore();
                        synchronized (cookieStore) {
                            // Cookies are keyed by top private domain, so a request to
                            // api.example.com reads and writes the "example.com" entry.
                            List<Cookie> cookies = cookieStore.get(httpUrl.topPrivateDomain());
                            cookies = cookies != null ? cookies : new ArrayList<>();
                            // 需要删除lianjia_token这个key
                            List<Cookie> newCookies = new ArrayList<>();
                            newCookies.addAll(cookies);
                            // 使用遍历器删除
                            Iterator<Cookie> iterator = newCookies.iterator();
                            while (iterator.hasNext()) {
                                Cookie cookie = iterator.next();
                                if (cookie.name().equals("cydetec_token")) {
                                    iterator.remove();
                                }
                            }
                            // 但是需要把全局的accessToken添加进去
                            Cookie.Builder builder = new Cookie.Builder();
                            String token = VrBaseInProcess.getAccessToken();
                            if (!TextUtils.isEmpty(token)) {
                                builder = builder.domain(httpUrl.topPrivateDomain())
                                        .path("/")
                                        .name("cydetec_token")
                                        .value(token);
                                newCookies.add(builder.build());
                            }
                            cookieStore.put(httpUrl.topPrivateDomain(), newCookies);
                            return newCookies;
                        }
                    }
                });

        mClient = builder.build();
    }

    public static WebSocketManager getInstance() {
        return Holder.instance;
    }

    @Override
    public void connect(String wsUrl, ConnectionHandler connectionHandler) {
        mLock.writeLock().lock();
        try {
            Request request = new Request.Builder()
                    .header("User-Agent", VrBaseInProcess.getUserAgent())
                    .header("Realsee-VR-Source", source)
                    .url(wsUrl)
                    .build();
            VrLog.log("webSocket UA: " + VrBaseInProcess.getUserAgent());

            // This instance is the listener, so every socket opened here reports to the same
            // callbacks and the same mConnectionHandler. newWebSocket returns at once and the
            // handshake completes asynchronously.
            mWebSocket = mClient.newWebSocket(request, this);
            mStatus = ConnectionStatus.Connecting;
            mConnectionHandler = connectionHandler;
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void reConnect() {
        mLock.writeLock().lock();
        try {
            if (mWebSocket != null) {
                // This replays the previous request (same URL and headers) and does nothing if
                // connect() was never called. The status and handler are left as they were.
                mWebSocket = mClient.newWebSocket(mWebSocket.request(), this);
            }
        } finally {
            mLock.writeLock().unlock();
        }
    }

    @Override
    public void cancel() {
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                mWebSocket.cancel();
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void close() {
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                // The status becomes Closed immediately, before the close handshake finishes.
                // onFailure then keeps Closed rather than switching to Failure.
                mWebSocket.close(CLOSE_CODE, null);
                mStatus = ConnectionStatus.Closed;
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void send(String message) {
        mLock.readLock().lock();
        try {
            if (mWebSocket != null) {
                // OkHttp's send() only enqueues the message. It returns false when the socket is
                // closing, closed or failed, or when its outgoing buffer is full.
                boolean result = mWebSocket.send(message);
                VrLog.log("webSocket send message: " + message + " result: " + result);
            }
        } finally {
            mLock.readLock().unlock();
        }
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        VrLog.log("webSocket onOpen ~~~~~");
        // Open only means the transport is up; the status becomes Connected only once the server
        // sends a CONNECT command.
        mStatus = ConnectionStatus.Open;
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        VrLog.log("webSocket onMessage ~~~~~" + text);
        if (TextUtils.isEmpty(text)) {
            return;
        }
        // Gson returns null for input with no JSON value, which the next check drops.
        CommandResult result = new Gson().fromJson(text, CommandResult.class);
        if (result == null) {
            return;
        }
        handlerResult(result);
    }

    private void handlerResult(CommandResult result) {
        int command = result.getCommand();
        // 需要区分连接消息 和 通知消息
        if (command == Command.CONNECT.getVal()) {
            mStatus = ConnectionStatus.Connected;
            if (mConnectionHandler != null) {
                mConnectionHandler.onConnect(result);
            }
        } else {
            if (mConnectionHandler != null) {
                mConnectionHandler.onMessage(result);
            }
        }
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
        // Binary frames are only logged and never reach the handler.
        VrLog.log("webSocket onMessage ~~~~~ByteString: " + bytes);
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
        VrLog.log("webSocket onClosing ~~~~~code: " + code);
        // Set when the peer starts the close handshake; onClosed follows once it completes.
        mStatus = ConnectionStatus.Closing;
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        VrLog.log("webSocket onClosed ~~~~~code: " + code);
        mStatus = ConnectionStatus.Closed;
        if (mConnectionHandler != null) {
            mConnectionHandler.onClosed();
        }
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        VrLog.log("webSocket onFailure ~~~~~t: " + t.getMessage());
        // This keeps a deliberate close() from being reported as Failure in the status, yet the
        // handler is still told of the failure.
        if (mStatus != ConnectionStatus.Closed) {
            mStatus = ConnectionStatus.Failure;
        }
        if (mConnectionHandler != null) {
            mConnectionHandler.onFailure();
        }
    }

    @Override
    public ConnectionStatus getStatus() {
        return mStatus;
    }

    /**
     * The holder class is initialised on the first getInstance() call, which creates the single
     * instance and its OkHttp client exactly once.
     */
    private static class Holder {
        private static WebSocketManager instance = new WebSocketManager();
    }
}
