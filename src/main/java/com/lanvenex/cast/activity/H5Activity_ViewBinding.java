/*
 * ButterKnife binding for H5Activity. The constructor looks up the required views in the inflated
 * layout, assigns them to the activity's fields and attaches click listeners to the back and exit
 * views. unbind reverses this, and it may run only once.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;
import com.tencent.smtt.sdk.WebView;

public class H5Activity_ViewBinding implements Unbinder {

  private H5Activity target;

  private View naviBackView;

  private View naviExitView;

  public H5Activity_ViewBinding(H5Activity target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or the view has a different type; the
    // quoted text names the field in that error.
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.home_root, "field 'mRootView'", ViewGroup.class);
    target.mNaviTitleView = Utils.findRequiredViewAsType(source, R.id.web_view, "field 'mNaviTitleView'", TextView.class);
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.webview, "field 'mWebView'", WebView.class);
    View view = Utils.findRequiredView(source, R.id.web_navi_back, "method 'onNaviBack'");
    // The clicked views are kept here so unbind can remove their listeners later.
    naviBackView = view;
    view.setOnClickListener(new H5BackClickListener(this, target));
    view = Utils.findRequiredView(source, R.id.web_navi_exit, "method 'onNaviExit'");
    naviExitView = view;
    view.setOnClickListener(new H5ExitClickListener(this, target));
  }

  @Override
  public void unbind() {
    H5Activity target = this.target;
    // A second unbind finds target already null and throws, instead of touching views that were
    // released.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mNaviTitleView = null;
    target.mWebView = null;

    naviBackView.setOnClickListener(null);
    naviBackView = null;
    naviExitView.setOnClickListener(null);
    naviExitView = null;
  }
}
