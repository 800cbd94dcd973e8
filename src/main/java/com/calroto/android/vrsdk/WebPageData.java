/*
 * Parcelable web-page share item whose fields are filled from the share JSON. Parceling runs
 * through the parent first, then shareType, then the seven strings, and the Parcel constructor
 * reads them back in exactly that order; MiniProgramData appends its own fields after these.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 网页分享项，字段名即 H5 分享 json（webpage 数组）中的 key
 */
@Keep
public class WebPageData extends RsBaseShareModel implements Parcelable {

    private String iconUrl;
    private String iconName;
    private String iconBase64String;
    private String title;
    private String des;
    private String hdImageData;
    private String url;

    protected WebPageData(Parcel in) {
        // The parent's data comes first in the parcel, matching super.writeToParcel.
        super(in);
        // shareType is not declared in this class, so it comes from the parent, yet it is written
        // and read here after the parent's own data.
        shareType = in.readInt();
        iconUrl = in.readString();
        iconName = in.readString();
        iconBase64String = in.readString();
        title = in.readString();
        des = in.readString();
        hdImageData = in.readString();
        url = in.readString();
    }

    public WebPageData() {
        // json 中的 shareType 可改为朋友圈
        this.shareType = RsVrShareType.WX_FRIEND.getVal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(shareType);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(iconBase64String);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(hdImageData);
        dest.writeString(url);
    }

    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    public static final Creator<WebPageData> CREATOR = new Creator<WebPageData>() {
        @Override
        public WebPageData createFromParcel(Parcel in) {
            return new WebPageData(in);
        }

        @Override
        public WebPageData[] newArray(int size) {
            return new WebPageData[size];
        }
    };

    public String getIconUrl() {
        return iconUrl;
    }

    public String getIconName() {
        return iconName;
    }

    public String getIconBase64String() {
        return iconBase64String;
    }

    public String getTitle() {
        return title;
    }

    public String getDes() {
        return des;
    }

    public String getHdImageData() {
        return hdImageData;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        // Only shareType, iconName, title and url are printed; the icon URL, base64 data,
        // description and HD image data stay out of the log text.
        return "WebPageData{"
                + "shareType=" + shareType
                + ", iconName='" + iconName + '\''
                + ", title='" + title + '\''
                + ", url='" + url + '\''
                + '}';
    }
}
