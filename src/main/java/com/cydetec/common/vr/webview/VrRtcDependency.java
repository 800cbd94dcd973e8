package com.cydetec.common.vr.webview;

/**
 * 音视频相关
 */
public interface VrRtcDependency {

    /**
     * rtc
     */
    public void rtcOnPause();

    /**
     * rtc
     */
    public void rtcOnResume();

    /**
     * rtc
     */
    public void rtcOnDestory();

    /**
     * 开启VrRTC连接
     *
     * @param rtcType      rtc类型
     * @param appId        appId
     * @param channelName  回话id
     * @param token        当前用户token
     * @param callback     回调
     */
    public void createRtcRoom(final int rtcType, String appId, String channelName, String token, RtcEventCallback callback);

    /**
     * 获取当前麦的状态
     *
     * @param callback 回调
     */
    public void getMicState(RtcEventCallback callback);

    /**
     * 静音当前麦
     *
     * @param state        是否打开麦
     * @param callback     回调
     */
    public void enableMic(boolean state,RtcEventCallback callback);

    /**
     * 关闭rtc
     *
     * @param callback 回调
     */
    public void quitRoom(RtcEventCallback callback);

    /**
     * 设置音量
     *
     * @param callback 回调
     */
    public void setUserVoiceVolume(RtcEventCallback callback);

    /**
     * 设置弱网回调
     *
     * @param callback 回调
     */
    public void setWeakNetWork(RtcEventCallback callback);
}
