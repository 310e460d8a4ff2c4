package com.sellarel.framework;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.sellarel.framework";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official";
  public static final int VERSION_CODE = 1;
  public static final String VERSION_NAME = "1.0.1";
  // Fields from build type: release
  public static final boolean DeveloperMode = false;
  public static final boolean FactoryMode = false;
  public static final boolean ProductDesignerMode = false;
  public static final boolean TestApi = false;
  public static final boolean TesterMode = false;
}
