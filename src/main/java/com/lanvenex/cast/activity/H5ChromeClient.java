/*
 * Chrome client for an H5Activity's web view that logs each page title the web view reports and
 * copies that title into the activity's navigation title view.
 */
package com.lanvenex.cast.activity;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

class H5ChromeClient extends WebChromeClient {
    final H5Activity activity;

    H5ChromeClient(H5Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        PLog.info("H5Activity", "onReceivedTitle:" + title);
        // The text view is updated through runOnMainThread, so the change happens on the UI thread
        // whatever thread delivers the callback.
        ThreadUtils.runOnMainThread(() -> activity.mNaviTitleView.setText(title));
    }
}
