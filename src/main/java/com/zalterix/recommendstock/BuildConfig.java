package com.zalterix.recommendstock;

public final class BuildConfig {
  public static final boolean debug = false;
  public static final String libraryPackageName = "com.zalterix.recommendstock";
  public static final String buildType = "release";
  public static final String flavor = "";
  public static final int versionCode = 52;
  public static final String versionName = "3.06";
}
