/*
 * Builds the keep-alive message that uploads per-user voice volume information. It has the same
 * shape as the voice-quality command, with the command code taken from
 * Command.UPLOAD_VOICE_VOLUME. The inherited event and client time come from the outer builder,
 * while source and connection id are read from VrBaseInProcess and KeepAliveService at build time.
 * The nested VoiceVolumeData builder stores the room id as a string and parses a JSON string into
 * UserVoiceVolumeBean, and that data is attached through the outer builder.
 */
package com.cydetec.common.vr.net.keep;

import androidx.annotation.Keep;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.cydetec.common.vr.server.KeepAliveService;
import com.cydetec.common.vr.trtc.UserVoiceVolumeBean;

@Keep
public class VoiceVolumeCommand extends BaseCommand {

    /**
     * Null unless data() was set on the builder.
     */
    private VoiceVolumeData data;

    /**
     * KeepAliveService is queried during build(), so the connection id reflects the state at
     * construction rather than at send.
     */
    private VoiceVolumeCommand(Builder builder) {
        command = Command.UPLOAD_VOICE_VOLUME.getVal();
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
        private VoiceVolumeData data;

        public Builder event(String val) {
            event = val;
            return this;
        }

        public Builder clientTime(String val) {
            client_time = val;
            return this;
        }

        public Builder data(VoiceVolumeData val) {
            data = val;
            return this;
        }

        public VoiceVolumeCommand build() {
            return new VoiceVolumeCommand(this);
        }
    }

    @Keep
    public static class VoiceVolumeData {
        private String voice_room_id;
        private UserVoiceVolumeBean volume_info;

        private VoiceVolumeData(Builder builder) {
            voice_room_id = builder.voice_room_id;
            volume_info = builder.volume_info;
        }


        public static Builder newBuilder() {
            return new Builder();
        }

        @Keep
        public static final class Builder {
            private String voice_room_id;
            private UserVoiceVolumeBean volume_info;

            /**
             * The int is converted to its decimal text, so roomId(7) stores "7".
             */
            public Builder roomId(int val) {
                voice_room_id = val + "";
                return this;
            }


            /**
             * If parsing fails, the stack trace is printed and volume_info keeps its previous
             * value, which is null if nothing parsed before.
             */
            public Builder volume(String desc) {
                try {
                    volume_info = new Gson().fromJson(desc, UserVoiceVolumeBean.class);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
                return this;
            }

            public VoiceVolumeData build() {
                return new VoiceVolumeData(this);
            }
        }
    }
}
