/*
 * Pre-init callback handed to QbSdk by WebViewInitializer: the view-init result flag goes to the
 * debug log, and core-init completion is ignored.
 */
package com.lanvenex.cast.initializer.modules;

import android.util.Log;

import com.tencent.smtt.sdk.QbSdk;

class WebViewInitCallback implements QbSdk.PreInitCallback {
    WebViewInitCallback(WebViewInitializer initializer) {
        this.initializer = initializer;
    }

    @Override
    public void onViewInitFinished(boolean b) {
        Log.d("app", " onViewInitFinished is " + b);
    }

    @Override
    public void onCoreInitFinished() {

    }

    final WebViewInitializer initializer;
}
