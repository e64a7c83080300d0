package com.teltenix.joiselfcare.domain;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.teltenix.joiselfcare.domain";
  @Deprecated
  public static final String APPLICATION_ID = "com.teltenix.joiselfcare.domain";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alpha";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0";
}
