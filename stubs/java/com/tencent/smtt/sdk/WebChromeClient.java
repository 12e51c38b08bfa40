package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser's WebChromeClient (com.tencent.smtt.sdk), not the real library.
 */
public class WebChromeClient {

    public void onReceivedTitle(WebView view, String title) {
    }
}
