/*
 * Connects TalkLoadingActivity to its layout. bind finds the content text view and two button
 * views by id, stores the text view in the activity's field, and sends clicks from both buttons to
 * the activity's single OnClick handler. unbind clears the stored field.
 */
package com.welravia.z.safeclass.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravia.z.safeclass.R;

public class TalkLoadingActivity$$ViewBinder<T extends com.welravia.z.safeclass.ui.activity.TalkLoadingActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.talk_login_content, "field 'content'");
    target.content = finder.castView(view, R.id.talk_login_content, "field 'content'");
    view = finder.findRequiredView(source, R.id.talk_login_register, "method 'OnClick'");
    // Both buttons share one handler, which tells them apart by view id, and the debouncing
    // listener drops rapid repeat taps.
    view.setOnClickListener(
      new DebouncingOnClickListener() {
        @Override
        public void doClick(
          View v
        ) {
          target.OnClick(v);
        }
      });
    view = finder.findRequiredView(source, R.id.talk_login_unregister, "method 'OnClick'");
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
    target.content = null;
  }
}
