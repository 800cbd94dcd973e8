/*
 * Carries a TRTC status, description, user id and route pair in public fields; @Keep stops
 * shrinkers from removing or renaming it.
 */
package com.cydetec.common.vr.trtc;

import androidx.annotation.Keep;

@Keep
public class TRtcInfoBean {
    public int status;
    public String description;
    public String userId;
    public int fromRoute;
    public int toRoute;

    public TRtcInfoBean(int status, String description, String userId, int fromRoute, int toRoute) {
        this.status = status;
        this.description = description;
        this.userId = userId;
        this.fromRoute = fromRoute;
        this.toRoute = toRoute;
    }

    /**
     * userId stays null and both routes stay 0.
     */
    public TRtcInfoBean(int status, String description) {
        this.status = status;
        this.description = description;
    }

    /**
     * Status and routes stay 0; description stays null.
     */
    public TRtcInfoBean(String userId) {
        this.userId = userId;
    }

    public TRtcInfoBean(int status, String description, String userId) {
        this.status = status;
        this.description = description;
        this.userId = userId;
    }

    /**
     * All ints default to 0 and strings to null.
     */
    public TRtcInfoBean() {
    }
}
