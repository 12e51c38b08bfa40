/*
 * Receives every request and producer event from the update pipeline and writes each one to the
 * log under a single tag. Progress goes out as info, cancellation as a warning and failures as
 * errors, and the request and its outcome are left untouched. ModuleLoader makes one of these per
 * loader and merges it with each request's own listener when it builds a producer context.
 */
package com.lanvenex.cast.framework.hippy.update;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.pipeline.Request;
import com.lanvenex.cast.base.utils.pipeline.RequestListener;

import java.util.Map;

class LoggingRequestListener implements RequestListener {
    /**
     * The same tag string as ModuleLoader, so submit logs and lifecycle logs filter together.
     */
    private static final String TAG = "Hippy_HippyUpdatePipeline";

    final ModuleLoader callback;

    LoggingRequestListener(ModuleLoader callback) {
        this.callback = callback;
    }

    @Override
    public boolean requiresExtraMap(Request request) {
        return false;
    }

    @Override
    public void onRequestStart(Request request, Object callerContext) {
        // The logged text comes from the request's toString.
        PLog.info(TAG, "onRequestStart:" + request);
    }

    @Override
    public void onRequestCancellation(Request request) {
        PLog.warn(TAG, "onRequestCancellation:" + request);

    }

    @Override
    public void onRequestSuccess(Request request) {
        PLog.info(TAG, "onRequestSuccess:" + request);

    }

    @Override
    public void onRequestFailure(Request request, Throwable throwable) {
        PLog.error(TAG, "onRequestFailure:" + request + ", cause:" + throwable);

    }

    @Override
    public void onProducerStart(Request request, String producerName) {
        PLog.info(TAG, "onProducerStart:" + request + ", at:" + producerName);

    }

    @Override
    public void onProducerEvent(Request request, String producerName, String eventName) {
        PLog.info(TAG, "onProducerEvent:" + eventName + " for " + request + ", at:" + producerName);

    }

    @Override
    public void onProducerFinishWithSuccess(
            Request request, String producerName, Map<String, String> extraMap) {
        PLog.info(TAG, "onProducerFinishWithSuccess:" + request + ", at:" + producerName);

    }

    @Override
    public void onProducerFailure(
            Request request, String producerName, Throwable t, Map<String, String> extraMap) {
        PLog.error(TAG, "onRequestFailure:" + request + ", at:" + producerName + ", cause:" + t);

    }

    @Override
    public void onUltimateProducerReached(
            Request request, String producerName, boolean success) {
        // success is the flag the pipeline reports for the producer that ends the chain; it is
        // logged as isSuccess.
        PLog.info(TAG, "onUltimateProducerReached:" + request + ", at:" + producerName + ", isSuccess:" + success);

    }
}
