/*
 * Holds the state of one asynchronous result and pushes each change to subscribers, each on the
 * executor it subscribed with. Status moves once from in progress to success or failure, through
 * setResult with isLast or through setFailure. Closing is a separate flag that drops the result
 * and turns a pending source's next callback into a cancellation. The source owns its results:
 * replaced, refused and closed-out ones go to releaseResult outside the lock. State is guarded by
 * the object monitor, and callbacks are handed to executors, so subscriber code never runs while
 * this monitor is held.
 */
package com.lanvenex.cast.base.utils.pipeline.datasource;

import android.util.Pair;

import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executor;

public abstract class AbstractDataSource<T> implements DataSource<T> {
    private enum DataSourceStatus {
        IN_PROGRESS, SUCCESS, FAILURE
    }

    private Throwable mFailure = null;
    private float mProgress = 0f;
    private T mResult = null;

    private boolean mIsClosed = false;

    /**
     * Moves only from IN_PROGRESS to SUCCESS or FAILURE and is never set back, so every state
     * setter refuses work once it has left IN_PROGRESS.
     */
    private DataSourceStatus mDataSourceStatus = DataSourceStatus.IN_PROGRESS;

    /**
     * A concurrent queue lets the notify loops iterate without the lock while subscribe and
     * unsubscribe change it; entries are added only while in progress.
     */
    private final ConcurrentLinkedQueue<Pair<DataSourceSubscriber<T>, Executor>> mSubscribers
            = new ConcurrentLinkedQueue<>();

    protected AbstractDataSource() {
    }

    private void notifySubscribers() {
        final Iterator<Pair<DataSourceSubscriber<T>, Executor>> iterator = mSubscribers.iterator();
        // Both flags are read once before the loop, so every subscriber in this pass gets the same
        // kind of callback even if state changes during the loop.
        final boolean hasFailed = hasFailed();
        final boolean shouldNotifyClosed = shouldNotifyClosed();

        while (iterator.hasNext()) {
            final Pair<DataSourceSubscriber<T>, Executor> entry = iterator.next();
            notifySubscriber(entry.first, entry.second, hasFailed, shouldNotifyClosed);
        }
    }

    /**
     * Failure wins over cancellation, which wins over a new result; a source that failed and was
     * then closed still reports failure.
     */
    private void notifySubscriber(final DataSourceSubscriber<T> subscriber, final Executor executor, final boolean hasFailed, final boolean shouldNotifyClosed) {
        executor.execute(() -> {
            if (hasFailed) {
                subscriber.onFailure(AbstractDataSource.this);
            } else if (shouldNotifyClosed) {
                subscriber.onCancellation(AbstractDataSource.this);
            } else {
                subscriber.onNewResult(AbstractDataSource.this);
            }
        });
    }

    private synchronized boolean shouldNotifyClosed() {
        // True only for a source closed before it finished, which is when subscribers get
        // onCancellation; a finished source closed later never reports cancellation.
        return isClosed() && !isFinished();
    }

    @Override
    public synchronized Throwable getFailure() {
        return mFailure;
    }

    public synchronized boolean hasFailed() {
        return mDataSourceStatus == DataSourceStatus.FAILURE;

    }

    public synchronized boolean hasResult() {
        // Close sets the result to null, so this becomes false after close even if a result had
        // been set.
        return mResult != null;
    }

    public synchronized boolean isClosed() {
        return mIsClosed;
    }

    /**
     * Accepted only while open, in progress and not below the current value: from 0.5, a value of
     * 0.3 is refused with no callback, while 0.5 again is accepted and notifies again.
     */
    public boolean setProgress(float progress) {
        boolean changed = setProgressState(progress);
        if (changed) {
            notifyProgressUpdate();
        }
        return changed;
    }

    protected void notifyProgressUpdate() {
        Iterator<Pair<DataSourceSubscriber<T>, Executor>> iterator = mSubscribers.iterator();
        while (iterator.hasNext()) {
            Pair<DataSourceSubscriber<T>, Executor> entry = iterator.next();
            DataSourceSubscriber<T> subscriber = entry.first;
            Executor executor = entry.second;
            executor.execute(() -> {
                subscriber.onProgressUpdate(AbstractDataSource.this);
            });
        }
    }

    public void close() {
        T oldResult;
        synchronized (this) {
            // A second close returns here, so the result is released and subscribers are told at
            // most once.
            if (mIsClosed) {
                return;
            }
            mIsClosed = true;
            oldResult = mResult;
            mResult = null;
            mProgress = 0;
        }

        // Released after leaving the lock, so subclass cleanup never runs while holding this
        // monitor.
        if (oldResult != null) {
            releaseResult(oldResult);
        }

        // With the flag now set and status still in progress, notifySubscribers picks
        // onCancellation; a finished source sends nothing.
        if (!isFinished()) {
            notifySubscribers();
        }

        synchronized (this) {
            mSubscribers.clear();
        }
    }

    /**
     * Hook for subclasses to free a result this source gave up; it does nothing here.
     */
    protected void releaseResult(T result) {

    }

    @Override
    public synchronized boolean isFinished() {
        return mDataSourceStatus != DataSourceStatus.IN_PROGRESS;
    }

    /**
     * Returns true and notifies even when the same result object is set again, as long as the
     * source is open and in progress.
     */
    protected boolean setResult(T result, boolean isLast) {
        boolean changed = setResultState(result, isLast);
        if (changed) {
            notifySubscribers();
        }

        return changed;
    }

    /**
     * Only the first failure while open and in progress counts; later calls, or calls after a
     * success, return false without callbacks.
     */
    protected boolean setFailure(Throwable throwable) {
        boolean changed = setFailureState(throwable);
        if (changed) {
            notifySubscribers();
        }
        return changed;
    }

    private synchronized boolean setFailureState(Throwable failure) {
        if (mIsClosed || mDataSourceStatus != DataSourceStatus.IN_PROGRESS) {
            return false;
        }

        mDataSourceStatus = DataSourceStatus.FAILURE;
        mFailure = failure;
        return true;
    }


    private synchronized boolean setProgressState(float progress) {
        if (mIsClosed || mDataSourceStatus != DataSourceStatus.IN_PROGRESS) {
            return false;
        }

        if (progress < mProgress) {
            return false;
        }

        mProgress = progress;
        return true;
    }

    private boolean setResultState(T result, boolean isLast) {
        // the replaced result, or the rejected new one, is released outside the lock
        T resultToRelease = null;
        try {
            synchronized (this) {
                if (mIsClosed || mDataSourceStatus != DataSourceStatus.IN_PROGRESS) {
                    // The caller's result is released even when refused, so ownership passes to
                    // this source on every call.
                    resultToRelease = result;
                    return false;
                }

                if (isLast) {
                    mDataSourceStatus = DataSourceStatus.SUCCESS;
                    // 0 - 1之间，所以 1.0f 代表成功终止
                    mProgress = 1.0f;
                }

                // Setting the same instance again releases nothing; a different one hands the
                // previous result, possibly null, to release.
                if (mResult != result) {
                    resultToRelease = mResult;
                    mResult = result;
                }
                return true;
            }
        } finally {
            if (resultToRelease != null) {
                releaseResult(resultToRelease);
            }
        }
    }

    @Override
    public void unsubscribe(final DataSourceSubscriber<T> subscriber) {
        if (subscriber == null) {
            return;
        }

        // Only the first entry whose subscriber equals the argument is removed. If the queue is
        // empty afterwards, even when nothing matched, the source is closed, so the last
        // subscriber leaving ends the request.
        boolean empty;
        synchronized (this) {
            Iterator<Pair<DataSourceSubscriber<T>, Executor>> iterator = mSubscribers.iterator();
            while (iterator.hasNext()) {
                Pair<DataSourceSubscriber<T>, Executor> entry = iterator.next();
                if (subscriber.equals(entry.first)) {
                    iterator.remove();
                    break;
                }
            } // while
            empty = mSubscribers.isEmpty();
        } //synchronized

        if (empty) {
            close();
        }
    }

    @Override
    public void subscribe(DataSourceSubscriber<T> subscriber, Executor executor) {
        if (subscriber == null || executor == null) {
            return;
        }

        boolean shouldActiveSubscriber;

        synchronized (this) {
            // Subscribing to a closed source is ignored with no callback.
            if (mIsClosed) {
                return;
            }

            // A finished source keeps no subscribers but still answers this one once below.
            if (mDataSourceStatus == DataSourceStatus.IN_PROGRESS) {
                mSubscribers.add(Pair.create(subscriber, executor));
            }

            // A subscriber that arrives after a partial result or after the end is told right away
            // instead of waiting for the next change.
            shouldActiveSubscriber = hasResult() || isFinished() || shouldNotifyClosed();
        } //synchronized

        if (shouldActiveSubscriber) {
            notifySubscriber(subscriber, executor, hasFailed(), shouldNotifyClosed());
        }
    }

}
