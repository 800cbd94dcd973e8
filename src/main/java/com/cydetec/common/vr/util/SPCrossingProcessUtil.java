/*
 * Stores values as Gson JSON strings in one SharedPreferences file, which is reopened with
 * MODE_MULTI_PROCESS on each access. The application context is looked up from the initialised
 * base and cached in a static field. Until one is found, every put is dropped and every get
 * returns its default.
 */
package com.cydetec.common.vr.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;
import com.google.gson.Gson;

/**
 * 跨进程共享的 SharedPreferences：值以 json 保存，每次读写都以 MODE_MULTI_PROCESS 重新打开，
 * 从而读到其他进程（主进程、vr 进程、DebugService）写入的内容。
 */
public class SPCrossingProcessUtil {

    private static final String FILE_NAME = "vr_sp_crossing_process";
    private static final Gson GSON = new Gson();
    /**
     * Cached after the first non-null lookup; while it stays null, checkContext tries the lookup
     * again on each call.
     */
    private static Context sContext;

    /**
     * 取本进程已初始化的 VrBaseInProcess / VrBase 的 application context
     */
    public static void checkContext() {
        if (sContext == null) {
            sContext = VrBaseInProcess.isInit() ? VrBaseInProcess.getApplicationContext() : VrBase.getApplicationContext();
        }
    }

    @SuppressWarnings("deprecation")
    private static SharedPreferences getSp() {
        checkContext();
        // MODE_MULTI_PROCESS makes getSharedPreferences reload the file when another process has
        // changed it; the mode is deprecated, hence the suppression.
        return sContext == null ? null : sContext.getSharedPreferences(FILE_NAME, Context.MODE_MULTI_PROCESS);
    }

    /**
     * @param value String、Boolean、String[]
     */
    public static void put(String key, Object value) {
        SharedPreferences sp = getSp();
        if (sp != null) {
            // commit writes synchronously and blocks the calling thread, so the value is on disk
            // before put returns.
            sp.edit().putString(key, GSON.toJson(value)).commit();
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, T defaultValue) {
        SharedPreferences sp = getSp();
        String json = sp == null ? null : sp.getString(key, null);
        // A null default also returns null, because the default's class is what selects the Gson
        // target type.
        if (json == null || defaultValue == null) {
            return defaultValue;
        }
        // The target type is the default's runtime class, so a String[] default reads back a
        // String[], and a Boolean default reads JSON true as Boolean.TRUE.
        return (T) GSON.fromJson(json, defaultValue.getClass());
    }
}
