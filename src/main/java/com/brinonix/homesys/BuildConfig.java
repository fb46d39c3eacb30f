package com.brinonix.homesys;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.goef.homesys";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comgoefhomesys";
  public static final int VERSION_CODE = 96;
  public static final String VERSION_NAME = "goef_20_0820_4V0096";
}
