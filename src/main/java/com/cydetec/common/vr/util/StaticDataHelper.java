package com.cydetec.common.vr.util;

import androidx.annotation.Keep;

import com.google.gson.Gson;

@Keep
public class StaticDataHelper {

    public static StaticData getStaticData(String jsonStr) {
        Gson gson = new Gson();
        StaticData staticData = gson.fromJson(jsonStr,StaticData.class);
        return staticData;
    }

    public static UserInfo getUserInfo(String jsonStr) {
        Gson gson = new Gson();
        UserInfo userInfo = gson.fromJson(jsonStr, UserInfo.class);
        return userInfo;
    }
}
