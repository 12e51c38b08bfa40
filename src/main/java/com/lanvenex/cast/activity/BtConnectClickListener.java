/*
 * Debounced tap handler that TestConnectionActivity_ViewBinding attaches to a view; each accepted
 * tap runs the activity's btConnect.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class BtConnectClickListener extends DebouncingOnClickListener {

  final TestConnectionActivity_ViewBinding binding;
  final TestConnectionActivity activity;

  BtConnectClickListener(
      TestConnectionActivity_ViewBinding binding, TestConnectionActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  /**
   * The debouncing base class ignores taps until it re-enables itself, so a quick double tap
   * starts only one connection attempt.
   */
  @Override
  public void doClick(View view) {
    activity.btConnect();
  }
}
