package com.telmeLix;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.DrawandWriteonPhotos.DoodleColoring";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "comDrawandWriteonPhotosDoodleColoring";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "1.7";
}
