package com.brivovan.sdk.proximity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.brivovan.sdk.proximity";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 5133;
  public static final String VERSION_NAME = "5.1.33";
  public static final int SDK_VERSION_MAJOR = 5;
  public static final int SDK_VERSION_MINOR = 1;
  public static final String SDK_VERSION_PATCH = "33";
}
