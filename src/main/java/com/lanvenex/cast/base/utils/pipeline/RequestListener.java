/*
 * Joins request-level callbacks to the per-producer ones it inherits, so one object can follow a
 * whole pipeline run.
 */
package com.lanvenex.cast.base.utils.pipeline;

import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;

/**
 * Told about a whole request (start and outcome) as well as each producer's work on it.
 */
public interface RequestListener extends ProducerListener {

    /**
     * In AbstractProducerDataSource, callerContext is the ProducerContext's context object.
     */
    void onRequestStart(Request request, Object callerContext);

    void onRequestSuccess(Request request);

    void onRequestFailure(Request request, Throwable throwable);

    void onRequestCancellation(Request request);
}
