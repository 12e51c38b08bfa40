/*
 * Debounced tap handler that TestHistoryActivity_ViewBinding attaches to a view; each accepted tap
 * runs the activity's delRecord2.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class DelRecord2ClickListener extends DebouncingOnClickListener {

  final TestHistoryActivity_ViewBinding binding;
  final TestHistoryActivity activity;

  DelRecord2ClickListener(
      TestHistoryActivity_ViewBinding binding, TestHistoryActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  /**
   * The debouncing base class ignores taps until it re-enables itself, so a quick double tap
   * deletes only once.
   */
  @Override
  public void doClick(View view) {
    activity.delRecord2();
  }
}
