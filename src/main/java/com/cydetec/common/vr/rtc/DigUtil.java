/*
 * Turns RTC lifecycle moments (fetching a sign, entering a room, status changes, version and
 * status errors, warnings) into string-keyed analytics events and hands them off as local
 * broadcasts instead of uploading them itself. Each public on* method builds a fresh map and fills
 * it with host app package and label, room basics, and error or timing fields. It then goes
 * through onEvent to insertEvent, which stamps bu_unit and platform and sends the broadcast. The
 * broadcast action and context come from VrBase when it has an application context, and otherwise
 * from the in-process variant. The class also keeps static voice-statistics settings that are
 * loaded from a Bundle and read through getters.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.cache.utils.TimeUtils;
import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.server.WebViewInProcessService;
import com.cydetec.common.vr.server.WebViewServer;

import java.util.HashMap;
import java.util.Map;

public class DigUtil {

    static final String EVENT_ID_GET_SIGN = "31769";
    static final String EVENT_ID_ENTER_ROOM = "31770";

    static final String EVENT_ID_STATUS_ERROR = "31771";

    static final String EVENT_ID_VERSION_UNSUPPORT_ERROR = "31772";
    //desc: 对于异常情况，要统计上报
    static final String EVENT_ID_ERROR_OR_WARN = "31773";

    //desc: 上报状态
    static final String EVENT_ID_STATUS_UPDATE = "31774";

    static final String ACTION_BUNDLEIDENTIFIER = "bundleIdentifier";
    static final String ACTION_BUNDLENAME = "bundleName";

    static final String ACTION = "action";
    static final String ACTION_UCID = "ucid";
    static final String ACTION_ROOMID = "roomId";
    static final String ACTION_ERRNO = "errno";
    static final String ACTION_ERROR = "error";
    static final String ACTION_TIMECONSUMING = "timeConsuming";
    static final String ACTION_TIMESTAMP = "timestamp";
    static final String ACTION_IDENTIFIER = "identifier";
    static final String ACTION_USER_SIG = "user_sig";
    static final String ACTION_AVAILABLE = "available";

    public static final String VALUE_CALLBACK = "callback";

    static final String VALUE_START = "start";
    public static final String VALUE_ONERROR = "onError";
    public static final String VALUE_MIXTRANSCODING = "mixtranscoding";
    public static final String VALUE_WARNING = "warning";
    /**
     * Errno value that means no error; onUniformCallback leaves errno out of the event when it
     * equals this.
     */
    public static final int VALUE_DEFAULT_ERRNO = -1;


    static final String PID_IM_APP = "calroto_apph5";

    /**
     * These three settings stay at false, 0 and false until setRtcReportLongLiveSet receives a
     * non-null Bundle.
     */
    private static boolean mVoiceRateEnable;// 是否开启声音频率统计
    private static int mVoiceVolumeInterval;// 音量统计间隔
    private static boolean mVoiceVolumeEnable;// 是否开启声音音量统计

    /**
     * desc: 上报通用埋点方法
     * 通过本地广播投递埋点事件
     *
     * @param pid
     * @param eventId
     * @param actions
     */
    public static void insertEvent(String pid, String eventId, @NonNull Map<String, String> actions) {
        // Writes into the caller's map, overwriting any existing bu_unit or platform entry.
        // bu_unit falls back to "unknown" when there is no static data.
        actions.put("bu_unit", VrBase.getStaticData() == null ? "unknown" : VrBase.getStaticData().getScheme());
        actions.put("platform", "app");
        Context context;
        String action;
        // Prefers the VrBase context and WebViewServer action; otherwise uses the in-process
        // context and action. If both contexts are null, nothing is sent.
        if (VrBase.getApplicationContext() != null) {
            context = VrBase.getApplicationContext();
            action = WebViewServer.ACTION;
        } else {
            context = VrBaseInProcess.getApplicationContext();
            action = WebViewInProcessService.ACTION;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putString("digId", eventId);
        bundle.putString("digEvent", "rtc");
        // The map must be a HashMap at runtime; any other Map implementation throws
        // ClassCastException at this cast. Every on* method here builds a HashMap.
        bundle.putSerializable("actions", (HashMap) actions);
        intent.putExtras(bundle);
        // The MESSAGE_KEY extra marks the intent as a dig upload for whichever receiver handles
        // this action.
        intent.putExtra(VrBase.MESSAGE_KEY, VrBase.MESSAGE_KEY_DIG_UPLOAD);

        // With a null context the intent is built but silently dropped; no error reaches the
        // caller.
        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            // broadcast to insertEvent
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * Sends a keep-alive payload over the same broadcast channel and message key as analytics
     * events, but carries the command value, numeric room id, raw data and client time instead of
     * an actions map.
     */
    public static void uploadDataForVrKeepLive(Command command, String curRoomId, String uploadData) {
        Context context;
        String action;
        if (VrBase.getApplicationContext() != null) {
            context = VrBase.getApplicationContext();
            action = WebViewServer.ACTION;
        } else {
            context = VrBaseInProcess.getApplicationContext();
            action = WebViewInProcessService.ACTION;
        }
        Intent intent = new Intent();
        intent.setAction(action);
        Bundle bundle = new Bundle();
        bundle.putInt("command", command.getVal());
        // curRoomId must parse as an int: null, non-numeric or out-of-range text makes
        // Integer.parseInt throw NumberFormatException before any broadcast.
        bundle.putInt("roomId", Integer.parseInt(curRoomId));
        bundle.putString("data", uploadData);
        bundle.putString("client_time", TimeUtils.getCurrentTimeFull());
        intent.putExtras(bundle);
        intent.putExtra(VrBase.MESSAGE_KEY, VrBase.MESSAGE_KEY_DIG_UPLOAD);

        if (context != null) {
            VrLog.log("broadcast insertEvent: " + Thread.currentThread());
            // broadcast to insertEvent
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        }
    }

    /**
     * desc: 供biz提供能力
     *
     * @param pid
     * @param eventId
     * @param actions
     */
    public static void onEvent(String pid, String eventId, @NonNull Map<String, String> actions) {
        // Public entry for other modules; the whole work is done by insertEvent.
        insertEvent(pid, eventId, actions);
    }

    /**
     * desc: 统计onWarn or onError的异常日志
     * action onWarn 或者 onError
     */
    public static void onWarnOrError(Context context, String action, String ucid, String roomId, int errno, String error) {
        // A raw HashMap is used, which satisfies the HashMap cast in insertEvent.
        Map actions = new HashMap<>();
        buildBundleInfo(context, actions);

        actions.put(DigUtil.ACTION, action);
        actions.put(DigUtil.ACTION_UCID, ucid);
        // String.valueOf on a null roomId stores the text "null", not a missing value.
        actions.put(DigUtil.ACTION_ROOMID, String.valueOf(roomId));

        actions.put(DigUtil.ACTION_ERRNO, String.valueOf(errno));
        actions.put(DigUtil.ACTION_ERROR, error);

        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_ERROR_OR_WARN, actions);
    }

    /**
     * desc: 统计状态上报
     */
    public static void onUniformCallback(Context context, String ucid, String roomId, int errno, String error, String relationshipUserId) {
        // Passes null for route, reason and available, so those keys are left out of the event.
        onUniformCallback(context, ucid, roomId, errno, error, relationshipUserId, null, null, null, null);
    }

    public static void onUniformCallback(Context context, String ucid, String roomId, int errno, String error, String relationshipUserId,
                                         String fromRoute, String toRoute, String reason, String available) {
        Map actions = new HashMap<>();
        buildBundleInfo(context, actions);

        actions.put(DigUtil.ACTION_UCID, ucid);
        actions.put(DigUtil.ACTION_ROOMID, String.valueOf(roomId));

        // desc: 正常状态不传输errno、error;
        if (errno != DigUtil.VALUE_DEFAULT_ERRNO) {
            actions.put(DigUtil.ACTION_ERRNO, String.valueOf(errno));
        }
        if (error != null) {
            actions.put(DigUtil.ACTION_ERROR, error);
        }

        // desc: 切换路由携带参数
        if (relationshipUserId != null) {
            actions.put("relationshipUserId", relationshipUserId);
        }
        if (fromRoute != null) {
            actions.put("fromRoute", fromRoute);
        }
        if (toRoute != null) {
            actions.put("toRoute", toRoute);
        }
        if (reason != null) {
            actions.put("reason", reason);
        }

        // desc: 携带available
        if (available != null) {
            actions.put(DigUtil.ACTION_AVAILABLE, available);
        }
        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_STATUS_UPDATE, actions);
    }

    /**
     * desc: 统计切换版本错误信息
     *
     * @param context
     * @param avLibVersion
     * @param uid
     * @param roomid
     */
    public static void onVersionError(Context context, String avLibVersion, String uid, String roomid) {
        Map actions = new HashMap<>();
        buildBundleInfo(context, actions);
        // A null uid or roomid becomes the string "null" here.
        actions.put(DigUtil.ACTION_UCID, String.valueOf(uid));
        actions.put("avLibVersion", avLibVersion);
        actions.put(DigUtil.ACTION_ROOMID, String.valueOf(roomid));

        // Errno is always ErrorCode.KNOTSUPPORTAVVERSION and error is an empty string, so the
        // event is identified by its event id and avLibVersion.
        actions.put(DigUtil.ACTION_ERRNO, String.valueOf(ErrorCode.KNOTSUPPORTAVVERSION));
        actions.put(DigUtil.ACTION_ERROR, "");
        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_VERSION_UNSUPPORT_ERROR, actions);
    }

    /**
     * desc: 统计状态切换错误
     *
     * @param context
     * @param position
     * @param ucid
     * @param curRoomId
     * @param previousRoomId
     * @param curStatus
     */
    public static void onStatusError(Context context, String position, String ucid, String curRoomId, String previousRoomId, String curStatus) {
        Map actions = new HashMap<>();
        buildBundleInfo(context, actions);
        actions.put("position", position);
        actions.put(DigUtil.ACTION_UCID, ucid);
        actions.put(DigUtil.ACTION_ROOMID, String.valueOf(curRoomId));
        actions.put("previousRoomId", String.valueOf(previousRoomId));
        actions.put("curStatus", curStatus);

        // Errno is fixed to ErrorCode.KSTATUSERROR. position, previousRoomId and curStatus
        // describe where the mismatch was seen.
        actions.put(DigUtil.ACTION_ERRNO, String.valueOf(ErrorCode.KSTATUSERROR));
        actions.put(DigUtil.ACTION_ERROR, "");
        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_STATUS_ERROR, actions);
    }


    /**
     * desc: 获取sign开始
     *
     * @param context
     * @param ucid
     * @param roomId
     * @param timestamp
     */
    public static void onGetSignStart(Context context, String ucid, String roomId, long timestamp) {
        Map actions = new HashMap<>();

        buildBundleInfo(context, actions);
        buildBasicInfo(actions, ucid, roomId);

        // Start and callback events share one event id; the action field tells them apart, with
        // "start" here and "callback" in onGetSignCallback.
        actions.put(DigUtil.ACTION, DigUtil.VALUE_START);
        actions.put(DigUtil.ACTION_TIMESTAMP, String.valueOf(timestamp));

        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_GET_SIGN, actions);
    }

    /**
     * desc: 获取sign的回调
     *
     * @param context
     * @param ucid
     * @param roomId
     * @param errno
     * @param error
     * @param timeConsuming
     */
    public static void onGetSignCallback(Context context, String ucid, String roomId, String identifier, String userSig, int errno, String error, long timeConsuming) {
        Map actions = new HashMap<>();
        // identifier is added only when it is non-empty. It goes in before the other fields, and
        // no later step writes the same key.
        if (!TextUtils.isEmpty(identifier)) {
            actions.put(DigUtil.ACTION_IDENTIFIER, identifier);
        }

        buildBundleInfo(context, actions);
        buildBasicInfo(actions, ucid, roomId);
        // Unlike onUniformCallback, this always writes errno, even when it is -1, along with error
        // and the elapsed time.
        buildAdvanceInfo(actions, errno, error, timeConsuming);

        actions.put(DigUtil.ACTION, DigUtil.VALUE_CALLBACK);
        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_GET_SIGN, actions);
    }


    /**
     * desc: 进入房间的开始
     *
     * @param context
     * @param ucid
     * @param roomId
     * @param timestamp
     */
    public static void onEnterRoomStart(Context context, String ucid, String roomId, long timestamp) {
        Map actions = new HashMap<>();

        buildBundleInfo(context, actions);
        buildBasicInfo(actions, ucid, roomId);

        actions.put(DigUtil.ACTION, DigUtil.VALUE_START);
        actions.put(DigUtil.ACTION_TIMESTAMP, String.valueOf(timestamp));

        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_ENTER_ROOM, actions);
    }

    /**
     * desc: 进入房间的回调
     *
     * @param context
     * @param action
     * @param ucid
     * @param roomId
     * @param errno
     * @param error
     * @param timeConsuming
     */
    public static void onEnterRoomCallback(Context context, String action, String ucid, String roomId, int errno, String error, long timeConsuming) {
        Map actions = new HashMap<>();

        buildBundleInfo(context, actions);
        buildBasicInfo(actions, ucid, roomId);
        buildAdvanceInfo(actions, errno, error, timeConsuming);

        // The action value comes from the caller, whereas the sign callback always uses
        // "callback".
        actions.put(DigUtil.ACTION, action);
        DigUtil.onEvent(DigUtil.PID_IM_APP, DigUtil.EVENT_ID_ENTER_ROOM, actions);
    }

    /**
     * desc: 统计宿主信息
     *
     * @param context
     * @param actions
     */
    private static void buildBundleInfo(Context context, @NonNull Map<String, String> actions) {
        // A null context leaves out the package and label fields, but the event is still sent.
        if (context == null) {
            return;
        }
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        actions.put(DigUtil.ACTION_BUNDLEIDENTIFIER, applicationInfo.packageName);
        // The label comes from PackageManager.getApplicationLabel on the application's own
        // ApplicationInfo.
        actions.put(DigUtil.ACTION_BUNDLENAME, context.getApplicationContext().getPackageManager().getApplicationLabel(applicationInfo).toString());
    }

    /**
     * desc: 统计房间基础信息
     *
     * @param actions
     * @param ucid
     * @param roomId
     */
    private static void buildBasicInfo(@NonNull Map<String, String> actions, String ucid, String roomId) {
        // Stores ucid and roomId as given, so a null value becomes a null map entry rather than
        // the text "null".
        actions.put(DigUtil.ACTION_UCID, ucid);
        actions.put(DigUtil.ACTION_ROOMID, roomId);
    }

    /**
     * desc: 统计信息传输
     *
     * @param actions
     * @param errno
     * @param error
     * @param timeConsuming
     */
    private static void buildAdvanceInfo(@NonNull Map<String, String> actions, int errno, String error, long timeConsuming) {
        actions.put(DigUtil.ACTION_ERRNO, String.valueOf(errno));
        actions.put(DigUtil.ACTION_ERROR, error);
        actions.put(DigUtil.ACTION_TIMECONSUMING, String.valueOf(timeConsuming));
    }


    /**
     * Missing keys read as false or 0 by Bundle defaults. A null Bundle keeps the previous values.
     */
    public static void setRtcReportLongLiveSet(Bundle bundle) {
        if (bundle != null) {
            mVoiceRateEnable = bundle.getBoolean("VoiceRateEnable");
            mVoiceVolumeInterval = bundle.getInt("VoiceVolumeInterval");
            mVoiceVolumeEnable = bundle.getBoolean("VoiceVolumeEnable");
        }
    }

    public static boolean isVoiceRateEnable() {
        return mVoiceRateEnable;
    }

    public static int getVoiceVolumeInterval() {
        return mVoiceVolumeInterval;
    }

    public static boolean isVoiceVolumeEnable() {
        return mVoiceVolumeEnable;
    }
}
