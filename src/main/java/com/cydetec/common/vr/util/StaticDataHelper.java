/*
 * Parses JSON into StaticData or UserInfo with a new Gson per call, matching JSON keys to Java
 * field names; a null input returns null.
 */
package com.cydetec.common.vr.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class StaticDataHelper {

    public static StaticData getStaticData(String jsonStr) {
        return new Gson().fromJson(jsonStr,StaticData.class);
    }

    public static UserInfo getUserInfo(String jsonStr) {
        return new Gson().fromJson(jsonStr, UserInfo.class);
    }
}
