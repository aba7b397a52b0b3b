package com.pelrelio.myutil.permission;

/**
 * 请求权限结果回调.
 */
public interface PermissionCallback {

    /**
     * 权限获取结果返回
     *
     * @param success 是否成功获取权限
     * @param reqCode 请求码
     */
    void onResult(boolean success, int reqCode);
}
