package com.lanvaria.myseryshop492187;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanvaria.myseryshop492187";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 200310;
  public static final String VERSION_NAME = "4.0.7";
}
