/*
 * Callbacks for a schedule request: the schedule on success, or a message and an expired flag on
 * failure.
 */
package com.welravia.z.safeclass.network.view;

import com.welravia.z.safeclass.network.entity.ScheduleEntity;

public interface ICourseView {

    void onSuccess(ScheduleEntity entity);

    void onError(String msg, boolean expired);
}
