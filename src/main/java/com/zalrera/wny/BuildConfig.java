package com.zalrera.wny;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zalrera.wny";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "wny";
  public static final int VERSION_CODE = 118;
  public static final String VERSION_NAME = "5.8";
  public static final boolean APP_TYPE_WNY = true;
}
