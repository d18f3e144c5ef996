/*
 * Callbacks for a punch-record request and an evaluation request. Each has its own success and
 * error method, and each error method carries an expired flag.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.PunchCurrentEntity;

public interface IPunchView {

    void onSuccess(BaseEntity<PunchCurrentEntity> entity);

    void onEvaluateSucess(String msg);

    void onError(String msg, boolean expired);

    void onEvaluateError(String msg, boolean expired);
}
