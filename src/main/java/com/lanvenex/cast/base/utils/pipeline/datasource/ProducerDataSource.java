package com.lanvenex.cast.base.utils.pipeline.datasource;

import com.lanvenex.cast.base.utils.pipeline.PipelineContext;
import com.lanvenex.cast.base.utils.pipeline.producer.AbstractProducerDataSource;
import com.lanvenex.cast.base.utils.pipeline.producer.Producer;
import com.lanvenex.cast.base.utils.pipeline.producer.ProducerConfig;

/**
 * Constructor is private so instances are only built through create, which returns them as
 * DataSource2.
 */
public class ProducerDataSource<T> extends AbstractProducerDataSource<T> {
    private ProducerDataSource(Producer<T> producer, ProducerConfig settledForProducer, PipelineContext settledContext) {
        super(producer, settledForProducer, settledContext);
    }

    /**
     * Returns the interface type, so callers only see the subscribe, unsubscribe and status
     * methods.
     */
    public static <T> DataSource2<T> create(Producer<T> producer, ProducerConfig settledForProducer, PipelineContext settledContext) {
        return new ProducerDataSource<>(producer, settledForProducer, settledContext);
    }
}
