/*
 * Turns a HippyHttpRequest into an OkHttp Request and enqueues it on the client from
 * NetworkEngine. OkHttpCallback receives the outcome on an OkHttp worker thread. sendRequest sets
 * the body and method, then the URL, then the headers, and returns at once without waiting for the
 * response.
 */
package com.lanvenex.cast.hippy.adapters;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;

import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.internal.http.HttpMethod;

public class OkHttpAdapter implements HippyHttpAdapter {

    private void addHeaders(HippyHttpRequest request, Request.Builder requestBuilder) {
        Map<String, Object> headers = request.getHeaders();
        if (headers == null || headers.isEmpty()) {
            return;
        }
        for (Map.Entry<String, Object> header : headers.entrySet()) {
            String key = header.getKey();
            Object value = header.getValue();
            // A String value is added as one header. A List value is joined with commas, skipping
            // null and empty entries. Values of any other type are ignored.
            if (value instanceof String) {
                requestBuilder.addHeader(key, (String) value);
            } else if (value instanceof List) {
                List<String> list = (List<String>) value;
                // Example: ["a", "", "b"] builds "a,b," and sends "a,b". If every entry is empty,
                // the builder stays empty and a header with an empty value is still added.
                if (!list.isEmpty()) {
                    StringBuilder valueBuilder = new StringBuilder();
                    for (String val : list) {
                        if (!TextUtils.isEmpty(val)) {
                            valueBuilder.append(val).append(",");
                        }
                    }
                    // drop the trailing comma
                    String headerValue = valueBuilder.length() > 1 ? valueBuilder.substring(0, valueBuilder.length() - 1) : valueBuilder.toString();
                    requestBuilder.addHeader(key, headerValue);
                }
            }
        }
    }

    @Override
    public void sendRequest(HippyHttpRequest hippyHttpRequest, HttpTaskCallback httpTaskCallback) {
        // A null request returns without calling the callback.
        if (hippyHttpRequest == null) {
            return;
        }
        PLog.info("OkHttpAdapter", "sendRequest:" + hippyHttpRequest.getUrl());

        //设置request
        Request.Builder requestBuilder = new Request.Builder();
        // An empty body is sent as null, except for methods such as POST that require one, which
        // get an empty body.
        RequestBody body = null;
        String content = hippyHttpRequest.getBody();
        if (!TextUtils.isEmpty(content) || HttpMethod.requiresRequestBody(hippyHttpRequest.getMethod())) {
            // The media type is fixed to UTF-8 text/plain, whatever Content-Type header is added
            // later.
            body = RequestBody.create(MediaType.parse("text/plain;charset=utf-8"), content == null ? "" : content);
        }
        requestBuilder.method(hippyHttpRequest.getMethod(), body);
        requestBuilder.url(hippyHttpRequest.getUrl());
        addHeaders(hippyHttpRequest, requestBuilder);
        Request request = requestBuilder.build();

        //设置callback
        NetworkEngine.getInstance().getClient().newCall(request).enqueue(new OkHttpCallback(this, hippyHttpRequest, httpTaskCallback));
    }

    /**
     * Nothing to release here: the client is taken from NetworkEngine, not created by this
     * adapter.
     */
    @Override
    public void destroyIfNeed() {

    }
}
