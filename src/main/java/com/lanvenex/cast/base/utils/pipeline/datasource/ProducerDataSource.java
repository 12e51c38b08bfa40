package com.lanvenex.cast.base.utils.pipeline.datasource;

import com.lanvenex.cast.base.utils.pipeline.RequestListener;
import com.lanvenex.cast.base.utils.pipeline.producers.AbstractProducerDataSource;
import com.lanvenex.cast.base.utils.pipeline.producers.Producer;
import com.lanvenex.cast.base.utils.pipeline.producers.SettableProducerContext;

/**
 * Constructor is private so instances are only built through create.
 */
public class ProducerDataSource<T> extends AbstractProducerDataSource<T> {
    private ProducerDataSource(Producer<T> producer, SettableProducerContext settledForProducer, RequestListener settledContext) {
        super(producer, settledForProducer, settledContext);
    }

    /**
     * Starts the producer chain for the request in the context.
     */
    public static <T> ProducerDataSource<T> create(Producer<T> producer, SettableProducerContext settledForProducer, RequestListener settledContext) {
        return new ProducerDataSource<>(producer, settledForProducer, settledContext);
    }
}
