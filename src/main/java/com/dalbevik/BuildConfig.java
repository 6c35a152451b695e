package com.dalbevik;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "io.networkd";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "production";
  public static final int VERSION_CODE = 16;
  public static final String VERSION_NAME = "1.4.3";
  public static final String BASE_URL = "https://api.app.example/api/v1/";
  public static final String LAYER_APP_ID = "layer:///apps/production/YOUR_LAYER_APP_ID";
}
