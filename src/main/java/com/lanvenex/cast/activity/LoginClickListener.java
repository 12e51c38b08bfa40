/*
 * Debounced tap handler that TestLoginActivity_ViewBinding attaches to a view; each accepted tap
 * runs the activity's login.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class LoginClickListener extends DebouncingOnClickListener {

  final TestLoginActivity_ViewBinding binding;
  final TestLoginActivity activity;

  LoginClickListener(TestLoginActivity_ViewBinding binding, TestLoginActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  /**
   * The debouncing base class drops repeat taps until it re-enables itself.
   */
  @Override
  public void doClick(View view) {
    activity.login();
  }
}
