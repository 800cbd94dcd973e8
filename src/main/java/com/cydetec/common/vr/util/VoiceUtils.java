/*
 * Reads an AudioManager stream's maximum and current volume for a stream type such as
 * AudioManager.STREAM_MUSIC. Both return -1 when the Context is null, which tells callers apart
 * from a real volume, since stream volumes are never negative.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.media.AudioManager;

public class VoiceUtils {


    public static int getMaxVolume(int streamType, Context context) {

        if (context == null) {
            return -1;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamMaxVolume(streamType);
    }


    public static int getVolume(int streamType, Context context) {

        if (context == null) {
            return -1;
        }

        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        return audioManager.getStreamVolume(streamType);
    }
}
