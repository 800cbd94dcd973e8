/*
 * Forwards every RTC dependency call to a target obtained from getTarget, skipping the call when
 * that target is null. The target is an InnerTrtcDependency created with the wrapper, so as
 * written each call reaches it.
 */
package com.cydetec.common.vr.dependency.impl;

import com.cydetec.common.vr.webview.RtcEventCallback;
import com.cydetec.common.vr.webview.VrRtcDependency;

public class VrRtcDependencyWrapper implements VrRtcDependency {
    /**
     * Created once per wrapper, so each wrapper carries its own duplicate-filter state in its
     * inner instance.
     */
    private VrRtcDependency mInner = new InnerTrtcDependency();
    public VrRtcDependencyWrapper(){
    }

    @Override
    public void rtcOnPause() {
        if(getTarget() != null) {
            getTarget().rtcOnPause();
        }
    }

    @Override
    public void rtcOnResume() {
        if(getTarget() != null) {
            getTarget().rtcOnResume();
        }
    }

    @Override
    public void rtcOnDestory() {
        if(getTarget() != null) {
            getTarget().rtcOnDestory();
        }
    }

    @Override
    public void createRtcRoom(int sdkAppId, String uid, String roomId, String usersig, RtcEventCallback callBack) {
        // Reads the target once into a local, so the null check and the call use the same object;
        // the other methods call getTarget twice.
        VrRtcDependency dependency = getTarget();
        if(dependency != null) {
            dependency.createRtcRoom(sdkAppId,uid,roomId,usersig,callBack);
        }
    }

    @Override
    public void getMicState(RtcEventCallback callBack) {
        if(getTarget() != null) {
            getTarget().getMicState(callBack);
        }
    }

    @Override
    public void enableMic(boolean isEnable, RtcEventCallback callBack) {
        if(getTarget() != null) {
            getTarget().enableMic(isEnable,callBack);
        }
    }

    @Override
    public void quitRoom(RtcEventCallback callBack) {
        if(getTarget() != null) {
            getTarget().quitRoom(callBack);
        }
    }

    @Override
    public void setUserVoiceVolume(RtcEventCallback callBack) {
        if(getTarget() != null) {
            getTarget().setUserVoiceVolume(callBack);
        }
    }

    @Override
    public void setWeakNetWork(RtcEventCallback callBack) {
        if(getTarget() != null) {
            getTarget().setWeakNetWork(callBack);
        }
    }

    /**
     * Single point that chooses the delegate; every forwarding method goes through it.
     */
    private VrRtcDependency getTarget(){
        return mInner;
    }
}
