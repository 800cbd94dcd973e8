/*
 * Holds one key/value string pair and turns it into a JSON object with "key" and "value" members;
 * @Keep stops code shrinking from removing or renaming the class.
 */
package com.cydetec.common.vr.util;

import androidx.annotation.Keep;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 静态数据中的扩展字段（StaticData.extraData）
 */
@Keep
public class ExtraData {

    private String key;
    private String value;

    public ExtraData(String key, String value) {
        this.key = key;
        this.value = value;
    }

    /**
     * JSONObject.put with a null value removes that name, so a null key or value yields an object
     * without that member.
     */
    public JSONObject toJsonObj() throws JSONException {
        return new JSONObject().put("key", key).put("value", value);
    }
}
