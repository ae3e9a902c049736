package com.elretia.rig;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.elretia.rig";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prt";
  public static final int VERSION_CODE = 38;
  public static final String VERSION_NAME = "1.2.18";
  public static final String HOST_NAME = "mobile-prt.example";
  public static final Boolean openTestActivity = false;
public static final String forGetPasswordUrl = "https://appstore.example/#/forgot-password/selfbuild";
}
