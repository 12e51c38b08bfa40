/*
 * Template for chain-of-responsibility producers: produce announces the start to the context's
 * listener and then gives the subclass the first chance to answer.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

/**
 * A producer that first tries to produce the results itself and hands the request on to the next
 * producer (if any) when it can not.
 */
public abstract class BaseProducer<T> implements Producer<T> {
    private final Producer<T> nextProducer;

    protected BaseProducer(Producer<T> nextProducer) {
        this.nextProducer = nextProducer;
    }

    @Override
    public void produce(Consumer<T> consumer, ProducerContext context) {
        ProducerListener listener = context.getProducerListener();
        if (listener != null) {
            listener.onProducerStart(context.getRequest(), getName());
        }
        // If produceResults returns false and there is no next producer, nothing more is called,
        // so the consumer gets neither a result nor a failure from here.
        if (!produceResults(consumer, context) && nextProducer != null) {
            nextProducer.produce(consumer, context);
        }
    }

    /** Returns false when this producer did not take the request. */
    protected abstract boolean produceResults(Consumer<T> consumer, ProducerContext context);

    /**
     * This is the name reported to the listener; it defaults to the runtime subclass's simple
     * name.
     */
    protected String getName() {
        return getClass().getSimpleName();
    }
}
