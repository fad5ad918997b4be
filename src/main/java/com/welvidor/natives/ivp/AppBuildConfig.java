/*
 * Compile-time constants that describe this build: a non-debug release of the official_xiuroom
 * flavor, with its application id and version.
 */
package com.welvidor.natives.ivp;

public final class AppBuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.entertainment.ivp.xiuroom";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "official_xiuroom";
  public static final int VERSION_CODE = 748;
  public static final String VERSION_NAME = "7.4.8";
}
