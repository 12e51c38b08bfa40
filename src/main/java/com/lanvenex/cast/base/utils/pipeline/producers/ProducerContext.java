/*
 * Read-only view of a run's shared state. getProducerListener may return null, and the producers
 * here check for that before each call.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

import com.lanvenex.cast.base.utils.pipeline.Request;

/**
 * What each producer of a pipeline run shares: the request, the listener and the caller's context.
 */
public interface ProducerContext {

    Request getRequest();

    ProducerListener getProducerListener();

    /** The caller's context object (an Android Context for the module update). */
    Object getContext();
}
