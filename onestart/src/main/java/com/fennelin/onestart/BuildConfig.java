package com.fennelin.onestart;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fennelin.onestart";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 11;
  public static final String VERSION_NAME = "1.0.0";
  public static final String HOST_URL = "https://api.service.example/";
  public static final boolean LOG_ENABLE = false;
  public static final String WX_ID = "YOUR_WX_APP_ID";
  public static final String BUGLY_ID = "YOUR_BUGLY_APP_ID";
}
