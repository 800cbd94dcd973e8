/*
 * Holds shared constants for the VR module: action names, a login request code, audio state and
 * error codes, and direction strings.
 */
package com.cydetec.common.vr.constant;

@SuppressWarnings("WeakerAccess")
public class Constant {
    public final static String ACTION_INTERRUPTBEGIN = "interruptBegin";
    public final static String ACTION_INTERRUPTEND = "interruptEnd";
    public final static String ACTION_BACKPAGE = "backPage";
    public final static int REQUESTCODE_LOGIN = 2457;

    //局内错误
    public final static int STATE_VRIM_AUDIO_RECORD_HAS_PERMISSION = 1;
    /**
     * In-match audio states are small consecutive codes from 1 to 8, so they never overlap the
     * negative error codes below.
     */
    public final static int STATE_VRIM_AUDIO_RECORD_NO_PERMISSION = 2;
    public final static int STATE_VRIM_AUDIO_RECORD_FAILED = 3;
    public final static int STATE_VRIM_AUDIO_RECORD_SEND_SUCCESS = 4;
    public final static int STATE_VRIM_AUDIO_PLAY_COMPLETE = 5;
    public final static int STATE_VRIM_AUDIO_PLAY_FAILED = 6;
    public final static int STATE_VRIM_AUDIO_RECORD_UPDATE_VOLUME = 7;
    public final static int STATE_VRIM_AUDIO_RECORD_ERROR_TOO_SHORT = 8;

    //局外错误
    public final static int VALUE_VRIM_AUDIO_ERROR = 0xFF000000;
    /**
     * Out-of-match errors are offsets from a base with the top byte set; as a Java int 0xFF000000
     * is -16777216, so PARAM_ERROR is -16777215 and SEND_FAILED is -16777212, all negative.
     */
    public final static int VALUE_VRIM_AUDIO_PARAM_ERROR = VALUE_VRIM_AUDIO_ERROR + 1;
    public final static int VALUE_VRIM_AUDIO_DOWNLOAD_FAILED = VALUE_VRIM_AUDIO_ERROR + 2;
    public final static int VALUME_VRIM_AUDIO_RECORD_STATE_ERROR = VALUE_VRIM_AUDIO_ERROR + 3;
    public final static int VALUME_VRIM_AUDIO_RECORD_SEND_FAILED = VALUE_VRIM_AUDIO_ERROR + 4;



    //取值
    public final static String DOWN = "down";
    /**
     * Direction values for the six axes, as lowercase strings.
     */
    public final static String UP = "up";
    public final static String LEFT= "left";
    public final static String RIGHT = "right";
    public final static String FRONT = "front";
    public final static String  BACK = "back";
}
