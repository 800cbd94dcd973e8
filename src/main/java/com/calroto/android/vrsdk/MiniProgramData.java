/*
 * Parcelable share item that extends WebPageData with three mini-program fields; it writes the
 * parent's fields first and its own after, and reads them back in the same order, so both sides
 * must change together.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;

import androidx.annotation.Keep;

/**
 * 小程序分享项（网页分享项之外另有小程序 id、路径与版本），字段名即 H5 分享 json（miniprogram 数组）中的 key
 */
@Keep
public class MiniProgramData extends WebPageData {

    /** 小程序原始 id */
    private String userName;
    /** 小程序页面路径 */
    private String path;
    /** 0 正式版，1 开发版，2 体验版 */
    private int miniprogramType;

    /**
     * super(in) consumes the parent's fields before these three reads.
     */
    protected MiniProgramData(Parcel in) {
        super(in);
        userName = in.readString();
        path = in.readString();
        miniprogramType = in.readInt();
    }

    public MiniProgramData() {
        // The WebPageData constructor has already set its own default, which this assignment
        // replaces.
        this.shareType = RsVrShareType.MINI_PROGRAM.getVal();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(userName);
        dest.writeString(path);
        dest.writeInt(miniprogramType);
    }

    /**
     * Its own CREATOR is needed so unparceling yields a MiniProgramData; the inherited one would
     * build a plain WebPageData and skip these fields.
     */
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
                + "iconName='" + getIconName() + '\''
                + ", title='" + getTitle() + '\''
                + ", userName='" + userName + '\''
                + ", path='" + path + '\''
                + ", miniprogramType=" + miniprogramType
                + '}';
    }
}
