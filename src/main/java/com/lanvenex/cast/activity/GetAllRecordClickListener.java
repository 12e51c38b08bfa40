/*
 * Debounced tap handler that TestHistoryActivity_ViewBinding attaches to a view; each accepted tap
 * runs the activity's getAllRecord.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class GetAllRecordClickListener extends DebouncingOnClickListener {

  final TestHistoryActivity_ViewBinding binding;
  final TestHistoryActivity activity;

  GetAllRecordClickListener(
      TestHistoryActivity_ViewBinding binding, TestHistoryActivity activity) {
    this.binding = binding;
    this.activity = activity;
  }

  /**
   * The debouncing base class ignores taps until it re-enables itself, so a quick double tap
   * queries only once.
   */
  @Override
  public void doClick(View view) {
    activity.getAllRecord();
  }
}
