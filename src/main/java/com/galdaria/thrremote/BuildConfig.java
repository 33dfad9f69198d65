package com.galdaria.thrremote;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.thrremote.guitar.yamaha";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "YCJ";
  public static final int VERSION_CODE = 68;
  public static final String VERSION_NAME = "1.3.1";
}
