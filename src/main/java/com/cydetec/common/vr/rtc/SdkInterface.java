/*
 * Contract for a real-time communication SDK wrapper. It is initialized with an Android Context
 * and joins a room by app id, user id, room id and user signature. Mic and speaker are toggled,
 * with results reported through RtcEventCallback. Voice volume and network quality arrive through
 * separate callbacks, and pause, resume and destroy hooks are provided.
 */
package com.cydetec.common.vr.rtc;

import android.content.Context;

import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;

public interface SdkInterface {
    void initApp(Context context);

    void createRoomWithIdentifier(int sdkAppId, String userId, String roomId, String userSig, RtcEventCallback callback);

    void setRtcIMParam(RtcParam param);

    void quitRoom(RtcEventCallback callback);

    void enableMic(boolean bEnable, RtcEventCallback callback);

    void getMicState(RtcEventCallback callback);

    void enableSpeaker(boolean bEnable, RtcEventCallback callback);

    void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback);

    void setNetworkQualityCallback(NetworkQualityCallback callback);

    void onPause();

    void onResume();

    void onDestory();

    boolean isIdleState();

    boolean isConnectEstablished();

    boolean isSpeakerMode();
}
