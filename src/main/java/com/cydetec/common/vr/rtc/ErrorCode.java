/*
 * Collects integer result and event codes for room operations, connection status, signature
 * fetching and audio callbacks, grouped by numeric range: 0–12 for operations, 50–56 for signature
 * and version, 100–120 for audio, 200 for warnings and 300–301 for Android token failures. Values
 * repeat across groups, since 1 to 3 are both status codes and create-room codes, so a code only
 * has meaning next to the callback that reports it.
 */
package com.cydetec.common.vr.rtc;

/**
 * desc : 这里都是错误码统计：
 * 1. create/join/startLocalAudio/stopLocalAudio/exitRoom/unInitSDK 这些方法都有属于自身的错误码Lianjia_Errno_xxx
 * 2. onKickedOut/onConnectionLost/onRemoteUserEnterRoom/onRemoteUserLeaveRoom 这些回调。。本身是回调，是状态列表
 * 3.getSign有单独的错误码体系
 * 4.音视频底层的回调错误码
 */
public class ErrorCode {


    //正常调用创建房间\加入房间\等等操作时对应的错误码值
    //打开、关闭麦克风\退出房间\销毁SDK
    public static final int Cydetec_OK = 0;

    /**
     * 这些错误码是纯粹状态回调
     */
    public static final int Cydetec_Errno_Global_Disconnect = 1;
    public static final int Cydetec_Errno_Global_Kick = 2;
    public static final int Cydetec_Errno_Global_No_Audio_Permission = 3;

    //crateRoom相关错误码
    public static final int Cydetec_Errno_Create_Success = 1;
    /**
     * Create results start at 1 and join results continue at 4, so create and join outcomes never
     * share a value.
     */
    public static final int Cydetec_Errno_Create_Roomid_Has_Existed = 2;
    public static final int Cydetec_Errno_Create_Failed_Unknown = 3;

    //joinRoom相关错误码
    public static final int Cydetec_Errno_Join_Success = 4;
    public static final int Cydetec_Errno_Join_Roomid_Not_Existed = 5;
    public static final int Cydetec_Errno_Join_Failed_Unknown = 6;

    //changeMic
    public static final int Cydetec_Errno_Change_Mic_Success = 7;
    /**
     * Operation results come in consecutive pairs with success first, so each failure value is its
     * success value plus one, as with 7 and 8 here.
     */
    public static final int Cydetec_Errno_Change_Mic_Failed = 8;

    //quit
    public static final int Cydetec_Errno_Quit_Success = 9;
    public static final int Cydetec_Errno_Quit_Failed = 10;

    //打开、关闭麦克风
    public static final int Cydetec_Errno_Mic_State_Open = 11;
    /**
     * Mic codes report the resulting state, 11 for open and 12 for closed, rather than success or
     * failure.
     */
    public static final int Cydetec_Errno_Mic_State_Closed = 12;




    //获取sign时会用到，这个是在javascript侧break会用。。
    public static final int KNEWUSERSIGSUCCESSERRCODE = 50;
    /**
     * A signature success with a null user id gets 51 and one with a null signature gets 52, both
     * distinct from the plain success code 50.
     */
    public static final int KNEWUSERSIGSUCCESSUSERIDNULLERRCODE = 51;
    public static final int KNEWUSERSIGSUCCESSUSERSIGNULLERRCODE = 52;
    public static final int KNEWUSERSIGFAILUREERRCODE = 53;

    //old code use
    public static final int KNEWENTERERRCODE = 54;

    //如果av version和构建时不一样，使用KNOTSUPPORTAVVERSION这个回调
    public static final int KNOTSUPPORTAVVERSION = 55;
    //与kSTATUSERROR对应，会回调onstatuserror
    public static final int KSTATUSERROR = 56;


    //onMicDidReady_code
    public static final int KNEWAUDIOONMICDIDREADY = 100;
    //onRemoteUserEnterRoom_code
    public static final int KNEWAUDIOONREMOTEUSERENTERROOM = 101;
    //onRemoteUserLeaveRoom_code
    public static final int KNEWAUDIOONREMOTEUSERLEAVEROOM = 102;
    //userAudioAvailable
    public static final int KNEWAUDIOONUSERAUDIOAVAILABLE = 103;
    /* 接收到第一帧音频数据包的回调
     * 发送端 A 进入房间、打开麦克风、但未说话前，接收端 B 通过 onFirstLocalAudioFrame 回调
     * 知道用户 A 进入了房间，并且已经打开了麦克风
     */
    public static final int KNEWAUDIONFIRSTAUDIOFRAME = 104;
    public static final int KNEWAUDIOONSENDFIRSTLOCALAUDIOFRAME = 105;
    //onConnectionLost_code,自定义回调
    public static final int KNEWAUDIOONCONNECTIONLOST = 106;
    //onTryToReconnect_code,自定义回调
    public static final int KNEWAUDIOONTRYTORECONNECT = 107;
    //onConnectionRecovery_code,自定义回调
    public static final int KNEWAUDIOONCONNECTIONRECOVERY = 108;
    public static final int KNEWAUDIOONAUDIOROUTECHANGED = 109;
    /**
     * Audio callback codes run without gaps from 100 up to this 110, and the added group below
     * resumes at 111.
     */
    public static final int KNEWAUDIOONAUDIOINTERRUPT = 110;


    //onWarning_code,自定义回调
    public static final int KNEWAUDIOONWARNING = 200;



    //android侧自定义错误码
    public static final int Cydetec_Errno_Join_Failed_TokenNull = 300;
    /**
     * Token-null failures sit at 300 and 301, clear of all other ranges, and list join before
     * create.
     */
    public static final int Cydetec_Errno_Create_Failed_TokenNull = 301;



    //新增---录证忽略以下错误码枚举
    public static final int ONSIGNAL_STRENGTH_CHANGED_CODE = 111;
    public static final int ON_ATTENDEES_DROPPED_CODE = 112;
    public static final int ON_ATTENDEES_MUTED_CODE = 113;
    public static final int ON_ATTENDEES_UNMUTED_CODE = 114;
    public static final int ON_CONNECTION_POOR_CODE = 115;
    public static final int ON_AUDIO_SESSION_STOP_CODE = 116;
    public static final int ON_AUDIO_SESSION_STARTED_CONNECTING_CODE = 117;
    public static final int ON_AUDIO_SESSION_STARTED_RECONNECTED_CODE = 118;
    public static final int ON_AUDIO_SESSION_STARTED_DROPPED_CODE = 119;
    /**
     * Ends the 111 to 120 block, so the next code in this sequence would be 121, still below the
     * warning code 200.
     */
    public static final int ON_AUDIO_SESSION_CANCELLED_RECONNECT_CODE = 120;




}
