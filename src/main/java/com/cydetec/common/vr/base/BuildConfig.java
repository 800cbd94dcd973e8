package com.cydetec.common.vr.base;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.cydetec.common.vr.base";
    public static final String BUILD_TYPE = "release";
    public static final boolean NET_NO_PROXY = false;
    public static final String SDK_VERSION_CODE = "10020";
    public static final String SDK_VERSION_NAME = "1.0.20";
    public static final boolean SDK_IS_OVERSEAS = false;
    public static final boolean SDK_HAS_SINGLE_PROCESS = true;
    public static final boolean SDK_HAS_NATIVE_RANDER = false;
    public static final boolean SDK_HAS_WEBVIEW_CACHE = true;
    public static final boolean SDK_HAS_WEBSOCKET_UPLOAD = false;
    public static final boolean SDK_HAS_VOICE = true;
    public static final boolean SDK_HAS_SHARE = true;
}
