/*
 * Hosts the main screen: three fragment pages in a ViewPager switched by a bottom bar, plus an
 * update check. initData builds the fragment list, and initListener wires the adapter, the page
 * cache and the bottom bar, then requests app info through MainPresent. onSuccess compares the
 * server's client version with the installed one and shows an update dialog only when the server's
 * version is newer.
 */
package com.welravia.z.safeclass.ui.activity;

import android.util.Log;

import butterknife.Bind;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.network.entity.AppInfoEntity;
import com.welravia.z.safeclass.network.present.MainPresent;
import com.welravia.z.safeclass.network.view.IMainView;
import com.welravia.z.safeclass.ui.adapter.MainTabAdapter;
import com.welravia.z.safeclass.ui.base.BaseActivity;
import com.welravia.z.safeclass.ui.base.BaseFragment;
import com.welravia.z.safeclass.ui.fragment.CourseFragment;
import com.welravia.z.safeclass.ui.fragment.PunchFragment;
import com.welravia.z.safeclass.ui.fragment.StatisticFragment;
import com.welravia.z.safeclass.utils.SystemUtils;
import com.welravia.z.safeclass.utils.UIUtils;
import com.welravia.z.safeclass.widget.CustomDialog;
import com.welravia.z.safeclass.widget.NoScrollViewPager;
import com.welravia.z.safeclass.widget.bottom.BottomBarItem;
import com.welravia.z.safeclass.widget.bottom.BottomBarLayout;
import com.welravia.z.safeclass.widget.flyn.Eyes;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity<MainPresent> implements IMainView {
    @Bind(R.id.main_nvp)
    NoScrollViewPager mVpContent;
    @Bind(R.id.main_bottom_bar)
    BottomBarLayout mBottomBarLayout;

    private List<BaseFragment> mFragments;
    private MainTabAdapter mTabAdapter;

    @Override
    protected int provideContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected MainPresent createPresenter() {
        return new MainPresent(this);
    }

    @Override
    public void initData() {
        // Insertion order fixes the page positions: 0 punch, 1 course, 2 statistic.
        mFragments = new ArrayList<>(3);
        mFragments.add(new PunchFragment());
        mFragments.add(new CourseFragment());
        mFragments.add(new StatisticFragment());
    }

    @Override
    public void initListener() {
        // Needs mFragments to have been filled by initData; otherwise mFragments is still null
        // here.
        mTabAdapter = new MainTabAdapter(mFragments, getSupportFragmentManager());
        mVpContent.setAdapter(mTabAdapter);
        // A limit equal to the page count keeps every page alive. With three pages and a limit of
        // 3, no fragment is torn down when switching tabs.
        mVpContent.setOffscreenPageLimit(mFragments.size());//缓存3
        mBottomBarLayout.setViewPager(mVpContent);
        mBottomBarLayout.setOnItemSelectedListener(new BottomBarLayout.OnItemSelectedListener() {
            @Override
            public void onItemSelected(BottomBarItem bottomBarItem, int position) {
            }
        });
        setStatusBarColor();
        mPresenter.GetAppInfo();
    }

    private void setStatusBarColor() {
        Eyes.setStatusBarColor(this, UIUtils.getColor(R.color.colorPrimary));
    }

    /**
     * 退出
     */
    public void exit() {
        gotoActivity(LoginActivity.class, true);
    }

    @Override
    public void onSuccess(AppInfoEntity.AppInfo appInfo) {
        Log.e("verName", SystemUtils.getVerName(this));
        Log.e("verName_entity", appInfo.getClientVersion());
        appInfo.getUpdateOrNot();
        // compareVersion returns a positive value only when the server version is strictly newer.
        // For example, server "1.10" against installed "1.9" gives 10 vs 9, so the dialog shows;
        // equal versions give 0 and no dialog.
        if (compareVersion(appInfo.getClientVersion(), SystemUtils.getVerName(this)) > 0) {
            new CustomDialog(this).updateDialog(mPresenter, appInfo);
        }
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0: "1.10" is
     * newer than "1.9", and "1.0.1" newer than "1.0".
     */
    private static int compareVersion(String a, String b) {
        // Splits on a literal dot, since the pattern escapes it. A part that is not a plain
        // integer, such as "2b", makes parseInt throw NumberFormatException.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            // Tracing "1.0.1" against "1.0": parts 1 vs 1 and 0 vs 0 tie, then the third part
            // compares 1 against the missing part's 0, giving 1.
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        // Every part tied, so "1.0" and "1" count as equal.
        return 0;
    }
}
