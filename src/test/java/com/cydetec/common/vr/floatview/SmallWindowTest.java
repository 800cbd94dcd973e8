/*
 * Covers the small floating window. With overlay permission, common/minimize closes the VR
 * activity and moves the same VrView into a FloatWindow, and tapping that window reopens a VR
 * activity that takes the view back. Logout or a revoked permission closes the window; without
 * permission the page is sent to settings and answered "0". Bridge calls go straight to the
 * VrView's HybridBridge, so they still work after the activity is gone. tearDown dismisses and
 * releases the FloatViewManager singleton, so no window carries into the next test.
 */
package com.cydetec.common.vr.floatview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.TextView;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.VrTestSupport;
import com.calroto.vr.R;
import com.cydetec.common.vr.VrView;
import com.cydetec.common.vr.browser.HybridBridge;
import com.cydetec.common.vr.init.InitSdk;
import com.cydetec.common.vr.view.WarnConfirmDialog;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.cydetec.common.vr.webview.VrWebviewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SmallWindowTest {

    /**
     * Records host calls; minimize checks that none arrive, so that closing into the small window
     * is not reported as an exit.
     */
    private final VrTestSupport.Host mVrHost = new VrTestSupport.Host();
    private ActivityController<Activity> mHost;

    @After
    public void tearDown() {
        FloatViewManager.getInstance().dismiss();
        FloatViewManager.getInstance().release();
    }

    private ActivityController<VrWebviewActivity> open() {
        VrTestSupport.init(mVrHost);
        mHost = Robolectric.buildActivity(Activity.class).setup();
        return VrTestSupport.openVr(mHost.get(), new RsVrEntity("https://vr.example.com/pano"));
    }

    /** 页面在 VrView 里调用 callAndBackfeed（VrView 可能已不在 VR 页面里） */
    private static void call(VrView vrView, String path) {
        // The bridge is registered on the WebView as HybridBridgeLJ, and the shadow returns that
        // same object.
        HybridBridge bridge = (HybridBridge) shadowOf(vrView.getWebView()).getJavascriptInterface("HybridBridgeLJ");
        bridge.callAndBackfeed(VrTestSupport.body(path, null));
        VrTestSupport.idle();
    }

    private static String lastUrl(VrView vrView) {
        // Answers reach the page as javascript:cb('…') loads, so the last loaded URL is the latest
        // answer.
        return shadowOf(vrView.getWebView()).getLastLoadedUrl();
    }

    /** 有悬浮窗权限时 /minimize：VR 页面关闭（宿主不会收到退出），同一个 VrView 进入小窗 */
    private VrView minimize(String beforePath) {
        ShadowSettings.setCanDrawOverlays(true);
        ActivityController<VrWebviewActivity> controller = open();
        VrView vrView = VrTestSupport.vrView(controller.get());
        // beforePath is called first so each test can set up page state, such as a reported window
        // state, before minimizing.
        call(vrView, beforePath);
        call(vrView, "common/minimize");
        assertTrue(controller.get().isFinishing());
        // The destroyed activity must not take vrView down with it.
        controller.pause().stop().destroy();
        VrTestSupport.idle();
        assertTrue(mVrHost.calls.isEmpty());
        return vrView;
    }

    @Test
    public void minimizeMovesVrViewIntoSmallWindowAndStateChangesTip() {
        // 进入小窗前页面已上报的状态，小窗打开时显示
        VrView vrView = minimize("common/changeWebWindowState?state=1");
        assertTrue(vrView.getRootView() instanceof FloatWindow);
        assertTrue(vrView.isAttachedToWindow());
        assertTrue(vrView.isInSmallMode());
        // minimize answers "1" when the window opens, in contrast to "0" when permission is
        // refused.
        assertEquals("javascript:cb('1')", lastUrl(vrView));
        TextView tip = vrView.getRootView().findViewById(R.id.tipTextView);
        // The tip shows the text for state 1, the state reported before minimizing; state 2 below
        // switches it to the failure text.
        assertEquals("VR带看中", tip.getText().toString());
        call(vrView, "common/changeWebWindowState?state=2");
        assertEquals("加载失败", tip.getText().toString());
        // 退出登录关闭小窗
        InitSdk.logout();
        VrTestSupport.idle();
        // Logout detaches the view and FloatViewManager no longer holds it.
        assertTrue(!vrView.isAttachedToWindow() && FloatViewManager.getInstance().getTakenView() == null);
    }

    @Test
    public void tapOnSmallWindowReopensVrScreenWithSameVrView() {
        VrView vrView = minimize("common/closeLoading");
        vrView.getRootView().findViewById(R.id.topView).performClick();
        VrTestSupport.idle();
        // The tap detaches the view and leaves small mode before the new activity exists.
        assertTrue(!vrView.isAttachedToWindow() && !vrView.isInSmallMode());

        Intent reopen = shadowOf(VrTestSupport.app()).getNextStartedActivity();
        assertEquals(VrWebviewActivity.class.getName(), reopen.getComponent().getClassName());
        // FROM_SMALL is the string "true", not a boolean extra.
        assertEquals("true", reopen.getStringExtra(VrWebviewFragment.FROM_SMALL));
        VrTestSupport.allowNextOpen();
        VrWebviewActivity vr = Robolectric.buildActivity(VrWebviewActivity.class, reopen).setup().get();
        // The reopened activity adopts the same VrView instance instead of creating a new one.
        assertSame(vrView, VrTestSupport.vrView(vr));
        assertEquals("2", VrTestSupport.answer(vr, "cb"));
    }

    @Test
    public void minimizeWithoutPermissionOffersSettingsAndAnswersZero() {
        ShadowSettings.setCanDrawOverlays(false);
        VrWebviewActivity vr = open().get();
        VrView vrView = VrTestSupport.vrView(vr);
        call(vrView, "common/minimize");
        // 系统拒绝悬浮窗权限的运行时申请
        Intent request = shadowOf(vr).getNextStartedActivityForResult().intent;
        Intent result = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{android.Manifest.permission.SYSTEM_ALERT_WINDOW})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // A result of RESULT_OK whose permission array reports PERMISSION_DENIED, as the system
        // returns for a refusal.
        shadowOf(vr).receiveResult(request, Activity.RESULT_OK, result);
        VrTestSupport.idle();

        // 弹窗引导到设置页，未开启权限返回后页面收到 "0"
        WarnConfirmDialog dialog = (WarnConfirmDialog) ShadowDialog.getLatestDialog();
        // The dialog's cancel button is the one that opens the app details settings page.
        dialog.findViewById(R.id.warn_btn_dialog_cancel).performClick();
        Intent settings = shadowOf(vr).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // Coming back canceled with the permission still off makes the page answer "0".
        shadowOf(vr).receiveResult(settings, Activity.RESULT_CANCELED, null);
        VrTestSupport.idle();
        assertEquals("javascript:cb('0')", lastUrl(vrView));
        // The page stays open after the refusal.
        assertTrue(!vr.isFinishing());
    }

    /** 6.0–7.1 的悬浮窗设置页：结果要回到本页面，不能另开任务（否则立即收到取消） */
    @Test
    public void overlaySettingsPageAnswersThisActivity() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WindowPermissionCheck.gotoSetting(activity);
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, settings.getAction());
        // The NEW_TASK bit must be clear so the settings result returns to this activity.
        assertEquals(0, settings.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void permissionTakenAwayInBackgroundBringsThePageBack() {
        VrView vrView = minimize("common/closeLoading");
        // The host goes to the background before the permission is revoked.
        mHost.pause().stop();
        ShadowSettings.setCanDrawOverlays(false);
        // Within 2 s of main-looper time the small window notices the lost permission, closes, and
        // starts the VR page again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(!vrView.isAttachedToWindow() && !vrView.isInSmallMode());
        Intent reopen = shadowOf(VrTestSupport.app()).getNextStartedActivity();
        // The restarted page is marked as coming from the small window.
        assertEquals("true", reopen.getStringExtra(VrWebviewFragment.FROM_SMALL));
    }
}
