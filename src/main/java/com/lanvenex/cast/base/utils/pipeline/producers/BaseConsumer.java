/*
 * Subclasses implement onNewResultImpl and forward what they make through getConsumer().
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

/**
 * A consumer that works on results before handing them on to the next consumer; failures and
 * progress pass through unchanged.
 */
public abstract class BaseConsumer<I, O> implements Consumer<I> {
    private final Consumer<O> consumer;

    public BaseConsumer(Consumer<O> consumer) {
        this.consumer = consumer;
    }

    public Consumer<O> getConsumer() {
        return consumer;
    }

    @Override
    public void onNewResult(I newResult, boolean isLast) {
        // A RuntimeException thrown while handling a result becomes a failure, and it goes through
        // onFailure so that subclasses overriding it see the failure too, instead of it
        // propagating into the producer.
        try {
            onNewResultImpl(newResult, isLast);
        } catch (RuntimeException e) {
            onFailure(e);
        }
    }

    protected abstract void onNewResultImpl(I newResult, boolean isLast);

    @Override
    public void onFailure(Throwable t) {
        consumer.onFailure(t);
    }

    @Override
    public void onProgressUpdate(float progress) {
        consumer.onProgressUpdate(progress);
    }
}
