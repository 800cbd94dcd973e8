/*
 * Holds shared string constants: the video calling scheme name and an error JSON key.
 */
package com.cydetec.common.vr.rtc;

public class Constants {
    public final static String AVVERSION_TENCENT_TRTC = "tencent_trtc";// 默认增加视频通讯方案
    public final static String KERRORJSON = "errorJson";
}
