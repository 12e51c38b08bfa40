/*
 * Per-producer tracing callbacks keyed by the Request and the producer's name, which the producers
 * here pass as a class simple name or a fixed string.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

import com.lanvenex.cast.base.utils.pipeline.Request;

import java.util.Map;

/**
 * Told about each producer's work on a request.
 */
public interface ProducerListener {

    void onProducerStart(Request request, String producerName);

    /**
     * eventName is free text; ModuleUpdateEventProducer sends one event for each updated module.
     */
    void onProducerEvent(Request request, String producerName, String eventName);

    /**
     * The producers shown always pass null as extraMap.
     */
    void onProducerFinishWithSuccess(Request request, String producerName, Map<String, String> extraMap);

    void onProducerFailure(Request request, String producerName, Throwable t, Map<String, String> extraMap);

    /** The producer that ends the chain has finished, with or without success. */
    void onUltimateProducerReached(Request request, String producerName, boolean success);

    /** Whether the listener wants the extra maps filled. */
    boolean requiresExtraMap(Request request);
}
