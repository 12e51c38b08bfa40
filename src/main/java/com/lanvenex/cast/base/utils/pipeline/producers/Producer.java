/*
 * Single-method interface every stage implements; the producers shown pass the same context down
 * the chain.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

/**
 * One stage of a pipeline: produces results for the consumer, usually by passing the request on
 * to a next producer and working on what comes back.
 */
public interface Producer<T> {

    void produce(Consumer<T> consumer, ProducerContext context);
}
