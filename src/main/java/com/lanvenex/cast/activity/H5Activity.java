/*
 * Shows a web page in the smtt WebView. The page URL comes from the launching intent's action
 * string, and the signed-in account's auth cookies are written into the WebView cookie store for
 * that page's host. onCreate clears cookies, binds views, configures the WebView and creates the
 * shared cookieManager before loading the URL, because getUrl writes cookies through that manager.
 * Back navigation walks the WebView history before leaving the screen. onDestroy tears the WebView
 * down and clears the cookies again.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class H5Activity extends Activity {

  public static final String ACTION_LOGIN = "login";
  public static final String CANCEL_URL = "app/restore/index.html";
  public static final String CANCEL_DOMIN = "https://m.v.qq.com";

  public static final String EXTRA_HTTP_REQUEST_NEED_PULL = "http_request_need_pull";

  private CookieManager cookieManager;

  /**
   * Static, so it is shared by every instance, and onCreate adds to it each time an activity is
   * created.
   */
  private static final List<String> excludedDomains = new ArrayList<>();

  @BindView(R.id.web_view)
  TextView mNaviTitleView;

  @BindView(R.id.home_root)
  ViewGroup mRootView;

  @BindView(R.id.webview)
  WebView mWebView;

  /**
   * Checked in onResume: when true, the auth cookies are written again for CANCEL_DOMIN and the
   * flag is reset.
   */
  boolean cookiePendingRefresh = false;

  /**
   * URLs without an http or https scheme always return true. For web URLs the result comes from
   * the intent extra, which defaults to false when it is absent.
   */
  final boolean needsPullRequest(String url) {
    if (!url.startsWith("http://") && !url.startsWith("https://")) {
      return true;
    }
    Intent intent = getIntent();
    if (intent != null) {
      return intent.getBooleanExtra(EXTRA_HTTP_REQUEST_NEED_PULL, false);
    }
    return false;
  }

  /**
   * The URL is carried as the intent action. With no intent the empty string is kept, and
   * setCookie then skips it because it is empty.
   */
  public String getUrl() {
    Intent intent = getIntent();
    String url = "";
    if (intent != null) {
      url = intent.getAction();
    }
    setCookie(
        url, AccountManager.getInstance().getAuthInfo(), H5Activity.this);
    PLog.warn("H5Activity", "go:" + url);
    return url;
  }

  @Override
  public void onBackPressed() {
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      super.onBackPressed();
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    excludedDomains.add("btrace.qq.com");
    setContentView(R.layout.activity_h5);
    // On this first call cookieManager has not been assigned yet, so only the sync step runs.
    removeCookie(H5Activity.this);
    cookiePendingRefresh = false;
    ButterKnife.bind(this);
    //重要：设置该属性将支持DOM storage api
    WebSettings webSettings = mWebView.getSettings();
    webSettings.setDomStorageEnabled(true);
    webSettings.setJavaScriptEnabled(true);
    webSettings.setMixedContentMode(2);

    mWebView.setWebChromeClient(new H5ChromeClient(H5Activity.this));
    mWebView.setWebViewClient(new H5WebViewClient(H5Activity.this));

    // Must run before getUrl, because setCookie dereferences cookieManager.
    initCookieManager(mWebView);
    // Loads an empty page first so the WebView has a document before the real URL is requested.
    mWebView.loadData("", "text/html", "UTF-8");
    mWebView.loadUrl(getUrl());
  }

  @Override
  public void onDestroy() {
    PLog.info("H5Activity", "onDestroy");
    super.onDestroy();
    if (mWebView != null) {
      mWebView.removeAllViews();
      mWebView.destroyDrawingCache();
      mWebView.destroy();
    }
    //业务层需要在退出界面时调用一次removeCookie清除cookie
    removeCookie(H5Activity.this);
  }

  @OnClick(R.id.web_navi_back)
  void onNaviBack() {
    PLog.info("H5Activity", "go back~");
    if (mWebView != null && mWebView.canGoBack()) {
      mWebView.goBack();
    } else {
      finish();
    }
  }

  @OnClick(R.id.web_navi_exit)
  void onNaviExit() {
    PLog.info("H5Activity", "finishi on exit~");
    finish();
  }

  @Override
  public void onPause() {
    PLog.info("H5Activity", "onPause");
    super.onPause();
  }

  @Override
  public void onResume() {
    PLog.info("H5Activity", "onResume");
    if(cookiePendingRefresh) {
      setCookie(
          CANCEL_DOMIN, AccountManager.getInstance().getAuthInfo(), H5Activity.this);
      cookiePendingRefresh = false;
    }
    super.onResume();
  }

  /**
   * createInstance is called first because CookieSyncManager.getInstance, used below, needs the
   * instance to exist.
   */
  public void removeCookie(Context context) {
    PLog.info("H5Activity", "removeCookie");
    CookieSyncManager.createInstance(context);
    if (cookieManager != null) {
      cookieManager.removeAllCookie();
    }
    CookieSyncManager.getInstance().sync();
  }

  public void setCookie(String url, String cookie, Context context) {
    // Does nothing unless both the cookie string and the URL are non-empty and the URL starts with
    // "http".
    if (!TextUtils.isEmpty(cookie) && !TextUtils.isEmpty(url) && url.startsWith("http")) {

      String domain;
      try {
        domain = new URL(url).getHost();
      } catch (MalformedURLException e) {
        PLog.error("H5Activity", "setCookie domain MalformedURLException " + e);
        // If the URL cannot be parsed, this fixed host is used in place of the real one.
        domain = "tv.aiseet.atianqi.com";
      }

      if (excludedDomains.contains(domain)) {
        PLog.debug("H5Activity", "domain: " + domain + "  not set cookie");
        return;
      }

      Uri uri = Uri.parse(url);
      domain = uri.getScheme() + "://" + domain;

      PLog.info("H5Activity", "setCookie domain : " + domain);
      PLog.info("H5Activity", "setCookie cookie length : " + cookie.length());

      // The string is split on ";" only, so every piece after the first keeps its leading space,
      // for example " openid=x".
      String[] cookies = cookie.split(";");
      for (int i = 0; i < cookies.length; i++) {
        // An auth piece is stored twice. With login type "qq", "vuserid=1" is set as
        // "vqq_vuserid=1" and as "vuserid=1". With "wx" it gets the "_video_qq_" prefix. Any other
        // login type stores only the plain piece.
        if (isAuthCookie(cookies[i])) {
          if (AccountManager.getInstance().getLoginType().equals("qq")) {
            cookieManager.setCookie(domain, "vqq_" + cookies[i]);
          } else if (AccountManager.getInstance().getLoginType().equals("wx")) {
            cookieManager.setCookie(domain, "_video_qq_" + cookies[i]);
          }
        }
        cookieManager.setCookie(domain, cookies[i]);
      }

      // Newer API levels persist cookies through flush; older ones use CookieSyncManager.sync.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        cookieManager.flush();
      } else {
        CookieSyncManager.getInstance().sync();
      }
    }
  }

  private void initCookieManager(WebView webView) {
    cookieManager = CookieManager.getInstance();
    cookieManager.setAcceptCookie(true);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      cookieManager.setAcceptThirdPartyCookies(webView, true);
    }
  }

  /**
   * Plain substring test, so any piece that contains one of these names anywhere counts. Null or
   * empty input returns false.
   */
  private boolean isAuthCookie(String cookie) {
    if (TextUtils.isEmpty(cookie)) {
      return false;
    }
    return cookie.contains("vuserid")
        || cookie.contains("vusession")
        || cookie.contains("appid")
        || cookie.contains("access_token")
        || cookie.contains("openid");
  }
}
