package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

/**
 * 小程序分享项，字段名即 H5 分享 json（miniprogram 数组）中的 key
 */
@Keep
public class MiniProgramData extends RsBaseShareModel implements Parcelable {

    private String iconUrl;
    private String iconName;
    private String iconBase64String;
    private String title;
    private String des;
    private String hdImageData;
    private String url;
    /** 小程序原始 id */
    private String userName;
    /** 小程序页面路径 */
    private String path;
    /** 0 正式版，1 开发版，2 体验版 */
    private int miniprogramType;

    protected MiniProgramData(Parcel in) {
        super(in);
        iconUrl = in.readString();
        iconName = in.readString();
        iconBase64String = in.readString();
        title = in.readString();
        des = in.readString();
        hdImageData = in.readString();
        url = in.readString();
        userName = in.readString();
        path = in.readString();
        miniprogramType = in.readInt();
        this.shareType = RsVrShareType.MINI_PROGRAM.getVal();
    }

    public MiniProgramData() {
        this.shareType = RsVrShareType.MINI_PROGRAM.getVal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(iconUrl);
        dest.writeString(iconName);
        dest.writeString(iconBase64String);
        dest.writeString(title);
        dest.writeString(des);
        dest.writeString(hdImageData);
        dest.writeString(url);
        dest.writeString(userName);
        dest.writeString(path);
        dest.writeInt(miniprogramType);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MiniProgramData> CREATOR = new Creator<MiniProgramData>() {
        @Override
        public MiniProgramData createFromParcel(Parcel in) {
            return new MiniProgramData(in);
        }

        @Override
        public MiniProgramData[] newArray(int size) {
            return new MiniProgramData[size];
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

    public String getUserName() {
        return userName;
    }

    public String getPath() {
        return path;
    }

    public int getMiniprogramType() {
        return miniprogramType;
    }

    @Override
    public String toString() {
        return "MiniProgramData{"
                + "iconName='" + iconName + '\''
                + ", title='" + title + '\''
                + ", userName='" + userName + '\''
                + ", path='" + path + '\''
                + ", miniprogramType=" + miniprogramType
                + '}';
    }
}
