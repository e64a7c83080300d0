package com.teltenix.joiselfcare.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.teltenix.joiselfcare.framework";
  @Deprecated
  public static final String APPLICATION_ID = "com.teltenix.joiselfcare.framework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alpha";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
  // Fields from default config.
  public static final String URL = "https://backend.example/";
}
