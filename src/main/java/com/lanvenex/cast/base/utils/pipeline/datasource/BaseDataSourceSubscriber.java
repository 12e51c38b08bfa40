/*
 * Turns the callbacks into two handler methods and unsubscribes after a final result or any
 * failure. Since the last subscriber leaving closes an AbstractDataSource and releases its result,
 * handlers must be done with the result before they return.
 */
package com.lanvenex.cast.base.utils.pipeline.datasource;

public abstract class BaseDataSourceSubscriber<T> implements DataSourceSubscriber<T> {


    @Override
    public void onNewResult(DataSource<T> dataSource) {
        // Read before handling, so the unsubscribe decision rests on the state at the start of the
        // callback.
        boolean finished = dataSource.isFinished();
        try {
            handleNewResult(dataSource);
        } finally {
            if (finished) {
                dataSource.unsubscribe(this);
            }
        }
    }

    protected abstract void handleNewResult(DataSource<T> dataSource);

    @Override
    public void onCancellation(DataSource<T> dataSource) {

    }

    @Override
    public void onProgressUpdate(DataSource<T> dataSource) {

    }

    @Override
    public void onFailure(DataSource<T> dataSource) {
        try {
            handleFailure(dataSource);
        } finally {
            dataSource.unsubscribe(this);
        }
    }

    protected abstract void handleFailure(DataSource<T> dataSource);
}
