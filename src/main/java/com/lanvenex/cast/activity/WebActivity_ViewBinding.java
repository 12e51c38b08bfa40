/*
 * Binds WebActivity's root layout, title text and WebView, and wires the back and exit icons. Back
 * uses an inline debounced listener; exit uses a NaviExitClickListener built with this binding and
 * the activity. unbind nulls the target first, so a second call throws, and then clears the fields
 * and detaches both listeners.
 */
package com.lanvenex.cast.activity;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.lanvenex.cast.R;

public class WebActivity_ViewBinding implements Unbinder {
  private WebActivity target;

  private View naviBackView;

  private View naviExitView;

  public WebActivity_ViewBinding(final WebActivity target, View source) {
    this.target = target;

    View view;
    target.mRootView = Utils.findRequiredViewAsType(source, R.id.content, "field 'mRootView'", ViewGroup.class);
    target.mNaviTitleView = Utils.findRequiredViewAsType(source, R.id.tv_title, "field 'mNaviTitleView'", TextView.class);
    // The WebView lookup fails at bind time unless the view with this id is an
    // android.webkit.WebView.
    target.mWebView = Utils.findRequiredViewAsType(source, R.id.wv_content, "field 'mWebView'", WebView.class);
    view = Utils.findRequiredView(source, R.id.iv_back, "method 'onNaviBack'");
    naviBackView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onNaviBack();
      }
    });
    view = Utils.findRequiredView(source, R.id.iv_exit, "method 'onNaviExit'");
    naviExitView = view;
    view.setOnClickListener(new NaviExitClickListener(this, target));
  }

  @Override
  public void unbind() {
    WebActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRootView = null;
    target.mNaviTitleView = null;
    target.mWebView = null;

    naviBackView.setOnClickListener(null);
    naviBackView = null;
    // Removing the listener releases the NaviExitClickListener, which holds both this binding and
    // the activity.
    naviExitView.setOnClickListener(null);
    naviExitView = null;
  }
}
