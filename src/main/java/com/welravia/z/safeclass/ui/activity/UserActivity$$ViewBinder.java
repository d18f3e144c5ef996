/*
 * Connects UserActivity to its layout. bind looks up six profile and version views by id, casts
 * each one to the type of its field and stores it in the activity. It then attaches a click
 * listener to the back, logout, change-password and start-talk buttons that passes every click to
 * the activity's OnClick. unbind clears only the six view fields, and the click listeners stay on
 * their views.
 */
package com.welravia.z.safeclass.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravia.z.safeclass.R;

public class UserActivity$$ViewBinder<T extends com.welravia.z.safeclass.ui.activity.UserActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails if the id is missing from the layout, and the description string
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = finder.castView(view, R.id.user_name, "field 'userName'");
    view = finder.findRequiredView(source, R.id.user_icon, "field 'userIcon'");
    target.userIcon = finder.castView(view, R.id.user_icon, "field 'userIcon'");
    view = finder.findRequiredView(source, R.id.user_sex, "field 'userSex'");
    target.userSex = finder.castView(view, R.id.user_sex, "field 'userSex'");
    view = finder.findRequiredView(source, R.id.user_phone, "field 'userPhone'");
    target.userPhone = finder.castView(view, R.id.user_phone, "field 'userPhone'");
    view = finder.findRequiredView(source, R.id.user_org, "field 'userOrg'");
    target.userOrg = finder.castView(view, R.id.user_org, "field 'userOrg'");
    view = finder.findRequiredView(source, R.id.app_versoin, "field 'appVersoin'");
    target.appVersoin = finder.castView(view, R.id.app_versoin, "field 'appVersoin'");
    view = finder.findRequiredView(source, R.id.user_back, "method 'OnClick'");
    // All four buttons share OnClick, which branches on the view id, and the debouncing listener
    // drops rapid repeat taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.OnClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.user_logout, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.OnClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.user_update_password, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.OnClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.user_start_talk, "method 'OnClick'");
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.OnClick(v);
        }
      });
  }

  @Override
  public void unbind(T target) {
    // Setting the fields to null drops the activity's references to the views after unbinding.
    target.userName = null;
    target.userIcon = null;
    target.userSex = null;
    target.userPhone = null;
    target.userOrg = null;
    target.appVersoin = null;
  }
}
