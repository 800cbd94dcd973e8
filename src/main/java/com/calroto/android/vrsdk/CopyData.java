/*
 * Holds the data for a copy-link share item, namely an icon address, an icon name and the link, on
 * top of the base share model, and moves it across a Parcel. The parcel layout is the base's
 * extraData string followed by iconUrl, iconName and url, so the reading constructor and
 * writeToParcel must keep that same order. The share type is not written to the parcel, so both
 * constructors set it to the COPY_LINK value, 2.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

@Keep
public class CopyData extends RsBaseShareModel implements Parcelable {

    private String iconUrl;
    private String iconName;
    private String url;

    protected CopyData(Parcel in) {
        // super(in) reads the first string as extraData, and the three fields below follow in the
        // order writeToParcel wrote them.
        super(in);
        iconUrl = in.readString();
        iconName = in.readString();
        url = in.readString();
        this.shareType = RsVrShareType.COPY_LINK.getVal();
    }

    public CopyData() {
        this.shareType = RsVrShareType.COPY_LINK.getVal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The base's extraData must be written first, because the reading constructor reads it
        // first through super(in).
        super.writeToParcel(dest, flags);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CopyData> CREATOR = new Creator<CopyData>() {
        @Override
        public CopyData createFromParcel(Parcel in) {
            return new CopyData(in);
        }

        @Override
        public CopyData[] newArray(int size) {
            return new CopyData[size];
        }
    };

    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Each setter returns this so calls can be chained, e.g. new
     * CopyData().setUrl(u).setIconName(n).
     */
    public CopyData setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
        return this;
    }

    public String getIconName() {
        return iconName;
    }

    public CopyData setIconName(String iconName) {
        this.iconName = iconName;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public CopyData setUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return  "CopyData{"
                + "iconUrl='"
                + iconUrl
                + '\''
                + ", iconName='"
                + iconName
                + '\''
                + ", url='"
                + url
                + '\''
                + '}';
    }
}
