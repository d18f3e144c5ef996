/*
 * Callbacks that LoginActivity implements to get the results of its login, user-info and
 * tenant-list requests. Failures of the login and user-info requests share onError. Failures of
 * the tenant list arrive separately on onTenatError.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.TenatEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;

import java.util.List;

public interface ILoginView {

    void onLoginSuccess(BaseEntity entity);

    void onError(String message);

    void onUserInfoSuccess(BaseEntity<UserEntity> entity);

    void onTenatSuccess(List<TenatEntity> tenants);

    void onTenatError(String message);
}
