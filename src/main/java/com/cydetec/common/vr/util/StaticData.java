/*
 * A mutable holder for app, device and network values, filled either by chained setters or by Gson
 * through StaticDataHelper. toJsonString turns every field into one JSON object and nests
 * extraData through its own toJsonObj. Fields not set keep their defaults.
 */
package com.cydetec.common.vr.util;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提供给H5的静态数据
 *
 */
@Keep
public class StaticData {

    /**
     * appId and scheme default to null. putOpt skips null values, so these keys are missing from
     * the JSON until set, while the "" defaults below still appear as empty strings.
     */
    private String appId;
    private String appName = "";
    private String appVersion = "";
    private String deviceId = "";
    private String network = "";
    private String packageName = "";
    private String sysModel = "";
    private String sysVersion = "";
    private String scheme;
    /**
     * toJsonString calls extraData.toJsonObj() directly, so this must not be null when
     * serialising. The constructor gives it an empty ExtraData for that reason.
     */
    private ExtraData extraData;
    private String duid = "";
    private String uuid = "";
    private String ssid = "";

    /**
     * Gson calls a no-args constructor when one exists, so objects parsed from JSON also start
     * with these defaults and keep them for any field the JSON leaves out.
     */
    public StaticData() {
        extraData = new ExtraData("","");
    }

    /**
     * Each setter returns this so calls chain, as in new StaticData().setDuid("d").setUuid("u").
     */
    public StaticData setDuid(String duid) {
        this.duid = duid;
        return this;
    }

    public StaticData setUuid(String uuid) {
        this.uuid = uuid;
        return this;
    }

    public StaticData setSsid(String ssid) {
        this.ssid = ssid;
        return this;
    }


    public StaticData setExtraData(ExtraData extraData) {
        this.extraData = extraData;
        return this;
    }

    public StaticData setScheme(String scheme) {
        this.scheme = scheme;
        return this;
    }

    public StaticData setAppName(String appName) {
        this.appName = appName;
        return this;
    }

    public StaticData setAppVersion(String appVersion) {
        this.appVersion = appVersion;
        return this;
    }

    public StaticData setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public StaticData setNetwork(String network) {
        this.network = network;
        return this;
    }

    public StaticData setPackageName(String packageName) {
        this.packageName = packageName;
        return this;
    }


    public StaticData setSysModel(String sysModel) {
        this.sysModel = sysModel;
        return this;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getNetwork() {
        return network;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getSysModel() {
        return sysModel;
    }

    public String getSysVersion() {
        return sysVersion;
    }

    public String getAppId() {
        return appId;
    }

    public String getScheme() {
        return scheme;
    }


    public StaticData setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public StaticData setSysVersion(String sysVersion) {
        this.sysVersion = sysVersion;
        return this;
    }



    /**
     * putOpt omits any pair whose value is null, so a null field drops its key instead of writing
     * JSON null. On JSONException the stack trace is printed and "{}" is returned, so callers
     * always get valid JSON text. Key order in the output is not guaranteed.
     */
    public String toJsonString() {
        JSONObject result = new JSONObject();
        try {
            result.putOpt("appId", appId).putOpt("appName", appName).putOpt("extraData", extraData.toJsonObj())
                    .putOpt("sysModel", sysModel).putOpt("appVersion", appVersion).putOpt("network", network)
                    .putOpt("sysVersion", sysVersion).putOpt("deviceId", deviceId)
                    .putOpt("scheme", scheme)
                    .putOpt("uuid",uuid)
                    .putOpt("duid",duid)
                    .putOpt("ssid",ssid)
                    .putOpt("packageName",packageName);
        } catch (JSONException e) {
            e.printStackTrace();
            return "{}";
        }
        return result.toString();
    }
}
