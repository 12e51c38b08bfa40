package com.tencent.mtt.hippy.adapter.http;

/**
 * Stand-in for Hippy's HTTP adapter, not the real library: how the page's fetch reaches the
 * network.
 */
public interface HippyHttpAdapter {
    void sendRequest(HippyHttpRequest request, HttpTaskCallback callback);

    void destroyIfNeed();

    interface HttpTaskCallback {
        void onTaskSuccess(HippyHttpRequest request, HippyHttpResponse response) throws Exception;

        void onTaskFailed(HippyHttpRequest request, Throwable error);
    }
}
