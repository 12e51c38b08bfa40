/*
 * Callbacks a data source uses to report results, failure, cancellation and progress;
 * AbstractDataSource runs each one on the executor given at subscribe time.
 */
package com.lanvenex.cast.base.utils.pipeline.datasource;

public interface DataSourceSubscriber<T> {

    void onNewResult(DataSource<T> dataSource);

    void onCancellation(DataSource<T> dataSource);

    void onProgressUpdate(DataSource<T> dataSource);

    void onFailure(DataSource<T> dataSource);

}
