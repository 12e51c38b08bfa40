/*
 * Copies each page title the WebView reports into WebActivity's navigation title view, logging it
 * first.
 */
package com.lanvenex.cast.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;

class WebTitleChromeClient extends WebChromeClient {
  final WebActivity activity;

  WebTitleChromeClient(WebActivity webActivity) {
    this.activity = webActivity;
  }

  @Override
  public void onReceivedTitle(WebView view, String title) {
    super.onReceivedTitle(view, title);
    PLog.info("WebActivity", "onReceivedTitle:" + title);
    // Posted to the main thread before the title view is changed.
    ThreadUtils.runOnMainThread(() -> this.activity.mNaviTitleView.setText(title));
  }
}
