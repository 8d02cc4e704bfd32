/*
 * Holds the package's custom push-message permission names as string constants.
 */
package com.zalterix.recommendstock;

public final class Permissions {
  public static final class PushPermissions {
    public static final String processPushMsg = "com.zalterix.recommendstock.permission.PROCESS_PUSH_MSG";
    public static final String mipushReceive = "com.zalterix.recommendstock.permission.MIPUSH_RECEIVE";
  }
}
