package com.tencent.mtt.hippy.adapter.http;

import java.util.Map;

/**
 * Stand-in for Hippy's HTTP request, not the real library: what the page asked to fetch.
 */
public class HippyHttpRequest {
    private final String url;
    private final String method;
    private final String body;
    private final Map<String, Object> headers;

    /**
     * Header values are a String or a List of Strings.
     */
    public HippyHttpRequest(String url, String method, String body, Map<String, Object> headers) {
        this.url = url;
        this.method = method;
        this.body = body;
        this.headers = headers;
    }

    public String getUrl() {
        return url;
    }

    public String getMethod() {
        return method;
    }

    public String getBody() {
        return body;
    }

    public Map<String, Object> getHeaders() {
        return headers;
    }
}
