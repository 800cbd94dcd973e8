// 替代腾讯 TRTC SDK 的同名类 TRTCCloud：SDK 的原生引擎和云服务无法在 JVM 上运行。
// 这里只保存调用设置的状态，并像引擎一样在主线程通过 listener 回调。
package com.tencent.trtc;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.ArrayList;

public class TRTCCloud {
    // 错误码取自 SDK 的 TXLiteAVCode
    private static final int ERR_SDK_APPID_INVALID = -3317;
    private static final int ERR_ROOM_ID_INVALID = -3318;
    private static final int ERR_USER_ID_INVALID = -3319;
    private static final int ERR_USER_SIG_INVALID = -3320;

    private static TRTCCloud sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Context mContext;
    private TRTCCloudListener mListener;
    private String mUserId;
    private boolean mInRoom;
    private boolean mAudioStarted;
    private boolean mAudioMuted;
    private int mAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    private int mVolumeInterval;

    private final Runnable mVolumeTask = new Runnable() {
        @Override
        public void run() {
            // 没有麦克风，本地用户音量为 0
            TRTCCloudDef.TRTCVolumeInfo info = new TRTCCloudDef.TRTCVolumeInfo();
            info.userId = mUserId;
            info.volume = 0;
            ArrayList<TRTCCloudDef.TRTCVolumeInfo> list = new ArrayList<>();
            list.add(info);
            if (mListener != null) {
                // The total volume is also fixed at 0 and remote users never appear in the list,
                // whereas the SDK reports measured volumes for the local user and each remote
                // speaker.
                mListener.onUserVoiceVolume(list, 0);
            }
            scheduleVolume();
        }
    };

    // 与 SDK 一样在房间内每 2 秒回调一次网络质量，这里按设备当前是否联网给出
    private final Runnable mQualityTask = new Runnable() {
        @Override
        public void run() {
            ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            TRTCCloudDef.TRTCQuality local = new TRTCCloudDef.TRTCQuality();
            local.userId = mUserId;
            local.quality = info != null && info.isConnected() ? TRTCCloudDef.TRTC_QUALITY_Excellent : TRTCCloudDef.TRTC_QUALITY_Down;
            if (mListener != null) {
                // The remote list is always empty here; the SDK fills it with a quality entry for
                // each remote user in the room.
                mListener.onNetworkQuality(local, new ArrayList<TRTCCloudDef.TRTCQuality>());
            }
            mHandler.postDelayed(this, 2000);
        }
    };

    private TRTCCloud(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized TRTCCloud sharedInstance(Context context) {
        if (sInstance == null) {
            sInstance = new TRTCCloud(context);
        }
        return sInstance;
    }

    public void setListener(TRTCCloudListener listener) {
        mListener = listener;
    }

    public void enterRoom(TRTCCloudDef.TRTCParams params, int scene) {
        final long start = SystemClock.elapsedRealtime();
        int errCode = 0;
        String errMsg = null;
        if (params.sdkAppId == 0) {
            errCode = ERR_SDK_APPID_INVALID;
            errMsg = "invalid sdkAppId";
        } else if (TextUtils.isEmpty(params.userId)) {
            errCode = ERR_USER_ID_INVALID;
            errMsg = "invalid userId";
        } else if (TextUtils.isEmpty(params.userSig)) {
            errCode = ERR_USER_SIG_INVALID;
            errMsg = "invalid userSig";
        } else if (params.roomId == 0) {
            errCode = ERR_ROOM_ID_INVALID;
            errMsg = "invalid roomId";
        }
        if (errCode != 0) {
            final int code = errCode;
            final String msg = errMsg;
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mListener != null) {
                        mListener.onError(code, msg, new Bundle());
                    }
                }
            });
            return;
        }
        mUserId = params.userId;
        mInRoom = true;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onEnterRoom(Math.max(1, SystemClock.elapsedRealtime() - start));
                }
            }
        });
        scheduleVolume();
        mHandler.removeCallbacks(mQualityTask);
        mHandler.postDelayed(mQualityTask, 2000);
    }

    public void exitRoom() {
        // 取消未送达的进房回调和音量回调
        mHandler.removeCallbacksAndMessages(null);
        mInRoom = false;
        mUserId = null;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener != null) {
                    mListener.onExitRoom(0);
                }
            }
        });
    }

    /**
     * Only records a flag. Unlike the SDK, it starts no microphone capture and publishes no audio.
     */
    public void startLocalAudio() {
        mAudioStarted = true;
    }

    public void stopLocalAudio() {
        mAudioStarted = false;
    }

    public void muteLocalAudio(boolean mute) {
        mAudioMuted = mute;
    }

    /**
     * Only stores the value; the SDK switches playback between speaker and earpiece.
     */
    public void setAudioRoute(int route) {
        mAudioRoute = route;
    }

    public void enableAudioVolumeEvaluation(int intervalMs) {
        mVolumeInterval = intervalMs;
        scheduleVolume();
    }

    private void scheduleVolume() {
        mHandler.removeCallbacks(mVolumeTask);
        if (mInRoom && mVolumeInterval > 0) {
            mHandler.postDelayed(mVolumeTask, mVolumeInterval);
        }
    }
}
