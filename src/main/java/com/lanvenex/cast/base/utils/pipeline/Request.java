package com.lanvenex.cast.base.utils.pipeline;

/**
 * A request that runs through a producer pipeline.
 */
public interface Request {

    /** Listener the requester wants told about the pipeline's progress, or null. */
    RequestListener getPipelineListener();
}
