/*
 * Runs a floating debug window as a bound service and fills its tabs with log and status rows.
 * Clients send messages through the Messenger returned by onBind; MessengerHandler routes them to
 * handleMessage, which appends rows for the action, bridge or event tabs. The refresh handler
 * calls back into onLoopOver, which rebuilds the system tab or drains pending network logs, but
 * only for the tab the window currently shows. DebugWindow pulls rows back through the
 * DataCallback methods, which hand out the service's own lists rather than copies.
 */
package com.cydetec.common.vr.floatview;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.cydetec.common.vr.base.ReentrantLockList;
import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.floatview.debug.CommonDebugModel;
import com.cydetec.common.vr.floatview.debug.DebugLogHolder;
import com.cydetec.common.vr.rtc.net.api.RtcUri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DebugService extends Service implements DebugWindow.DataCallback, LoopTask {
    public static final String BROAD_ACTION = DebugService.class.getCanonicalName();
    private static final String TAG = "DebugService";
    private DebugWindow mDebugWindow;
    /**
     * The handler holds this service only weakly, so the Messenger does not keep the service
     * alive; once the service is gone, incoming messages are dropped.
     */
    private final Messenger mMessenger = new Messenger(new MessengerHandler(this));

    public static final int MSG_FROM_CLIENT = 100;

    public static final String SYSTEM = "system";
    public static final String BRIDGE = "bridge";
    public static final String NET = "net";
    public static final String ACTION = "action";
    public static final String EVENT = "event";
    public static final String URL = "url";

    /**
     * One list per tab; fetchDataFromSet returns these same instances, so rows added here become
     * visible to the window on its next refresh.
     */
    private List<CommonDebugModel> mSystemDataList = new ArrayList<>();
    private List<CommonDebugModel> mBridgeDataList = new ArrayList<>();
    private List<CommonDebugModel> mNetDataList = new ArrayList<>();
    private List<CommonDebugModel> mActionDataList = new ArrayList<>();
    private List<CommonDebugModel> mEventDataList = new ArrayList<>();
    private List<String> mUrlDataList = new ArrayList<>();

    private RefreshHandler mRefreshHandler;
    /**
     * Window state captured on an "onPause" action and reused on "onResume"; cleared again on
     * destroy.
     */
    private Bundle mDebugWindowSavedInstanceState;

    @Override
    public void onCreate() {
        super.onCreate();
        addDebugView(null);
        mRefreshHandler = new RefreshHandler(this);
        // Passes this service as the LoopTask so onLoopOver runs on the handler's schedule, with
        // 2000L and true as its start arguments.
        mRefreshHandler.autoStart(2000L, true);
    }

    /**
     * Does nothing while a window already exists, so a repeated "onResume" cannot add a second
     * overlay.
     */
    private void addDebugView(Bundle saveInstanceState) {
        if (mDebugWindow == null) {
            mDebugWindow = new DebugWindow(this, saveInstanceState);
            mDebugWindow.setDataCallBack(this);
            mDebugWindow.addToWindow();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Data is cleared and pending refresh callbacks are removed before the window is detached,
        // so a late loop tick cannot push rows into a removed view.
        clearData();
        if(mRefreshHandler!=null){
            mRefreshHandler.removeCallbacksAndMessages(null);
        }
        removeDebugView();
    }

    private void clearData(){
        mSystemDataList.clear();
        mBridgeDataList.clear();
        mNetDataList.clear();
        mActionDataList.clear();
        mEventDataList.clear();
        mUrlDataList.clear();
        mDebugWindowSavedInstanceState = null;
    }

    private static class MessengerHandler extends Handler {
        private WeakReference<DebugService> mWeakReference;
        private MessengerHandler(DebugService service) {
            mWeakReference = new WeakReference<>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            // Only what == MSG_FROM_CLIENT (100) is forwarded; any other code is ignored.
            switch (msg.what) {
                case MSG_FROM_CLIENT:
                    DebugService service = mWeakReference.get();
                    if (service != null) {
                        service.handleMessage(msg);
                    }
                    break;
                default:
                    break;
            }
        }

    }

    @Override
    public List<CommonDebugModel> fetchDataFromSet(String tabId) {
        if (TextUtils.equals(tabId, SYSTEM)) {
            return mSystemDataList;
        } else if (TextUtils.equals(tabId, BRIDGE)) {
            return mBridgeDataList;
        } else if (TextUtils.equals(tabId, NET)) {
            return mNetDataList;
        } else if (TextUtils.equals(tabId, ACTION)) {
            return mActionDataList;
        } else if (TextUtils.equals(tabId, EVENT)) {
            return mEventDataList;
        }
        // An unknown tab id, including URL, gets a fresh empty list; URL rows come from
        // getUrlDataList instead.
        return new ArrayList<>();
    }

    /**
     * Cached on first use in updateNetShow and reused afterwards.
     */
    private ReentrantLockList<String> logs;

    @Override
    public List<String> getUrlDataList() {
        // The URL list is rebuilt on every call, so it always holds the same four entries in
        // order.
        updateUrlShow();
        return mUrlDataList;
    }

    /**
     * Clients put the text under "msg" and the target tab under "tabId"; tabs other than action,
     * bridge and event, or a missing bundle, are ignored.
     */
    private void handleMessage(Message msg) {
        Bundle data = msg.getData();
        if (data != null) {
            String message = data.getString("msg");
            String tabId = data.getString("tabId");
            if (TextUtils.equals(tabId, ACTION)) {
                updateActionShow(message);
            } else if (TextUtils.equals(tabId, BRIDGE)) {
                updateBridgeShow(message);
            } else if (TextUtils.equals(tabId, EVENT)) {
                updateEventShow(message);
            }
        }
    }



    private void updateEventShow(String message){
        mEventDataList.add(new CommonDebugModel("",message, true));
        if(mDebugWindow!=null) {
            mDebugWindow.updateEventLogShow();
        }
    }

    /**
     * Only the system and network tabs are refreshed here; rows for other tabs arrive through
     * client messages.
     */
    @Override
    public void onLoopOver() {
        if(mDebugWindow!=null){
            String tabId = mDebugWindow.getTabId();
            if (TextUtils.equals(tabId, ACTION)) {

            } else if (TextUtils.equals(tabId, SYSTEM)) {
                updateSystemShow();
            } else if (TextUtils.equals(tabId, NET)) {
                updateNetShow();
            } else if (TextUtils.equals(tabId, EVENT)) {

            }
        }
    }

    private void updateNetShow(){
        if(logs==null){
            logs = DebugLogHolder.NET.getLogs();
        }
        // The size is read once, so entries appended after this point stay for the next tick.
        int size = logs.getSize();
        if(size == 0){
            return;
        }
        for(int i=0;i<size;i++){
            String log = logs.get(i);
            mNetDataList.add(new CommonDebugModel("",log,true));
        }
        // Clearing after copying keeps each log line from being added twice: with three pending
        // lines, three rows are added and the next tick sees size 0 and returns early.
        logs.clear();
        if(mDebugWindow!=null) {
            mDebugWindow.updateNetLogShow();
        }
    }

    private void updateBridgeShow(String info) {
        mBridgeDataList.add(new CommonDebugModel("", info,true));
        if(mDebugWindow!=null) {
            mDebugWindow.updateBridgeLogShow();
        }
    }

    private void updateSystemShow() {
        // The system tab is rebuilt from scratch on each tick, so it always holds ten rows, ending
        // with the refresh time, instead of growing.
        mSystemDataList.clear();
        String appId = VrBase.getAppId();
        mSystemDataList.add(new CommonDebugModel("AppId", appId));
        String appSecret = VrBase.getAppSecret();
        mSystemDataList.add(new CommonDebugModel("AppSecret", appSecret));
        String domain = RtcUri.getServerRelease();
        mSystemDataList.add(new CommonDebugModel("Domain", domain));
        String url = VrBase.getCurrentUrl();
        mSystemDataList.add(new CommonDebugModel("Url", url));
        String ua = VrBase.getCurrentUa();
        mSystemDataList.add(new CommonDebugModel("UA", ua));
        String cookieDomain = VrBase.getCookieDomain();
        mSystemDataList.add(new CommonDebugModel("CookieDomain", cookieDomain));
        String cookie = VrBase.getCookies();
        mSystemDataList.add(new CommonDebugModel("Cookie", cookie));
        int currentRetry = VrBase.getCurrentRetry();
        // Converted to text because each row stores a string value.
        mSystemDataList.add(new CommonDebugModel("RetryCount", currentRetry + ""));
        String staticStr = VrBase.getStaticStr();
        mSystemDataList.add(new CommonDebugModel("StaticData", staticStr));
        mSystemDataList.add(new CommonDebugModel("RefreshTime", TimeUtils.getCurrentTimeFull()));

        if(mDebugWindow!=null) {
            mDebugWindow.updateSystemLogShow();
        }
    }

    private void updateActionShow(String message) {
        // Lifecycle messages from clients hide and restore the overlay rather than adding rows.
        if (TextUtils.equals(message, "onPause")) {
            if(mDebugWindow!=null){
                // The state must be captured before removeDebugView clears the field, or it would
                // be lost.
                mDebugWindowSavedInstanceState = mDebugWindow.getCurrentInstance();
            }
            removeDebugView();
        } else if (TextUtils.equals(message, "onResume")) {
            // On a first "onResume" with no prior pause the saved state is null, the same as the
            // initial creation in onCreate.
            addDebugView(mDebugWindowSavedInstanceState);
        }
    }

    private void updateUrlShow(){
        mUrlDataList.clear();
        mUrlDataList.add("https://app-gateway.vendor.example");
        mUrlDataList.add("http://test5-i.app-gateway.vendor.example");
        mUrlDataList.add("https://app-gateway.vendor-jp.example");
        mUrlDataList.add("http://dev1.i.api.open.vendor.example");
    }

    private void removeDebugView() {
        if (mDebugWindow != null) {
            mDebugWindow.removeFromWindow();
            // Nulling the field lets addDebugView create a new window later and keeps the update
            // methods from touching the removed one.
            mDebugWindow = null;
        }
    }
}
