/*
 * Converts between JSON text and Java objects through one shared Gson whose field exclusion comes
 * from IgnoreStrategy. fromJsonArray builds on fromJson, so a syntax error in either becomes a
 * logged null instead of an exception.
 */
package com.cydetec.common.vr.browser.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.cydetec.common.vr.browser.gson.IgnoreStrategy;
import com.cydetec.common.vr.log.VrLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * jsonObject解析器（gson
 */
public class DataParseUtil {

    private final static String TAG = "DataParseUtil";

    /**
     * The builder is public so callers can reuse the same exclusion setup. sGson is created from
     * it once, when the class loads, so later changes to sGsonBuilder do not reach sGson.
     */
    public static final GsonBuilder sGsonBuilder = new GsonBuilder()
            .setExclusionStrategies(new IgnoreStrategy());

    public static final Gson sGson = sGsonBuilder.create();

    public static <T> T fromJson(String json, Class<T> cls) {
        T result = null;
        try {
            // Only JsonSyntaxException is caught and turned into null; a null json string also
            // yields null from Gson.
            result = sGson.fromJson(json, cls);
        } catch (JsonSyntaxException e) {
            VrLog.d(e, "fromJson ");
        }
        return result;
    }

    public static String toJson(Object object) {
        return sGson.toJson(object);
    }

    /**
     * 返回包含泛型的List
     *
     * @param jsonData json字符串
     * @param clazz    转化为需要的类型
     * @return if parse success return the result list,else return null
     * @sample fromJsonArray(objectStr, DetailDataBean[].class)
     */
    public static <T> List<T> fromJsonArray(String jsonData, Class<T[]> clazz) {

        T[] array = fromJson(jsonData, clazz);
        // An empty JSON array and a failed parse both return null. A non-empty array is copied
        // into a new mutable ArrayList.
        if (array == null || array.length == 0) return null;
        ArrayList<T> list = new ArrayList<>();
        list.addAll(Arrays.asList(array));
        return list;
    }

}
