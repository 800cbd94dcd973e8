/*
 * Holds a callback payload with user and room ids, a code, a message, error detail and extra info,
 * and serialises it with Gson from its public fields. Constructors fill code and message either
 * directly or from a LiveEventType.
 */
package com.cydetec.common.vr.trtc;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.cydetec.common.vr.rtc.ErrorMsgBean;

@Keep
public class UniformCallbackBean {
    public String userId;
    public String roomId;
    public int code;
    public String message;
    /**
     * Starts as an empty ErrorMsgBean; the constructors that take errInfo overwrite it, even with
     * null.
     */
    public ErrorMsgBean errInfo = new ErrorMsgBean();
    /**
     * No constructor sets this, so it stays null unless assigned later.
     */
    public TRtcInfoBean info;

    public UniformCallbackBean(String userId, String roomId, int errCode, String errMsg, ErrorMsgBean errInfo) {
        this.userId = userId;
        this.roomId = roomId;
        this.code = errCode;
        this.message = errMsg;
        this.errInfo = errInfo;
    }

    public UniformCallbackBean(String userId, String roomId, int errCode, String errMsg) {
        this.userId = userId;
        this.roomId = roomId;
        this.code = errCode;
        this.message = errMsg;
    }

    public UniformCallbackBean(String userId, String roomId, LiveEventType type) {
        this.userId = userId;
        this.roomId = roomId;
        // A null type leaves code at 0 and message at null.
        if (type != null) {
            this.code = type.code();
            this.message = type.des();
        }
    }

    public UniformCallbackBean(String userId, String roomId, LiveEventType type, ErrorMsgBean errInfo) {
        this.userId = userId;
        this.roomId = roomId;
        if (type != null) {
            this.code = type.code();
            this.message = type.des();
        }
        this.errInfo = errInfo;
    }

    public String toJsonString() {
        return new Gson().toJson(this);
    }
}
