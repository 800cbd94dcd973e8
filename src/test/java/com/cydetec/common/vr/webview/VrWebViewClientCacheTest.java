/*
 * Robolectric tests for the VR web view client and VrView. One test calls shouldInterceptRequest
 * against a local MockWebServer and counts server hits to tell network fetches apart from cache
 * answers. The other sends repeated renderer crashes through the client of the current WebView
 * until VrView reports its reload limit.
 */
package com.cydetec.common.vr.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.base.VrBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.InputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class VrWebViewClientCacheTest {

    private final MockWebServer server = new MockWebServer();

    @After
    public void tearDown() throws IOException {
        server.shutdown();
    }

    /** 带缓存标志的 URL 去掉标志后只向服务端取一次，再次请求由磁盘缓存应答；其余 URL 交回 WebView */
    @Test
    public void cachesTaggedUrlsOnly() throws Exception {
        // Only one response is queued and the request count is checked afterwards, so the second
        // identical answer must come from the cache.
        server.enqueue(new MockResponse().setHeader("Content-Type", "image/jpeg").setBody("face"));
        server.start();
        VrBase.initVrCache(RuntimeEnvironment.getApplication());
        // The client and every intercept call get null for the WebView, so the caching path runs
        // with no view at all.
        VrWebViewClient client = new VrWebViewClient(null);
        String url = server.url("/pano/f.jpg?realseeproxycache").toString();

        assertEquals("face", read(client.shouldInterceptRequest(null, url)));
        assertEquals("face", read(client.shouldInterceptRequest(null, url)));
        assertEquals(1, server.getRequestCount());
        // getPath includes any query string, so this expected value shows the tag was removed
        // before the request went out.
        assertEquals("/pano/f.jpg", server.takeRequest().getPath());

        assertNull(client.shouldInterceptRequest(null, server.url("/index.html").toString()));
        assertEquals(1, server.getRequestCount());
    }

    /** 重建次数用完后渲染进程又死去：死掉的 WebView 被移除并销毁，不再留在页面上 */
    @Test
    public void aDeadWebViewPastTheReloadLimitIsRemoved() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VrView vrView = new VrView(activity);
        vrView.setUpWebView(activity);
        RenderProcessGoneDetail crash = new RenderProcessGoneDetail() {
            @Override
            public boolean didCrash() {
                return true;
            }

            @Override
            public int rendererPriorityAtExit() {
                return 0;
            }
        };
        WebView dead = null;
        for (int i = 0; i <= 3; i++) { // 前 3 次重建，第 4 次已到上限
            // The view is read again on every pass so that each crash goes through the client of
            // whichever WebView is current. After the fourth pass, dead holds the view that
            // crashed at the limit.
            dead = vrView.getWebView();
            assertTrue(shadowOf(dead).getWebViewClient().onRenderProcessGone(dead, crash));
        }
        assertTrue(vrView.isReloadMax());
        assertNull(dead.getParent());
        assertTrue(shadowOf(dead).wasDestroyCalled());
    }

    /**
     * The MIME type comes from the Content-Type header and is checked on the cached answer too.
     */
    private static String read(WebResourceResponse response) throws IOException {
        assertEquals("image/jpeg", response.getMimeType());
        try (InputStream in = response.getData()) {
            return new Buffer().readFrom(in).readUtf8();
        }
    }
}
