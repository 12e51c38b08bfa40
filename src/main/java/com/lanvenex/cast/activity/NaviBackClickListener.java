/*
 * Forwards a click on the view it is attached to into WebActivity.onNaviBack. Butter Knife's
 * debouncing drops rapid repeat clicks, and the stored binding is not used by the click.
 */
package com.lanvenex.cast.activity;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

class NaviBackClickListener extends DebouncingOnClickListener {
  final WebActivity_ViewBinding binding;

  final WebActivity activity;

  NaviBackClickListener(WebActivity_ViewBinding webActivity_ViewBinding, WebActivity webActivity) {
    this.binding = webActivity_ViewBinding;
    this.activity = webActivity;
  }

  @Override
  public void doClick(View view) {
    this.activity.onNaviBack();
  }
}
