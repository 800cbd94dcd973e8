/*
 * Checks the debug overlay and the debug log file. With debug on and overlay permission, opening a
 * VR page puts a DebugWindow into the WindowManager. Its tabs list bridge calls, system info
 * refreshed every two seconds, and the HTTP log of the config request sent to a local
 * GatewayStandIn. Rows are read by binding list items by hand. tearDown turns debug off in both
 * RsVrSdk and VrBase, so it does not carry into later tests.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.android.vrsdk.VrTestSupport;
import com.calroto.vr.R;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.gateway.GatewayStandIn;
import com.cydetec.common.vr.log.Rogger2;
import com.cydetec.common.vr.util.SPCrossingProcessUtil;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DebugWindowTest.RealTabHost.class, DebugWindowTest.RealTabSpec.class})
public class DebugWindowTest {

    /** Robolectric 的 ShadowTabHost 在 Service 的 context 中不给 TabWidget，调试窗口改用真实的 TabHost、TabSpec */
    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @After
    public void tearDown() {
        RsVrSdk.setDebug(false);
        VrBase.setDebug(false);
    }

    /** 像 VrTestSupport.registerServices 一样交付 DebugService 的 binder */
    private static void registerDebugService() {
        // The created service's onBind binder is registered with the shadow application, so any
        // bindService with this intent connects in-process.
        Intent intent = new Intent(VrTestSupport.app(), DebugService.class);
        ServiceController<DebugService> controller = Robolectric.buildService(DebugService.class, intent).create();
        shadowOf(VrTestSupport.app()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(VrTestSupport.app(), DebugService.class), controller.get().onBind(intent));
    }

    private static DebugWindow debugWindow() {
        WindowManager wm = (WindowManager) VrTestSupport.app().getSystemService(Context.WINDOW_SERVICE);
        // Robolectric's WindowManager shadow keeps every view that was added; the overlay is the
        // first one that is a DebugWindow.
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (view instanceof DebugWindow) {
                return (DebugWindow) view;
            }
        }
        throw new AssertionError("no debug window");
    }

    /** 列表第 position 条显示的文字 */
    private static String row(DebugWindow window, int listId, int position) {
        RecyclerView list = window.findViewById(listId);
        // Creating and binding a holder directly gives the row's text without laying out the
        // RecyclerView; view type 0 is used.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(holder, position);
        View item = holder.itemView;
        // The row text is the title and the description joined by one space, e.g. "AppId app-id".
        return ((TextView) item.findViewById(R.id.cl_debug_item_common_title)).getText() + " "
                + ((TextView) item.findViewById(R.id.cl_debug_item_common_des)).getText();
    }

    @Test
    public void debugOverlayShowsSystemInfoBridgeCallsAndTheNetLog() throws Exception {
        // The local gateway answers the config request with "{}".
        GatewayStandIn gateway = new GatewayStandIn("{}").start();
        ShadowSettings.setCanDrawOverlays(true);
        RsVrSdk.setDebug(true);
        registerDebugService();
        VrTestSupport.init(new VrTestSupport.Host());
        // urlDebug is stored across processes and sends the config request to the gateway, whose
        // URL then shows in the net log.
        SPCrossingProcessUtil.put("urlDebug", gateway.url());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        VrWebviewActivity vr = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/pano")).get();

        // Row 0 of the bridge list is expected to show this call together with its callback name
        // cb.
        VrTestSupport.callAndBackfeed(vr, "common/closeLoading", null);
        DebugWindow window = debugWindow();
        RecyclerView bridge = window.findViewById(R.id.vr_debug_tab_bridge_list);
        assertTrue(bridge.getAdapter().getItemCount() > 0);
        assertTrue(row(window, R.id.vr_debug_tab_bridge_list, 0), row(window, R.id.vr_debug_tab_bridge_list, 0)
                .contains("callAndBackfeed: rsvr://common/closeLoading functionName: cb"));

        // 每 2 秒刷新 system 页
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After the two-second refresh, row 0 is AppId and row 1 is AppSecret, each with its
        // value.
        assertEquals("AppId app-id", row(window, R.id.vr_debug_tab_system_list, 0));
        assertEquals("AppSecret app-secret", row(window, R.id.vr_debug_tab_system_list, 1));

        // 配置请求的 http 日志在 net 页；网关收到第 2 个请求（配置成功后的 WebSocket 握手）时，配置请求的日志已记完
        for (long end = System.currentTimeMillis() + 10000; gateway.requests.size() < 2 && System.currentTimeMillis() < end; Thread.sleep(20)) {
            VrTestSupport.idle();
        }
        ((TabHost) window.findViewById(R.id.vr_debug_tabs)).setCurrentTabByTag("net");
        // After switching to the net tab, another 2 s lets that list refresh before row 0 is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(row(window, R.id.vr_debug_tab_net_list, 0), row(window, R.id.vr_debug_tab_net_list, 0)
                .contains("--> GET " + gateway.url() + GatewayStandIn.CONFIG_PATH.substring(1)));
        gateway.shutdown();
    }

    /** 调试日志写进尚不存在的多级目录 */
    @Test
    public void logFileIsWrittenIntoANewFolder() throws Exception {
        File dir = new File(VrTestSupport.app().getCacheDir(), "a/b/logs");
        // None of a/b/logs exists yet under the cache dir, so logDir must create every level.
        Rogger2.logDir(dir);
        Rogger2.log("hello %s", "log");
        // 日志在 Rogger2 自己的线程里写
        String text = "";
        // Polls for up to 5 s, reading the file only while exactly one exists, until it contains
        // the formatted line.
        for (long end = System.currentTimeMillis() + 5000; !text.contains("hello log") && System.currentTimeMillis() < end; Thread.sleep(20)) {
            File[] files = dir.listFiles();
            if (files != null && files.length == 1) {
                text = new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
            }
        }
        assertTrue(text, text.contains("hello log"));
    }
}
