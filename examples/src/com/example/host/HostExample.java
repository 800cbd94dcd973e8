/*
 * Robolectric test that drives the whole host flow: the configured HostApplication runs SDK init,
 * a click on HostActivity's button fires an intent, that intent builds the VR activity, and the
 * test prints the loaded URL, the user agent, a bridge answer and whether closeVr finishes the VR
 * screen.
 */
package com.example.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.calroto.android.vrsdk.RsVrSdk;
import com.calroto.android.vrsdk.VrTestSupport;
import com.cydetec.common.vr.webview.VrWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * 在 Robolectric（充当 Android）中运行宿主 App：HostApplication 初始化 SDK，用户在 HostActivity 点击按钮打开 VR 页面，打印 SDK 做了什么。
 * 运行：mvn -B -q test -Pexample
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = HostApplication.class)
public class HostExample {

    @Test
    public void run() {
        // Android 的职责：Robolectric 不会自行交付 SDK 两个 Service 的 binder，也不创建 init 启动的 Service
        VrTestSupport.registerServices();

        HostActivity host = Robolectric.buildActivity(HostActivity.class).setup().get();
        host.findViewById(android.R.id.button1).performClick();
        // Robolectric records started activities instead of launching them, so the click's intent
        // is taken here and used to build VrWebviewActivity by hand.
        Intent started = shadowOf(host).getNextStartedActivity();
        VrWebviewActivity vr = Robolectric.buildActivity(VrWebviewActivity.class, started).setup().get();
        VrTestSupport.idle();

        print("VR screen", vr.getClass().getName() + " (requested orientation " + vr.getRequestedOrientation() + ")");
        print("URL loaded", shadowOf(VrTestSupport.webView(vr)).getLastLoadedUrl());
        print("User agent", VrTestSupport.webView(vr).getSettings().getUserAgentString());
        // The callback name passed here is the same one answer reads back on the next line; the
        // two strings have to match.
        VrTestSupport.bridge(vr).getStaticData("onStaticData");
        print("HybridBridgeLJ.getStaticData", VrTestSupport.answer(vr, "onStaticData"));

        RsVrSdk.closeVr(host);
        VrTestSupport.idle();
        print("After RsVrSdk.closeVr", "VR screen finishing = " + vr.isFinishing());
    }

    private static void print(String what, String value) {
        // %-30s left-aligns the label in a 30-character column so the values line up.
        System.out.println(String.format("%-30s %s", what + ":", value));
    }
}
