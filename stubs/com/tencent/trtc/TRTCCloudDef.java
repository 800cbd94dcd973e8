// 替代腾讯 TRTC SDK 的同名类 TRTCCloudDef：SDK 的原生引擎和云服务无法在 JVM 上运行。
package com.tencent.trtc;

public class TRTCCloudDef {
    public static final int TRTC_AUDIO_ROUTE_SPEAKER = 0;
    public static final int TRTC_AUDIO_ROUTE_EARPIECE = 1;
    public static final int TRTC_QUALITY_Excellent = 1;
    public static final int TRTC_QUALITY_Down = 6;

    /**
     * Lacks SDK TRTCParams fields such as role and strRoomId.
     */
    public static class TRTCParams {
        public int sdkAppId;
        public String userId;
        public String userSig;
        public int roomId;
        public String businessInfo;
    }

    public static class TRTCQuality {
        public String userId;
        public int quality;
    }

    public static class TRTCVolumeInfo {
        public String userId;
        public int volume;
    }
}
