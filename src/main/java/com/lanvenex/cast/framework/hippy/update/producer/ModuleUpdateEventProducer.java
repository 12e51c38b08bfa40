/*
 * Pass-through stage that wraps the downstream consumer in an anonymous BaseConsumer to watch
 * results and failures, then forwards everything unchanged. The start is announced before the next
 * producer runs, so the listener hears the start first, then zero or more module events, then
 * success on the last result or a failure.
 */
package com.lanvenex.cast.framework.hippy.update.producer;

import com.lanvenex.cast.base.utils.pipeline.producers.BaseConsumer;
import com.lanvenex.cast.base.utils.pipeline.producers.Consumer;
import com.lanvenex.cast.base.utils.pipeline.producers.Producer;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerContext;
import com.lanvenex.cast.base.utils.pipeline.producers.ProducerListener;
import com.lanvenex.cast.framework.hippy.update.ModuleUpdateInfo;

/**
 * Reports each module the update produced to the request listener as a producer event, and the
 * end of the update as this producer's success or failure; the results pass on unchanged.
 */
public class ModuleUpdateEventProducer implements Producer<ModuleUpdateInfo> {
    private static final String TAG = "Hippy_ModuleUpdateEventProducer";

    private final Producer<ModuleUpdateInfo> nextProducer;

    public ModuleUpdateEventProducer(Producer<ModuleUpdateInfo> nextProducer) {
        this.nextProducer = nextProducer;
    }

    @Override
    public void produce(Consumer<ModuleUpdateInfo> consumer, ProducerContext context) {
        // Read once and captured by the anonymous consumer below.
        ProducerListener listener = context.getProducerListener();
        if (listener != null) {
            listener.onProducerStart(context.getRequest(), TAG);
        }
        nextProducer.produce(new BaseConsumer<ModuleUpdateInfo, ModuleUpdateInfo>(consumer) {
            @Override
            protected void onNewResultImpl(ModuleUpdateInfo newResult, boolean isLast) {
                if (listener != null) {
                    // A null result produces no event but is still forwarded. For example, a
                    // result for module "home" at version 12 sends the event text "Module
                    // Updated-home to 12".
                    if (newResult != null) {
                        listener.onProducerEvent(context.getRequest(), TAG, "Module Updated-"
                                + newResult.getModuleName() + " to " + newResult.getLatestVersion());
                    }
                    if (isLast) {
                        // Success is reported before the result is forwarded. If the downstream
                        // consumer then throws a RuntimeException, BaseConsumer routes it to
                        // onFailure below, which reports a producer failure as well.
                        listener.onProducerFinishWithSuccess(context.getRequest(), TAG, null);
                    }
                }
                getConsumer().onNewResult(newResult, isLast);
            }

            @Override
            public void onFailure(Throwable t) {
                if (listener != null) {
                    listener.onProducerFailure(context.getRequest(), TAG, t, null);
                }
                // super.onFailure forwards the failure downstream after the listener has been
                // told.
                super.onFailure(t);
            }
        }, context);
    }
}
