package com.tencent.smtt.sdk;

/**
 * Stand-in for the X5 browser's CookieManager (com.tencent.smtt.sdk), not the real library: it
 * keeps the cookies in the system android.webkit.CookieManager.
 */
public class CookieManager {

    private static CookieManager instance;

    private final android.webkit.CookieManager cookies = android.webkit.CookieManager.getInstance();

    private CookieManager() {
    }

    public static synchronized CookieManager getInstance() {
        if (instance == null) {
            instance = new CookieManager();
        }
        return instance;
    }

    public void setAcceptCookie(boolean accept) {
        cookies.setAcceptCookie(accept);
    }

    public void setAcceptThirdPartyCookies(WebView webView, boolean accept) {
        cookies.setAcceptThirdPartyCookies(webView.getView(), accept);
    }

    public void setCookie(String url, String value) {
        cookies.setCookie(url, value);
    }

    public void removeAllCookie() {
        cookies.removeAllCookies(null);
    }

    public void flush() {
        cookies.flush();
    }
}
