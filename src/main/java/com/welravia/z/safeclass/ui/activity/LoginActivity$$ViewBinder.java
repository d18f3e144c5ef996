/*
 * Connects LoginActivity's bound fields to views looked up by id in the given source, casting each
 * view to its field's type. It also sends clicks on the tenant refresh, clear and submit views to
 * the activity's OnClick(View). bind must run before the activity uses those fields, and unbind
 * sets the six view fields back to null.
 */
package com.welravia.z.safeclass.ui.activity;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.welravia.z.safeclass.R;

public class LoginActivity$$ViewBinder<T extends LoginActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent from the layout. The
    // quoted text names the field or method in that failure.
    view = finder.findRequiredView(source, R.id.login_phone, "field 'phoneEd'");
    target.phoneEd = finder.castView(view, R.id.login_phone, "field 'phoneEd'");
    view = finder.findRequiredView(source, R.id.login_password, "field 'passwordEd'");
    target.passwordEd = finder.castView(view, R.id.login_password, "field 'passwordEd'");
    view = finder.findRequiredView(source, R.id.remeber_pwd_view, "field 'remeberIV'");
    target.remeberIV = finder.castView(view, R.id.remeber_pwd_view, "field 'remeberIV'");
    view = finder.findRequiredView(source, R.id.login_tenant_spinner, "field 'tenantSpinner'");
    target.tenantSpinner = finder.castView(view, R.id.login_tenant_spinner, "field 'tenantSpinner'");
    // This view gets both a field and a click listener, so the one lookup serves both before the
    // variable is reused.
    view = finder.findRequiredView(source, R.id.login_tenant_refresh, "field 'tenantRefresh' and method 'OnClick'");
    target.tenantRefresh = finder.castView(view, R.id.login_tenant_refresh, "field 'tenantRefresh'");
    // The debouncing listener drops clicks that arrive before the previous click's re-enable has
    // run on the main thread, so a fast double tap reaches OnClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.login_tenant_loding, "field 'tenantPb'");
    target.tenantPb = finder.castView(view, R.id.login_tenant_loding, "field 'tenantPb'");
    // Clear and submit have no field; they only get the shared click handler.
    view = finder.findRequiredView(source, R.id.login_clear, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
    view = finder.findRequiredView(source, R.id.login_submit, "method 'OnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.OnClick(clicked);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.phoneEd = null;
    target.passwordEd = null;
    target.remeberIV = null;
    target.tenantSpinner = null;
    target.tenantRefresh = null;
    target.tenantPb = null;
  }
}
