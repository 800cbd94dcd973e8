/*
 * Decides which layer handles a bridge URL by matching it against a fixed table of substrings.
 * Each entry maps to "ActivityForResult" (handled by the current activity) or "ActivityAutoClose"
 * (handled by the UI layer). Any URL that matches no entry falls back to "service". The three
 * `is...ProcessIt` checks all go through `checkUrlForceClose` and differ only in which tag they
 * accept and how they treat an empty URL.
 */
package com.cydetec.common.vr.base;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.util.SchemeUtil;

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
        // All entries are registered in this static block when the class loads. The only entry
        // mapped to "ActivityForResult" is "login".
        addCheckIn(SchemeUtil.SCHEME_HOST_LJVRNotifyVRBusinessType, ACTIVITY_AUTO_CLOSE_TAG);

        // IM
        addCheckIn("LJIMQuitRoom", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("setLJIMGlobalCallback", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("LJIMCreateRoom", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("LJIMJoinRoom", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("getLJIMMicStatus", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("userVoiceVolumeCallback", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("LJIMEnableMic", ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn(SchemeUtil.SCHEME_HOST_SetLJClosePageCommand, ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn("login", ACTIVITY_FOR_RESULT_TAG);

        addCheckIn(SchemeUtil.SCHEME_HOST_EnableMic, ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn(SchemeUtil.SCHEME_HOST_EnableSpeaker, ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn(SchemeUtil.SCHEME_HOST_GetMicState, ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn("setLJIMNetworkQuality", ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn(SchemeUtil.SCHEME_HOST_UserStatisticsCallback, ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn(SchemeUtil.SCHEME_HOST_IsIdleState, ACTIVITY_AUTO_CLOSE_TAG);

        addCheckIn(SchemeUtil.SCHEME_HOST_IsEstablishedState, ACTIVITY_AUTO_CLOSE_TAG);
        addCheckIn(SchemeUtil.SCHEME_HOST_IsSpeakerMode, ACTIVITY_AUTO_CLOSE_TAG);
    }

    private static void addCheckIn(String url, String tag) {
        sCheckUrlForceCloseMap.put(url, tag);
    }

    /**
     * Matching is by substring, not equality, so any URL whose text contains "login" anywhere maps
     * to "ActivityForResult". When a URL contains more than one key, the returned tag depends on
     * `HashMap` iteration order. Null or empty input returns "service".
     */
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

    /**
     * An empty URL counts as service-handled, whereas the two activity checks below return false
     * for it. The rule is therefore that a URL not matching the table is service-handled.
     */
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

        // For example, a URL containing "login" yields "ActivityForResult", so this returns true
        // and `isServiceProcessIt` returns false for the same URL.
        String tag = checkUrlForceClose(url);
        return TextUtils.equals(tag, ACTIVITY_FOR_RESULT_TAG);
    }

    // 需要由 UI 层处理，但又是服务的接口
    public static boolean isActivityAutoCloseProcessIt(String url) {
        if (TextUtils.isEmpty(url)) {
            VrLog.log("isActivityAutoCloseProcessIt url is null !");
            return false;
        }
        // True for every table key except "login", such as URLs containing "LJIMJoinRoom" or
        // "LJIMEnableMic".
        String tag = checkUrlForceClose(url);
        return TextUtils.equals(tag, ACTIVITY_AUTO_CLOSE_TAG);
    }
}
