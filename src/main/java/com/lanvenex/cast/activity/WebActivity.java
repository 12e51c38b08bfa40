/*
 * Shows a web page whose URL is the launching intent's action, in a WebView with DOM storage and
 * JavaScript enabled, plus mixed-content compatibility from Lollipop on. Back navigation, from
 * either the system key or the back icon, steps through the WebView history and leaves only when
 * there is none; the exit icon always finishes.
 */
package com.lanvenex.cast.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lanvenex.cast.R;
import com.lanvenex.cast.base.log.PLog;

import java.util.ArrayList;
import java.util.List;

public class WebActivity extends Activity {
    private static final String TAG = "WebActivity";
    public static final String EXTRA_HTTP_REQUEST_NEED_PULL = "http_request_need_pull";

    @BindView(R.id.content)
    ViewGroup mRootView;

    @BindView(R.id.tv_title)
    TextView mNaviTitleView;

    @BindView(R.id.wv_content)
    WebView mWebView;

    private static final List<String> allowedHosts = new ArrayList<>();

    public String getUrl() {
        Intent intent = getIntent();
        // A missing intent yields an empty string, which is then passed to loadUrl.
        String go = intent != null ? intent.getAction() : "";

        PLog.warn(TAG, "go:" + go);
        return go;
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
        allowedHosts.add("btrace.qq.com");
        setContentView(R.layout.web_activity);
        ButterKnife.bind(this);

        // Settings and clients are set before any load, so the first page already uses them.
        WebSettings settings = mWebView.getSettings();
        settings.setDomStorageEnabled(true);
        settings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        mWebView.setWebChromeClient(new WebTitleChromeClient(this));
        mWebView.setWebViewClient(new WebNavigationClient(this));
        mWebView.loadData("", "text/html", "UTF-8");
        mWebView.loadUrl(getUrl());
    }

    @Override
    public void onDestroy() {
        PLog.info(TAG, "onDestroy");
        // The WebView is torn down after super.onDestroy: child views are removed, the drawing
        // cache is freed and then destroy is called, guarded in case binding never set the field.
        super.onDestroy();
        if (mWebView != null) {
            mWebView.removeAllViews();
            mWebView.destroyDrawingCache();
            mWebView.destroy();
        }
    }

    @OnClick(R.id.iv_back)
    void onNaviBack() {
        PLog.info(TAG, "go back~");
        // Follows the same history rule as onBackPressed, but with no history the back icon
        // finishes directly instead of delegating to the system back handling.
        if (mWebView != null && mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            finish();
        }
    }

    @OnClick(R.id.iv_exit)
    void onNaviExit() {
        PLog.info(TAG, "finishi on exit~");
        finish();
    }

    @Override
    public void onPause() {
        PLog.info(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onResume() {
        PLog.info(TAG, "onResume");
        super.onResume();
    }

    /**
     * Non-http(s) URLs always return true. For http and https the result is the
     * EXTRA_HTTP_REQUEST_NEED_PULL extra, defaulting to false. For example, an https URL with the
     * extra unset returns false, while a tel: URL returns true.
     */
    final boolean shouldLoadUrlInternally(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Intent intent = getIntent();
            if (intent != null) {
                return intent.getBooleanExtra(EXTRA_HTTP_REQUEST_NEED_PULL, false);
            }
            return false;
        }
        return true;
    }
}
