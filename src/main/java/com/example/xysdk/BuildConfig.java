package com.example.xysdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.example.xysdk";
  public static final String BUILD_TYPE = "release";
}
