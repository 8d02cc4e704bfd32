package com.gun0912.tedpermission;

import java.util.List;

/**
 * Stands in for TedPermission 2.x's permission listener (served by no registry), under the short
 * names its callers use: a() when every requested permission is granted, a(denied) otherwise.
 */
public interface b_2 {

    void a();

    void a(List<String> deniedPermissions);
}
