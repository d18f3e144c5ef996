/*
 * Fills the six view fields of a StatisticAdapter.ViewHolder (five NullTextViwe and one RatingBar)
 * from the inflated row, then clears them again. The holder's constructor calls ButterKnife.bind,
 * which runs bind. Each field gets the view found by its id, cast to the field's type. unbind sets
 * all six back to null.
 */
package com.welravia.z.safeclass.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.widget.NullTextViwe;
import com.welravia.z.safeclass.widget.RatingBar;

public class StatisticAdapter$ViewHolder$$ViewBinder<T extends StatisticAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // If an id is missing from the row, findRequiredView throws, and the quoted field name appears
    // in the message.
    view = finder.findRequiredView(source, R.id.item_statistic_attendanceDate, "field 'attendanceDate'");
    target.attendanceDate = finder.castView(view, R.id.item_statistic_attendanceDate, "field 'attendanceDate'");
    view = finder.findRequiredView(source, R.id.item_statistic_attendanceTime, "field 'attendanceTime'");
    target.attendanceTime = finder.castView(view, R.id.item_statistic_attendanceTime, "field 'attendanceTime'");
    view = finder.findRequiredView(source, R.id.item_statistic_quittingTime, "field 'quittingTime'");
    target.quittingTime = finder.castView(view, R.id.item_statistic_quittingTime, "field 'quittingTime'");
    // castView returns the found view as the field's type, so item_statistic_rating must be this
    // package's RatingBar widget or the cast fails.
    view = finder.findRequiredView(source, R.id.item_statistic_rating, "field 'ratingBar'");
    target.ratingBar = finder.castView(view, R.id.item_statistic_rating, "field 'ratingBar'");
    view = finder.findRequiredView(source, R.id.item_statistic_attendancePlanName, "field 'attendancePlanName'");
    target.attendancePlanName = finder.castView(view, R.id.item_statistic_attendancePlanName, "field 'attendancePlanName'");
    view = finder.findRequiredView(source, R.id.item_statistic_teacher, "field 'teacher'");
    target.teacher = finder.castView(view, R.id.item_statistic_teacher, "field 'teacher'");
  }

  @Override public void unbind(T target) {
    target.attendanceDate = null;
    target.attendanceTime = null;
    target.quittingTime = null;
    target.ratingBar = null;
    target.attendancePlanName = null;
    target.teacher = null;
  }
}
