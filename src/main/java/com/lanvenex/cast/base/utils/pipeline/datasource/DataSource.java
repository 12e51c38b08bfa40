/*
 * Interface for an asynchronous result holder: subscribers register with an Executor and can be
 * removed again, and callers can ask whether it has finished.
 */
package com.lanvenex.cast.base.utils.pipeline.datasource;

import java.util.concurrent.Executor;

public interface DataSource<T> {

    /**
     *
     * @return 获取失败的异常类型，仅在数据源失败的时候能获取
     */
    Throwable getFailure();

    void unsubscribe(DataSourceSubscriber<T> subscriber);

    void subscribe(DataSourceSubscriber<T> subscriber, Executor executor);

    /**
     * True once the source has succeeded or failed.
     */
    boolean isFinished();
}
