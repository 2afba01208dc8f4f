package com.bm.gulubala.permissions;

/**
 * 权限变化的时候收到通知
 */

public interface PermissionListener {
    /**
     * 授权的权限发生变化
     */
    void permissionsChanged(String permissionNames);

    /**
     * 某个权限被授予了
     */
    void permissionsGranted(String permissionNames);

    /**
     * 某个权限被移除了
     */
    void permissionsRemoved(String permissionNames);
}
