/*
 * Pairs an error code with a message, and @Keep stops shrinkers from removing or renaming it.
 */
package com.cydetec.common.vr.rtc;

import androidx.annotation.Keep;

@Keep
public class ErrorMsgBean {

    public final static ErrorMsgBean EMPTY_ARGS = new ErrorMsgBean(1, "参数为空!");

    public int trtcErrCode = -1;
    public String trtcErrMsg = "";

    public ErrorMsgBean(int trtcErrCode, String trtcErrMsg) {
        this.trtcErrCode = trtcErrCode;
        this.trtcErrMsg = trtcErrMsg;
    }

    /**
     * Leaves the field defaults: code -1 and an empty message.
     */
    public ErrorMsgBean() {
    }

}
