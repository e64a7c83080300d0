package com.teltenix.joiselfcare.model;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.teltenix.joiselfcare.model";
  @Deprecated
  public static final String APPLICATION_ID = "com.teltenix.joiselfcare.model";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alpha";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
