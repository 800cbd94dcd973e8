package com.cydetec.common.vr.base;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class VrLogic {

    private static final String SERVICE_TAG = "service";
    private static final String ACTIVITY_FOR_RESULT_TAG = "ActivityForResult";
    private static final String ACTIVITY_AUTO_CLOSE_TAG = "ActivityAutoClose";

    // 需要强制关闭 VR 看房界面的url
    private static Map<String, String> sCheckUrlForceCloseMap = new HashMap<>();

    static {
        addCheckIn("LJVRNotifyVRBusinessType", ACTIVITY_AUTO_CLOSE_TAG);

        // IM
        addCheckIn("LJIMQuitRoom", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("setLJIMGlobalCallback", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("LJIMCreateRoom", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("LJIMJoinRoom", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("getLJIMMicStatus", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("userVoiceVolumeCallback", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("LJIMEnableMic", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("setLJClosePageCommand", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("login", ACTIVITY_FOR_RESULT_TAG);

        addCheckIn("enableMic", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("enableSpeaker", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("getMicState", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("setLJIMNetworkQuality", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("setLJIMStatistics", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("isIdleState", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("getLJIMVoiceIsConnected", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("isSpeakerMode", ACTIVITY_AUTO_CLOSE_TAG);
    }

    private static void addCheckIn(String url, String tag) {
        sCheckUrlForceCloseMap.put(url, tag);
    }

    public static String checkUrlForceClose(String url) {
        if (!TextUtils.isEmpty(url)) {
            Set<String> set = sCheckUrlForceCloseMap.keySet();
            for (String preUrl : set) {
                if (url.contains(preUrl)) {
                    return sCheckUrlForceCloseMap.get(preUrl);
                }
            }
        }

        return SERVICE_TAG;
    }

    public static boolean isServiceProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isServiceProcess url is null !");
            return true;
        }

        String tag = checkUrlForceClose(url);
        return TextUtils.equals(tag, SERVICE_TAG);
    }

    // 由当前 Activity 自行处理的 接口
    public static boolean isActivityProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isActivityProcessIt url is null !");
            return false;
        }

        String tag = checkUrlForceClose(url);
        return TextUtils.equals(tag, ACTIVITY_FOR_RESULT_TAG);
    }

    // 需要由 UI 层处理，但又是服务的接口
    public static boolean isActivityAutoCloseProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isActivityAutoCloseProcessIt url is null !");
            return false;
        }
        String tag = checkUrlForceClose(url);
        return TextUtils.equals(tag, ACTIVITY_AUTO_CLOSE_TAG);
    }
}
