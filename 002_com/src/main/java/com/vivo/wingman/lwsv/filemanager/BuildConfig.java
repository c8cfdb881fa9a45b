package com.vivo.wingman.lwsv.filemanager;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.vivo.wingman.lwsv.filemanager";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "targetAAOnline";
  public static final int VERSION_CODE = 30012003;
  public static final String VERSION_NAME = "3.0.12.d";
}
