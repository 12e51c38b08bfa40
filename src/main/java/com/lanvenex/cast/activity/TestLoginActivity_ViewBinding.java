/*
 * Binds TestLoginActivity's log view and avatar image and attaches debounced listeners to the
 * login and logout buttons, keeping those buttons so unbind can detach them. unbind nulls the
 * target on entry, so calling it twice throws.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class TestLoginActivity_ViewBinding implements Unbinder {
  private TestLoginActivity target;

  private View loginView;

  private View logoutView;

  public TestLoginActivity_ViewBinding(final TestLoginActivity target, View source) {
    this.target = target;

    View view;
    target.mLogView = Utils.findRequiredViewAsType(source, R.id.logview, "field 'mLogView'", TextView.class);
    // Both field lookups fail at bind time if an id is missing or the view has the wrong type.
    target.mHeadPic = Utils.findRequiredViewAsType(source, R.id.head_image, "field 'mHeadPic'", ImageView.class);
    view = Utils.findRequiredView(source, R.id.btn_login, "method 'login'");
    loginView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.login();
      }
    });
    view = Utils.findRequiredView(source, R.id.btn_logout, "method 'logout'");
    logoutView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.logout();
      }
    });
  }

  @Override
  public void unbind() {
    TestLoginActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mLogView = null;
    target.mHeadPic = null;

    // Detaching the listeners drops the callbacks that hold the activity before the button
    // references are cleared.
    loginView.setOnClickListener(null);
    loginView = null;
    logoutView.setOnClickListener(null);
    logoutView = null;
  }
}
