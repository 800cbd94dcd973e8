package com.calroto.vr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String LIBRARY_PACKAGE_NAME = "com.calroto.vr";
  public static final String BUILD_TYPE = "release";
  public static final boolean SDK_HAS_LOGIN = false;
  public static final boolean SDK_HAS_SHARE = true;
  public static final boolean SDK_HAS_VOICE = false;
  public static final boolean SDK_IS_OVERSEAS = false;
  public static final String SDK_VERSION_CODE = "10020";
  public static final String SDK_VERSION_NAME = "1.0.21";
}
