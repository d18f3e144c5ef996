package com.welravia.z.safeclass.listener;

import java.util.List;

/**
 * 权限申请回调
 */
public interface PermissionListener {

    /**
     * 同意
     */
    void onGranted();

    /**
     * 拒绝
     * @param deniedList 拒绝的权限集合
     */
    void onDenied(List<String> deniedList);
}
