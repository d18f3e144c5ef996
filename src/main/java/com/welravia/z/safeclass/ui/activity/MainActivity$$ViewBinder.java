/*
 * Connects MainActivity's ViewPager and bottom bar fields to their views by id. unbind sets both
 * fields to null.
 */
package com.welravia.z.safeclass.ui.activity;

import android.view.View;

import butterknife.ButterKnife;

import com.welravia.z.safeclass.R;

public class MainActivity$$ViewBinder<T extends MainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails rather than returning null if main_nvp is missing from the layout.
    view = finder.findRequiredView(source, R.id.main_nvp, "field 'mVpContent'");
    target.mVpContent = finder.castView(view, R.id.main_nvp, "field 'mVpContent'");
    view = finder.findRequiredView(source, R.id.main_bottom_bar, "field 'mBottomBarLayout'");
    target.mBottomBarLayout = finder.castView(view, R.id.main_bottom_bar, "field 'mBottomBarLayout'");
  }

  @Override
  public void unbind(T target) {
    target.mVpContent = null;
    target.mBottomBarLayout = null;
  }
}
