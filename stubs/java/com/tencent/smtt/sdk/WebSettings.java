package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser's WebSettings (com.tencent.smtt.sdk), not the real library: it sets
 * the settings of the system WebView that the stand-in WebView wraps.
 */
public class WebSettings {

    private final android.webkit.WebSettings settings;

    WebSettings(android.webkit.WebSettings settings) {
        this.settings = settings;
    }

    public void setDomStorageEnabled(boolean enabled) {
        settings.setDomStorageEnabled(enabled);
    }

    public void setJavaScriptEnabled(boolean enabled) {
        settings.setJavaScriptEnabled(enabled);
    }

    public void setMixedContentMode(int mode) {
        settings.setMixedContentMode(mode);
    }
}
