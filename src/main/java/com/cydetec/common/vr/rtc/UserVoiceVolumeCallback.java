/*
 * Receives user voice volume updates as a single string.
 */
package com.cydetec.common.vr.rtc;

public interface UserVoiceVolumeCallback {
    void onUserVoiceVolume(String volumeInfos);
}
