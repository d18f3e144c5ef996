/*
 * Looks up talk parameters for a user name and gives the first returned entry to the user view. A
 * success code with a null or empty list becomes onError with a fixed message, so onSucess is only
 * called with an element that exists. The expired constant maps to onError with the flag true. Any
 * other code, or a transport failure, maps to onError with the flag false.
 */
package com.welravia.z.safeclass.network.present;

import com.welravia.z.safeclass.network.Constant;
import com.welravia.z.safeclass.network.entity.SipEntity;
import com.welravia.z.safeclass.network.view.IUserView;
import com.welravia.z.safeclass.ui.base.BasePresenter;

import rx.Subscriber;

public class UserPresent extends BasePresenter<IUserView> {
    public UserPresent(IUserView mView) {
        super(mView);
    }

    public void GetUserSipParameter(String uname) {
        // The user name is appended to a fixed base address without encoding, so reserved
        // characters in it change the requested path.
        addSubscription(mApiService.GetUserSip("http://api.backend.example:44925/api/ecicpc/talkInfo/" + uname), new Subscriber<SipEntity>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {
                mView.onError(e.getMessage(), false);
            }

            @Override
            public void onNext(SipEntity sipEntity) {
                if (sipEntity.getCode() == Constant.RequestSuccess) {
                    // The null check comes first, so size() is never called on a missing list.
                    if (sipEntity.getData() == null || sipEntity.getData().size() == 0) {
                        mView.onError("无对讲权限", false);
                    } else {
                        mView.onSucess(sipEntity.getData().get(0));
                    }
                } else if (sipEntity.getCode() == Constant.RequestExpired) {
                    mView.onError(sipEntity.getMsg(), true);

                } else {
                    mView.onError(sipEntity.getMsg(), false);
                }
            }
        });
    }

}
