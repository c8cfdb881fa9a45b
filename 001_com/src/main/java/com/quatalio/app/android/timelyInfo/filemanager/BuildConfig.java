package com.quatalio.app.android.timelyInfo.filemanager;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quatalio.app.android.timelyInfo.filemanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "targetAAOnline";
  public static final int VERSION_CODE = 30012003;
  public static final String VERSION_NAME = "3.0.12.d";
}
