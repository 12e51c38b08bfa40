/*
 * Forwards a click on its view to UpgradeActivity.onUpgradeDismiss, with ButterKnife's debouncing
 * base ignoring a second click made before the first has been handled.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class UpgradeDismissClickListener extends DebouncingOnClickListener {
  final UpgradeActivity_ViewBinding binding;

  final UpgradeActivity activity;

  UpgradeDismissClickListener(UpgradeActivity_ViewBinding upgradeActivity_ViewBinding, UpgradeActivity upgradeActivity) {
    this.binding = upgradeActivity_ViewBinding;
    this.activity = upgradeActivity;
  }

  @Override
  public void doClick(View view) {
    // Reached only for clicks the base class lets through, so a double tap dismisses once.
    this.activity.onUpgradeDismiss();
  }
}
