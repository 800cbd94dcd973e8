/*
 * Exercises the live/ voice-room bridge commands of a VR screen opened through VrTestSupport,
 * reading shared state back from the TRtcSdkManager singleton. Before each test the singleton is
 * reset with onDestory and a fresh screen is opened. join answers the RECORD_AUDIO permission
 * request with a granted or denied result, and most tests build on a joined room. Bridge calls
 * either answer at once through callAndBackfeed or, via listen, register a page callback named
 * heard whose latest value is read after the main looper advances.
 */
package com.cydetec.common.vr.trtc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;

import com.calroto.android.vrsdk.RsVrEntity;
import com.calroto.android.vrsdk.VrTestSupport;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.server.WebViewInProcessService;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VoiceRoomTest {
    /**
     * Query for live/join. The tests expect userID and roomID to come back in the join answer as
     * userId and roomId.
     */
    private static final String JOIN = "userID=u1&userSig=sig&roomID=42&sdkAppID=1400";

    private ActivityController<VrWebviewActivity> controller;
    private VrWebviewActivity vr;

    @Before
    public void openVr() {
        // 单例跨测试保留，回到未初始化状态
        TRtcSdkManager.getInstance().onDestory();
        VrTestSupport.init(new VrTestSupport.Host());
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        controller = VrTestSupport.openVr(host, new RsVrEntity("https://vr.example.com/room"));
        vr = controller.get();
    }

    /** 页面 /join，系统权限框按 grant 作答（拒绝一次后系统会让 shouldShowRequestPermissionRationale 为 true），返回页面收到的 JSON */
    private String join(boolean grant) {
        bridgeCall("live/join", JOIN);
        // Joining must start the system permission activity, whose intent lists the requested
        // permissions in the platform extra.
        ShadowActivity.IntentForResult request = shadowOf(vr).getNextStartedActivityForResult();
        String[] names = request.intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES");
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, names);
        if (grant) {
            shadowOf(VrTestSupport.app()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        } else {
            // On the denial path RECORD_AUDIO stays ungranted, and only the rationale flag
            // changes.
            shadowOf(vr.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
        }
        // The result intent is shaped like the platform's permission reply, with the names and
        // results arrays at matching indices.
        Intent result = new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", names)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS",
                        new int[]{grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        shadowOf(vr).receiveResult(request.intent, Activity.RESULT_OK, result);
        // Returns what the page's cb function received once the permission result has been
        // handled.
        return VrTestSupport.answer(vr, "cb");
    }

    private String bridgeCall(String path, String query) {
        return VrTestSupport.callAndBackfeed(vr, path, query);
    }

    private String listen(String path, Duration wait) {
        // The JSON names the bridge URL and the page function, heard, that later values are
        // delivered to.
        VrTestSupport.bridge(vr).callAndListen("{\"actionUrl\":\"" + VrTestSupport.SCHEME + "://" + path + "\",\"functionName\":\"heard\"}");
        // Advancing the main looper by wait lets periodic callbacks fire before the latest answer
        // is read.
        shadowOf(Looper.getMainLooper()).idleFor(wait);
        return VrTestSupport.answer(vr, "heard");
    }

    @Test
    public void joinWithMicrophoneEntersTheRoom() throws Exception {
        JSONObject answer = new JSONObject(join(true));
        assertEquals(0, answer.getInt("code"));
        assertEquals("u1", answer.getString("userId"));
        assertEquals("42", answer.getString("roomId"));
        assertTrue(TRtcSdkManager.getInstance().isConnectEstablished());
    }

    @Test
    public void joinWithoutMicrophoneAnswersCode3() throws Exception {
        // A refused microphone gives code 3 and no connection.
        assertEquals(3, new JSONObject(join(false)).getInt("code"));
        assertFalse(TRtcSdkManager.getInstance().isConnectEstablished());
    }

    @Test
    public void toggleMicroBeforeJoinAnswers0() {
        // With no room joined, toggleMicro answers "0"; after a join the same call answers "1".
        assertEquals("0", bridgeCall("live/toggleMicro", "flag=1"));
    }

    @Test
    public void toggleMicroMutes() {
        join(true);
        // flag=0 mutes the microphone, so getMicStatus then reports "0" instead of the "1" seen
        // right after a join.
        assertEquals("1", bridgeCall("live/toggleMicro", "flag=0"));
        assertEquals("0", bridgeCall("live/getMicStatus", null));
    }

    @Test
    public void getMicStatusAfterJoin() {
        join(true);
        assertEquals("1", bridgeCall("live/getMicStatus", null));
    }

    @Test
    public void quitLeavesTheRoom() {
        join(true);
        assertEquals("1", bridgeCall("live/quit", null));
        assertFalse(TRtcSdkManager.getInstance().isConnectEstablished());
    }

    @Test
    public void userVolumesAreHeard() {
        join(true);
        // After 300 ms, the only volume heard is the local user u1 at audioVolume 0.
        assertEquals("[{\"userId\":\"u1\",\"audioVolume\":0}]", listen("live/userVolumes", Duration.ofMillis(300)));
    }

    @Test
    public void weakNetworkFollowsTheQuality() {
        join(true);
        // With the default network the heard value is "1". Clearing the active network and
        // advancing 2 s more changes it to "0".
        assertEquals("1", listen("live/weakNetwork", Duration.ofSeconds(2)));
        ConnectivityManager cm = (ConnectivityManager) vr.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active NetworkInfo makes the device look offline to ConnectivityManager callers.
        shadowOf(cm).setActiveNetworkInfo(null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("0", VrTestSupport.answer(vr, "heard"));
    }

    @Test
    public void leaveActionRunsWhenTheScreenIsDestroyed() {
        join(true);
        // The leave action is a URL-encoded bridge URL. It is only stored here, as the connection
        // check right after shows.
        assertEquals("1", bridgeCall("live/addLeaveAction", "action=" + Uri.encode(VrTestSupport.SCHEME + "://live/quit")));
        assertTrue(TRtcSdkManager.getInstance().isConnectEstablished());
        // Destroying the screen must run the stored live/quit, so the connection is gone once
        // pending work is idled.
        controller.pause().stop().destroy();
        VrTestSupport.idle();
        assertFalse(TRtcSdkManager.getInstance().isConnectEstablished());
    }

    /** 取 sign 回调的埋点不带用户签名 */
    @Test
    public void signCallbackDigLeavesTheUserSigOut() {
        // Collects the actions map from each dig broadcast sent under either service's action.
        final List<Map<?, ?>> digs = new ArrayList<>();
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                digs.add((Map<?, ?>) intent.getSerializableExtra("actions"));
            }
        };
        IntentFilter filter = new IntentFilter(WebViewServer.ACTION);
        filter.addAction(WebViewInProcessService.ACTION);
        LocalBroadcastManager.getInstance(vr).registerReceiver(receiver, filter);
        // Passes "sig" as the user sig, which must not appear under user_sig in the broadcast map.
        DigUtil.onGetSignCallback(vr, "u1", "42", "u1", "sig", 0, "", 5L);
        VrTestSupport.idle();
        LocalBroadcastManager.getInstance(vr).unregisterReceiver(receiver);

        // The sign callback must produce exactly one broadcast.
        assertEquals(1, digs.size());
        assertEquals("u1", digs.get(0).get("identifier"));
        assertFalse(digs.get(0).containsKey("user_sig"));
    }
}
