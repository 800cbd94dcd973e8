/*
 * Checks two parts of the RTC networking layer under Robolectric. The signing test stores an app
 * secret in VrBase, has RtcSignUtils.getAuthorization build a Base64 uid:signature:expire token,
 * and recomputes the signature itself to compare. The cookie test needs two queued responses,
 * consumed in order by two calls through a Retrofit interface built by HttpManager.
 */
package com.cydetec.common.vr.rtc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.rtc.net.api.HttpManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.zip.CRC32;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.ResponseBody;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import retrofit2.Call;
import retrofit2.http.GET;

@RunWith(RobolectricTestRunner.class)
public class RtcSignUtilsTest {

    /** Authorization = base64(uid:签名:expire)，签名为大写十六进制 HmacSHA256 */
    @Test
    public void signsTheRequestWithHmacSha256() throws Exception {
        VrBase.setAppSecret("s3cret");
        String auth = RtcSignUtils.getAuthorization("u7", Collections.<String, Object>singletonMap("a", "1 2"),
                "https://gw.example.com/room", "post");

        // NO_WRAP decodes a token with no line breaks. The three colon-separated parts are, in
        // order, the uid, the signature and the expire.
        String[] parts = new String(Base64.decode(auth, Base64.NO_WRAP), StandardCharsets.UTF_8).split(":");
        assertEquals("u7", parts[0]);
        CRC32 crc = new CRC32();
        // The CRC is expected over the parameter map written as form text, with the space in "1 2"
        // as '+'. So {a: "1 2"} becomes a=1+2.
        crc.update("a=1+2".getBytes(StandardCharsets.UTF_8));
        // The key is the lowercase hex MD5 of uid + secret + expire, and it is upper-cased before
        // use. parts[2] is reused so that the expire the code chose is the one checked.
        String key = hex(MessageDigest.getInstance("MD5").digest(("u7s3cret" + parts[2]).getBytes(StandardCharsets.UTF_8)));
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.toUpperCase().getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        // The fields are joined with no separators, in the order body_crc32, method, url. The
        // lowercase "post" argument must appear as POST.
        String data = "body_crc32=" + crc.getValue() + "method=POSTurl=https://gw.example.com/room";
        assertEquals(hex(mac.doFinal(data.getBytes(StandardCharsets.UTF_8))).toUpperCase(), parts[1]);
    }

    interface Probe {
        @GET("probe")
        Call<ResponseBody> get();
    }

    /** 接口主机设置的 host-only cookie 在下一次请求中带回 */
    @Test
    public void aCookieSetByTheApiHostIsSentBack() throws Exception {
        MockWebServer server = new MockWebServer();
        server.enqueue(new MockResponse().addHeader("Set-Cookie", "sid=1"));
        server.enqueue(new MockResponse());
        server.start();
        try {
            Probe probe = HttpManager.getInstance().createApi(server.url("/").toString(), false, Probe.class);
            probe.get().execute().body().close();
            probe.get().execute().body().close();
            // The first recorded request carries no cookie and is discarded. Only the second must
            // send sid=1 back.
            server.takeRequest();
            assertTrue(String.valueOf(server.takeRequest().getHeader("Cookie")).contains("sid=1"));
        } finally {
            server.shutdown();
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            // Formatter treats a negative Byte as its value plus 256, so each byte always gives
            // exactly two lowercase hex digits.
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
