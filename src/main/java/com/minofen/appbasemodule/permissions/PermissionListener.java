/*
 * PermissionsManager calls exactly one of these for each request it answers.
 */
package com.minofen.appbasemodule.permissions;

public interface PermissionListener {
    void permissionGranted();

    void permissionDenied();
}
