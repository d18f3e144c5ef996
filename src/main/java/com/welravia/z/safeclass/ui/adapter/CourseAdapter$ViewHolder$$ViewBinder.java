/*
 * Fills the five NullTextViwe fields of a CourseAdapter.ViewHolder from its inflated row view,
 * then clears them again. ButterKnife.bind(holder, view) in the holder's constructor reaches bind.
 * For each field, bind looks up the required view by its id and casts it to the field's type.
 * unbind sets the same fields back to null.
 */
package com.welravia.z.safeclass.ui.adapter;

import android.view.View;

import butterknife.ButterKnife;

import com.welravia.z.safeclass.R;
import com.welravia.z.safeclass.widget.NullTextViwe;

public class CourseAdapter$ViewHolder$$ViewBinder<T extends CourseAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws with the quoted field name in its message if the inflated layout
    // lacks this id, so every id used below must exist in the row layout.
    view = finder.findRequiredView(source, R.id.item_course_name, "field 'name'");
    target.name = finder.castView(view, R.id.item_course_name, "field 'name'");
    view = finder.findRequiredView(source, R.id.item_course_attendanceSite, "field 'attendanceSite'");
    target.attendanceSite = finder.castView(view, R.id.item_course_attendanceSite, "field 'attendanceSite'");
    view = finder.findRequiredView(source, R.id.item_course_teacher, "field 'teacher'");
    target.teacher = finder.castView(view, R.id.item_course_teacher, "field 'teacher'");
    view = finder.findRequiredView(source, R.id.item_course_schoolDate, "field 'schoolDate'");
    target.schoolDate = finder.castView(view, R.id.item_course_schoolDate, "field 'schoolDate'");
    view = finder.findRequiredView(source, R.id.item_course_description, "field 'description'");
    target.description = finder.castView(view, R.id.item_course_description, "field 'description'");
  }

  @Override public void unbind(T target) {
    target.name = null;
    target.attendanceSite = null;
    target.teacher = null;
    target.schoolDate = null;
    target.description = null;
  }
}
