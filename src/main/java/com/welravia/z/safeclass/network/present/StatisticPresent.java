/*
 * Fetches paged statistics for a user over a date range and lets the user score a record,
 * reporting both to the statistics view. Both requests map the reply code the same way. The
 * success constant goes to the success callback, the expired constant to the error callback with
 * the flag true, and anything else to the error callback with the flag false. GetStatistic passes
 * the whole StatisticEntity through on success. Evaluate builds the same string-valued JSON body
 * as the punch presenter, and it reports either fixed message through onEvaluateSucess depending
 * on the returned boolean.
 */
package com.welravia.z.safeclass.network.present;

import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.StatisticEntity;
import com.welravia.z.safeclass.network.view.IStatisticView;
import com.welravia.z.safeclass.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

public class StatisticPresent extends BasePresenter<IStatisticView> {
    public StatisticPresent(IStatisticView mView) {
        super(mView);
    }

    public void GetStatistic(String userId, String startDate, String endDate, int pageIndex, int pageSize) {
        // Page index and size reach the service unchanged with no range check, so the service
        // alone decides whether pages start at 0 or 1.
        addSubscription(mApiService.GetStatistic(userId, startDate, endDate, pageIndex, pageSize), new Subscriber<StatisticEntity>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport failure shows a fixed message rather than the throwable's text,
                // unlike the course and user presenters.
                mView.onError("请求失败", false);
            }

            @Override
            public void onNext(StatisticEntity statisticEntity) {

                if (statisticEntity.getCode() == Constant.RequestSuccess) {
                    mView.onSuccess(statisticEntity);
                } else if (statisticEntity.getCode() == Constant.RequestExpired) {
                    mView.onError(statisticEntity.getMsg(), true);

                } else {
                    mView.onError(statisticEntity.getMsg(), false);
                }

            }
        });
    }


    public void Evaluate(String userId, Long recordId, int score) {
        Map map = new HashMap();
        map.put("userId", userId);
        // The numbers are converted to strings before serialization, so the server receives "12"
        // and "4" rather than 12 and 4.
        map.put("recordId", String.valueOf(recordId));
        map.put("score", String.valueOf(score));
        JSONObject json = new JSONObject(map);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString());

        addSubscription(mApiService.Evaluate(body), new Subscriber<BaseEntity<Boolean>>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mView.onEvaluateError("请求失败", false);
            }

            @Override
            public void onNext(BaseEntity<Boolean> baseEntity) {

                if (baseEntity.getCode() == Constant.RequestSuccess) {
                    if (baseEntity.getData()) {
                        mView.onEvaluateSucess("评论成功");
                    } else {
                        mView.onEvaluateSucess("评论失败");
                    }
                } else if (baseEntity.getCode() == Constant.RequestExpired) {
                    // Only the expired constant sets the flag to true; every other non-success
                    // code reports with false.
                    mView.onEvaluateError(baseEntity.getMsg(), true);

                } else {
                    mView.onEvaluateError(baseEntity.getMsg(), false);
                }
            }
        });
    }


}
