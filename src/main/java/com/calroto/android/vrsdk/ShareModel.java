/*
 * Gson-mapped share payload with the JSON keys miniprogram, copy and webpage. @SerializedName
 * binds those keys to camel-case fields, so renaming a field leaves the JSON format unchanged, and
 * @Keep stops shrinking from removing or renaming the class. Keys absent from the JSON leave their
 * fields null.
 */
package com.calroto.android.vrsdk;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
class ShareModel {
    @SerializedName("miniprogram")
    private List<MiniProgramData> miniProgram;

    @SerializedName("copy")
    private CopyData copyData;

    @SerializedName("webpage")
    private List<WebPageData> webPage;

    public void setMiniProgram(List<MiniProgramData> miniProgram) {
        this.miniProgram = miniProgram;
    }

    public List<MiniProgramData> getMiniProgram() {
        return miniProgram;
    }

    public void setCopyData(CopyData copyData) {
        this.copyData = copyData;
    }

    public CopyData getCopyData() {
        return copyData;
    }

    public List<WebPageData> getWebPage() {
        return webPage;
    }

    public void setWebPage(List<WebPageData> webPage) {
        this.webPage = webPage;
    }
}
