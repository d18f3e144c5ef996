/*
 * Loads a user's current attendance record and submits a score for a record, reporting both to the
 * punch view. selectAttendance receives the reply as a raw string and parses it itself with
 * fastjson. Evaluate posts a JSON body and receives a typed BaseEntity<Boolean>. Both route
 * replies the same way: the success constant goes to a success callback, the expired constant to
 * an error callback with the flag true, and any other code to the error callback with the flag
 * false.
 */
package com.welravia.z.safeclass.network.present;

import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.PunchCurrentEntity;
import com.welravia.z.safeclass.network.view.IPunchView;
import com.welravia.z.safeclass.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

public class PunchPresent extends BasePresenter<IPunchView> {
    public PunchPresent(IPunchView mView) {
        super(mView);
    }

    public void selectAttendance(String userId) {
        addSubscription(mApiService.SelectAttendance(userId), new Subscriber<String>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // The view is notified before the message is logged, with the throwable's own text
                // and the flag false.
                mView.onError(e.getMessage(), false);
                Log.e("punchErorr:", "" + e.getMessage());
            }

            @Override
            public void onNext(String response) {
                // The anonymous TypeReference subclass keeps the generic argument at runtime, so
                // fastjson fills the data field as PunchCurrentEntity rather than as a generic
                // JSON object.
                BaseEntity<PunchCurrentEntity> punchCurrentEntityBaseEntity = JSON.parseObject(response, new TypeReference<BaseEntity<PunchCurrentEntity>>() {
                });
                if (punchCurrentEntityBaseEntity.getCode() == Constant.RequestSuccess) {
                    mView.onSuccess(punchCurrentEntityBaseEntity);
                } else if (punchCurrentEntityBaseEntity.getCode() == Constant.RequestExpired) {
                    mView.onError(punchCurrentEntityBaseEntity.getMsg(), true);

                } else {
                    mView.onError(punchCurrentEntityBaseEntity.getMsg(), false);
                }

            }
        });
    }


    public void Evaluate(String userId, Long recordId, int score) {
        Map map = new HashMap();
        map.put("userId", userId);
        // All three values are sent as JSON strings, so a score of 5 goes out as "5" rather than
        // 5, and a null recordId becomes the text "null".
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
                // A transport failure uses a fixed message and the flag false, whatever the
                // throwable says.
                mView.onEvaluateError("请求失败", false);
            }

            @Override
            public void onNext(BaseEntity<Boolean> baseEntity) {

                if (baseEntity.getCode() == Constant.RequestSuccess) {
                    // A success code with a false data value still calls onEvaluateSucess, only
                    // with a different fixed message, so the view can tell the two outcomes apart
                    // by text alone.
                    if (baseEntity.getData()) {
                        mView.onEvaluateSucess("评论成功");
                    } else {
                        mView.onEvaluateSucess("评论失败");
                    }
                } else if (baseEntity.getCode() == Constant.RequestExpired) {
                    mView.onEvaluateError(baseEntity.getMsg(), true);

                } else {
                    mView.onEvaluateError(baseEntity.getMsg(), false);
                }
            }
        });
    }
}
