/*
 * Runs an audio-only room on the Tencent TRTC SDK through a single process-wide instance. initApp
 * stores the context, and createRoomWithIdentifier builds the SDK instance and listener once (in
 * _init), moves the LiveStatus state to entering and calls enterRoom. The listener's onEnterRoom
 * then moves the state to established and reports the result through the callback given for that
 * entry. Each other listener event becomes a JSON UniformCallbackBean for a registered callback
 * and is also reported to DigUtil with the current user and room ids. quitRoom leaves the room but
 * keeps the SDK, while onDestory unhooks the listener and returns to idle; entry points that call
 * checkThread throw unless run on the main thread.
 */
package com.cydetec.common.vr.trtc;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;

import com.cydetec.common.vr.log.VrLog;
import com.cydetec.common.vr.net.keep.Command;
import com.cydetec.common.vr.rtc.DigUtil;
import com.cydetec.common.vr.rtc.ErrorCode;
import com.cydetec.common.vr.rtc.ErrorMsgBean;
import com.cydetec.common.vr.rtc.Logg;
import com.cydetec.common.vr.rtc.NetworkQualityCallback;
import com.cydetec.common.vr.rtc.SdkInterface;
import com.cydetec.common.vr.rtc.UserVoiceVolumeCallback;
import com.cydetec.common.vr.rtc.Utils;
import com.cydetec.common.vr.rtc.net.RtcParam;
import com.cydetec.common.vr.webview.RtcEventCallback;
import com.tencent.trtc.TRTCCloud;
import com.tencent.trtc.TRTCCloudDef;
import com.tencent.trtc.TRTCCloudListener;
import com.tencent.trtc.TRTCStatistics;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All room state lives in this one instance, so starting a new room overwrites the user id, room
 * id and enter callback left from the previous one.
 */
public class TRtcSdkManager implements SdkInterface {
    /**
     * Idle before _init and after onDestory; initing only while _init runs; inited once the SDK is
     * ready, or after quitRoom or onError; entering between _enterRoom and onEnterRoom; establish
     * after a successful enter. eLiveEnd is set at the start of quitRoom and replaced by
     * eLiveInited before quitRoom returns.
     */
    enum LiveStatus {
        eLiveIdle,
        eLiveIniting,
        eLiveInited,
        eLiveEntering,
        eLiveEstablish,
        eLiveEnd
    }

    private static final String TAG = "TRtcSdkManager";
    /**
     * The two keys are nested into the business info sent with enterRoom, giving
     * {"Str_uc_params":{"pure_audio_push_mod":2}}.
     */
    private static final String KPURE_AUDIO_PUSH_MOD = "pure_audio_push_mod";
    private static final String KSTR_UC_PARAMS = "Str_uc_params";

    /**
     * Labels passed to DigUtil.onStatusError to show which step found LiveStatus in an unexpected
     * state.
     */
    private static final String STATUS_ERROR_POSITION_ROOMENTERED = "roomEntered";
    private static final String STATUS_ERROR_POSITION_INIT = "init";
    private static final String STATUS_ERROR_POSITION_DOENTER = "doEnter";

    private Context mContext;
    private RtcParam mRtcParam;

    private TRTCCloud mTRTCCloud;
    private TRTCCloudListener mTRTCCloudListener;
    private TRTCCloudDef.TRTCParams trtcParams;
    /**
     * Receives general listener events as JSON; onDestory clears it, but quitRoom does not.
     */
    private RtcEventCallback mErrorCallback;
    /**
     * Set for each createRoomWithIdentifier call; receives both the success and the failure of
     * entering the room, and is cleared by quitRoom.
     */
    private RtcEventCallback mEnterLiveErrorCallback;
    private UserVoiceVolumeCallback mUserVoiceVolumeCallback;
    private NetworkQualityCallback mNetworkQualityCallback;

    /**
     * Copied into every event and DigUtil report; onDestory clears the user id but keeps the room
     * id.
     */
    private String mCurUserId;
    private String mCurRoomId;
    /**
     * Milliseconds passed to enableAudioVolumeEvaluation; reset to 300 each time a volume callback
     * is registered.
     */
    private int mVoiceVolumeCallbackInterval = 300;


    private LiveStatus mCurrentStatus = LiveStatus.eLiveIdle;


    /**
     * Set to true when a room is established and changed by enableMic; getMicState reports it.
     */
    private boolean isMicEnable;
    /**
     * Last route set here or reported by onAudioRouteChanged; read by isSpeakerMode.
     */
    private int mCurAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;

    /**
     * volatile so a thread that skips the lock in getInstance still sees a fully built instance.
     */
    private static volatile TRtcSdkManager mInstance;
    private static boolean isDebug = true;

    private TRtcSdkManager() {
    }

    /**
     * Double-checked locking: the unlocked check avoids synchronising once the instance exists,
     * and the second check inside the lock stops two threads from each creating one.
     */
    public static TRtcSdkManager getInstance() {
        if (mInstance == null) {
            synchronized (TRtcSdkManager.class) {
                if (mInstance == null) {
                    mInstance = new TRtcSdkManager();
                }
            }
        }
        return mInstance;
    }

    @Override
    public void initApp(Context context) {
        // The application context is kept instead of the caller's, so the singleton holds no
        // Activity; mAppContext points to the same object for DigUtil reports.
        this.mContext = context.getApplicationContext();
        this.mAppContext = mContext;
    }

    @Override
    public void setRtcIMParam(RtcParam param) {
        // isDebug is static, so the parameters passed last decide it for the whole process.
        isDebug = param.isDebugEnv;
        Logg.i(TAG, "setRtcIMParam...");
        this.mRtcParam = param;
    }

    /**
     * Works only from idle and with a context set; otherwise it does nothing, so later calls reuse
     * the existing SDK instance and listener. Without initApp, mContext is null, the state stays
     * idle and mTRTCCloud stays null, which _enterRoom then reports.
     */
    private void _init() {
        if (mCurrentStatus == LiveStatus.eLiveIdle && null != mContext) {
            mCurrentStatus = LiveStatus.eLiveIniting;
            Logg.i(TAG, "_init set mCurrentStatus eLiveIniting");

            // Each handled event follows the same pattern: send a JSON bean to the matching
            // callback if one is set, then report to DigUtil whether or not a callback exists.
            mTRTCCloudListener = new TRTCCloudListener() {
                @Override
                public void onError(int errCode, String errMsg, Bundle bundle) {
                    VrLog.log("onError errCode: " + errCode + " errMsg: " + errMsg);
                    Logg.e(TAG, "onError: errCode = " + errCode + ";errMsg = " + errMsg);
                    // The state drops back to inited before reporting, so isConnectEstablished
                    // turns false at once.
                    mCurrentStatus = LiveStatus.eLiveInited;
                    if (mEnterLiveErrorCallback != null) {
                        // Time since _enterRoom stamped startEnterTime; resetting it to 0
                        // afterwards marks that no entry is being timed. With no pending enter
                        // callback, -1 is reported instead of a duration.
                        long timeConsuming = System.currentTimeMillis() - startEnterTime;
                        UniformCallbackBean callbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_FAIL_ENTER_ROOM);
                        callbackBean.errInfo = new ErrorMsgBean(errCode, errMsg);
                        mEnterLiveErrorCallback.onEvent(Utils.toJson(callbackBean));
                        DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_ONERROR, mCurUserId, mCurRoomId, errCode, errMsg, timeConsuming);
                        startEnterTime = 0L;
                    } else {
                        DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_ONERROR, mCurUserId, mCurRoomId, errCode, errMsg, -1L);
                    }
                    // quitting clears the enter-room callback and the user id, so report first
                    quitRoom(new RtcEventCallback() {
                        @Override
                        public void onEvent(String error) {
                            // After an SDK error the whole SDK is torn down, so the next
                            // createRoomWithIdentifier runs _init again from idle.
                            onDestory();
                        }
                    });
                }

                @Override
                public void onWarning(int warningCode, String warningMsg, Bundle extraInfo) {
                    Logg.w(TAG, "onWarning: warningCode = " + warningCode + "; warningMsg = " + warningMsg);

                    // The JSON event carries only a generic warning code; warningCode and
                    // warningMsg go only to DigUtil.
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONWARNING);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onWarnOrError(mAppContext, DigUtil.VALUE_WARNING, mCurUserId, mCurRoomId, warningCode, warningMsg);
                }


                @Override
                public void onEnterRoom(long result) {
                    _onEnterRoom(result);
                }

                @Override
                public void onExitRoom(int reason) {
                    Logg.i(TAG, "onExitRoom:" + reason);
                }

                // These overrides only forward to the default listener behaviour; video,
                // cross-room and role events get no extra handling.
                @Override
                public void onSwitchRole(int errCode, String errMsg) {
                    super.onSwitchRole(errCode, errMsg);
                }

                @Override
                public void onConnectOtherRoom(String userId, int errCode, String errMsg) {
                    super.onConnectOtherRoom(userId, errCode, errMsg);
                }

                @Override
                public void onDisConnectOtherRoom(int errCode, String errMsg) {
                    super.onDisConnectOtherRoom(errCode, errMsg);
                }

                @Override
                public void onUserEnter(String uid) {
                    Logg.i(TAG, "onUserEnter:" + uid);
                }

                @Override
                public void onUserExit(String uid, int reason) {
                    Logg.i(TAG, "onUserExit: userId = " + uid + ";reason = " + reason);
                }

                @Override
                public void onRemoteUserEnterRoom(String uid) {
                    Logg.i(TAG, "onRemoteUserEnterRoom:" + uid);
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONREMOTEUSERENTERROOM);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONREMOTEUSERENTERROOM, null, uid);

                }

                @Override
                public void onRemoteUserLeaveRoom(String uid, int reason) {
                    Logg.i(TAG, "onRemoteUserLeaveRoom:" + uid);
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONREMOTEUSERLEAVEROOM);
                        // The leave reason travels in the status field next to the leaving uid.
                        TRtcInfoBean tRtcInfoBean = new TRtcInfoBean(uid);
                        tRtcInfoBean.status = reason;
                        uniformCallbackBean.info = tRtcInfoBean;
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONREMOTEUSERLEAVEROOM, null, uid, null, null, String.valueOf(reason), null);
                }

                @Override
                public void onUserAudioAvailable(String uid, boolean available) {
                    Logg.i(TAG, "onUserAudioAvailable: userId = " + uid + ";available = " + available);

                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONUSERAUDIOAVAILABLE);
                        // Availability is encoded as 1 or 0, both in the JSON and in the DigUtil
                        // string.
                        TRtcInfoBean tRtcInfoBean = new TRtcInfoBean(available ? 1 : 0, null, uid);
                        uniformCallbackBean.info = tRtcInfoBean;
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONUSERAUDIOAVAILABLE, null, uid, null, null, null, available ? "1" : "0");
                }

                @Override
                public void onUserVideoAvailable(String userId, boolean available) {
                    super.onUserVideoAvailable(userId, available);
                }

                @Override
                public void onFirstVideoFrame(String userId, int streamType, int width, int height) {
                    super.onFirstVideoFrame(userId, streamType, width, height);
                }

                @Override
                public void onUserSubStreamAvailable(String userId, boolean available) {
                    super.onUserSubStreamAvailable(userId, available);
                }

                @Override
                public void onSendFirstLocalAudioFrame() {
                    Logg.i(TAG, "onSendFirstLocalAudioFrame");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME, null, null);
                }

                @Override
                public void onSendFirstLocalVideoFrame(int streamType) {
                    super.onSendFirstLocalVideoFrame(streamType);
                }

                @Override
                public void onFirstAudioFrame(String userId) {
                    Logg.i(TAG, "onSendFirstLocalAudioFrame");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIONFIRSTAUDIOFRAME);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIONFIRSTAUDIOFRAME, null, userId);
                }

                @Override
                public void onUserVoiceVolume(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
                    if (mUserVoiceVolumeCallback != null) {
                        // The bean is built separately for each consumer: toJsonStringToH5 for the
                        // callback and Utils.toJson for the keep-alive upload.
                        mUserVoiceVolumeCallback.onUserVoiceVolume(new UserVoiceVolumeBean(userVolumes, totalVolume).toJsonStringToH5());
                    }
                    if (DigUtil.isVoiceVolumeEnable()) {
                        DigUtil.uploadDataForVrKeepLive(Command.UPLOAD_VOICE_VOLUME, mCurRoomId, Utils.toJson(new UserVoiceVolumeBean(userVolumes, totalVolume)));
                    }
                }

                @Override
                public void onNetworkQuality(TRTCCloudDef.TRTCQuality trtcQuality,
                                             ArrayList<TRTCCloudDef.TRTCQuality> arrayList) {
                    if (mNetworkQualityCallback != null) {
                        NetworkQualityBean networkQualityBean = new NetworkQualityBean(trtcQuality, arrayList);
                        //如果小于等于4 则网络为1
                        String networkQuality = trtcQuality.quality > 4 ? "0" : "1";
                        // Only the local quality reaches the callback, as a string: a quality of 5
                        // sends "0", a quality of 3 sends "1". The remote list is not passed on.
                        mNetworkQualityCallback.onNetworkQuality(networkQuality);
                    }
                }

                @Override
                public void onStatistics(TRTCStatistics trtcStatistics) {
                    // Statistics are uploaded only while DigUtil enables voice-rate upload;
                    // otherwise they are dropped.
                    if (DigUtil.isVoiceRateEnable()) {
                        DigUtil.uploadDataForVrKeepLive(Command.UPLOAD_VOICE_RATE, mCurRoomId, Utils.toJson(trtcStatistics));
                    }
                }

                @Override
                public void onConnectionLost() {
                    Logg.i(TAG, "onConnectionLost");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONCONNECTIONLOST);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONCONNECTIONLOST, null, null);
                }

                @Override
                public void onTryToReconnect() {
                    Logg.i(TAG, "onTryToReconnect");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONTRYTORECONNECT);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONTRYTORECONNECT, null, null);
                }

                @Override
                public void onConnectionRecovery() {
                    Logg.i(TAG, "onConnectionRecovery");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONCONNECTIONRECOVERY);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONCONNECTIONRECOVERY, null, null);
                }

                @Override
                public void onCameraDidReady() {
                    super.onCameraDidReady();
                }

                @Override
                public void onMicDidReady() {
                    Logg.i(TAG, "onMicDidReady");
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONMICDIDREADY);
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONMICDIDREADY, null, null);
                }

                @Override
                public void onAudioRouteChanged(int newRoute, int oldRoute) {
                    Logg.i(TAG, "newRouter = " + newRoute + ";oldRoute = " + oldRoute);
                    // Updating the route from the SDK lets isSpeakerMode reflect route changes
                    // made outside enableSpeaker.
                    mCurAudioRoute = newRoute;
                    if (mErrorCallback != null) {
                        UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(ErrorCode.KNEWAUDIOONAUDIOROUTECHANGED);
                        TRtcInfoBean tRtcInfoBean = new TRtcInfoBean();
                        tRtcInfoBean.fromRoute = oldRoute;
                        tRtcInfoBean.toRoute = newRoute;
                        uniformCallbackBean.info = tRtcInfoBean;
                        mErrorCallback.onEvent(Utils.toJson(uniformCallbackBean));
                    }
                    DigUtil.onUniformCallback(mAppContext, mCurUserId, mCurRoomId, ErrorCode.KNEWAUDIOONAUDIOROUTECHANGED,
                            null, null, String.valueOf(oldRoute), String.valueOf(newRoute), null, null);
                }

                @Override
                public void onSetMixTranscodingConfig(int err, String errMsg) {
                    Logg.i(TAG, "onSetMixTranscodingConfig: err = " + err + "; errMsg = " + errMsg);
                    // Mix transcoding results are only logged and reported; no callback is told.
                    DigUtil.onWarnOrError(mAppContext, DigUtil.VALUE_MIXTRANSCODING, mCurUserId, mCurRoomId, err, errMsg);
                }
            };

            // The SDK's own shared instance is used, so onDestory only drops this class's
            // reference to it.
            mTRTCCloud = TRTCCloud.sharedInstance(mContext);

            mTRTCCloud.setListener(mTRTCCloudListener);

            Logg.i(TAG, "set mCurrentStatus eLiveInited");
            mCurrentStatus = LiveStatus.eLiveInited;
        }
    }

    /**
     * A negative result returns after logging, without timing, a DigUtil report or notifying the
     * enter callback.
     */
    private void _onEnterRoom(long result) {
        VrLog.d("%s onEnterRoom mCurrentStatus %s result %s", VrLog.TAG_RTC, mCurrentStatus, result);
        VrLog.log("enter Room success, curStatus = " + mCurrentStatus + ";result = " + result);
        if (result < 0) {
            Logg.e(TAG, "onEnterRoom callback, but result < 0");
            return;
        }
        // The SDK result is reported as the message string, along with the time since _enterRoom
        // started.
        long timeConsuming = System.currentTimeMillis() - startEnterTime;
        DigUtil.onEnterRoomCallback(mAppContext, DigUtil.VALUE_CALLBACK, mCurUserId, mCurRoomId, 0, String.valueOf(result), timeConsuming);

        // If quitRoom or onError changed the state while entering, the state is left as it is and
        // a status error is reported. The success callback below still fires; only from entering
        // do the mic flag and the establish state get set.
        if (mCurrentStatus != LiveStatus.eLiveEntering) {
            Logg.e(TAG, "onEnterRoom Success,but status error");
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_ROOMENTERED, mCurUserId, mCurRoomId, mCurRoomId, mCurrentStatus.name());
        } else {
            isMicEnable = true;
            mCurrentStatus = LiveStatus.eLiveEstablish;
        }

        VrLog.d("%s onEnterRoom mCurrentStatus %s", VrLog.TAG_RTC, mCurrentStatus);


        // Despite its name, this callback also receives the success event.
        if (mEnterLiveErrorCallback != null) {
            UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_SUCCESS);
            String msg = Utils.toJson(uniformCallbackBean);
            mEnterLiveErrorCallback.onEvent(msg);
        }
    }

    /**
     * @param sdkAppId 应用的 SDKAppID
     * @param userId   用户 ID
     * @param roomId   房间号
     * @param userSig  用户进房鉴权的凭证
     */
    @Override
    public void createRoomWithIdentifier(int sdkAppId, String userId, String roomId, String userSig, RtcEventCallback callback) {
        Logg.i(TAG, "createRoomWIthIdentifier:" + roomId + ":uid:" + userId);

        // Validation comes before checkThread and before any state change. A zero sdkAppId or any
        // empty string returns EMPTY_ARGS, from any thread, and no callback means a silent return.
        if (sdkAppId == 0 || TextUtils.isEmpty(userId) || TextUtils.isEmpty(roomId) || TextUtils.isEmpty(userSig)) {
            if (callback != null) {
                UniformCallbackBean uniformCallbackBean = makeUniformCallbackBean(LiveEventType.TRTC_EVENT_FAIL_ENTER_ROOM);
                uniformCallbackBean.errInfo = ErrorMsgBean.EMPTY_ARGS;
                callback.onEvent(Utils.toJson(uniformCallbackBean));
            }
            return;
        }

        //记录用户信息
        mCurUserId = userId;
        mCurRoomId = roomId;
        // Kept until quitRoom clears it; onEnterRoom and onError both report through it.
        mEnterLiveErrorCallback = callback;

        // Throws a RuntimeException off the main thread, after the ids and callback are already
        // stored.
        checkThread();

        _init();

        // Any state other than inited here, for example establish from a room never quit, is only
        // reported. Entering continues anyway.
        if (mCurrentStatus != LiveStatus.eLiveInited) {
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_INIT, userId, roomId, mCurRoomId, mCurrentStatus.name());
        }

        mCurrentStatus = LiveStatus.eLiveEntering;
        // The state is already entering, so an immediate onEnterRoom finds the expected state.
        _enterRoom(sdkAppId, userId, userSig, roomId);
    }

    @Override
    public void quitRoom(RtcEventCallback callback) {
        // Stops local audio, exits the room, resets the route to speaker and drops the per-room
        // callbacks. It keeps mErrorCallback and the SDK instance, and always answers "1", even
        // when no SDK instance exists.
        Logg.i(TAG, "quitRoom,curStatus = " + mCurrentStatus);

        checkThread();

        mCurrentStatus = LiveStatus.eLiveEnd;

        Logg.i(TAG, "set mCurrentStatus end(quitRoom)");

        mCurAudioRoute = TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
        if (mTRTCCloud != null) {
            mTRTCCloud.setAudioRoute(mCurAudioRoute);
            Logg.i(TAG, "quitRoom exitRoom");
            mTRTCCloud.stopLocalAudio();
            mTRTCCloud.exitRoom();
        }
        mUserVoiceVolumeCallback = null;
        mNetworkQualityCallback = null;
        mEnterLiveErrorCallback = null;
        // Ending in inited lets the next createRoomWithIdentifier skip _init and pass its state
        // check.
        mCurrentStatus = LiveStatus.eLiveInited;

        Logg.i(TAG, "quitRoom upload volume instance");
        if (callback != null) {
            callback.onEvent("1");
        }
    }


    @Override
    public void enableMic(boolean bEnable, RtcEventCallback callback) {
        // The mic is muted when bEnable is false. The callback gets "1" when an SDK instance
        // exists and "0" otherwise, in which case isMicEnable is left unchanged.
        Logg.i(TAG, "enableMic:" + bEnable);

        checkThread();

        if (mTRTCCloud != null) {
            isMicEnable = bEnable;

            mTRTCCloud.muteLocalAudio(!isMicEnable);

            if (callback != null)
                callback.onEvent("1");
        } else {
            if (callback != null)
                callback.onEvent("0");
        }
    }

    @Override
    public void getMicState(RtcEventCallback callback) {
        Logg.i(TAG, "getMicState...");

        checkThread();

        // The callback is used without a null check, so it is required here.
        callback.onEvent(isMicEnable ? "1" : "0");
    }

    @Override
    public void enableSpeaker(boolean bEnable, RtcEventCallback callback) {
        Logg.i(TAG, "enableSpeaker : " + bEnable);

        checkThread();

        if (mTRTCCloud != null) {
            // true selects the loudspeaker and false the earpiece; with no SDK instance, nothing
            // changes but the callback is still called.
            mCurAudioRoute = bEnable ? TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER : TRTCCloudDef.TRTC_AUDIO_ROUTE_EARPIECE;
            mTRTCCloud.setAudioRoute(mCurAudioRoute);

        }

        if (null != callback)
            callback.onEvent(makeErrorMsg(ErrorCode.Cydetec_Errno_Quit_Success));
    }

    private String makeErrorMsg(int errno) {
        return null;
    }

    @Override
    public void setUserVoiceVolumeCallback(UserVoiceVolumeCallback callback) {
        // The callback is stored either way, but volume evaluation starts only if the SDK already
        // exists; registering before createRoomWithIdentifier therefore starts no evaluation.
        this.mUserVoiceVolumeCallback = callback;
        mVoiceVolumeCallbackInterval = 300;
        if (mTRTCCloud != null) {
            mTRTCCloud.enableAudioVolumeEvaluation(mVoiceVolumeCallbackInterval);
        }
    }

    @Override
    public void setNetworkQualityCallback(NetworkQualityCallback callback) {
        Logg.i(TAG, "setNetworkQualityCallback:callback = " + callback);

        // Only read inside onNetworkQuality; quitRoom clears it, so it must be registered again
        // for each room.
        this.mNetworkQualityCallback = callback;
    }

    @Override
    public void onPause() {
        // Pause and resume only log; audio keeps running.
        Logg.i(TAG, "onPause...");
    }

    @Override
    public void onResume() {
        Logg.i(TAG, "onResume...");
    }

    @Override
    public void onDestory() {
        // Does nothing from idle, so a second call is harmless. It does not exit the room itself;
        // the onError path calls quitRoom before it.
        Logg.i(TAG, "onDestory...");
        if (mCurrentStatus == LiveStatus.eLiveIdle)
            return;

        checkThread();

        if (mTRTCCloud != null) {
            Logg.i(TAG, "onDestory mTRTCCloud.setListener(null)");
            mTRTCCloud.setListener(null);
        }

        // With the listener and SDK references gone and the state idle, the next
        // createRoomWithIdentifier builds both again in _init.
        mTRTCCloudListener = null;
        mTRTCCloud = null;
        mErrorCallback = null;
        mCurUserId = null;
        mCurrentStatus = LiveStatus.eLiveIdle;
        Logg.i(TAG, "onDestory upload volume instance");
    }

    private void _enterRoom(int sdkAppId, String userId, String userSig, String roomId) {
        VrLog.log("_enterRoom sdkAppId: " + sdkAppId + " userId: " + userId + " roomId: " + roomId);

        if (mTRTCCloud == null) {
            // With no SDK instance, the state stays entering and the enter callback is never
            // called; only the DigUtil status error records the failure.
            Logg.e(TAG, "_enterRoom abort because mTRTCCloud is null, ucid = " + userId + ";roomId = " + roomId);
            DigUtil.onStatusError(mAppContext, STATUS_ERROR_POSITION_DOENTER, userId, roomId, mCurRoomId, mCurrentStatus.name());
            return;
        }

        // Stamped before the DigUtil start report, so onEnterRoom and onError measure from this
        // point.
        startEnterTime = System.currentTimeMillis();
        DigUtil.onEnterRoomStart(mAppContext, mCurUserId, mCurRoomId, startEnterTime);

        JSONObject strUCParams = new JSONObject();
        JSONObject pureAudioPushMod = new JSONObject();
        try {
            pureAudioPushMod.put(KPURE_AUDIO_PUSH_MOD, 2);
            strUCParams.put(KSTR_UC_PARAMS, pureAudioPushMod);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Local audio starts and the speaker is forced before entering. mCurAudioRoute is not
        // updated here, so it keeps whatever route was stored before.
        mTRTCCloud.startLocalAudio();
        mTRTCCloud.setAudioRoute(TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER);

        trtcParams = new TRTCCloudDef.TRTCParams();
        trtcParams.sdkAppId = sdkAppId;
        trtcParams.userId = userId;
        trtcParams.userSig = userSig;
        // roomId must be a decimal int string: "1001" gives 1001, while "abc" or a value beyond
        // int range throws NumberFormatException after local audio has started and the state is
        // entering.
        trtcParams.roomId = Integer.parseInt(roomId);
        trtcParams.businessInfo = strUCParams.toString();
        // Scene 0 is passed as it stands.
        mTRTCCloud.enterRoom(trtcParams, 0);
    }

    private void checkThread() {
        // Compares thread ids instead of Looper objects; any thread other than the main looper's
        // thread throws.
        if (Looper.getMainLooper().getThread().getId() != Thread.currentThread().getId()) {
            throw new RuntimeException("not called in main thread...");
        }
    }


    /**
     * Each bean copies the ids current at call time, so events after onDestory carry a null user
     * id.
     */
    public UniformCallbackBean makeUniformCallbackBean(int code) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, code, null);
    }

    public UniformCallbackBean makeUniformCallbackBean(LiveEventType liveEventType) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, liveEventType);
    }

    public UniformCallbackBean makeUniformCallbackBean(LiveEventType liveEventType, ErrorMsgBean msgBean) {
        return new UniformCallbackBean(mCurUserId, mCurRoomId, liveEventType, msgBean);
    }

    @Override
    public boolean isIdleState() {
        Logg.i(TAG, "isIdleState:currentState=" + mCurrentStatus);
        return (mCurrentStatus == LiveStatus.eLiveIdle || mCurrentStatus == LiveStatus.eLiveEnd);
    }

    @Override
    public boolean isConnectEstablished() {
        Logg.i(TAG, "isConnectEstablished : currentState= " + mCurrentStatus);
        return (mCurrentStatus == LiveStatus.eLiveEstablish);
    }

    @Override
    public boolean isSpeakerMode() {
        checkThread();
        return mCurAudioRoute == TRTCCloudDef.TRTC_AUDIO_ROUTE_SPEAKER;
    }

    /**
     * Set in initApp to the same application context as mContext; used only for DigUtil reports.
     */
    private Context mAppContext;
    /**
     * 0 when no entry is being timed; set in _enterRoom and reset to 0 after an error is reported
     * through the enter callback.
     */
    private long startEnterTime = 0L;

}
