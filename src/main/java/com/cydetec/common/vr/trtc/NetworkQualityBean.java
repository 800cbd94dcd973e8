/*
 * Holds one local TRTC quality reading together with a list of remote readings, as public mutable
 * fields.
 */
package com.cydetec.common.vr.trtc;

import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;

public class NetworkQualityBean {
    public TRTCCloudDef.TRTCQuality localQuality;
    public ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality;

    public NetworkQualityBean(TRTCCloudDef.TRTCQuality localQuality, ArrayList<TRTCCloudDef.TRTCQuality> remoteQuality) {
        // The list is stored by reference, so later changes by the caller show here.
        this.localQuality = localQuality;
        this.remoteQuality = remoteQuality;
    }
}
