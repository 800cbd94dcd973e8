/*
 * Serializes objects to JSON through one shared Gson instance; error beans are prefixed with
 * "&errorJson=".
 */
package com.cydetec.common.vr.rtc;

import com.google.gson.Gson;

public class Utils {
    private static final Gson sGson = new Gson();

    public static String genErrorMsg(ErrorMsgBean bean) {
        return "&errorJson=" + sGson.toJson(bean);
    }

    public static String toJson(Object src) {
        return sGson.toJson(src);
    }
}
