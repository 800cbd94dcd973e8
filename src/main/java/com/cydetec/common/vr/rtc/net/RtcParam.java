/*
 * Parcelable holder of credentials and environment flags that LiveManager hands to every
 * registered backend. It has static helpers that turn any Parcelable into bytes and bytes back
 * into a rewound Parcel. A rewound Parcel can then be rebuilt into an instance through CREATOR.
 * writeToParcel and the Parcel constructor must keep their fields in the same order, or values
 * shift into the wrong fields.
 */
package com.cydetec.common.vr.rtc.net;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;

public class RtcParam implements Parcelable {

    public String ucid;
    public boolean isDebugEnv;
    public String token;
    public String appId;
    public String appKey;
    public String ua;

    /**
     * Neither field constructor sets this, so it stays 0 unless assigned directly or read from a
     * parcel.
     */
    public long timeDifference;
    public String deviceId;


    public boolean isOverseas;

    public RtcParam() {
    }

    /**
     * Same as the full constructor with isOverseas false; timeDifference stays 0 in both.
     */
    public RtcParam(@NonNull String ucid, boolean isDebugEnv, @NonNull String token, @NonNull String appId, @NonNull String appKey, @NonNull String ua, @NonNull String deviceId) {
        this.ucid = ucid;
        this.isDebugEnv = isDebugEnv;
        this.token = token;
        this.appId = appId;
        this.appKey = appKey;
        this.ua = ua;
        this.deviceId = deviceId;
        this.isOverseas = false;
    }

    public RtcParam(@NonNull String ucid, boolean isDebugEnv, @NonNull String token, @NonNull String appId, @NonNull String appKey, @NonNull String ua, @NonNull String deviceId, boolean isOverseas) {
        this.ucid = ucid;
        this.isDebugEnv = isDebugEnv;
        this.token = token;
        this.appId = appId;
        this.appKey = appKey;
        this.ua = ua;
        this.deviceId = deviceId;
        this.isOverseas = isOverseas;
    }


    public static byte[] object2byte(Parcelable data) {
        if (data == null) {
            return null;
        }
        // The pooled parcel is recycled once marshalled, so only the byte array outlives this
        // call.
        Parcel p = Parcel.obtain();
        data.writeToParcel(p, 0);
        byte[] bytes = p.marshall();
        p.recycle();
        return bytes;
    }

    public static Parcel unmarshall(byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(bytes, 0, bytes.length);
        // Rewinds to the start because unmarshall leaves the position at the end of the data; the
        // caller owns the returned parcel.
        parcel.setDataPosition(0);
        return parcel;
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as ucid, debug flag, ua, appId, appKey, token, deviceId, timeDifference,
        // overseas flag, which differs from constructor argument order; the Parcel constructor
        // reads in exactly this order, so a new field must go at the same spot in both.
        dest.writeString(this.ucid);
        dest.writeByte(this.isDebugEnv ? (byte) 1 : (byte) 0);
        dest.writeString(this.ua);
        dest.writeString(this.appId);
        dest.writeString(this.appKey);
        dest.writeString(this.token);
        dest.writeString(this.deviceId);
        dest.writeLong(this.timeDifference);
        dest.writeByte(this.isOverseas ? (byte) 1 : (byte) 0);
    }

    public RtcParam(Parcel in) {
        this.ucid = in.readString();
        this.isDebugEnv = in.readByte() != 0;
        this.ua = in.readString();
        this.appId = in.readString();
        this.appKey = in.readString();
        this.token = in.readString();
        this.deviceId = in.readString();
        this.timeDifference = in.readLong();
        this.isOverseas = in.readByte() != 0;
    }

    public static final Parcelable.Creator<RtcParam> CREATOR = new Parcelable.Creator<RtcParam>() {
        @Override
        public RtcParam createFromParcel(Parcel source) {
            return new RtcParam(source);
        }

        @Override
        public RtcParam[] newArray(int size) {
            return new RtcParam[size];
        }
    };
}
