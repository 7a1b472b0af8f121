/*
 * Carries the permissions to request and the isConstraintOpen flag, and gives default result
 * callbacks that only log; callers subclass it and override the callbacks they need.
 */
package com.basic.framework.Util.permission;

import android.util.Log;

public class PermissionInfo implements IPermissionResult {
    public String[] permissionNames;
    public boolean isConstraintOpen;

    public PermissionInfo(String[] permissionNames, boolean isConstraintOpen) {
        this.permissionNames = permissionNames;
        this.isConstraintOpen = isConstraintOpen;
    }

    /**
     * isConstraintOpen keeps its default false, so quitting the settings dialog reports rejection
     * instead of exiting.
     */
    public PermissionInfo(String[] permissionNames) {
        this.permissionNames = permissionNames;
    }

    /**
     * 允许权限
     */
    @Override
    public void onPermissionAccept() {
        Log.i("PermissionInfo", "onPermissionAccept");
    }

    /**
     * 拒绝权限
     */
    @Override
    public void onPermissionReject() {
        Log.i("PermissionInfo", "onPermissionReject");
    }

    /**
     * 从设置界面返回
     */
    @Override
    public void onSettingsBack() {
        Log.i("PermissionInfo", "onSettingsBack");
    }
}
