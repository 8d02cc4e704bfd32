package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stands in for TedPermission 2.x's permission listener PermissionListener (served by no registry):
 * onPermissionGranted() when every requested permission is granted, onPermissionDenied(denied)
 * otherwise.
 */
public interface PermissionListener {

    void onPermissionGranted();

    void onPermissionDenied(List<String> deniedPermissions);
}
