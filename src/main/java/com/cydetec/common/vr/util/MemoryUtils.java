/*
 * Reads memory figures for the device and for the current process from Android's ActivityManager
 * and Debug APIs. It returns them as raw numbers, scaled numbers, formatted strings or a map of
 * per-category sizes. Each system-wide method makes a fresh ActivityManager.MemoryInfo query, so
 * nothing is cached. Per-process string statistics are parsed through convertToInt before scaling.
 * The two no-argument methods take a context from VrBaseInProcess when its isInit() is true and
 * from VrBase otherwise, then call the methods that take a context.
 */
package com.cydetec.common.vr.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Debug;
import android.text.format.Formatter;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.cydetec.common.vr.base.VrBase;
import com.cydetec.common.vr.base.VrBaseInProcess;

import java.util.HashMap;
import java.util.Map;

public class MemoryUtils {
    /*
     * 获取系统总内存
     */
    public static String getSystemTotalMemorySize(Context context) {

        // A null context yields an empty string rather than a number, so callers must check for it
        // before parsing.
        if (context == null) return "";

        //获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new
                ActivityManager.MemoryInfo();
        //获得系统内存信息，保存在MemoryInfo对象上
        activityManager.getMemoryInfo(memoryInfo);

        // totalMem is in bytes and is returned unscaled as decimal text.
        return memoryInfo.totalMem + "";
    }

    /*
     * 获取系统总内存
     */
    public static float getSystemTotalMemorySizeLong(Context context) {

        // -1 marks a null context, a value no real memory size can take.
        if (context == null) return -1.f;

        //获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new
                ActivityManager.MemoryInfo();
        //获得系统内存信息，保存在MemoryInfo对象上
        activityManager.getMemoryInfo(memoryInfo);
        long memSize = memoryInfo.totalMem;
        // Sizes above 1024 bytes are converted to gigabytes, so 4294967296 bytes gives 4.0; sizes
        // of 1024 or less are returned in bytes unchanged.
        if (memSize > 1024) {
            return (memSize / 1024.0f / 1024.0f / 1024.0f);
        } else {
            return memSize;
        }

    }

    /**
     * 获取系统可用内存
     */
    public static String getSystemAvailableMemorySize(Context context) {

        // Unlike the total-memory string, this result is built by Formatter.formatFileSize as a
        // locale-dependent size with units, so it is not meant to be parsed back.
        if (context == null) return "";

        //获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new
                ActivityManager.MemoryInfo();
        //获得系统可用内存，保存在MemoryInfo对象上
        activityManager.getMemoryInfo(memoryInfo);

        //字符类型转换
        //获得系统可用内存
        return Formatter.formatFileSize(context, memoryInfo.availMem);
    }


    /**
     * Returns available memory in raw bytes; 0 signals a null context.
     */
    public static long getSystemAvailableMemorySizeInLong(Context context) {

        if (context == null) return 0l;

        //获得ActivityManager服务的对象
        ActivityManager activityManager = (ActivityManager)
                context.getSystemService(Context.ACTIVITY_SERVICE);
        //获得MemoryInfo对象
        ActivityManager.MemoryInfo memoryInfo = new
                ActivityManager.MemoryInfo();
        //获得系统可用内存，保存在MemoryInfo对象上
        activityManager.getMemoryInfo(memoryInfo);
        //获得系统可用内存
        return memoryInfo.availMem;
    }

    /**
     * getMemoryStat needs API level 23. Returns null when the lookup gives no entries or anything
     * throws, including a null context, because the exception is caught and only printed.
     */
    @RequiresApi(Build.VERSION_CODES.M)
    public static Map<String, Double> getRunningMemory(Context context) {
        Map<String, Double> mapRunningMemory = null;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            // Only the first entry is read because the query asks for this process's pid alone.
            if (memInfo.length > 0) {
                String java_mem = memInfo[0].getMemoryStat("summary.java-heap"); //获取Java内存
                String native_mem = memInfo[0].getMemoryStat("summary.native-heap"); //native 模块内存
                String graphics_mem = memInfo[0].getMemoryStat("summary.graphics"); //绘图创建的内存
                String stack_mem = memInfo[0].getMemoryStat("summary.stack"); //堆栈
                String code_mem = memInfo[0].getMemoryStat("summary.code"); //Java代码，资源
                String others_mem = memInfo[0].getMemoryStat("summary.system"); //其他内存消耗

                //单位是kb
                Double javaHeap = convertToInt(java_mem, 0) / 1024.0;
                // Each statistic is in kilobytes, so dividing by 1024.0 gives megabytes: "20480"
                // becomes 20.0, and a missing or unparsable statistic counts as 0.
                Double nativeHeap = convertToInt(native_mem, 0) / 1024.0;
                Double graphics = convertToInt(graphics_mem, 0) / 1024.0;
                Double stack = convertToInt(stack_mem, 0) / 1024.0;
                Double code = convertToInt(code_mem, 0) / 1024.0;
                Double other = convertToInt(others_mem, 0) / 1024.0;
                // The total is the sum of the six categories, not a separate reading from the
                // system.
                Double mem = javaHeap + nativeHeap + graphics + stack + code + other;

                mapRunningMemory = new HashMap<String, Double>();
                mapRunningMemory.put("total", mem);
                mapRunningMemory.put("java", javaHeap);
                mapRunningMemory.put("native", nativeHeap);
                mapRunningMemory.put("graphics", graphics);
                mapRunningMemory.put("stack", stack);
                mapRunningMemory.put("code", code);
                mapRunningMemory.put("other", other);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return mapRunningMemory;
    }


    /**
     * Falls back to defaultValue for null, blank or unparsable input. Double.valueOf accepts
     * decimals and surrounding whitespace, so once the integer parses fail, "12.7" returns 12 and
     * " 5" returns 5.
     */
    private static final int convertToInt(Object value, int defaultValue) {
        if (value != null && !"".equals(value.toString().trim())) {
            try {
                return Integer.valueOf(value.toString());
            } catch (Exception e) {
                try {
                    return Integer.valueOf(String.valueOf(value));
                } catch (Exception e1) {
                    try {
                        return Double.valueOf(value.toString()).intValue();
                    } catch (Exception e2) {
                        return defaultValue;
                    }
                }
            }
        }
        return defaultValue;
    }


    @Nullable
    public static Debug.MemoryInfo getMemoryInfo(Context context) {

        try {
            android.os.Debug.MemoryInfo info = null;
            // Above Android P the process's own info is read directly and the context goes unused;
            // older versions go through ActivityManager for this pid. Returns null if nothing is
            // found or an exception is caught.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                info = new android.os.Debug.MemoryInfo();
                android.os.Debug.getMemoryInfo(info);
            } else {
                ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                android.os.Debug.MemoryInfo[] memInfo = activityManager.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
                if (memInfo != null && memInfo.length > 0) {
                    info = memInfo[0];
                }
            }
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }


    public static double getMemoryInfo() {
        Context context = VrBaseInProcess.isInit()?VrBaseInProcess.getApplicationContext():VrBase.getApplicationContext();
        Debug.MemoryInfo memoryInfo = getMemoryInfo(context);
        // getTotalPss is in kilobytes, so 307200 becomes 300.0 megabytes.
        return memoryInfo.getTotalPss() * 1.0 / 1024;

    }


    public static String getMemoryLeft() {
        Context context = VrBaseInProcess.isInit()?VrBaseInProcess.getApplicationContext():VrBase.getApplicationContext();
        // Returns the formatted available-memory string, not a number.
        return getSystemAvailableMemorySize(context);

    }

}
