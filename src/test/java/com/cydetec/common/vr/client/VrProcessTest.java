/*
 * Simulates the separate ":vr" process inside one JVM. The test changes Robolectric's process name
 * and swaps the LocalBroadcastManager singleton, so the main and vr processes each get their own
 * local broadcasts. setUp initialises the SDK as the main process, enters the vr process,
 * initialises it there again and opens a VR page. The tests then run page commands and check what
 * reaches the recording Host, which screen a service opens, and whether service bindings are
 * released.
 */
package com.cydetec.common.vr.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.calroto.android.vrsdk.RsFinishBlock;
import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.android.vrsdk.VrTestSupport;
import com.calroto.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.server.WebViewInProcessService;
import com.cydetec.common.vr.util.StaticDataHelper;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Field;
import java.util.Arrays;

/** vr 进程模式：VR 页面在 ":vr" 进程，经 IVrAidlInterface 与主进程的 WebViewServer、宿主的 RsVrCallBack 往来 */
@RunWith(RobolectricTestRunner.class)
public class VrProcessTest {

    private final VrTestSupport.Host host = new VrTestSupport.Host() {
        @Override
        public boolean shareWithParam(Context context, String param) {
            // Each share and action URL is recorded in calls, in order, so tests can compare the
            // whole list.
            calls.add("share " + param);
            return true;
        }

        @Override
        public void actionUrlWithFinishBlock(Context context, String url, RsFinishBlock finishBlock) {
            calls.add(url);
            // Completing the finish block at once lets the answer return to the page within the
            // same callAndBackfeed.
            finishBlock.onFinished("done");
        }
    };
    private String main;
    private String vrProcess;
    private Activity hostActivity;
    private ActivityController<VrWebviewActivity> controller;
    private VrWebviewActivity vr;
    private LocalBroadcastManager mainBroadcasts;

    /** 主进程先 init；打开 VR 页面时 vr 进程启动，其中再 init 一次 */
    @Before
    public void openVrInTheVrProcess() throws Exception {
        main = VrTestSupport.app().getPackageName();
        // The vr process name is the package name with ":vr" added.
        vrProcess = main + ":vr";
        VrTestSupport.init(host);
        hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        // The main process's manager is kept for closeVrFromTheMainProcess; passing null makes
        // getInstance create a fresh manager for the vr process.
        mainBroadcasts = enterProcess(vrProcess, null);
        // Second init, now under the vr process name, as the vr process would run it at startup.
        RsVrSdk.init(VrTestSupport.app(), host);
        controller = VrTestSupport.openVr(hostActivity, new RsVrEntity("https://vr.example.com/pano"));
        vr = controller.get();
    }

    /**
     * 切换进程：进程名及该进程自己的 LocalBroadcastManager（同一 JVM 中它是单例，换掉单例以分开两进程的本地广播），
     * 返回离开的进程的
     */
    private static LocalBroadcastManager enterProcess(String name, LocalBroadcastManager broadcasts) throws Exception {
        ShadowApplication.setProcessName(name);
        // mInstance is LocalBroadcastManager's private static singleton; reading it and then
        // setting it swaps the whole set of registered receivers.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        LocalBroadcastManager left = (LocalBroadcastManager) instance.get(null);
        instance.set(null, broadcasts);
        return left;
    }

    @Test
    public void staticDataComesFromTheHost() {
        // The bridge writes its answer to cb; StaticDataHelper parses it, and the scheme must be
        // the one VrTestSupport configured on the host.
        VrTestSupport.bridge(vr).getStaticData("cb");

        assertEquals(VrTestSupport.SCHEME, StaticDataHelper.getStaticData(VrTestSupport.answer(vr, "cb")).getScheme());
    }

    /** 分享经 VrActivityForResult（主进程）交给宿主 */
    @Test
    public void shareReachesTheHost() {
        // The body carries {"a":1} URL-encoded; the page receives "1" from this call.
        assertEquals("1", VrTestSupport.callAndBackfeed(vr, "common/actionShare", "sharePublicEntity=%7B%22a%22%3A1%7D"));

        // The VR page starts VrActivityForResult for a result instead of calling the host
        // directly.
        ShadowActivity.IntentForResult started = shadowOf(vr).getNextStartedActivityForResult();
        // 宿主的分享界面盖住它又离开后，它关闭并回传结果
        Activity forResult = Robolectric.buildActivity(VrActivityForResult.class, started.intent).setup().pause().resume().get();
        assertTrue(forResult.isFinishing());
        // The result code and intent go back to the VR page, as the system would deliver them.
        shadowOf(vr).receiveResult(started.intent, shadowOf(forResult).getResultCode(), shadowOf(forResult).getResultIntent());

        assertEquals(Arrays.asList("share {\"a\":1}"), host.calls);
    }

    /** 宿主对 actionUrl 的回答经 FakeWebView、callBackClient 回到页面 */
    @Test
    public void anActionUrlsAnswerComesBackToThePage() {
        assertEquals("done", VrTestSupport.callAndBackfeed(vr, "app/detail", "id=7"));
        assertEquals(Arrays.asList(VrTestSupport.SCHEME + "://app/detail?id=7"), host.calls);
    }

    /** 从小窗重开的 VR 页面接手同一个 VrView，页面命令由重开的页面作答 */
    @Test
    public void aScreenReopenedFromTheSmallWindowAnswersThePage() {
        // Overlay permission makes minimize take the small-window path instead of asking for
        // permission.
        ShadowSettings.setCanDrawOverlays(true);
        VrView vrView = VrTestSupport.vrView(vr);
        VrTestSupport.callAndBackfeed(vr, "common/minimize", null);
        // The old VR activity is destroyed, but vrView stays alive in the small window.
        controller.pause().stop().destroy();
        // Tapping the small window's topView starts a new VrWebviewActivity, taken from the app's
        // started intents.
        vrView.getRootView().findViewById(R.id.topView).performClick();
        VrTestSupport.allowNextOpen();
        vr = Robolectric.buildActivity(VrWebviewActivity.class, shadowOf(VrTestSupport.app()).getNextStartedActivity()).setup().get();
        VrTestSupport.idle();

        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // 4L << 30 is 4294967296 bytes; memoryTotal answers totalMem as a decimal string, read
        // through the reopened page's ActivityManager.
        memory.totalMem = 4L << 30;
        shadowOf((ActivityManager) vr.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
        assertEquals(String.valueOf(4L << 30), VrTestSupport.callAndBackfeed(vr, "common/memoryTotal", null));
    }

    /** vr 进程服务收到 200013 广播时打开 VrActivityForResult；Android 要求由 Service 启动的页面带 NEW_TASK（Robolectric 不查） */
    @Test
    public void theVrProcessServiceOpensTheResultScreen() {
        WebViewInProcessService service = Robolectric.buildService(WebViewInProcessService.class).create().get();
        // sendBroadcastSync runs the service's receiver for ACTION on this thread, so the activity
        // has already started when the next line runs.
        LocalBroadcastManager.getInstance(service).sendBroadcastSync(new Intent(WebViewInProcessService.ACTION).putExtra("key", 200013));

        Intent started = shadowOf(VrTestSupport.app()).getNextStartedActivity();
        assertEquals(VrActivityForResult.class.getName(), started.getComponent().getClassName());
        // The broadcast's key is passed on as the "what" extra.
        assertEquals(200013, started.getIntExtra("what", 0));
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** 未经 onClose 就被销毁的页面也解绑 WebViewServer */
    @Test
    public void aScreenDestroyedWithoutCloseUnbinds() {
        VrTestSupport.allowNextOpen();
        ActivityController<VrBaseWebViewActivity> base = Robolectric.buildActivity(VrBaseWebViewActivity.class).setup();
        // VrBaseWebViewActivity bound to the server during setup; this count is the baseline
        // before destroy.
        int bound = shadowOf(VrTestSupport.app()).getBoundServiceConnections().size();
        base.pause().stop().destroy();
        // Destroying the page without onClose must drop exactly one bound connection.
        assertEquals(bound - 1, shadowOf(VrTestSupport.app()).getBoundServiceConnections().size());
    }

    /** 主进程的广播由 WebViewServer 经 AIDL 转给 vr 进程的 WebViewInProcessService，再在 vr 进程广播；宿主收到一次退出 */
    @Test
    public void closeVrFromTheMainProcessClosesTheVrPage() throws Exception {
        // Switches to the main process, giving back its broadcast manager and keeping the vr one
        // for the return.
        LocalBroadcastManager vrBroadcasts = enterProcess(main, mainBroadcasts);
        RsVrSdk.closeVr(hostActivity);
        // Back in the vr process; idle runs the AIDL forward to WebViewInProcessService and its
        // rebroadcast.
        enterProcess(vrProcess, vrBroadcasts);
        VrTestSupport.idle();

        assertTrue(vr.isFinishing());
        controller.pause().stop().destroy();
        // Destroying the finished page reports exit to the host once, so calls holds only "exit".
        assertEquals(Arrays.asList("exit"), host.calls);
    }
}
