/*
 * Connects a StatisticFragment to its inflated layout: bind looks up five views by id, stores them
 * in the fragment's fields, and wires three clickable views to the fragment's single OnClick
 * handler. unbind clears those five fields again, so it pairs with an earlier bind on the same
 * target.
 */
package com.welravia.z.safeclass.ui.fragment;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class StatisticFragment$$ViewBinder<T extends StatisticFragment> implements ButterKnife.ViewBinder<T> {
    /**
     * Each lookup goes through findRequiredView, so a missing id fails here rather than later in
     * the fragment. The quoted text names the field or method in that failure message, and
     * castView checks the view's type.
     */
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        target.endTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.statistic_endtime_tv, "field 'endTime'"), R.id.statistic_endtime_tv, "field 'endTime'");
        target.startTime = (TextView) finder.castView((View) finder.findRequiredView(source, R.id.statistic_starttime_tv, "field 'startTime'"), R.id.statistic_starttime_tv, "field 'startTime'");
        target.stateView = (MultiStateView) finder.castView((View) finder.findRequiredView(source, R.id.statistic_msv, "field 'stateView'"), R.id.statistic_msv, "field 'stateView'");
        target.refresh = (SmartRefreshLayout) finder.castView((View) finder.findRequiredView(source, R.id.statistic_refresh, "field 'refresh'"), R.id.statistic_refresh, "field 'refresh'");
        target.mRecyclerView = (RecyclerView) finder.castView((View) finder.findRequiredView(source, R.id.statistic_rv, "field 'mRecyclerView'"), R.id.statistic_rv, "field 'mRecyclerView'");
        ((View) finder.findRequiredView(source, R.id.statistic_starttime_ll, "method 'OnClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                // All three listeners forward to the same OnClick, which tells the start, end and
                // query views apart by view id. The debouncing listener drops a click that follows
                // another too quickly.
                target.OnClick(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.statistic_endtime_ll, "method 'OnClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClick(view);
            }
        });
        ((View) finder.findRequiredView(source, R.id.statistic_query, "method 'OnClick'")).setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.OnClick(view);
            }
        });
    }

    /**
     * Only the five fields are cleared; the click listeners set in bind stay on their views.
     */
    @Override
    public void unbind(T target) {
        target.endTime = null;
        target.startTime = null;
        target.stateView = null;
        target.refresh = null;
        target.mRecyclerView = null;
    }
}
