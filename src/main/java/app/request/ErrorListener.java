/*
 * Turns a failed request into exactly one handler callback. For mode-4 requests it first cancels
 * the pending cache-hit task and, if the cache holds non-empty data, delivers that cached result
 * instead of the error. Otherwise it builds a RespErrorData whose errCode is the HTTP status when
 * the error carries a response, or a fixed code chosen by the error's type, and whose errMsg falls
 * back to a short label when the error has no message.
 */
package app.request;

import com.lanvenex.tencent.volley.ConnectError;
import com.lanvenex.tencent.volley.NoConnectionError;
import com.lanvenex.tencent.volley.ParseError;
import com.lanvenex.tencent.volley.ProtocolError;
import com.lanvenex.tencent.volley.SSLError;
import com.lanvenex.tencent.volley.SocketError;
import com.lanvenex.tencent.volley.TimeoutError;
import com.lanvenex.tencent.volley.UnknownHostError;
import com.lanvenex.tencent.volley.UnknownServiceError;
import com.lanvenex.tencent.volley.VolleyError;
import com.lanvenex.tencent.volley.NetworkResponse;
import com.lanvenex.tencent.volley.Response;
import com.lanvenex.tencent.volley.VolleyLog;

class ErrorListener implements Response.ErrorListener {
    final AppEngine owner;
    final AppResponseHandler handler;
    final CgiRequest request;
    final String url;

    ErrorListener(AppEngine owner, String url, CgiRequest request, AppResponseHandler handler) {
        this.owner = owner;
        this.url = url;
        this.request = request;
        this.handler = handler;
    }

    @Override
    public void onErrorResponse(final VolleyError error) {
        VolleyLog.b("AppEngine",
                error.getClass().getName() + ":" + url + ":" + error.toString());

        //请求出错时，先尝试返回缓存数据
        if (request.getRequestMode() == 4 && request.getLogicTimeOutMode() != 3) {
            // Removing the task by the request token stops CacheHitRunnable from delivering the
            // cache a second time.
            owner.handler.removeCallbacksAndMessages(request);
            com.lanvenex.tencent.volley.Cache.Entry cacheEntry = owner.queue.getCache().get(request.getCacheKey());
            if (cacheEntry != null && cacheEntry.data != null && cacheEntry.data.length > 0) {
                request.markDelivered();
                request.addMarker("cache-hit");
                // Cached bytes go through the same parser as a network body; a parse failure is
                // reported with the request's business return code.
                Response response = request.parseNetworkResponse(new NetworkResponse(cacheEntry.data, cacheEntry.responseHeaders));
                if (response.isSuccess()) {
                    handler.onSuccess(response.result, true);
                } else {
                    RespErrorData respError = new RespErrorData();
                    respError.bizCode = request.mReturnCode;
                    respError.reqUrl = request.getUrl();
                    respError.errMsg = response.error.getMessage();
                    handler.onFailure(respError);
                }
                // Returning here keeps the network error from the handler, since the cached data
                // stood in for it.
                return;
            }
        }
        RespErrorData respError = new RespErrorData();
        respError.bizCode = request.mReturnCode;
        // reqUrl is the URL captured in send, not re-read from the request.
        respError.reqUrl = url;
        respError.errMsg = error.getMessage();
        // When error.networkResponse is present, its status takes priority over every type check below.
        if (error.networkResponse != null) {
            VolleyLog.b("AppEngine",
                    "error.networkResponse=" + error.networkResponse.statusCode);
            respError.errCode = error.networkResponse.statusCode;
            // For example a 404 with no message yields errCode 404 and errMsg "StatusCode 404".
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "StatusCode " + respError.errCode);
        } else if (error instanceof TimeoutError) {
            // The first matching branch wins, so this order decides the code when an error matches
            // several checks; a ConnectError whose cause is a RuntimeException reports 4, not 7.
            respError.errCode = 2;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Timeout");
        } else if (error instanceof UnknownHostError) {
            respError.errCode = 5;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Unknown Host");
        } else if (error instanceof NoConnectionError) {
            respError.errCode = 3;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "No Connection");
        } else if (error.getCause() instanceof RuntimeException) {
            // Any error whose cause is a RuntimeException is labelled an invalid URL, whatever its
            // own type among those tested below.
            respError.errCode = 4;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Invalid Url");
        } else if (error instanceof ConnectError) {
            respError.errCode = 7;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Connect Error");
        } else if (error instanceof SocketError) {
            respError.errCode = 6;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Socket Error");
        } else if (error instanceof UnknownServiceError) {
            respError.errCode = 8;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Unknown Service");
        } else if (error instanceof ProtocolError) {
            respError.errCode = 9;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Protocol Error");
        } else if (error instanceof SSLError) {
            respError.errCode = 10;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "SSL Error");
        } else if (error instanceof ParseError) {
            respError.errCode = 11;
            // For parse errors the request's own return message replaces the error's message, and
            // "Parse Error" is used only when that is empty.
            respError.errMsg = request.mReturnMsg;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Parse Error");
        } else {
            VolleyLog.b("AppEngine", "error is Unknown");
            // Code 1 covers any error type not matched above, and the case is logged.
            respError.errCode = 1;
            respError.errMsg = AppEngine.firstNonEmpty(respError.errMsg, "Unknown Error");
        }
        handler.onFailure(respError);
    }
}
