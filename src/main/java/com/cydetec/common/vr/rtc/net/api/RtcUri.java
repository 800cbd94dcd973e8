/*
 * Holds gateway base URLs as constants, plus one mutable release URL that the base-URL getter
 * returns.
 */
package com.cydetec.common.vr.rtc.net.api;

public class RtcUri {

    public static final String SERVER_TEST = "http://test5-i.app-gateway.vendor.example";
    public static final String DEFAULT_SERVER_RELEASE = "https://app-gateway.vendor.example";
    public static final String SERVER_INIT_RELEASE = "https://app-gateway-init.vendor.example";

    public static final String SERVER_RELEASE_OVERSEAS = "https://app-gateway.vendor-overseas.example";
    public static final String SERVER_TEST_OVERSEAS = "http://dev1.api.vendor-overseas.example";

    /**
     * Starts as DEFAULT_SERVER_RELEASE and is replaced by setServerRelease; it is static and
     * unsynchronized, so one value is shared by the whole process.
     */
    private static String SERVER_RELEASE = DEFAULT_SERVER_RELEASE;

    public static void setServerRelease(String release) {
        SERVER_RELEASE = release;
    }

    public static String getServerRelease() {
        return SERVER_RELEASE;
    }

    /**
     * Both flags are ignored: the result is whatever setServerRelease last stored, or the default.
     */
    public static String getUriBase(boolean isDebug, boolean isOverSeas) {
        return SERVER_RELEASE;
    }

    /**
     * Returns SERVER_INIT_RELEASE whatever isDebug is, including null.
     */
    public static String getInitUriBase(Boolean isDebug) {
        return SERVER_INIT_RELEASE;
    }
}
