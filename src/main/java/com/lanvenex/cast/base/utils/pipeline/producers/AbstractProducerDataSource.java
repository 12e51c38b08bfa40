/*
 * The work begins inside the constructor: the listener is resolved and told of the start before
 * produce is called, so a producer that answers synchronously already finds requestListener set.
 * Results, progress and failures go through setResult, setProgress and setFailure inherited from
 * AbstractDataSource, and the request listener is told only when those return true.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

import com.lanvenex.cast.base.utils.pipeline.RequestListener;
import com.lanvenex.cast.base.utils.pipeline.datasource.AbstractDataSource;

/**
 * A data source fed by a producer chain: starting it runs the chain, whose results, progress and
 * failure become the source's state, and the request listener hears the request's outcome.
 */
public abstract class AbstractProducerDataSource<T> extends AbstractDataSource<T> {
    private final SettableProducerContext producerContext;
    private final RequestListener requestListener;

    protected AbstractProducerDataSource(Producer<T> producer, SettableProducerContext producerContext,
            RequestListener requestListener) {
        this.producerContext = producerContext;
        // without a listener of its own the request is reported to the pipeline's listener
        if (requestListener == null && producerContext.getProducerListener() instanceof RequestListener) {
            requestListener = (RequestListener) producerContext.getProducerListener();
        }
        this.requestListener = requestListener;
        if (requestListener != null) {
            // Called before produce, so onRequestStart comes before any success or failure
            // callback.
            requestListener.onRequestStart(producerContext.getRequest(), producerContext.getContext());
        }
        producer.produce(new Consumer<T>() {
            @Override
            public void onNewResult(T newResult, boolean isLast) {
                onNewResultImpl(newResult, isLast);
            }

            @Override
            public void onFailure(Throwable t) {
                onFailureImpl(t);
            }

            @Override
            public void onProgressUpdate(float progress) {
                setProgress(progress);
            }
        }, producerContext);
    }

    private void onNewResultImpl(T result, boolean isLast) {
        // Success is reported only for the last result and only when setResult accepted it; for
        // example, an intermediate result with isLast false updates the source without telling the
        // listener.
        if (setResult(result, isLast) && isLast && requestListener != null) {
            requestListener.onRequestSuccess(producerContext.getRequest());
        }
    }

    private void onFailureImpl(Throwable throwable) {
        if (setFailure(throwable) && requestListener != null) {
            requestListener.onRequestFailure(producerContext.getRequest(), throwable);
        }
    }

    @Override
    public void close() {
        // Computed before super.close() changes the closed state: closing a source that is still
        // running counts as a cancellation, while closing a finished or already closed source
        // reports nothing.
        boolean cancelled = !isFinished() && !isClosed();
        super.close();
        if (cancelled && requestListener != null) {
            requestListener.onRequestCancellation(producerContext.getRequest());
        }
    }
}
