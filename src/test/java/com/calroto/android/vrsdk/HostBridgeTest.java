/*
 * Robolectric tests for what the VR web page can ask the host app to do through the bridge. Each
 * test opens VrWebviewActivity with a Recorder host and sends a bridge call via VrTestSupport. It
 * then checks three things: the string answered to the page, the host calls Recorder logged, and
 * visible effects. Those effects are the share popup and its items, the clipboard, toasts, started
 * intents, login results, user info JSON, delegated actions and exit notifications. One share test
 * installs a fake WeChat package so the opensdk hands shares over as intents.
 */
package com.calroto.android.vrsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Parcel;
import android.view.KeyEvent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calroto.vr.R;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.browser.util.DataParseUtil;
import com.cydetec.common.vr.webview.VrWebviewActivity;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Random;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

/**
 * Runs on Robolectric's simulated Android, so dialogs, toasts, the clipboard and started
 * activities are inspected through shadows.
 */
@RunWith(RobolectricTestRunner.class)
public class HostBridgeTest {

    /** 记录 SDK 交给宿主的调用 */
    static class Recorder extends VrTestSupport.Host {
        /**
         * When true, shareWithParam reports the share as handled by the host, and the SDK shows no
         * popup.
         */
        boolean takeShare;
        /**
         * Keeps the block the SDK passed for a delegated action so a test can answer the page
         * later.
         */
        RsFinishBlock finishBlock;

        @Override
        public boolean shareWithParam(Context context, String param) {
            // Every hook appends to calls, so tests compare the exact order and count of host
            // calls.
            calls.add("share " + param);
            return takeShare;
        }

        @Override
        public boolean onShareItemClick(RsBaseShareModel shareData) {
            calls.add("click " + shareData.getShareType());
            return true;
        }

        @Override
        public void onActionRouter(Context context, String url) {
            calls.add("router " + url);
        }

        @Override
        public void actionLogin(Activity context, int requestCode) {
            calls.add("login " + requestCode);
            // Starts a real intent so the test can later feed back a result for this request code.
            context.startActivityForResult(new Intent("host.LOGIN"), requestCode);
        }

        @Override
        public String getUserName() {
            // Fixed identity values that userInfo expects in the answered JSON.
            return "Ann";
        }

        @Override
        public String accessToken() {
            return "tok";
        }

        @Override
        public void actionUrlWithFinishBlock(Context context, String url, RsFinishBlock finishBlock) {
            calls.add("action " + url);
            this.finishBlock = finishBlock;
        }
    }

    /**
     * Sample entity with one mini-program item, one webpage item and one copy item; the popup
     * lists them in that order.
     */
    private static final String ENTITY = "{\"miniprogram\":[{\"iconName\":\"小程序\",\"userName\":\"gh_1\",\"path\":\"p/1\",\"extraData\":\"{}\"}],"
            + "\"webpage\":[{\"iconName\":\"微信好友\",\"url\":\"https://vr.example.com/s\"}],"
            + "\"copy\":{\"iconName\":\"复制链接\",\"url\":\"https://vr.example.com/c\"}}";

    private final Recorder host = new Recorder();
    private ActivityController<VrWebviewActivity> controller;
    private VrWebviewActivity vr;

    @Before
    public void openVr() {
        // Every test starts with a fresh Recorder registered with the SDK and a VR page opened
        // over a plain activity.
        VrTestSupport.init(host);
        controller = VrTestSupport.openVr(Robolectric.buildActivity(Activity.class).setup().get(), new RsVrEntity("https://vr.example.com/pano"));
        vr = controller.get();
    }

    /**
     * Returns the page's answer to the call. Tests expect null where the answer arrives later
     * through a callback.
     */
    private String call(String path, String query) {
        return VrTestSupport.callAndBackfeed(vr, path, query);
    }

    /** 页面以样例实体请求分享，返回弹出的分享窗（宿主接手时为 null） */
    private Dialog share() {
        // The bridge answers "1" and passes the entity JSON unchanged to the host as its first
        // call.
        assertEquals("1", call("common/actionShare", "sharePublicEntity=" + Uri.encode(ENTITY)));
        assertEquals("share " + ENTITY, host.calls.get(0));
        return ShadowDialog.getLatestDialog();
    }

    private static String title(RecyclerView list, int i) {
        // The first two rows hold titles in tv_title, while the third (copy) row uses tv_copy.
        TextView title = list.getChildAt(i).findViewById(i < 2 ? R.id.tv_title : R.id.tv_copy);
        return title.getText().toString();
    }

    @Test
    public void shareTakenByTheHost() {
        host.takeShare = true;
        // When the host takes the share, the SDK creates no dialog.
        assertNull(share());
    }

    /** 竖屏布局列出小程序、网页和复制项；小程序交宿主，网页走微信 opensdk（未装微信），复制项写剪贴板 */
    @Test
    public void sharePopupListsTheEntityAndCopiesTheLink() {
        Dialog dialog = share();
        RecyclerView list = dialog.findViewById(R.id.rv_share);
        // The portrait layout has no separate title list; the landscape test checks that one
        // appears.
        assertNull(dialog.findViewById(R.id.rv_share_title));
        assertEquals("[小程序, 微信好友, 复制链接]", Arrays.asList(title(list, 0), title(list, 1), title(list, 2)).toString());

        list.getChildAt(0).performClick();
        // A mini-program click goes to the host carrying the MINI_PROGRAM type value.
        assertEquals("click " + RsVrShareType.MINI_PROGRAM.getVal(), host.calls.get(1));
        list.getChildAt(1).performClick();
        // Without WeChat installed, the webpage item only shows a toast.
        assertEquals("您还没有安装微信", ShadowToast.getTextOfLatestToast());
        list.getChildAt(2).performClick();
        ClipboardManager clipboard = (ClipboardManager) vr.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy item writes its own URL, not the webpage URL, and closes the dialog.
        assertEquals("https://vr.example.com/c", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertFalse(dialog.isShowing());
    }

    /** 横屏时用横屏布局，关闭要等退出动画结束 */
    @Test
    @Config(qualifiers = "land")
    public void sharePopupInLandscape() {
        // Sets the orientation the SDK uses for the popup; the finally block restores portrait so
        // later tests are unaffected.
        VrBase.onVrActivityForResultOrientation(Configuration.ORIENTATION_LANDSCAPE);
        try {
            Dialog dialog = share();
            VrTestSupport.idle();
            assertNotNull(dialog.findViewById(R.id.rv_share_title));
            dialog.findViewById(R.id.btn_cancel).performClick();
            // Cancel starts an exit animation, so the dialog keeps showing until the main looper
            // advances a second.
            assertTrue(dialog.isShowing());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertFalse(dialog.isShowing());
        } finally {
            VrBase.onVrActivityForResultOrientation(Configuration.ORIENTATION_PORTRAIT);
        }
    }

    /** 缩略图加载不到时照常分享，不带缩略图；缩略图压到 31KB 以内 */
    @Test
    public void shareReachesWeChatWhateverTheThumbnail() throws Exception {
        // 装上带微信签名的 com.tencent.mm，opensdk 的分享请求以 Intent 交给它
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        // The opensdk compares the installed package's signature with its own constant, read here
        // by reflection, so the fake install passes that check.
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        shadowOf(vr.getPackageManager()).installPackage(weChat);

        // Row 1 is the webpage item. A single share may start several activities, so sharedUrls
        // compares the set of distinct URLs.
        share().<RecyclerView>findViewById(R.id.rv_share).getChildAt(1).performClick();
        assertEquals("[https://vr.example.com/s]", sharedUrls().toString());
        // A direct shareWeb call is delivered with its own URL as well.
        WxShareUtils.shareWeb(vr, "https://vr.example.com/w", "t", "d", null, SendMessageToWX.Req.WXSceneSession);
        assertEquals("[https://vr.example.com/w]", sharedUrls().toString());
        // 回到前台时 Glide 重试失败的加载，不再分享
        controller.pause().stop().restart().resume();
        VrTestSupport.idle();
        assertTrue(sharedUrls().isEmpty());

        // A 1000x1000 opaque noise bitmap barely compresses, which makes it a worst case for the
        // size limit; seed 1 keeps it repeatable.
        int[] pixels = new int[1000 * 1000];
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = random.nextInt() | 0xFF000000;
        }
        Bitmap noise = Bitmap.createBitmap(pixels, 1000, 1000, Bitmap.Config.ARGB_8888);
        Method thumb = WxShareUtils.class.getDeclaredMethod("bmpToByteArray", Bitmap.class, int.class);
        thumb.setAccessible(true);
        // The private bmpToByteArray must return at most 31 * 1024 = 31744 bytes.
        assertTrue(((byte[]) thumb.invoke(null, noise, 31 * 1024)).length <= 31 * 1024);
    }

    /** 交给微信的分享网址（opensdk 一次分享可能打开微信不止一次） */
    private TreeSet<String> sharedUrls() {
        TreeSet<String> urls = new TreeSet<>();
        // Drains every started activity, so the next call sees only intents started after this
        // one.
        for (Intent started; (started = shadowOf(vr).getNextStartedActivity()) != null; ) {
            urls.add(started.getStringExtra("_wxwebpageobject_webpageUrl"));
        }
        return urls;
    }

    /** 分享实体经 Parcel（跨进程）保留外部实现的数据，也能 Java 序列化 */
    @Test
    public void shareEntityCrossesProcessesAndSerializes() throws Exception {
        BaseShareEntity entity = DataParseUtil.fromJson(
                "{\"copy\":{\"url\":\"https://vr.example.com/c\",\"extraData\":\"{\\\"k\\\":1}\"}}", BaseShareEntity.class);
        Parcel parcel = Parcel.obtain();
        // The entity is written, rewound to position 0 and read back through CREATOR. The copy
        // item must still report isOutSideImpl and keep its URL.
        entity.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        CopyData copy = BaseShareEntity.CREATOR.createFromParcel(parcel).getCopy();
        parcel.recycle();
        assertTrue(copy.isOutSideImpl());
        assertEquals("https://vr.example.com/c", copy.getUrl());

        // writeObject throws if any reachable part of the entity is not Serializable, so reaching
        // the end of the test is the pass.
        new ObjectOutputStream(new ByteArrayOutputStream()).writeObject(entity);
    }

    @Test
    public void shareBodyThatIsNotJson() {
        // Invalid JSON still reaches the host verbatim and is answered "1", but no popup is shown.
        assertEquals("1", call("common/actionShare", "sharePublicEntity=notjson"));
        assertEquals("[share notjson]", host.calls.toString());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void router() {
        assertEquals("1", call("common/actionRouter", "router=" + Uri.encode("app://house?id=1")));
        // A missing router parameter answers "0" and never reaches the host.
        assertEquals("0", call("common/actionRouter", null));
        assertEquals("[router app://house?id=1]", host.calls.toString());
    }

    /** 登录结果 RESULT_OK、RESULT_CANCELED、其他 分别以 "1"、"-1"、"0" 回到页面 */
    @Test
    public void login() {
        // Login answers later. The host is called with request code 9804, and the page receives
        // its answer through cb once a result arrives.
        assertNull(call("common/login", null));
        assertEquals("[login 9804]", host.calls.toString());
        Intent login = shadowOf(vr).getNextStartedActivity();
        int[] codes = {Activity.RESULT_OK, Activity.RESULT_CANCELED, Activity.RESULT_FIRST_USER};
        String[] answers = {"1", "-1", "0"};
        for (int i = 0; i < codes.length; i++) {
            // The same request intent receives three results in turn, checking how each result
            // code maps to an answer.
            shadowOf(vr).receiveResult(login, codes[i], null);
            assertEquals(answers[i], VrTestSupport.answer(vr, "cb"));
        }
    }

    @Test
    public void userInfo() {
        // Answered synchronously with JSON built from the host's getters.
        assertEquals("{\"userId\":\"u1\",\"userName\":\"Ann\",\"token\":\"tok\"}", call("common/getUserInfo", null));
    }

    @Test
    public void otherActionAnsweredByTheFinishBlock() {
        // An unknown path is forwarded as an rsvr URL built from the path and query. The page is
        // answered only when the host calls the finish block.
        assertNull(call("app/openHouse", "id=1"));
        assertEquals("[action rsvr://app/openHouse?id=1]", host.calls.toString());
        host.finishBlock.onFinished("done");
        assertEquals("done", VrTestSupport.answer(vr, "cb"));
    }

    /** 页面 common/closeWebView 或返回键关闭 VR 页面时，宿主各收到一次退出 */
    @Test
    public void exit() {
        assertEquals("1", call("common/closeWebView", null));
        // The activity starts finishing only after the main looper has run for 500 ms.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertTrue(vr.isFinishing());
        controller.pause().stop().destroy();
        // Exactly one exit is recorded by the time the activity is destroyed.
        assertEquals("[exit]", host.calls.toString());

        controller = VrTestSupport.openVr(Robolectric.buildActivity(Activity.class).setup().get(), new RsVrEntity("https://vr.example.com/pano"));
        // A full back-key press, down then up, also finishes a second VR page, and the host sees a
        // second exit.
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        controller.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertEquals("[exit, exit]", host.calls.toString());
    }
}
