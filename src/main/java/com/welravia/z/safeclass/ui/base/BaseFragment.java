package com.welravia.z.safeclass.ui.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import butterknife.ButterKnife;

/**
 * Fragment基类：绑定视图后依次调用 loadData、initData、initListener
 */
public abstract class BaseFragment<T extends BasePresenter> extends Fragment {
    protected Activity mActivity;
    protected T mPresenter;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (Activity) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(provideContentViewId(), container, false);
        ButterKnife.bind(this, view);
        mPresenter = createPresenter();
        loadData();
        initData();
        initListener();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mPresenter != null) {
            mPresenter.detachView();
        }
        ButterKnife.unbind(this);
    }

    protected abstract T createPresenter();

    protected abstract int provideContentViewId();

    protected abstract void loadData();

    public void initData() {
    }

    public void initListener() {
    }

    public void Toast(String message) {
        Toast.makeText(mActivity, message, Toast.LENGTH_SHORT).show();
    }

    public void Toast(int stringId) {
        Toast(getResources().getString(stringId));
    }

    /**
     * 展示过期dialog，同 BaseActivity
     */
    public void showExpiredDialog(String content) {
        ((BaseActivity) mActivity).showExpiredDialog(content);
    }
}
