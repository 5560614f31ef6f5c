package com.bralalor.diag;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.bralalor.diag.eletric";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "flavorEletric";
  public static final int VERSION_CODE = 24082301;
  public static final String VERSION_NAME = "1.2.33";
}
