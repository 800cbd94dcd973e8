/*
 * Compares the device's Android API level against a given level through four static predicates,
 * and defines named int constants from 8 to 23.
 */
package com.cydetec.common.vr.util;

import android.os.Build;

/**
 * @description: 设备Android 的SDK的级别
 */
public class Version {

    /**
     * Read once when the class loads, so every predicate compares against the same cached value.
     */
    private static final int SDK_INT = Build.VERSION.SDK_INT;

    /**
     * On a level-21 device atLeast(21) and atMost(21) return true, while greaterThan(21) and
     * lessThan(21) return false.
     */
    public static boolean atLeast(int sdk) {
        return SDK_INT >= sdk;
    }

    public static boolean greaterThan(int sdk) {
        return SDK_INT > sdk;
    }

    public static boolean atMost(int sdk) {
        return SDK_INT <= sdk;
    }

    public static boolean lessThan(int sdk) {
        return SDK_INT < sdk;
    }

    /**
     * Each constant's value is the plain API level to pass to the predicates.
     */
    public static final int V8_22 = 8;

    public static final int V9_23 = 9;

    public static final int V10_233 = 10;

    public static final int V11_30 = 11;

    public static final int V12_31 = 12;

    public static final int V13_32 = 13;

    public static final int V14_40 = 14;

    public static final int V15_403 = 15;

    public static final int V16_41 = 16;

    public static final int V17_42 = 17;

    public static final int V18_43 = 18;

    public static final int V19_44 = 19;

    public static final int V20_44W = 20;

    public static final int V21_50 = 21;

    public static final int V22_51 = 22;

    public static final int V23_60 = 23;

}
