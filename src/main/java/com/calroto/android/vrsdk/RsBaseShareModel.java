/*
 * Base share payload with a share type and an optional extraData JSON string; only extraData
 * crosses a Parcel. A non-empty extraData marks the model as implemented outside the SDK, and
 * convertToShareModel then parses that JSON into a class the caller gives, through DataParseUtil.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.cydetec.common.vr.browser.util.DataParseUtil;

import java.io.Serializable;

@Keep
public class RsBaseShareModel implements Parcelable, Serializable {

    protected int shareType;

    protected String extraData;

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Returns null when tClass is null or extraData is null or empty; otherwise the result comes
     * from DataParseUtil.fromJson.
     */
    public <T> T convertToShareModel(Class<T> tClass) {
        if (tClass != null && isOutSideImpl()) {
            return DataParseUtil.fromJson(extraData, tClass);
        } else {
            return null;
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Subclasses call this first and then append their own fields, so any reader must take
        // this string first.
        dest.writeString(this.extraData);
    }

    /**
     * Reads the single string that writeToParcel writes into an existing instance.
     */
    public void readFromParcel(Parcel source) {
        extraData = source.readString();
    }

    public RsBaseShareModel() {
    }

    /**
     * 外部自实现
     */
    public boolean isOutSideImpl() {
        return !TextUtils.isEmpty(extraData);
    }

    public int getShareType() {
        return shareType;
    }

    protected RsBaseShareModel(Parcel in) {
        this.extraData = in.readString();
    }

    public static final Creator<RsBaseShareModel> CREATOR = new Creator<RsBaseShareModel>() {
        @Override
        public RsBaseShareModel createFromParcel(Parcel source) {
            return new RsBaseShareModel(source);
        }

        @Override
        public RsBaseShareModel[] newArray(int size) {
            return new RsBaseShareModel[size];
        }
    };
}
