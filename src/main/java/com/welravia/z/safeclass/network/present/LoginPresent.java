/*
 * Makes three independent login-screen requests: fetch a user's profile by name, list the tenants,
 * and post the credentials. Each request registers a subscriber through the base presenter's
 * addSubscription and answers the login view. Only a reply whose code equals the success constant
 * reaches a success callback. Every other reply becomes an error callback carrying the server
 * message or a fixed text. The requests share no state, and nothing in this class requires them in
 * a particular order.
 */
package com.welravia.z.safeclass.network.present;

import android.util.Log;

import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.BaseEntity;
import com.welravia.z.safeclass.network.entity.TenatEntity;
import com.welravia.z.safeclass.network.entity.UserEntity;
import com.welravia.z.safeclass.network.view.ILoginView;
import com.welravia.z.safeclass.ui.base.BasePresenter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.json.JSONObject;

import rx.Subscriber;

public class LoginPresent extends BasePresenter<ILoginView> {
    public LoginPresent(ILoginView mView) {
        super(mView);
    }


    public void GetUserInfo(String uname) {
        // The user name is appended to a fixed base address with no encoding, so a slash or space
        // in it changes the requested path.
        addSubscription(mApiService.GetUserInfo("http://api.backend.example:44925/api/ecicpc/userInfo/" + uname), new Subscriber<BaseEntity<UserEntity>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mView.onError(e.getMessage());
            }

            @Override
            public void onNext(BaseEntity<UserEntity> entity) {
                if (entity.getCode() == Constant.RequestSuccess) {
                    mView.onUserInfoSuccess(entity);

                } else {
                    mView.onError(entity.getMsg());
                }
            }
        });
    }


    public void GetTenat() {
        // The whole query is fixed inside the string, and no caller input goes into this request.
        addSubscription(mApiService.GetTenat("http://api.backend.example:44926/api/tenant/tenantaccount/list?area=350000&sign=YOUR_SIGN"), new Subscriber<BaseEntity<TenatEntity>>() {

            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                Log.e("Tenat:", e.getMessage());
                mView.onTenatError(e.getMessage());
            }

            @Override
            public void onNext(BaseEntity<TenatEntity> baseEntity) {
                if (baseEntity.getCode() == Constant.RequestSuccess) {
                    List<TenatEntity> result = baseEntity.getResult();
                    // A success code with no result list is still reported as a tenant error, so
                    // onTenatSuccess never receives null.
                    if (result == null) {
                        mView.onTenatError("尚无租户数据");
                    } else {
                        mView.onTenatSuccess(result);
                    }

                } else {
                    mView.onTenatError(baseEntity.getMsg());
                }
            }
        });
    }

    public void Login(String username, String password, String tenant) {

        // The three fields go into a raw map and are serialized by org.json into one JSON object,
        // for example {"username":"a","password":"b","tenant":"c"}, sent as a UTF-8 JSON body.
        Map map = new HashMap();
        map.put("username", username);
        map.put("password", password);
        map.put("tenant", tenant);
        JSONObject json = new JSONObject(map);
        RequestBody body = RequestBody.create(
                MediaType.parse("application/json; charset=utf-8"), json.toString());
        addSubscription(mApiService.LoginApp(body), new Subscriber<BaseEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                // A transport failure shows one fixed text and drops the throwable's message,
                // unlike GetUserInfo, which forwards it.
                mView.onError("请求失败");
            }

            @Override
            public void onNext(BaseEntity baseEntity) {
                if (baseEntity.getCode() == Constant.RequestSuccess) {

                    // The untyped BaseEntity is handed over unchanged, so reading its payload is
                    // left to the view.
                    mView.onLoginSuccess(baseEntity);
                } else {
                    mView.onError(baseEntity.getMsg());
                }

            }
        });
    }

}
