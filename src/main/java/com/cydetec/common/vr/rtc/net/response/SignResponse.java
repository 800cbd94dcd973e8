/*
 * Mutable data holder for a reply envelope: request and trace ids, a numeric code, status text and
 * cost wrap a DataBean, which nests config, vendor-wrapper media placement and attendance beans.
 * Each class has only the implicit no-arg constructor, getters and setters, and a toString that
 * prints the nested beans through their own toString. No logic or validation runs here, and since
 * every field is a reference type, any of them is null until set.
 */
package com.cydetec.common.vr.rtc.net.response;

import androidx.annotation.Keep;

@Keep
public class SignResponse {

    /**
     * String fields are quoted, the Integer fields are not, and data is expanded through
     * DataBean.toString; string concatenation prints a null field as the word null rather than
     * throwing.
     */
    @Override
    public String toString() {
        return "SignResponse{" +
                "request_id='" + request_id + '\'' +
                ", trace_id='" + trace_id + '\'' +
                ", code=" + code +
                ", status='" + status + '\'' +
                ", data=" + data +
                ", cost=" + cost +
                '}';
    }

    /**
     * The fields are public and also exposed through accessors, so reading or writing either way
     * has the same effect.
     */
    public String request_id;
    public String trace_id;
    /**
     * code and cost are boxed Integers: they stay null until set, and unboxing a null getCode() or
     * getCost() into an int throws NullPointerException.
     */
    public Integer code;
    public String status;
    /**
     * getData() returns this field unchanged, so a chain such as getData().getConfig() throws
     * NullPointerException when data is null.
     */
    public DataBean data;
    public Integer cost;

    public String getRequest_id() {
        return request_id;
    }

    public void setRequest_id(String request_id) {
        this.request_id = request_id;
    }

    public String getTrace_id() {
        return trace_id;
    }

    public void setTrace_id(String trace_id) {
        this.trace_id = trace_id;
    }

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public Integer getCost() {
        return cost;
    }

    public void setCost(Integer cost) {
        this.cost = cost;
    }

    /**
     * Payload of the envelope; it mixes public fields, config through identifier, with the private
     * vendor_wrapper and attendence, which can only be reached through their accessors.
     */
    @Keep
    public static class DataBean {

        public ConfigBean config;
        public String user_id;
        public String user_sig;
        /**
         * Boxed, so it can be null; no unit or range is checked here.
         */
        public Integer expire_time;
        public String identifier;
        /**
         * Unlike the fields above, this one and attendence are private and are read only through
         * getVendor_wrapper and getAttendence.
         */
        private VendorWrapperBean vendor_wrapper;
        private AttendenceBean attendence;

        /**
         * Lists the fields alphabetically rather than in declaration order and expands config,
         * vendor_wrapper and attendence through their own toString methods; vendor_wrapper is
         * wrapped in quotes like the string fields, and user_sig appears verbatim.
         */
        @Override
        public String toString() {
            return "DataBean{" +
                    "attendence=" + attendence +
                    ", config=" + config +
                    ", expire_time=" + expire_time +
                    ", identifier='" + identifier + '\'' +
                    ", user_id='" + user_id + '\'' +
                    ", user_sig='" + user_sig + '\'' +
                    ", vendor_wrapper='" + vendor_wrapper + '\'' +
                    '}';
        }


        public AttendenceBean getAttendence() {
            return attendence;
        }

        public void setAttendence(AttendenceBean attendence) {
            this.attendence = attendence;
        }

        public ConfigBean getConfig() {
            return config;
        }

        public void setConfig(ConfigBean config) {
            this.config = config;
        }

        public Integer getExpire_time() {
            return expire_time;
        }

        public void setExpire_time(Integer expire_time) {
            this.expire_time = expire_time;
        }

        public String getIdentifier() {
            return identifier;
        }

        public void setIdentifier(String identifier) {
            this.identifier = identifier;
        }

        public String getUser_id() {
            return user_id;
        }

        public void setUser_id(String user_id) {
            this.user_id = user_id;
        }

        public String getUser_sig() {
            return user_sig;
        }

        public void setUser_sig(String user_sig) {
            this.user_sig = user_sig;
        }

        public VendorWrapperBean getVendor_wrapper() {
            return vendor_wrapper;
        }

        public void setVendor_wrapper(VendorWrapperBean vendor_wrapper) {
            this.vendor_wrapper = vendor_wrapper;
        }

        /**
         * Configuration block; its own app_id is a separate field from the app_id inside
         * BypassBean, and each has its own getter.
         */
        @Keep
        public static class ConfigBean {
            /**
             * Prints app_id, then bypass through BypassBean.toString, then passport and vendor;
             * null values print as null.
             */
            @Override
            public String toString() {
                return "ConfigBean{" +
                        "app_id='" + app_id + '\'' +
                        ", bypass=" + bypass +
                        ", passport='" + passport + '\'' +
                        ", vendor='" + vendor + '\'' +
                        '}';
            }

            private BypassBean bypass;

            public BypassBean getBypass() {
                return bypass;
            }

            public void setBypass(BypassBean bypass) {
                this.bypass = bypass;
            }

            /**
             * Holds an app id and a biz id, independent of the outer ConfigBean.app_id.
             */
            @Keep
            public static class BypassBean {

                private String app_id;
                private String biz_id;

                /**
                 * Prints both ids quoted; a null id prints as null.
                 */
                @Override
                public String toString() {
                    return "BypassBean{" +
                            "app_id='" + app_id + '\'' +
                            ", biz_id='" + biz_id + '\'' +
                            '}';
                }

                public String getApp_id() {
                    return app_id;
                }

                public void setApp_id(String app_id) {
                    this.app_id = app_id;
                }

                public String getBiz_id() {
                    return biz_id;
                }

                public void setBiz_id(String biz_id) {
                    this.biz_id = biz_id;
                }
            }

            private String app_id;
            private String passport;
            private String vendor;

            public String getApp_id() {
                return app_id;
            }

            public void setApp_id(String app_id) {
                this.app_id = app_id;
            }

            public String getPassport() {
                return passport;
            }

            public void setPassport(String passport) {
                this.passport = passport;
            }

            public String getVendor() {
                return vendor;
            }

            public void setVendor(String vendor) {
                this.vendor = vendor;
            }
        }

        /**
         * Holds a meeting id and a MediaPlacementBean; the field names start with a capital
         * letter, so anything that maps this bean by name sees MediaPlacement and MeetingId
         * exactly as written.
         */
        @Keep
        public static class VendorWrapperBean {
            private MediaPlacementBean MediaPlacement;
            private String MeetingId;

            /**
             * Prints MediaPlacement through MediaPlacementBean.toString, followed by the quoted
             * MeetingId.
             */
            @Override
            public String toString() {
                return "VendorWrapperBean{" +
                        "MediaPlacement=" + MediaPlacement +
                        ", MeetingId='" + MeetingId + '\'' +
                        '}';
            }

            public MediaPlacementBean getMediaPlacement() {
                return MediaPlacement;
            }

            /**
             * The parameter name differs from the field only in case, so the bare assignment
             * targets the field without needing this.
             */
            public void setMediaPlacement(MediaPlacementBean mediaPlacement) {
                MediaPlacement = mediaPlacement;
            }

            public String getMeetingId() {
                return MeetingId;
            }

            public void setMeetingId(String meetingId) {
                MeetingId = meetingId;
            }

            /**
             * Seven endpoint URL strings, stored as given with no parsing or validation.
             */
            @Keep
            public static class MediaPlacementBean {

                private String AudioFallbackUrl;
                private String AudioHostUrl;
                private String ScreenDataUrl;
                private String ScreenSharingUrl;
                private String ScreenViewingUrl;
                private String SignalingUrl;
                private String TurnControlUrl;

                /**
                 * Prints all seven URLs in declaration order, each one quoted.
                 */
                @Override
                public String toString() {
                    return "MediaPlacementBean{" +
                            "AudioFallbackUrl='" + AudioFallbackUrl + '\'' +
                            ", AudioHostUrl='" + AudioHostUrl + '\'' +
                            ", ScreenDataUrl='" + ScreenDataUrl + '\'' +
                            ", ScreenSharingUrl='" + ScreenSharingUrl + '\'' +
                            ", ScreenViewingUrl='" + ScreenViewingUrl + '\'' +
                            ", SignalingUrl='" + SignalingUrl + '\'' +
                            ", TurnControlUrl='" + TurnControlUrl + '\'' +
                            '}';
                }

                public String getAudioFallbackUrl() {
                    return AudioFallbackUrl;
                }

                /**
                 * Here the parameter has exactly the field's name, so this. is required; without
                 * it the parameter would be assigned to itself and the field would keep its old
                 * value.
                 */
                public void setAudioFallbackUrl(String AudioFallbackUrl) {
                    this.AudioFallbackUrl = AudioFallbackUrl;
                }

                public String getAudioHostUrl() {
                    return AudioHostUrl;
                }

                public void setAudioHostUrl(String AudioHostUrl) {
                    this.AudioHostUrl = AudioHostUrl;
                }

                public String getScreenDataUrl() {
                    return ScreenDataUrl;
                }

                public void setScreenDataUrl(String ScreenDataUrl) {
                    this.ScreenDataUrl = ScreenDataUrl;
                }

                public String getScreenSharingUrl() {
                    return ScreenSharingUrl;
                }

                public void setScreenSharingUrl(String ScreenSharingUrl) {
                    this.ScreenSharingUrl = ScreenSharingUrl;
                }

                public String getScreenViewingUrl() {
                    return ScreenViewingUrl;
                }

                public void setScreenViewingUrl(String ScreenViewingUrl) {
                    this.ScreenViewingUrl = ScreenViewingUrl;
                }

                public String getSignalingUrl() {
                    return SignalingUrl;
                }

                public void setSignalingUrl(String SignalingUrl) {
                    this.SignalingUrl = SignalingUrl;
                }

                public String getTurnControlUrl() {
                    return TurnControlUrl;
                }

                public void setTurnControlUrl(String TurnControlUrl) {
                    this.TurnControlUrl = TurnControlUrl;
                }
            }
        }

        /**
         * Attendance details: attendee id, external user id and join token, all plain strings.
         */
        @Keep
        public static class AttendenceBean {
            private String attendee_id;
            private String external_user_id;
            private String join_token;

            /**
             * Prints all three fields quoted, with join_token written out verbatim.
             */
            @Override
            public String toString() {
                return "AttendenceBean{" +
                        "attendee_id='" + attendee_id + '\'' +
                        ", external_user_id='" + external_user_id + '\'' +
                        ", join_token='" + join_token + '\'' +
                        '}';
            }

            public String getAttendee_id() {
                return attendee_id;
            }

            public void setAttendee_id(String attendee_id) {
                this.attendee_id = attendee_id;
            }

            public String getExternal_user_id() {
                return external_user_id;
            }

            public void setExternal_user_id(String external_user_id) {
                this.external_user_id = external_user_id;
            }

            public String getJoin_token() {
                return join_token;
            }

            public void setJoin_token(String join_token) {
                this.join_token = join_token;
            }
        }
    }
}
