/*
 * Tests the SDK's web resource cache against a local MockWebServer used as the CDN. The tests
 * check three things: that flagged resources are fetched once and then served from disk, that the
 * common/preload bridge command answers "1" only when every listed URL downloads, and that a
 * prefetched six-face panorama config turns on the native first frame for its own work code only.
 * setUp starts the server and initialises the SDK with a plain host before each test. prefetch
 * must run before the VR page opens, so that the config is already in the database when the page
 * checks for it.
 */
package com.cydetec.common.vr.cache;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.VrTestSupport;
import com.calroto.vr.R;
import com.cydetec.common.vr.VrImageCache;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.util.VrNativeViewUtils;
import com.cydetec.common.vr.view.NativeVRView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.time.Duration;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

/** 默认缓存设置下：WebView 资源走磁盘缓存、/preload、setVrWebViewCache 之后的 native 首帧 */
@RunWith(RobolectricTestRunner.class)
public class WebCacheTest {

    /**
     * Bytes the dispatcher serves as an image/png body; intercepted responses are compared byte
     * for byte against this array.
     */
    private static final byte[] PNG = Base64.decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8BQDwAEhQGAhKmMIQAAAABJRU5ErkJggg==", 0);
    /**
     * Sixteen-character work code that goes into both the prefetched config and the VR URL path;
     * the negative case uses a URL that differs only in its first four characters.
     */
    private static final String WORK_CODE = "abcd1234efgh5678";

    private final MockWebServer cdn = new MockWebServer();
    private Activity host;

    @Before
    public void setUp() throws IOException {
        // Any path starting with /missing gets a 404, so preload can be shown to fail on an HTTP
        // error; every other path returns the same image bytes.
        cdn.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if (request.getPath().startsWith("/missing")) {
                    return new MockResponse().setResponseCode(404);
                }
                return new MockResponse().setHeader("Content-Type", "image/png").setBody(new Buffer().write(PNG));
            }
        });
        // Port 0 lets the OS pick a free port; cdn.url builds every request URL from it, so tests
        // never hard-code the port.
        cdn.start(InetAddress.getByName("127.0.0.1"), 0);
        VrTestSupport.init(new VrTestSupport.Host());
        // Plain activity from which each test starts its VR page.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws IOException {
        cdn.shutdown();
    }

    @Test
    public void webViewAnswersCacheableResourcesFromTheDiskCache() throws IOException {
        WebView webView = VrTestSupport.webView(VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/vr/x")).get());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // The query flag marks this URL as cacheable; /index.html below has no flag, so the
        // interceptor returns null and leaves the load to WebView.
        String cacheable = cdn.url("/app.js?realseeproxycache").toString();

        assertArrayEquals(PNG, new Buffer().readFrom(client.shouldInterceptRequest(webView, cacheable).getData()).readByteArray());
        // The second interception must come from disk: the server's request count below stays at 1
        // after both calls.
        assertArrayEquals(PNG, new Buffer().readFrom(client.shouldInterceptRequest(webView, cacheable).getData()).readByteArray());
        assertNull(client.shouldInterceptRequest(webView, cdn.url("/index.html").toString()));
        assertEquals(1, cdn.getRequestCount());
    }

    @Test
    public void preloadFetchesAndDecodesOrAnswers0() throws Exception {
        Activity vr = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/vr/x")).get();
        String image = cdn.url("/pre.png").toString();

        // One reachable URL, so preload downloads it and answers "1".
        assertEquals("1", preload(vr, "[\"" + image + "\"]"));
        VrImageCache.getInstance().setTrueRequest(false);
        // The preload also decoded the image into VrImageCache under its URL.
        assertNotNull(VrImageCache.getInstance().get(image));
        // The second URL points at port 1 on localhost and is expected to fail, so the whole
        // answer is "0" even though the first image is already cached.
        assertEquals("0", preload(vr, "[\"" + image + "\",\"http://127.0.0.1:1/no.png\"]"));
        // The dispatcher's 404 for /missing also gives "0".
        assertEquals("0", preload(vr, "[\"" + cdn.url("/missing.png") + "\"]"));
        // Same reset as in preload(); the next call sends no urls parameter at all.
        VrTestSupport.webView(vr).loadUrl("about:blank");
        assertEquals("0", VrTestSupport.callAndBackfeed(vr, "common/preload", null)); // 没有 urls
    }

    @Test
    public void nativeFirstFrameForTheCachedWorkCodeOnly() throws Exception {
        prefetch(WORK_CODE, cdn.url("/face.png").toString());

        // The work code and pano_index=2 match the config that prefetch stored as
        // getVrCacheConfig(WORK_CODE, 2), so the native view is put into vr_native.
        Activity vr = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/vr/" + WORK_CODE + "?pano_index=2")).get();
        ViewGroup vrNative = vr.findViewById(R.id.vr_native);
        NativeVRView nativeView = VrNativeViewUtils.getNativeVRView(vrNative);
        String initial = nativeView.getRouteBackBeanStr();
        // A horizontal drag of 100 px from (100,100) to (200,100) changes the native view's route
        // string.
        nativeView.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 100, 100, 0));
        nativeView.onTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 200, 100, 0));
        assertNotEquals(initial, nativeView.getRouteBackBeanStr());
        // webReady is answered with the native view's current route string, which is the dragged
        // state rather than the initial one.
        assertEquals(nativeView.getRouteBackBeanStr(), VrTestSupport.callAndBackfeed(vr, "common/webReady", null));
        VrTestSupport.callAndBackfeed(vr, "common/closeLoading", null);
        // After closeLoading, 500 ms of main-looper time lets the posted hide run before the layer
        // is checked for GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertEquals(View.GONE, vrNative.getVisibility());

        // A different work code has no cached config, so no native view is created.
        Activity other = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/vr/zzzz1234efgh5678?pano_index=2")).get();
        assertNull(VrNativeViewUtils.getNativeVRView((ViewGroup) other.findViewById(R.id.vr_native)));
        // url 里有不成转义的 %：不走 native，照常打开网页
        Activity stray = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/vr/" + WORK_CODE + "?pano_index=2&t=100%")).get();
        assertNull(VrNativeViewUtils.getNativeVRView((ViewGroup) stray.findViewById(R.id.vr_native)));
    }

    /** 六面图 URL 带缓存标志：预取按去掉标志的 URL 存盘，WebView 随后请求它不再回源，native 首帧仍取得到 */
    @Test
    public void taggedPanoramaFacesAreServedFromThePrefetch() throws Exception {
        String workCode = "tagd1234efgh5678";
        // The face URL carries the cache flag; prefetch stores the file under the URL without it.
        String face = cdn.url("/face.png?realseeproxycache").toString();
        prefetch(workCode, face);
        // Requests made by the prefetch; an interception that reaches the server would raise this
        // count.
        int fetched = cdn.getRequestCount();

        // The interceptor finds the flagged URL's file on disk, so the server count in the next
        // line stays the same.
        assertArrayEquals(PNG, new Buffer().readFrom(WebViewCacheInterceptorInst.getInstance().interceptRequest(face).getData()).readByteArray());
        assertEquals(fetched, cdn.getRequestCount());
        // True because the database holds this work code's config for pano_index 2.
        assertTrue(VrNativeViewUtils.checkShowNativeVr(VrTestSupport.app(), "https://vr.example.com/vr/" + workCode + "?pano_index=2", null));
    }

    /** setVrWebViewCache 之后等六面图预取完、配置存库 */
    private void prefetch(String workCode, String face) throws Exception {
        VrBaseInProcess.init(VrTestSupport.app(), false); // vr 进程中宿主的 init，WebViewInProcessService 在那里建库
        // Starts the background prefetch of the faces and the saving of the config; the loop below
        // waits for it.
        VrBase.setVrWebViewCache(source(workCode, face));
        // Polls up to 250 times, at least 5 s of sleeps, until the database exists and returns the
        // config; a timeout does not fail here, so the later assertions fail instead.
        for (int i = 0; i < 250 && (VrBaseInProcess.getDbUtils() == null || VrBaseInProcess.getDbUtils().getVrCacheConfig(workCode, 2) == null); i++) {
            waitABit();
        }
        Field inited = VrBaseInProcess.class.getDeclaredField("mInited"); // 页面仍按单进程打开
        inited.setAccessible(true);
        // mInited is a static field, so null is the target; clearing it makes VrBaseInProcess
        // count as not initialised.
        inited.setBoolean(null, false);
    }

    /**
     * Sends the URL list as a URL-encoded JSON array and polls up to 250 times for the cb answer;
     * returns null if none arrives.
     */
    private String preload(Activity vr, String urls) throws Exception {
        // Loading about:blank first means answer() cannot return the cb result of an earlier call.
        VrTestSupport.webView(vr).loadUrl("about:blank");
        VrTestSupport.callAndBackfeed(vr, "common/preload", "urls=" + URLEncoder.encode(urls, "UTF-8"));
        String answer = null;
        for (int i = 0; i < 250 && answer == null; i++) {
            waitABit();
            answer = VrTestSupport.answer(vr, "cb");
        }
        return answer;
    }

    /**
     * Builds the single-quoted JSON given to setVrWebViewCache: %s is the work code and %2$s
     * reuses the face URL for all six sides; pano_index 2 ties the config to the lookups with
     * index 2.
     */
    private static String source(String workCode, String face) {
        return String.format("{'config':{'max_time':3600,'android_cache_enable':true,'navive_render_enable':true},"
                + "'data':{'work_code':'%s','pano_index':2,'cache':{'panorama':{'list':[{'left':'%2$s',"
                + "'right':'%2$s','back':'%2$s','front':'%2$s','up':'%2$s','down':'%2$s'}]}},"
                + "'initial':{'quaternion':{'w':1},'latitude':0.25,'longitude':1.5,'fov':70}}}", workCode, face);
    }

    /**
     * The 20 ms sleep gives background threads time to run, then VrTestSupport.idle runs the work
     * they posted.
     */
    private static void waitABit() throws InterruptedException {
        Thread.sleep(20);
        VrTestSupport.idle();
    }
}
