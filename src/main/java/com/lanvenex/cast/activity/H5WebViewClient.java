/*
 * Steers H5Activity's web view. Each page start first goes to launchExternalIntent, which
 * refreshes the auth cookie and, if the activity asks for it, hands the URL to another app and
 * closes the activity. Each resource request also refreshes the cookie. Both URL-override
 * callbacks send a user who is not fully logged in and reaches the restore page to
 * LoginBaseActivity.
 */
package com.lanvenex.cast.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.net.URISyntaxException;

class H5WebViewClient extends WebViewClient {
    final H5Activity activity;

    H5WebViewClient(H5Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns true only when needsPullRequest accepts the URL, the URL parses as an intent URI and
     * some activity takes it; any false lets the page load as usual. The cookie is set before the
     * check, so it is refreshed even when nothing is launched.
     */
    private boolean launchExternalIntent(String url) {
        PLog.info("H5Activity", "shouldInterceptUrlLoading: " + url);
        activity.setCookie(url, AccountManager.getInstance().getAuthInfo(), activity);
        if (!activity.needsPullRequest(url)) {
            PLog.info("H5Activity", "no need to pull");
            return false;
        }
        Intent intent;
        try {
            // URI_INTENT_SCHEME reads intent: URIs, extras included; a malformed URL is logged and
            // counts as not handled.
            intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
        } catch (URISyntaxException e) {
            PLog.error("H5Activity", "URISyntaxException: " + e.getLocalizedMessage());
            return false;
        }
        // Only let the intent reach browsable targets, never an explicit component
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        PLog.info("H5Activity", "start: " + intent);
        try {
            // The target opens in a new task; if nothing resolves the intent, the exception is
            // logged and loading goes on.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            PLog.error("H5Activity", "ActivityNotFoundException: " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        PLog.info("H5Activity", "onPageFinished: " + url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        // Once another app has taken the URL, loading stops and the activity finishes, and super
        // is skipped for that page.
        if (launchExternalIntent(url)) {
            view.stopLoading();
            activity.finish();
            return;
        }
        super.onPageStarted(view, url, favicon);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        PLog.info("H5Activity", "shouldInterceptRequest: " + url);
        // Every resource URL gets the current auth cookie before the default response is used.
        activity.setCookie(url, AccountManager.getInstance().getAuthInfo(), activity);
        return super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        PLog.info("H5Activity", "shouldOverrideUrlLoading urls: " + url);
        // Returning true cancels this load and sets cookiePendingRefresh on the activity; any
        // other URL, and every URL once fully logged in, gets the default handling.
        if (!AccountManager.getInstance().isFullyLoggedIn() && url != null && url.contains("app/restore/index.html")) {
            activity.cookiePendingRefresh = true;
            Intent intent = new Intent();
            intent.setClass(activity, LoginBaseActivity.class);
            intent.setAction("login");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String url = request.getUrl() != null ? request.getUrl().toString() : null;
        PLog.info("H5Activity", "shouldOverrideUrlLoading url: " + url);
        if (!AccountManager.getInstance().isFullyLoggedIn() && url != null && url.contains("app/restore/index.html")) {
            activity.cookiePendingRefresh = true;
            Intent intent = new Intent();
            intent.setClass(activity, LoginBaseActivity.class);
            intent.setAction("login");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            return true;
        }
        return false;
    }
}
