/*
 * The host app supplies its appId, appSecret and scheme; userAgent and wxShareKey are optional and
 * default to empty strings.
 */
package com.calroto.android.vrsdk;

public abstract class RsAppInfo {
    /**
     * 获取自媒体平台 appId
     */
    public abstract String appId();


    public abstract String appSecret();

    /**
     * 获取 userAgent
     */
    public String userAgent() {
        return "";
    }

    public String wxShareKey() {
        return "";
    }

    public abstract String scheme();
}
