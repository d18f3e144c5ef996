/*
 * Callbacks for a statistics request and an evaluation request, each reporting success or a
 * message with an expired flag.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.StatisticEntity;

public interface IStatisticView {

    void onSuccess(StatisticEntity entity);

    void onEvaluateSucess(String msg);

    void onError(String msg, boolean expired);

    void onEvaluateError(String msg, boolean expired);
}
