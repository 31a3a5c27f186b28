package com.drabedex.edu;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.qinbao.thinkingtraining";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "qb_6";
  public static final int VERSION_CODE = 27;
  public static final String VERSION_NAME = "1.6";
}
