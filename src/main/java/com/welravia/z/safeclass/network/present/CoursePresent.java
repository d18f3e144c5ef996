/*
 * Requests one page of class schedule entries for a user and a date range, then passes the reply
 * to the course view. The reply code picks the callback. The success constant sends the whole
 * entity to onSuccess. The expired constant sends the server message to onError with the flag set
 * to true. Any other code, or a transport failure, goes to onError with the flag false.
 */
package com.welravia.z.safeclass.network.present;

import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.ScheduleEntity;
import com.welravia.z.safeclass.network.view.ICourseView;
import com.welravia.z.safeclass.ui.base.BasePresenter;

import rx.Subscriber;

public class CoursePresent extends BasePresenter<ICourseView> {
    public CoursePresent(ICourseView mView) {
        super(mView);
    }

    public void ClassSchedule(String userId, String startDate, String endDate, int pageIndex, int pageSize) {

        addSubscription(mApiService.ClassSchedule(userId, startDate, endDate, pageIndex, pageSize), new Subscriber<ScheduleEntity>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport failure carries the throwable's own message, which can be null,
                // rather than a server message.
                mView.onError(e.getMessage(), false);
            }

            @Override
            public void onNext(ScheduleEntity pageableResultEntity) {
                if (pageableResultEntity.getCode() == Constant.RequestSuccess) {
                    mView.onSuccess(pageableResultEntity);
                } else if (pageableResultEntity.getCode() == Constant.RequestExpired) {
                    mView.onError(pageableResultEntity.getMsg(), true);

                } else {
                    mView.onError(pageableResultEntity.getMsg(), false);
                }
            }
        });
    }


}
