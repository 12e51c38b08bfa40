// Stand-in for the maker's Volley fork Request, not the real library. It runs on the served
// com.android.volley queue and converts to and from the fork's response and error types.
package com.lanvenex.tencent.volley;

import android.os.SystemClock;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.tencent.qqlive.constants.APPCacheType;

import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.net.UnknownServiceException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Runs subclasses of this class on the com.android.volley queue while giving them the fork's
 * types. Parsing hands the subclass a NetworkResponse timed from the add-to-queue marker, or
 * carrying the network time if that marker never came. A null or failed parse becomes a volley
 * error. Delivery reports whether the later of the cache-hit and network-http-complete markers was
 * cache-hit. Each volley error is mapped to a fork error class by its type or cause, tested in a
 * fixed order. Delivery, errors and finish all drop the cache key from CacheDelayTracker.
 */
public abstract class Request<T> extends com.android.volley.Request<T> {

    /** Request mode in which the caller delivers the cached answer if the network is late. */
    static final int MODE_CACHE_AFTER_TIMEOUT = 4;

    private Response.ErrorListener errorListener;
    private String url;
    private String cookie;
    private final int requestMode;
    private long logicTimeOut;
    private int logicTimeOutMode;
    private volatile boolean fromCache;
    private volatile long queuedAt;

    /** Address of the server that answered, set once the connection is made. */
    protected String mServerIp;

    public Request(int method, String url, int requestMode, Response.ErrorListener listener) {
        super(method, url, null);
        this.url = url;
        this.requestMode = requestMode;
        this.errorListener = listener;
    }

    @Override
    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (!TextUtils.isEmpty(cookie)) {
            headers.put("Cookie", cookie);
        }
        return headers;
    }

    public void setErrorListener(Response.ErrorListener listener) {
        errorListener = listener;
    }

    public int getRequestMode() {
        return requestMode;
    }

    public int getLogicTimeOutMode() {
        return logicTimeOutMode;
    }

    protected void setLogicTimeOut(long timeOutMs) {
        logicTimeOut = timeOutMs;
    }

    /** The set logic timeout, or else the network timeout of the retry policy. */
    public long getLogicTimeOut(int mode) {
        return logicTimeOut > 0 ? logicTimeOut : getTimeoutMs();
    }

    public void setIsCahceDelay(boolean delay) {
        if (delay) {
            CacheDelayTracker.getInstance().add(getCacheKey());
        } else {
            CacheDelayTracker.getInstance().remove(getCacheKey());
        }
    }

    public APPCacheType getCacheType() {
        return APPCacheType.CGI;
    }

    public void setServerIp(String serverIp) {
        mServerIp = serverIp;
    }

    /** Ends the request now under the given tag: the queue drops it and delivers nothing more. */
    protected void finish(String tag) {
        addMarker(tag);
        CacheDelayTracker.getInstance().remove(getCacheKey());
        cancel();
    }

    @Override
    public void addMarker(String tag) {
        if ("add-to-queue".equals(tag)) {
            queuedAt = SystemClock.elapsedRealtime();
        } else if ("cache-hit".equals(tag)) {
            fromCache = true;
        } else if ("network-http-complete".equals(tag)) {
            fromCache = false;
        }
        super.addMarker(tag);
    }

    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    @Override
    protected final com.android.volley.Response<T> parseNetworkResponse(com.android.volley.NetworkResponse response) {
        long total = queuedAt > 0 ? SystemClock.elapsedRealtime() - queuedAt : response.networkTimeMs;
        Response<T> parsed = parseNetworkResponse(new NetworkResponse(response, total));
        if (parsed == null) {
            return com.android.volley.Response.error(new com.android.volley.ParseError(response));
        }
        if (!parsed.isSuccess()) {
            return com.android.volley.Response.error(new com.android.volley.VolleyError(parsed.error));
        }
        return com.android.volley.Response.success(parsed.result, parsed.cacheEntry);
    }

    protected abstract void deliverResponse(T response, boolean fromCache);

    @Override
    protected final void deliverResponse(T response) {
        CacheDelayTracker.getInstance().remove(getCacheKey());
        deliverResponse(response, fromCache);
    }

    public void deliverError(VolleyError error) {
        CacheDelayTracker.getInstance().remove(getCacheKey());
        if (errorListener != null) {
            errorListener.onErrorResponse(error);
        }
    }

    @Override
    public final void deliverError(com.android.volley.VolleyError error) {
        deliverError(convert(error));
    }

    private static VolleyError convert(com.android.volley.VolleyError error) {
        Throwable cause = error.getCause();
        if (cause instanceof VolleyError) {
            return (VolleyError) cause;
        }
        if (error instanceof com.android.volley.TimeoutError) {
            return new TimeoutError(error);
        }
        if (error instanceof com.android.volley.ParseError) {
            return new ParseError(error);
        }
        if (error.networkResponse != null) {
            return new VolleyError(new NetworkResponse(error.networkResponse, error.getNetworkTimeMs()));
        }
        if (cause instanceof UnknownHostException) {
            return new UnknownHostError(cause);
        }
        if (cause instanceof SSLException) {
            return new SSLError(cause);
        }
        if (cause instanceof ConnectException) {
            return new ConnectError(cause);
        }
        if (cause instanceof InterruptedIOException) {
            return new TimeoutError(cause);
        }
        if (cause instanceof ProtocolException) {
            return new ProtocolError(cause);
        }
        if (cause instanceof UnknownServiceException) {
            return new UnknownServiceError(cause);
        }
        if (cause instanceof SocketException) {
            return new SocketError(cause);
        }
        if (error instanceof com.android.volley.NoConnectionError) {
            return new NoConnectionError(error);
        }
        return new VolleyError(error);
    }
}
