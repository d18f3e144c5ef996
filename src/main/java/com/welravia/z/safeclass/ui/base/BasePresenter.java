package com.welravia.z.safeclass.ui.base;

import com.welravia.z.safeclass.network.ApiService;
import com.welravia.z.safeclass.network.Constant;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter基类：持有View与接口，管理订阅
 */
public class BasePresenter<V> {
    private static ApiService apiService;

    protected V mView;
    protected ApiService mApiService;
    private CompositeSubscription mCompositeSubscription = new CompositeSubscription();

    public BasePresenter(V mView) {
        this.mView = mView;
        this.mApiService = getApiService();
    }

    private static synchronized ApiService getApiService() {
        if (apiService == null) {
            apiService = new Retrofit.Builder()
                    .baseUrl(Constant.BaseURL)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    public void addSubscription(Observable observable, Subscriber subscriber) {
        mCompositeSubscription.add(observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber));
    }

    public void detachView() {
        mView = null;
        mCompositeSubscription.unsubscribe();
    }
}
