/*
 * Builds the keep-alive message that uploads the current user's TRTC audio and video statistics.
 * The outer builder collects the event and client time, and the private constructor fills in the
 * inherited command fields. The command code comes from Command.UPLOAD_VOICE_RATE, the source from
 * VrBaseInProcess.scheme(), and the connection id from the KeepAliveService singleton. The nested
 * VoiceQualityData builder turns an int room id into a string and parses a JSON statistics string
 * into TRTCStatistics, and the result goes into the outer builder's data().
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.server.KeepAliveService;
import com.tencent.trtc.TRTCStatistics;

@Keep
public class VoiceQualityCommand extends BaseCommand {

    /**
     * Null unless data() was called on the builder before build().
     */
    private VoiceQualityData data;

    /**
     * The connection id is read when build() runs, so the command carries whatever id
     * KeepAliveService holds at that moment and not when it is later sent.
     */
    private VoiceQualityCommand(Builder builder) {
        command = Command.UPLOAD_VOICE_RATE.getVal();
        event = builder.event;
        client_time = builder.client_time;
        source = VrBaseInProcess.scheme();
        connection_id = KeepAliveService.getInstance().getConnectionId();
        data = builder.data;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    @Keep
    public static final class Builder {
        private String event;
        private String client_time;
        private VoiceQualityData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder clientTime(String val) {
            client_time = val;
            return this;
        }

        public Builder data(VoiceQualityData val) {
            data = val;
            return this;
        }

        public VoiceQualityCommand build() {
            return new VoiceQualityCommand(this);
        }
    }

    @Keep
    public static class VoiceQualityData {
        private String voice_room_id;
        /**
         * 当前用户音视频质量
         */
        @Keep
        private TRTCStatistics voice_rate;

        private VoiceQualityData(Builder builder) {
            voice_room_id = builder.voice_room_id;
            voice_rate = builder.voice_rate;
        }


        public static Builder newBuilder() {
            return new Builder();
        }

        @Keep
        public static final class Builder {
            private String voice_room_id;
            private TRTCStatistics voice_rate;

            /**
             * Stored as text, so roomId(1024) yields voice_room_id "1024".
             */
            public Builder roomId(int val) {
                voice_room_id = val + "";
                return this;
            }


            /**
             * A malformed JSON string is silently ignored, and voice_rate keeps its earlier value,
             * which is null if rate() never parsed successfully.
             */
            public Builder rate(String desc) {
                try {
                    voice_rate = new Gson().fromJson(desc, TRTCStatistics.class);
                } catch (JsonSyntaxException ignored) {
                }
                return this;
            }

            public VoiceQualityData build() {
                return new VoiceQualityData(this);
            }
        }
    }
}
