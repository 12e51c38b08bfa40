/*
 * Callback side of the pipeline through which producers push data downstream; each stage wraps the
 * next consumer.
 */
package com.lanvenex.cast.base.utils.pipeline.producers;

/**
 * Receives what a producer makes: results (the last one flagged), progress, or a failure.
 */
public interface Consumer<T> {

    void onNewResult(T newResult, boolean isLast);

    void onFailure(Throwable t);

    void onProgressUpdate(float progress);
}
