/*
 * Stores key-value pairs in the private SharedPreferences file vr_sp_data. It takes the
 * application context from VrBaseInProcess once that is initialized, and from VrBase otherwise.
 * When there is no context, put does nothing and get returns the default.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

/**
 * 本进程 SharedPreferences 读写，Boolean 按布尔值存取，其余按字符串
 */
public class SPUtils {

    private static final String FILE_NAME = "vr_sp_data";

    private static SharedPreferences getSp() {
        Context context = VrBaseInProcess.isInit() ? VrBaseInProcess.getApplicationContext() : VrBase.getApplicationContext();
        return context == null ? null : context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void put(String key, Object object) {
        SharedPreferences sp = getSp();
        if (sp == null) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            // Any value that is not a Boolean is saved as its toString() text. A null value is
            // passed to putString as null, which removes the key.
            editor.putString(key, object == null ? null : object.toString());
        }
        editor.apply();
    }

    public static Object get(String key, Object defaultObject) {
        SharedPreferences sp = getSp();
        if (sp == null || !sp.contains(key)) {
            return defaultObject;
        }
        if (defaultObject instanceof Boolean) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        }
        // Reads for a non-Boolean default always give a String. For example, after put("n", 5),
        // get("n", 0) returns "5", while an absent key returns the default object itself, here the
        // Integer 0.
        return sp.getString(key, defaultObject == null ? null : defaultObject.toString());
    }
}
