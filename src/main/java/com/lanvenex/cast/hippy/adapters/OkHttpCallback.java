/*
 * Relays the result of an OkHttp call to Hippy's HttpTaskCallback, keeping the original
 * HippyHttpRequest so that both outcomes can report it. On failure the IOException is passed
 * straight through. On a response, the message, status code, headers and body stream are copied
 * into a HippyHttpResponse. Exceptions thrown by the Hippy callback are caught and logged, so they
 * do not escape into OkHttp's thread.
 */
package com.lanvenex.cast.hippy.adapters;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mtt.hippy.adapter.http.HippyHttpAdapter;
import com.tencent.mtt.hippy.adapter.http.HippyHttpRequest;
import com.tencent.mtt.hippy.adapter.http.HippyHttpResponse;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

class OkHttpCallback implements Callback {

    final OkHttpAdapter adapter;
    final HippyHttpRequest request;
    final HippyHttpAdapter.HttpTaskCallback callback;

    OkHttpCallback(OkHttpAdapter adapter, HippyHttpRequest request, HippyHttpAdapter.HttpTaskCallback callback) {
        this.adapter = adapter;
        this.request = request;
        this.callback = callback;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        PLog.error("OkHttpAdapter", "request onFailure: " + request.getUrl());
        // With a null callback the result is dropped, though the failure is still logged above.
        if (callback != null) {
            try {
                callback.onTaskFailed(request, e);
            } catch (Throwable tr) {
                PLog.error("OkHttpAdapter", "something wrong happened when call onTaskFailed: " + tr);
            }
        }
    }

    @Override
    public void onResponse(Call call, Response okHttpResponse) {
        if (callback != null) {
            HippyHttpResponse hippyHttpResponse = new HippyHttpResponse();
            hippyHttpResponse.setResponseMessage(okHttpResponse.message());
            hippyHttpResponse.setErrorStream(okHttpResponse.body().byteStream());
            hippyHttpResponse.setInputStream(okHttpResponse.body().byteStream());
            // toMultimap keeps repeated headers as lists; for example, two Set-Cookie lines become
            // one key with two values.
            hippyHttpResponse.setRspHeaderMap(okHttpResponse.headers().toMultimap());
            hippyHttpResponse.setStatusCode(okHttpResponse.code());
            try {
                callback.onTaskSuccess(request, hippyHttpResponse);
            } catch (Throwable tr) {
                PLog.error("OkHttpAdapter", "something wrong happened when call onTaskSuccess: " + tr);
            }
        }
    }
}
