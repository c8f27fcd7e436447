package com.quadalor;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.kcwangluo.dh";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "App3_kc";
  public static final int VERSION_CODE = 8405;
  public static final String VERSION_NAME = "8.4.5";
}
