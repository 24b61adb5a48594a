package com.fenvano;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.fenvano.china";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "alicloud";
  public static final int VERSION_CODE = 54;
  public static final String VERSION_NAME = "1.2.36";
}
