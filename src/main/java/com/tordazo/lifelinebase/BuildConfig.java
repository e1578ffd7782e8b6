package com.tordazo.lifelinebase;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.tordazo.lifelinelibrarygoog";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prodGoogle";
  public static final int VERSION_CODE = 34;
  public static final String VERSION_NAME = "1.0.3";
  // Fields from build type: release
  // Fields from product flavor: prodGoogle
  public static final String FLAVOR_env = "prod";
  public static final String FLAVOR_platform = "google";
}
