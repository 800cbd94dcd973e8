/*
 * Holds the three parts of a share payload, a list of mini-program entries, one copy entry and a
 * list of web-page entries, and lets them travel either by Java serialization or by Android
 * Parcel. The Parcel path pairs writeToParcel with the Parcel constructor through CREATOR, so both
 * must handle the fields in the same order.
 */
package com.calroto.android.vrsdk;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
class BaseShareEntity implements Serializable, Parcelable {
    private static final long serialVersionUID = -5256704943567100512L;
    private List<MiniProgramData> miniprogram;
    private CopyData copy;
    private List<WebPageData> webpage;

    /**
     * Reads the fields in the order writeToParcel wrote them, rebuilding each list as an ArrayList
     * with the element class's loader; any change in order would misread the data.
     */
    protected BaseShareEntity(Parcel in) {
        miniprogram = in.readArrayList(MiniProgramData.class.getClassLoader());
        copy = in.readParcelable(CopyData.class.getClassLoader());
        webpage = in.readArrayList(WebPageData.class.getClassLoader());
    }

    public static final Creator<BaseShareEntity> CREATOR = new Creator<BaseShareEntity>() {
        @Override
        public BaseShareEntity createFromParcel(Parcel in) {
            return new BaseShareEntity(in);
        }

        @Override
        public BaseShareEntity[] newArray(int size) {
            return new BaseShareEntity[size];
        }
    };

    public List<MiniProgramData> getMiniprogram() {
        return miniprogram;
    }

    public void setMiniprogram(List<MiniProgramData> miniprogram) {
        this.miniprogram = miniprogram;
    }

    public void setCopy(CopyData copy) {
        this.copy = copy;
    }

    public CopyData getCopy() {
        return copy;
    }

    public List<WebPageData> getWebPage() {
        return webpage;
    }

    public void setWebPage(List<WebPageData> webPage) {
        this.webpage = webPage;
    }

    @Override
    public String toString() {
        return "BaseShareEntity{"
                + "miniprogram="
                + miniprogram
                + ", copy="
                + copy
                + ", webpage="
                + webpage
                + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here (list, parcelable, list) must stay in step with the Parcel constructor.
        dest.writeList(miniprogram);
        dest.writeParcelable(copy, flags);
        dest.writeList(webpage);
    }
}
