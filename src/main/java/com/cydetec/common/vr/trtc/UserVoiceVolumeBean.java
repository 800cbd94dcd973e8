/*
 * Wraps the per-user volume list and total volume from a TRTC callback. toJsonStringToH5 turns
 * only the list into a JSON array of userId/audioVolume objects and leaves the total out.
 */
package com.cydetec.common.vr.trtc;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.tencent.trtc.TRTCCloudDef;

import java.util.ArrayList;
import java.util.List;

@Keep
public class UserVoiceVolumeBean {
    public ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes;
    public int totalVolume; // 当前音量

    public UserVoiceVolumeBean(ArrayList<TRTCCloudDef.TRTCVolumeInfo> userVolumes, int totalVolume) {
        this.userVolumes = userVolumes;
        this.totalVolume = totalVolume;
    }

    public String toJsonStringToH5() {
        List<UserVoiceBean> list = new ArrayList<>();
        // userVolumes must not be null. An empty list gives "[]", and one entry with userId "a"
        // and volume 40 gives [{"userId":"a","audioVolume":40}].
        for (TRTCCloudDef.TRTCVolumeInfo userVolume : userVolumes) {
            list.add(new UserVoiceBean(userVolume.userId, userVolume.volume));
        }
        return new Gson().toJson(list);
    }

    /**
     * Kept from shrinking so its private field names stay as the JSON keys that Gson writes.
     */
    @Keep
    private class UserVoiceBean {
        /**
         * 说话者的用户id
         */
        private String userId;
        /**
         * 说话者的音量大小
         */
        private int audioVolume;

        public UserVoiceBean(String userId, int audioVolume) {
            this.userId = userId;
            this.audioVolume = audioVolume;
        }

        public String getUserId() {
            return userId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }

        public int getAudioVolume() {
            return audioVolume;
        }

        public void setAudioVolume(int audioVolume) {
            this.audioVolume = audioVolume;
        }
    }
}
