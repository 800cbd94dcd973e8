/*
 * Implements the RTC dependency by forwarding lifecycle, room and microphone calls to the
 * LiveManager singleton, logging each call through VrLog. The volume and network-quality methods
 * register listeners on LiveManager that pass a report to the caller's RtcEventCallback only when
 * it differs from the last one forwarded, which is remembered in two fields. Those fields belong
 * to the instance and are shared by every registration on it, so a later registration starts from
 * the previous one's last value.
 */
package com.cydetec.common.vr.dependency.impl;

import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.rtc.LiveManager;
import com.cydetec.common.vr.rtc.NetworkQualityCallback;
import com.cydetec.common.vr.rtc.UserVoiceVolumeCallback;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;

public class InnerTrtcDependency implements VrRtcDependency {

    private static final String TAG = "InnerTrtcDependency";
    /**
     * Last volume report passed on; null until the first differing report arrives.
     */
    private String mCurrentVolumes;
    private String mCurrentQuality;

    /**
     * 后台
     */
    @Override
    public void rtcOnPause() {
        VrLog.d("rtcPause");
        LiveManager.getInstance().onPause();
    }

    /**
     * 前台
     */
    @Override
    public void rtcOnResume() {
        VrLog.d("resume");
        LiveManager.getInstance().onResume();
    }

    /**
     * 销毁
     */
    @Override
    public void rtcOnDestory() {
        VrLog.d("rtcOnDestory ");
        LiveManager.getInstance().onDestory();
    }

    /**
     * 进入房间
     */
    @Override
    public void createRtcRoom(int sdkAppId, String uid, String roomId, String usersig, RtcEventCallback callBack) {
        VrLog.d("createRtcRoom sdkAppId = %d uid = %s rid = %s", sdkAppId, uid, roomId);
        LiveManager.getInstance().createRoomWithIdentifier(sdkAppId, uid, roomId, usersig, callBack);
    }

    /**
     * 获取麦克风状态
     */
    @Override
    public void getMicState(RtcEventCallback callBack) {
        VrLog.d("getMicState ");
        LiveManager.getInstance().getMicState(callBack);

    }

    /**
     * 开关麦克风
     */
    @Override
    public void enableMic(boolean isEnable, RtcEventCallback callBack) {
        VrLog.d("enableMic enable = %s", isEnable);
        LiveManager.getInstance().enableMic(isEnable, callBack);
    }

    /**
     * 离开房间
     */
    @Override
    public void quitRoom(RtcEventCallback callBack) {
        VrLog.d("quitRoom ");
        LiveManager.getInstance().quitRoom(callBack);
    }

    /**
     * 人声音量强度回调
     */
    @Override
    public void setUserVoiceVolume(RtcEventCallback callBack) {
        VrLog.d("setUserVoiceVolume intervalMs = %s", 0);
        LiveManager.getInstance().setUserVoiceVolumeCallback(new UserVoiceVolumeCallback() {
            @Override
            public void onUserVoiceVolume(String vlumes) {
                // TextUtils.equals is null-safe: a first report of "v1" differs from null and is
                // forwarded, a repeated "v1" is dropped, and a null report while the field is
                // still null is dropped too.
                if (!TextUtils.equals(mCurrentVolumes, vlumes)) {
                    mCurrentVolumes = vlumes;
                    VrLog.d("onUserVoiceVolume vlumes = %s", vlumes);
                    callBack.onEvent(vlumes);
                }

            }
        });
    }

    @Override
    public void setWeakNetWork(RtcEventCallback callBack) {
        VrLog.d("setWeakNetWork");
        LiveManager.getInstance().setNetworkQualityCallback(new NetworkQualityCallback() {
            @Override
            public void onNetworkQuality(String quality) {
                // Same duplicate filter as the volume listener, kept in its own field so quality
                // and volume repeats do not affect each other.
                if (!TextUtils.equals(mCurrentQuality, quality)) {
                    mCurrentQuality = quality;
                    callBack.onEvent(quality);
                }

            }
        });
    }
}
