/*
 * Connects CourseFragment to its layout: bind looks up each required view by id and casts it into
 * the matching fragment field. It also routes three clickable containers to the fragment's single
 * OnClick handler. unbind drops the view fields again.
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

public class CourseFragment$$ViewBinder<T extends CourseFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * The quoted description passed with each id names the field or method, and it appears in the
   * exception thrown when a required view is missing or has the wrong type.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.course_endtime_tv, "field 'endTime'");
    target.endTime = finder.castView(view, R.id.course_endtime_tv, "field 'endTime'");
    view = finder.findRequiredView(source, R.id.course_starttime_tv, "field 'startTime'");
    target.startTime = finder.castView(view, R.id.course_starttime_tv, "field 'startTime'");
    view = finder.findRequiredView(source, R.id.course_msv, "field 'stateView'");
    target.stateView = finder.castView(view, R.id.course_msv, "field 'stateView'");
    view = finder.findRequiredView(source, R.id.course_refresh, "field 'refresh'");
    target.refresh = finder.castView(view, R.id.course_refresh, "field 'refresh'");
    view = finder.findRequiredView(source, R.id.course_rv, "field 'mRecyclerView'");
    target.mRecyclerView = finder.castView(view, R.id.course_rv, "field 'mRecyclerView'");
    view = finder.findRequiredView(source, R.id.course_starttime_ll, "method 'OnClick'");
    // DebouncingOnClickListener drops taps that arrive before the previous one has been handled,
    // so a quick double tap reaches OnClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.course_endtime_ll, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.course_query, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
  }

  /**
   * Only the five view fields are cleared, so the fragment keeps no view references after
   * unbinding; the click listeners set in bind stay on their views.
   */
  @Override public void unbind(T target) {
    target.endTime = null;
    target.startTime = null;
    target.stateView = null;
    target.refresh = null;
    target.mRecyclerView = null;
  }
}
