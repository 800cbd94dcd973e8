/*
 * Hosts one VrWebviewFragment in android.R.id.content, setting orientation, fullscreen and
 * back-key swallowing from intent extras. Key presses and activity results go to the fragment
 * first. A local broadcast with InitSdk.VR_CLOSE_ACTION finishes the activity.
 * WebViewEventCallBack reports become debug text that the fragment sends with DebugService.BRIDGE
 * or EVENT as the tab.
 */
package com.cydetec.common.vr.webview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.ValueCallback;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.client.VrBaseWebViewActivity;
import com.cydetec.common.vr.floatview.DebugService;
import com.cydetec.common.vr.init.InitSdk;

/**
 * VR 页面，承载 VrWebviewFragment
 */
public class VrWebviewActivity extends VrBaseWebViewActivity implements WebViewEventCallBack {

    private VrWebviewFragment mFragment;
    // 是否拦截手机返回键
    private boolean mSwallowKeyBack;

    // 收到关闭广播时关闭页面
    private final BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    public static void startVrWebviewActivity(Context context, String url) {
        context.startActivity(buildIntent(context, url));
    }

    /**
     * 从小窗恢复打开
     */
    public static void startVrWebviewActivityFromSmallWindow(Context context, String url) {
        Intent intent = buildIntent(context, url);
        // The flag is stored as the string "true", not a boolean, so a getBooleanExtra lookup of
        // this key returns its default.
        intent.putExtra(VrWebviewFragment.FROM_SMALL, "true");
        context.startActivity(intent);
    }

    private static Intent buildIntent(Context context, String url) {
        Intent intent = new Intent(context, VrWebviewActivity.class);
        intent.putExtra(VrWebviewFragment.KEY_URL, url);
        // 使用 application context 启动，需要新的任务栈
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If the base class has already finished the activity, returning early skips receiver
        // registration and fragment setup. onDestroy still unregisters the receiver, which
        // LocalBroadcastManager ignores for a receiver it never registered.
        if (isFinishing()) {
            return;
        }
        Intent intent = getIntent();
        // Without the extra, the orientation follows the user's preference.
        setRequestedOrientation(intent.getIntExtra(VrWebviewFragment.SET_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_USER));
        // Defaults to true, so the status bar is hidden unless the caller passes false.
        if (intent.getBooleanExtra("hide_status_bar", true)) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Defaults to false, so the back key behaves normally unless the caller passes true.
        mSwallowKeyBack = intent.getBooleanExtra("swallow_key_back", false);
        LocalBroadcastManager.getInstance(this).registerReceiver(mCloseReceiver, new IntentFilter(InitSdk.VR_CLOSE_ACTION));

        // After recreation, FragmentManager restores the fragment under its tag. Looking it up
        // first keeps a second copy from being stacked on the first.
        mFragment = (VrWebviewFragment) getSupportFragmentManager().findFragmentByTag(VrWebviewFragment.TAG);
        if (mFragment == null) {
            mFragment = new VrWebviewFragment();
            // All intent extras, including the URL and the small-window flag, become the
            // fragment's arguments.
            mFragment.setArguments(intent.getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, mFragment, VrWebviewFragment.TAG)
                    .commit();
        }
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mCloseReceiver);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The order is: fragment first, then swallowing, then the default. For example, with
        // swallow_key_back true, a back press the fragment does not consume is dropped instead of
        // closing the page.
        if (mFragment != null && mFragment.onKeyDown(keyCode, event)) {
            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK && mSwallowKeyBack) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (mFragment != null) {
            // Every result goes to the fragment whatever its requestCode, so the fragment must
            // ignore codes it did not issue.
            mFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void reportBridgeDebugEvent(String className, String method) {
        sendDebugInfo(DebugService.BRIDGE, className + ": " + method);
    }

    @Override
    public void reportEventDebugEvent(String method, String msg) {
        sendDebugInfo(DebugService.EVENT, method + ": " + msg);
    }

    @Override
    public void loadUrl(String url) {
        // Only records the call as bridge debug text; this method loads nothing.
        sendDebugInfo(DebugService.BRIDGE, "loadUrl: " + url);
    }

    @Override
    public void evaluateJavascript(String script, ValueCallback<String> resultCallback) {
        sendDebugInfo(DebugService.BRIDGE, "evaluateJavascript: " + script);
    }

    private void sendDebugInfo(String tabId, String info) {
        // Debug text is dropped while no fragment exists, for example when onCreate returned
        // early.
        if (mFragment != null) {
            mFragment.sendDebugInfoToService(tabId, info);
        }
    }
}
