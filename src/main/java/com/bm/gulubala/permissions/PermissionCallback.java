/*
 * Callback pair reporting whether a requested permission was granted or refused.
 */
package com.bm.gulubala.permissions;

public interface PermissionCallback {
    void permissionGranted();
    void permissionRefused();
}
