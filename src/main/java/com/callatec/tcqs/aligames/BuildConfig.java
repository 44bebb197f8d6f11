package com.callatec.tcqs.aligames;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.callatec.tcqs.aligames";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "11.4.0";
  public static final int VERSION_CODE = 1104005635;
}
