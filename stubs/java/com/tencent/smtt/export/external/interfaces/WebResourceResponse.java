package com.tencent.smtt.export.external.interfaces;

import java.io.InputStream;

/**
 * Stand-in for the X5 browser's WebResourceResponse, not the real library: a response a client
 * supplies in place of the network one.
 */
public class WebResourceResponse {

    private final String mimeType;
    private final String encoding;
    private final InputStream data;

    /**
     * Only this three-argument form exists, unlike the X5 class, which can also take a status
     * code, reason phrase and response headers; this stub cannot carry any of them.
     */
    public WebResourceResponse(String mimeType, String encoding, InputStream data) {
        this.mimeType = mimeType;
        this.encoding = encoding;
        this.data = data;
    }

    public android.webkit.WebResourceResponse toSystemResponse() {
        return new android.webkit.WebResourceResponse(mimeType, encoding, data);
    }
}
