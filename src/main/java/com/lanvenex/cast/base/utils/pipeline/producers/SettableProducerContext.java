/*
 * Immutable holder built once per run and handed unchanged down the producer chain. Only the
 * request, the listener and the context are exposed through ProducerContext; the level, the
 * intermediate-result flag and the priority appear in toString.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

import com.lanvenex.cast.base.utils.pipeline.Priority;
import com.lanvenex.cast.base.utils.pipeline.Request;

/**
 * The ProducerContext a pipeline run starts with.
 */
public class SettableProducerContext implements ProducerContext {
    private final Request request;
    private final ProducerListener listener;
    private final Object context;
    private final int lowestPermittedRequestLevel;
    private final boolean intermediateResultExpected;
    /**
     * Priority defines only HIGH.
     */
    private final Priority priority;

    /**
     * No argument is checked; a null listener is accepted, and the producers shown test for it
     * before each call.
     */
    public SettableProducerContext(Request request, ProducerListener listener, Object context,
            int lowestPermittedRequestLevel, boolean intermediateResultExpected, Priority priority) {
        this.request = request;
        this.listener = listener;
        this.context = context;
        this.lowestPermittedRequestLevel = lowestPermittedRequestLevel;
        this.intermediateResultExpected = intermediateResultExpected;
        this.priority = priority;
    }

    @Override
    public Request getRequest() {
        return request;
    }

    @Override
    public ProducerListener getProducerListener() {
        return listener;
    }

    @Override
    public Object getContext() {
        return context;
    }

    @Override
    public String toString() {
        // Prints, for example, SettableProducerContext{request=..., level=0, intermediate=false,
        // priority=HIGH}; the listener and the context object are left out.
        return "SettableProducerContext{request=" + request + ", level=" + lowestPermittedRequestLevel
                + ", intermediate=" + intermediateResultExpected + ", priority=" + priority + '}';
    }
}
