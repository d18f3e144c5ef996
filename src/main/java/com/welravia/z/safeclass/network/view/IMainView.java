/*
 * A callback that delivers the app info fetched for MainActivity's version check.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.AppInfoEntity;

public interface IMainView {

    void onSuccess(AppInfoEntity.AppInfo appInfo);
}
