package com.cydetec.common.vr.util;

import android.content.Context;
import android.media.AudioManager;

public class VoiceUtils {


    public static int getMaxVolume(int streamType, Context activity) {

        if (activity == null) {
            return -1;
        }

        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        return mAudioManager.getStreamMaxVolume(streamType);
    }


    public static int getVolume(int streamType, Context activity) {

        if (activity == null) {
            return -1;
        }

        AudioManager mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);

        return mAudioManager.getStreamVolume(streamType);
    }
}
