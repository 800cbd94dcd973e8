package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calroto.vr.R;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.view.ProgressLayout;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.common.vr.webview.VrWebviewFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** 宿主 App 的用法：init、openVr、closeVr，以及页面加载失败 */
@RunWith(RobolectricTestRunner.class)
public class RsVrSdkStartTest {

    private static final String URL = "https://vr.example.com/pano?loadingType=1"
            + "&coverUrl=https%3A%2F%2Fimg.example.com%2Fq.jpg&logoUrl=https%3A%2F%2Fimg.example.com%2Flogo.png";

    private final VrTestSupport.Host host = new VrTestSupport.Host();
    private Activity hostActivity;

    @Before
    public void initAsAHostApp() {
        VrTestSupport.init(host);
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** init 启动 WebViewServer；openVr 打开的页面加载 url（其参数覆盖实体的封面、水印、加载方式），不加载混合内容，方向、状态栏、返回键随实体 */
    @Test
    public void openVrShowsThePageAsTheEntitySays() {
        assertEquals(WebViewServer.class.getName(),
                shadowOf(VrTestSupport.app()).getNextStartedService().getComponent().getClassName());
        RsVrEntity entity = new RsVrEntity(URL).setCoverUrl("https://img.example.com/entity.jpg")
                .setLoadingType(RsLoadingType.LOADING_NULL).setOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                .setHideStatusBar(false).setSwallowKeyBack(true);

        VrWebviewActivity vr = VrTestSupport.openVr(hostActivity, entity).get();

        WebView webView = VrTestSupport.webView(vr);
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertNotNull(VrTestSupport.bridge(vr));
        assertTrue(webView.getSettings().getUserAgentString().contains(" HostApp/1.0 "));
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertEquals("https://img.example.com/q.jpg", vr.getIntent().getStringExtra("cover_url"));
        assertEquals("https://img.example.com/logo.png", vr.getIntent().getStringExtra("logo_url"));
        assertNotNull(((ImageView) vr.findViewById(R.id.iv_cover)).getDrawable());
        assertEquals(View.VISIBLE, vr.findViewById(R.id.circleProgressGroup).getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, vr.getRequestedOrientation());
        assertEquals(0, vr.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        vr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        vr.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(vr.isFinishing());
    }

    /** closeVr 关闭 VR 页面，宿主收到一次退出；关闭广播经 WebViewServer → 200032 → WebViewInProcessService 转发到 VR 页面所在进程 */
    @Test
    public void closeVrClosesTheVrPage() {
        ActivityController<VrWebviewActivity> controller = VrTestSupport.openVr(hostActivity, new RsVrEntity(URL));
        VrWebviewActivity vr = controller.get();
        final boolean[] relayed = {false};
        LocalBroadcastManager.getInstance(vr).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                relayed[0] |= intent.getBooleanExtra("relay", false);
            }
        }, new IntentFilter(InitSdk.VR_CLOSE_ACTION));

        RsVrSdk.closeVr(hostActivity);
        VrTestSupport.idle();

        assertTrue(relayed[0]);
        assertTrue(vr.isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[exit]", host.calls.toString());
    }

    /** 加载失败时显示失败页（无网络时为无网络页），点击重新加载 */
    @Test
    public void aFailedLoadShowsTheFailureScreenAndATapReloads() {
        VrWebviewActivity vr = VrTestSupport.openVr(hostActivity, new RsVrEntity(URL)).get();
        ViewGroup stateLayout = vr.findViewById(R.id.state_layout);
        ProgressLayout progress = (ProgressLayout) stateLayout.getChildAt(0);
        WebView webView = VrTestSupport.webView(vr);

        failToLoad(webView);
        assertEquals(View.VISIBLE, stateLayout.getVisibility());
        assertTrue(progress.isFailed());

        shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
        progress.getChildAt(progress.getChildCount() - 1).performClick();
        VrTestSupport.idle();
        assertEquals(URL, shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, stateLayout.getVisibility());

        ConnectivityManager cm = (ConnectivityManager) vr.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        failToLoad(webView);
        assertTrue(progress.isNetworkError());
    }

    /** 两秒内的第二次打开被 VrBaseWebViewActivity 丢弃，不算退出 */
    @Test
    public void aSecondOpenWithinTwoSecondsIsDropped() {
        VrTestSupport.openVr(hostActivity, new RsVrEntity(URL));

        RsVrSdk.openVr(hostActivity, new RsVrEntity(URL));
        Intent second = shadowOf(hostActivity).getNextStartedActivity();
        ActivityController<VrWebviewActivity> controller = Robolectric.buildActivity(VrWebviewActivity.class, second).create();
        VrWebviewActivity vr = controller.get();

        assertTrue(vr.isFinishing());
        assertNull(vr.getSupportFragmentManager().findFragmentByTag(VrWebviewFragment.TAG));
        controller.destroy();
        VrTestSupport.idle();
        assertTrue(host.calls.isEmpty());
    }

    private static void failToLoad(WebView webView) {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        client.onPageStarted(webView, URL, null);
        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", URL);
        client.onPageFinished(webView, URL);
    }
}
