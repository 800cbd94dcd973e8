/*
 * Hosts one message from the clone process in an invisible, untouchable 1x1-pixel activity. It
 * reads the message code and data from the intent extras, runs them through ClientMessageProcessor
 * and forwards any resulting HOST_LOADURL messages to WebViewServer by local broadcast. The
 * activity closes itself on a forceClose extra, on the ACTION_CLOSE broadcast, on an activity
 * result, or when it comes back to the foreground after being paused. Each lifecycle step is
 * reported to VrBase.
 */
package com.cydetec.common.vr.client;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.OnHandlerActionListener;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.server.WebViewServer;
import com.cydetec.common.vr.util.MessageUtils;
import com.calroto.vr.R;

public class VrActivityForResult extends Activity {

    private boolean mPaused;
    private boolean mNewIntent;
    private BroadcastReceiver mReceiver;
    /**
     * The CLOSE_VRACTIVITY_FORRESULT case in ClientMessageProcessor broadcasts this action to
     * close the activity.
     */
    public static final String ACTION_CLOSE = "ON_VR_ACTIVITY_FOR_RESULT_CLOSE";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Theme and requested orientation are applied before super.onCreate.
        setTheme(R.style.ActivityStyle);
        final int config = VrBase.getConfigOrientation();
        initOrientation(config);
        super.onCreate(savedInstanceState);
        VrLog.log("VrActivityForResult ~ onCreate");
        // Touches pass through to the windows below, so the activity never takes the user's input.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);

        mPaused = false;
        registerCloseReceiver();

        final Window window = getWindow();
        window.setBackgroundDrawable(getDrawable(R.drawable.cl_activity_forresult_bg_drawable));
        window.setGravity(Gravity.LEFT | Gravity.TOP);

        // 1x1 像素的窗口
        final WindowManager.LayoutParams attr = window.getAttributes();
        attr.x = 0;
        attr.y = 0;
        // The window is shrunk to one pixel at the top-left corner, so the activity has no visible
        // area.
        attr.height = 1;
        attr.width = 1;
        window.setAttributes(attr);

        getNewIntent();

        VrBase.onVrActivityForResultCreate();
    }

    private void initOrientation(int config) {
        // The requested orientation is applied on every SDK level except exactly 26 (O).
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            try {
                setRequestedOrientation(config);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    private void registerCloseReceiver() {
        // Registration happens at most once per instance and needs the application context.
        // onDestroy unregisters the receiver through the same context.
        if (mReceiver == null && VrBase.getApplicationContext() != null) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    trueClose();
                }
            };

            LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).registerReceiver(mReceiver, new IntentFilter(ACTION_CLOSE));
        }
    }

    @Override
    protected void onNewIntent(Intent pIntent) {
        super.onNewIntent(pIntent);
        VrLog.log("VrActivityForResult ~ onNewIntent");
        // Clearing the pause flag here keeps a newly delivered intent from closing the activity on
        // the resume that follows.
        mPaused = false;
        setIntent(pIntent);
        getNewIntent();

        VrBase.onVrActivityForResultNewIntent();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        VrLog.log("VrActivityForResult ~ onRestart");

        VrBase.onVrActivityForResultRestart();
    }

    @Override
    protected void onStart() {
        super.onStart();
        VrLog.log("VrActivityForResult ~ onStart");

        VrBase.onVrActivityForResultStart();
    }

    private void getNewIntent() {
        final int orientation = getResources().getConfiguration().orientation;
        VrBase.onVrActivityForResultOrientation(orientation);

        final Intent intent = getIntent();
        final Bundle bundle = intent.getExtras();
        if (bundle != null) {
            // The extras themselves become the message data, so the what and forceClose entries
            // also reach the processor. The processor's return value is discarded; only messages
            // passed to HandlerBack have any effect.
            final int what = bundle.getInt("what");
            final boolean forceClose = bundle.getBoolean("forceClose");
            final Message message = MessageUtils.fillMsg(what);
            message.setData(bundle);
            ClientMessageProcessor.processMessageFromClient(message, new HandlerBack(), this);
            VrLog.log("VrActivityForResult ~ processMessageFromClient with forceClose: " + forceClose);

            // forceClose is checked after processing, so the message is always handled before the
            // activity finishes.
            if (forceClose) {
                trueClose();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The activity relays the launched activity's result code and data as its own result, then
        // closes.
        setResult(resultCode, data);
        trueClose();

        VrBase.onVrActivityForResultActivityResult();
    }

    private void trueClose() {
        // On API 21 and up the task is also removed from recents.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            finishAndRemoveTask();
        } else {
            finish();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        VrLog.log("VrActivityForResult ~ onStop");

        VrBase.onVrActivityForResultStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VrLog.log("VrActivityForResult ~ onDestroy");

        if (mReceiver != null && VrBase.getApplicationContext() != null) {
            LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        VrBase.onVrActivityForResultDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        VrLog.log("VrActivityForResult ~ onResume");

        //暂停后再回到前台时直接关闭
        if (mPaused) {
            trueClose();
        }

        mPaused = false;
        VrBase.onVrActivityForResultResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        VrLog.log("VrActivityForResult ~ onPause");

        // The flag read by onResume is set on every pause.
        mPaused = true;
        VrBase.onVrActivityForResultPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        VrBase.onVrActivityForResultConfigChange(newConfig);
    }

    /**
     * server process 结果信息返回控制
     */
    private static class HandlerBack implements OnHandlerActionListener.CallBack {
        @Override
        public void back(Message message) {
            if (message != null) {
                // Only HOST_LOADURL messages are forwarded; the echoed request messages and
                // permission messages are dropped. The message is wrapped as a Parcelable extra
                // under ACTIVITY_RESULT_CALLBACK for WebViewServer's receiver.
                if (VrBase.MESSAGE_KEY_CALL_BACK_INFO_HOST_LOADURL == message.what) {
                    //通过本地广播转发给 WebViewServer
                    Intent intent = new Intent(WebViewServer.ACTION);
                    intent.putExtra(VrBase.MESSAGE_KEY, VrBase.MESSAGE_KEY_ACTIVITY_RESULT_CALLBACK);
                    intent.putExtra(VrBase.MESSAGE_VALUE, message);
                    LocalBroadcastManager.getInstance(VrBase.getApplicationContext()).sendBroadcast(intent);

                }
            }
        }
    }
}
