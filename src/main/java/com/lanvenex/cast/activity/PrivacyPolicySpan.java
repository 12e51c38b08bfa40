/*
 * A clickable text span on the splash screen that opens WebActivity in a new task on the privacy
 * policy page when tapped.
 */
package com.lanvenex.cast.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.lanvenex.cast.base.log.PLog;

class PrivacyPolicySpan extends ClickableSpan {

    final SplashActivity activity;

    PrivacyPolicySpan(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        PLog.debug("SplashActivity", "privacy onClick");
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(activity, WebActivity.class);
        // The page address goes as the intent action, not as the intent data, so the receiver has
        // to read it from getAction.
        intent.setAction("https://cdn.example/web/cast/html/privacyPolicy.html");
        activity.startActivity(intent);
    }
}
