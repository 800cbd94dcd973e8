/*
 * Drives the VR SDK end to end against GatewayStandIn, which records HTTP requests, socket
 * connection ids and socket messages. setUp starts it with ping_interval 1, voice_rate_enable on
 * and app_ws_life_cycle 1, points the SDK at its URL through the urlDebug preference, and clears
 * the API cached in ApiRequest. tearDown destroys the opened screen, stops KeepAliveService and
 * resets the debug flags and the RTC server release. Tests open a VR screen and then poll the
 * gateway's messages with await while advancing the Robolectric main looper, because heartbeats
 * and uploads run on that clock.
 */
package com.cydetec.common.vr.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.android.vrsdk.VrTestSupport;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrConfigManager;
import com.cydetec.common.vr.gateway.GatewayStandIn;
import com.cydetec.common.vr.net.api.request.ApiRequest;
import com.cydetec.common.vr.net.api.response.SdkConfig;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.rtc.net.api.RtcUri;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.Base64;
import java.util.TreeSet;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.HttpException;

@RunWith(RobolectricTestRunner.class)
public class GatewayTest {

    private GatewayStandIn gateway;
    private ActivityController<VrWebviewActivity> mVr;

    @Before
    public void setUp() throws Exception {
        gateway = new GatewayStandIn("{\"ping_interval\":1,\"voice_rate_enable\":true,\"app_ws_life_cycle\":1}").start();
        RsVrSdk.setDebug(true);
        VrTestSupport.init(new VrTestSupport.Host());
        SPCrossingProcessUtil.put("urlDebug", gateway.url());
        // ApiRequest 在进程内只建一次接口（首次请求时的地址），换了网关要重建
        java.lang.reflect.Field api = ApiRequest.class.getDeclaredField("SDK_API");
        api.setAccessible(true);
        // The field is static, so null is passed as the instance. Without this reset, a later test
        // would keep the API built against an earlier test's gateway.
        api.set(null, null);
    }

    @After
    public void tearDown() throws Exception {
        if (mVr != null) {
            mVr.destroy();
        }
        // The keep-alive socket is stopped before the gateway shuts down, so the service is not
        // left attached to a closed server.
        KeepAliveService.getInstance().stop();
        gateway.shutdown();
        RsVrSdk.setDebug(false);
        VrBase.setDebug(false);
        RtcUri.setServerRelease(RtcUri.DEFAULT_SERVER_RELEASE);
    }

    @Test
    public void vrScreenFetchesSignedConfigAndKeepsTheSocket() throws Exception {
        ActivityController<VrWebviewActivity> vr = open();
        // Waiting for the system upload shows the socket is up. The test then expects the config
        // fetch to be the gateway's first recorded HTTP request.
        await(Command.UPLOAD_SYSTEM.getVal());

        RecordedRequest config = gateway.requests.get(0);
        assertEquals(GatewayStandIn.CONFIG_PATH, config.getRequestUrl().encodedPath());
        assertEquals("app-id", config.getHeader("X-Request-APPID"));
        assertEquals(ApiRequest.getUA().trim(), config.getHeader("User-Agent"));
        // Authorization is Base64 of appId:signature:expire, so the uid slot holds "app-id".
        String[] auth = new String(Base64.getDecoder().decode(config.getHeader("Authorization")), StandardCharsets.UTF_8).split(":");
        assertEquals("app-id", auth[0]);
        assertEquals(expectedSignature(config.getRequestUrl(), auth[0], auth[2]), auth[1]);
        // Expire is in seconds and must be within 60 s of System.currentTimeMillis() / 1000.
        assertTrue(Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(auth[2])) < 60);

        // The connection id the gateway saw must come back in two places: in the onPause upload
        // sent after pause, and through the common/wsConnectionId bridge call.
        String connectionId = gateway.connectionIds.get(0);
        vr.pause();
        await(Command.UPLOAD_APP.getVal(), "\"key\":\"onPause\"", "\"connection_id\":\"" + connectionId + "\"");
        assertEquals(connectionId, VrTestSupport.callAndBackfeed(vr.get(), "common/wsConnectionId", null));
    }

    /** 最后一个 VR 页面关闭后长连接在 app_ws_life_cycle + 1 秒后断开；其间重开的页面留住它 */
    @Test
    public void aScreenReopenedAfterACloseKeepsTheSocket() throws Exception {
        ActivityController<VrWebviewActivity> vr = open();
        await(Command.UPLOAD_SYSTEM.getVal());
        vr.get().finish();
        vr.pause().stop().destroy();
        open();

        // Advances the looper 3 s, past the 1 + 1 = 2 s close delay for app_ws_life_cycle 1. The
        // real sleep gives socket work on other threads time to finish before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Thread.sleep(500);
        assertTrue(KeepAliveService.getInstance().isWebSocketAlive());
    }

    @Test
    public void voiceRoomEventsReachTheGateway() throws Exception {
        open();
        await(Command.UPLOAD_SYSTEM.getVal());
        // voice_rate_enable from the gateway config must reach DigUtil by the time the socket is
        // up.
        assertTrue(DigUtil.isVoiceRateEnable());

        // 与 TRtcSdkManager 的调用相同
        DigUtil.uploadDataForVrKeepLive(Command.UPLOAD_VOICE_RATE, "1234", "{\"rtt\":20}");
        // A voice-rate upload goes out under its own command and contains live_voice_rate. The
        // room id passed as the second argument appears as data.voice_room_id.
        JsonObject rate = await(Command.UPLOAD_VOICE_RATE.getVal(), "live_voice_rate");
        assertEquals("1234", rate.getAsJsonObject("data").get("voice_room_id").getAsString());
        DigUtil.onEnterRoomStart(VrTestSupport.app(), "u1", "1234", 1L);
        // Entering a room is expected to send a DIG_LOG message with digId 31770 and event rtc,
        // with roomId taken from the third argument.
        JsonObject dig = await(Command.DIG_LOG.getVal(), "\"digId\":\"31770\"");
        assertEquals("rtc", dig.get("event").getAsString());
        assertEquals("1234", dig.getAsJsonObject("data").get("roomId").getAsString());
    }

    @Test
    public void configFetchFailsOnServerError() throws Exception {
        // A 500 answer on the config path sends reInitConfig down its failure path.
        gateway.answerConfigWith(500);
        // The one-element array lets the anonymous callback hand back its Throwable. It stays null
        // until onFail runs.
        final Throwable[] failure = new Throwable[1];
        VrConfigManager.getInstance().reInitConfig(new ApiRequest.RequestCallBack<SdkConfig>() {
            @Override
            public void onSuccess(SdkConfig sdkConfig) {
            }

            @Override
            public void onFail(Throwable throwable) {
                failure[0] = throwable;
            }
        });
        // Polls for up to 10 s in 20 ms rounds, running pending SDK work through
        // VrTestSupport.idle, because the callback arrives asynchronously.
        for (long end = System.currentTimeMillis() + 10000; failure[0] == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            VrTestSupport.idle();
        }
        // The status arrives as a Retrofit HttpException. A failed fetch must leave no SdkConfig
        // cached.
        assertEquals(500, ((HttpException) failure[0]).code());
        assertNull(VrConfigManager.getInstance().getSdkConfig());
    }

    /** 宿主打开 VR 页面，测试结束时销毁，不留在 VrBaseWebViewActivity 的页面列表里 */
    private ActivityController<VrWebviewActivity> open() {
        // Kept in mVr so tearDown destroys it. If a test calls open twice, only the latest screen
        // is stored.
        mVr = VrTestSupport.openVr(Robolectric.buildActivity(Activity.class).setup().get(), new RsVrEntity("https://vr.example.com/pano"));
        return mVr;
    }

    /** 等网关收到 command 相同且含全部 texts 的消息 */
    private JsonObject await(int command, String... texts) throws InterruptedException {
        // Runs on a 10 s wall-clock deadline in 20 ms sleeps. Each round rescans the whole message
        // list, so a message that arrived before the call also matches.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
            // 心跳按 Robolectric 的时钟延时，每轮推进 100ms
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (String message : gateway.messages) {
                JsonObject json = new JsonParser().parse(message).getAsJsonObject();
                // Matches on the exact command number plus plain substring checks of the raw JSON.
                // Texts must therefore be written as they appear serialized, e.g.
                // "\"key\":\"onPause\"".
                boolean all = json.get("command").getAsInt() == command;
                for (String text : texts) {
                    all &= message.contains(text);
                }
                if (all) {
                    return json;
                }
            }
        }
        // The failure message lists everything the gateway received, to show what arrived instead.
        throw new AssertionError("no command " + command + " " + java.util.Arrays.toString(texts) + " in " + gateway.messages);
    }

    /** 按网关的算法验签：HmacSHA256(按键排序的 method/url/body_crc32, MD5(uid+secret+expire)) */
    private static String expectedSignature(HttpUrl url, String uid, String expire) throws Exception {
        StringBuilder query = new StringBuilder();
        // Query names are sorted by TreeSet and joined as name=value pairs with &, values
        // URL-encoded. A GET with no query gives an empty string, whose CRC32 is 0, so the text
        // starts with body_crc32=0.
        for (String name : new TreeSet<>(url.queryParameterNames())) {
            query.append(query.length() == 0 ? "" : "&").append(name).append('=').append(URLEncoder.encode(url.queryParameter(name), "UTF-8"));
        }
        CRC32 crc = new CRC32();
        crc.update(query.toString().getBytes(StandardCharsets.UTF_8));
        // Only the encoded path goes into url, not the host or the query.
        String text = "body_crc32=" + crc.getValue() + "method=GETurl=" + url.encodedPath();
        // %032X pads the unsigned MD5 to 32 uppercase hex digits, restoring leading zero bytes
        // that BigInteger drops.
        String key = String.format("%032X", new BigInteger(1, MessageDigest.getInstance("MD5").digest((uid + "app-secret" + expire).getBytes(StandardCharsets.UTF_8))));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The same padding is applied to the 32-byte HMAC, giving 64 uppercase hex digits.
        return String.format("%064X", new BigInteger(1, mac.doFinal(text.getBytes(StandardCharsets.UTF_8))));
    }
}
