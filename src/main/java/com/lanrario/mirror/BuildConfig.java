package com.lanrario.mirror;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lanrario.mirror";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "all32";
  public static final int VERSION_CODE = 3008;
  public static final String VERSION_NAME = "3.0.0.8";
}
