package com.applovin.mediation.adapters.moloco;

public final class BuildConfig {
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "standalone";
  public static final String LIBRARY_PACKAGE_NAME = "com.applovin.mediation.adapters.moloco";
  public static final boolean DEBUG = false;
  public static final String VERSION_NAME = "4.12.0.0";
  public static final boolean IS_TEST_APP = false;
}
