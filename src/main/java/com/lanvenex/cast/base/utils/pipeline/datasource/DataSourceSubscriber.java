package com.lanvenex.cast.base.utils.pipeline.datasource;

/**
 * Callbacks run on the executor given to subscribe.
 */
public interface DataSourceSubscriber<T> {

    void onNewResult(DataSource2<T> dataSource);

    void onCancellation(DataSource2<T> dataSource);

    void onProgressUpdate(DataSource2<T> dataSource);

    void onFailure(DataSource2<T> dataSource);

}
