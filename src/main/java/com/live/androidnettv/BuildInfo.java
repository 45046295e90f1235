/*
 * Fixed constants for this build: application id, release build type with debug off, and version
 * code and name.
 */
package com.live.androidnettv;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.live.androidnettv";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 28;
  public static final String VERSION_NAME = "4.5.1";
  public static final boolean DEBUG = false;
}
