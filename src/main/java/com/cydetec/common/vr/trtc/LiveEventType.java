/*
 * Lists room-entry outcomes, each pairing a numeric code with a Chinese description.
 */
package com.cydetec.common.vr.trtc;

public enum LiveEventType {
    TRTC_EVENT_SUCCESS(0, "进房成功"),
    TRTC_EVENT_FAIL_ENTER_ROOM(1, "进房失败"),
    TRTC_EVENT_FAIL_ENTER_ROOM_AGAIN(2, "重复进房"),
    TRTC_EVENT_FAIL_NO_MIC_PERMISSION(3, "无麦克风权限");

    private final int code;
    private final String des;

    LiveEventType(int code, String des) {
        this.code = code;
        this.des = des;
    }

    /**
     * Codes 0 to 3 follow declaration order; both accessors are visible only inside this package.
     */
    int code() {
        return code;
    }

    String des() {
        return des;
    }
}
