/*
 * Builds and sends one OkHttp call from state kept on the instance: method, body, accumulated
 * headers and cookie. Subclasses give the URL and turn the Response into T. execute and enqueue
 * each build a fresh Request, so state changed between sends shows up on the next one. The cookie
 * is filled from the engine on the first build and then kept.
 */
package com.lanvenex.cast.base.network;

import android.text.TextUtils;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.http.HttpMethod;

/**
 * Base request: GET with no body until post is called; headers accumulate across builds of the
 * same instance.
 */
public abstract class NetworkRequest<T> {

    private RequestBody body;

    /**
     * Null means the engine's user agent is fetched at the next build; after that the stored value
     * is reused, so later engine changes are not picked up.
     */
    private String cookie;

    private String method = "GET";

    /**
     * Header state shared by every build of this instance.
     */
    private Headers.Builder headers = new Headers.Builder();

    private Request buildRequest() {
        // Without an explicit cookie the engine's user agent string is sent as the cookie header,
        // empty if none was set.
        if (cookie == null) {
            cookie = NetworkEngine.getInstance().getUserAgent();
        }
        // Headers are appended, not replaced, so building the same request twice adds a second
        // cookie header.
        addHeader("cookie", cookie);
        // getUrl is called on every build, so a subclass may compute it afresh each time.
        String url = getUrl();
        NetworkLog.info("Request", "makeRequest: " + url);
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        // Copies the current headers, so headers added later do not change an already built
        // request.
        builder.headers(headers.build());
        builder.method(method, body);
        return builder.build();
    }

    public T execute() throws IOException {
        // Blocks the calling thread; the Response is passed to parseResponse unclosed, leaving
        // closing to that method.
        Response response = NetworkEngine.getInstance().getClient().newCall(buildRequest()).execute();
        return parseResponse(response);
    }

    /**
     * Asynchronous variant; the result or error arrives through ParsedCallback on a client thread.
     */
    public void enqueue(ResponseCallback<T> callback) {
        NetworkEngine.getInstance().getClient().newCall(buildRequest()).enqueue(new ParsedCallback(NetworkRequest.this, callback));
    }

    protected abstract String getUrl();

    public void addHeader(String key, String value) {
        // Headers.Builder.add appends, so a repeated key sends several values.
        headers.add(key, value);
    }

    public void post(RequestBody body) {
        // Example: post(null) fails, because POST requires a body, and the method stays what it
        // was.
        setMethod("POST", body);
    }

    /**
     * An empty method is ignored and leaves the previous method and body in place.
     */
    private void setMethod(String method, RequestBody body) {
        if (TextUtils.isEmpty(method)) {
            return;
        }
        // Rejects body and method combinations HTTP forbids before any state changes, so a failed
        // call keeps the old method.
        if (body != null && !HttpMethod.permitsRequestBody(method)) {
            throw new IllegalArgumentException("method " + method + " must not have a request body.");
        }
        if (body == null && HttpMethod.requiresRequestBody(method)) {
            throw new IllegalArgumentException("method " + method + " must have a request body.");
        }
        // Method and body are replaced together, so they are never left in a mismatched pair.
        this.method = method;
        this.body = body;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    protected abstract T parseResponse(Response response) throws IOException;
}
