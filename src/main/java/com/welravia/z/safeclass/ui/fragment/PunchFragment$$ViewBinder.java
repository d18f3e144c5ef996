/*
 * Connects PunchFragment to its layout: bind finds each required view by id and casts it into the
 * corresponding fragment field, and unbind clears all eighteen fields again. Only the user icon
 * gets a click listener, which forwards taps to the fragment's OnClick.
 */
package com.welravia.z.safeclass.ui.fragment;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.widget.CircleImageView;
import com.welravia.z.safeclass.widget.MultiStateView;
import com.welravia.z.safeclass.widget.NullTextViwe;
import com.welravia.z.safeclass.widget.RatingBar;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

public class PunchFragment$$ViewBinder<T extends PunchFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup uses findRequiredView, so a layout lacking any of these ids makes bind throw with
   * the quoted description instead of leaving a field null.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The header views come first: the date, organisation name, user icon, comments and user name.
    view = finder.findRequiredView(source, R.id.punch_date, "field 'dateTv'");
    target.dateTv = finder.castView(view, R.id.punch_date, "field 'dateTv'");
    view = finder.findRequiredView(source, R.id.punch_orgName, "field 'orgName'");
    target.orgName = finder.castView(view, R.id.punch_orgName, "field 'orgName'");
    // punch_icon is both a field and a click target, so its description names both. The same view
    // object is used for the cast and for the listener.
    view = finder.findRequiredView(source, R.id.punch_icon, "field 'iconUser' and method 'OnClick'");
    target.iconUser = finder.castView(view, R.id.punch_icon, "field 'iconUser'");
    // The debouncing listener drops repeat taps that arrive before the previous one is handled, so
    // a double tap opens UserActivity only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.OnClick(p0);
      }
    });
    view = finder.findRequiredView(source, R.id.punch_comments, "field 'commentsUser'");
    target.commentsUser = finder.castView(view, R.id.punch_comments, "field 'commentsUser'");
    view = finder.findRequiredView(source, R.id.punch_username, "field 'username'");
    target.username = finder.castView(view, R.id.punch_username, "field 'username'");
    // These are the state view and refresh layout that PunchFragment switches and finishes after
    // each request.
    view = finder.findRequiredView(source, R.id.punch_msv, "field 'stateView'");
    target.stateView = finder.castView(view, R.id.punch_msv, "field 'stateView'");
    view = finder.findRequiredView(source, R.id.punch_refresh, "field 'refreshLayout'");
    target.refreshLayout = finder.castView(view, R.id.punch_refresh, "field 'refreshLayout'");
    // The item_punch_ ids are looked up in the same source as the header views. They are cast into
    // NullTextViwe fields, the evaluation LinearLayout and the RatingBar.
    view = finder.findRequiredView(source, R.id.item_punch_name, "field 'punchName'");
    target.punchName = finder.castView(view, R.id.item_punch_name, "field 'punchName'");
    view = finder.findRequiredView(source, R.id.item_punch_startDate, "field 'startDate'");
    target.startDate = finder.castView(view, R.id.item_punch_startDate, "field 'startDate'");
    view = finder.findRequiredView(source, R.id.item_punch_attendanceTime, "field 'attendanceTime'");
    target.attendanceTime = finder.castView(view, R.id.item_punch_attendanceTime, "field 'attendanceTime'");
    view = finder.findRequiredView(source, R.id.item_punch_endDate, "field 'endDate'");
    target.endDate = finder.castView(view, R.id.item_punch_endDate, "field 'endDate'");
    view = finder.findRequiredView(source, R.id.item_punch_quittingTime, "field 'quittingTime'");
    target.quittingTime = finder.castView(view, R.id.item_punch_quittingTime, "field 'quittingTime'");
    // ll_evaluation and attendanceTimeLine are the two views PunchFragment shows or hides
    // depending on whether the record has a quitting time.
    view = finder.findRequiredView(source, R.id.item_punch_evaluation, "field 'll_evaluation'");
    target.ll_evaluation = finder.castView(view, R.id.item_punch_evaluation, "field 'll_evaluation'");
    view = finder.findRequiredView(source, R.id.item_punch_attendanceSite, "field 'attendanceSite'");
    target.attendanceSite = finder.castView(view, R.id.item_punch_attendanceSite, "field 'attendanceSite'");
    view = finder.findRequiredView(source, R.id.item_punch_attendanceStatusName, "field 'attendanceStatusName'");
    target.attendanceStatusName = finder.castView(view, R.id.item_punch_attendanceStatusName, "field 'attendanceStatusName'");
    view = finder.findRequiredView(source, R.id.item_punch_quittingStatusName, "field 'quittingStatusName'");
    target.quittingStatusName = finder.castView(view, R.id.item_punch_quittingStatusName, "field 'quittingStatusName'");
    // The rating bar is bound only as a field; its star listener is attached by PunchFragment in
    // initListener.
    view = finder.findRequiredView(source, R.id.item_punch_rating, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.item_punch_rating, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.item_punch_attendanceTime_line, "field 'attendanceTimeLine'");
    target.attendanceTimeLine = finder.castView(view, R.id.item_punch_attendanceTime_line, "field 'attendanceTimeLine'");
  }

  /**
   * Nulls each of the eighteen fields set in bind, in the same order, so the fragment keeps no
   * view references after unbinding; the icon's click listener stays on its view.
   */
  @Override public void unbind(T target) {
    target.dateTv = null;
    target.orgName = null;
    target.iconUser = null;
    target.commentsUser = null;
    target.username = null;
    target.stateView = null;
    target.refreshLayout = null;
    target.punchName = null;
    target.startDate = null;
    target.attendanceTime = null;
    target.endDate = null;
    target.quittingTime = null;
    target.ll_evaluation = null;
    target.attendanceSite = null;
    target.attendanceStatusName = null;
    target.quittingStatusName = null;
    target.ratingBar = null;
    target.attendanceTimeLine = null;
  }
}
