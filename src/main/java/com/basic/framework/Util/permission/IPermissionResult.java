/*
 * Callbacks for a permission request: granted, denied, or returned from settings.
 */
package com.basic.framework.Util.permission;

/**
 * 权限申请结果
 */
public interface IPermissionResult {

    void onPermissionAccept();

    void onPermissionReject();

    void onSettingsBack();
}
