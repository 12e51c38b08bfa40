/*
 * WebViewClient for WebActivity that can hand a URL to another app instead of loading it. At page
 * start it asks WebActivity.shouldLoadUrlInternally; when that returns true, the URL is parsed as
 * an intent and launched, and on success the load is stopped and the activity finishes. The other
 * callbacks only log and keep the WebView's default handling.
 */
package com.lanvenex.cast.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanvenex.cast.base.log.PLog;

import java.net.URISyntaxException;

class WebNavigationClient extends WebViewClient {
  final WebActivity activity;

  WebNavigationClient(WebActivity webActivity) {
    this.activity = webActivity;
  }

  private boolean startIntentFromUrl(String url) {
    PLog.info("WebActivity", "shouldInterceptUrlLoading: " + url);
    // A false result means no intent is tried and the WebView keeps loading the page itself.
    if (!activity.shouldLoadUrlInternally(url)) {
      PLog.info("WebActivity", "no need to pull");
      return false;
    }

    Intent intent;
    try {
      intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
      // BROWSABLE plus a cleared component and selector limit the launch to activities that accept
      // browsable intents, rather than a class named inside the URL.
      intent.addCategory(Intent.CATEGORY_BROWSABLE);
      intent.setComponent(null);
      intent.setSelector(null);
    } catch (URISyntaxException e) {
      PLog.error("WebActivity", "URISyntaxException: " + e.getLocalizedMessage());
      // An unparsable URL falls back to normal loading.
      return false;
    }

    PLog.info("WebActivity", "start: " + intent);
    try {
      intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      activity.startActivity(intent);
      return true;
    } catch (ActivityNotFoundException e) {
      PLog.error("WebActivity", "ActivityNotFoundException: " + e.getLocalizedMessage());
      return false;
    }
  }

  @Override
  public void onPageFinished(WebView view, String url) {
    super.onPageFinished(view, url);
    PLog.info("WebActivity", "onPageFinished: " + url);
  }

  @Override
  public void onPageStarted(WebView view, String url, Bitmap favicon) {
    if (startIntentFromUrl(url)) {
      // Once another app has taken the URL, the page load is abandoned and WebActivity closes.
      view.stopLoading();
      activity.finish();
    } else {
      super.onPageStarted(view, url, favicon);
    }
  }

  @Override
  public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    PLog.info("WebActivity", "shouldInterceptRequest: " + url);
    return super.shouldInterceptRequest(view, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, String url) {
    PLog.info("WebActivity", "shouldOverrideUrlLoading urls: " + url);
    return super.shouldOverrideUrlLoading(view, url);
  }

  @Override
  public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
    PLog.info("WebActivity", "shouldOverrideUrlLoading url: " + view.getUrl());
    // Always false, so every navigation reported through this overload stays in this WebView; the
    // log shows the page's current URL, not the request's target.
    return false;
  }
}
