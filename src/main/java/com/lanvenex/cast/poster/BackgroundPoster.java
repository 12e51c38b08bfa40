package com.lanvenex.cast.poster;

import android.util.Log;

import java.util.Comparator;
import java.util.PriorityQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Poster using executor with controllable thread count. This poster invokes payload subscriber method in a background thread.
 */
public abstract class BackgroundPoster<T> implements Runnable, PostConsumer<T>
{

    static final String TAG = "BackgroundPoster";

    /**
     * True while a dispatcher run() is scheduled or running. post() and finishing tasks start one
     * only when it is false.
     */
    final ExecutorService executor;
    final PriorityQueue<PooledPost<T>> queue;
    int runningTaskCount = 0;
    volatile boolean draining;
    /**
     * Most posts that may run at once. With 0 or less, run() returns immediately and nothing is
     * ever dispatched.
     */
    private final int maxConcurrent;

    public BackgroundPoster( int maxConcurrent, Comparator<PooledPost<T>> postComparator )
    {
        // Default executor: no core threads, no thread limit, idle threads die after 30 s, and
        // SynchronousQueue hands each task straight to a thread.
        this( new ThreadPoolExecutor( 0, Integer.MAX_VALUE, 30, TimeUnit.SECONDS, new SynchronousQueue<>()),
                maxConcurrent, postComparator );
    }

    public BackgroundPoster( ExecutorService executorService, int maxConcurrent,
            Comparator<PooledPost<T>> postComparator )
    {
        executor = executorService;
        this.maxConcurrent = maxConcurrent;
        // Waiting posts leave in comparator order. The capacity of 10 is only the initial size.
        queue = new PriorityQueue<>( 10, postComparator );
    }

    /**
     * Any thread may call this. It starts a dispatcher only when none is active.
     */
    public void post( T payload )
    {
        PooledPost<T> post = PooledPost.obtain( payload );
        synchronized( this ) {
            queue.offer( post );
            if (!draining) {
                draining = true;
                executor.execute( this );
            }
        }
    }

    @Override
    public void run()
    {
        try {
            //noinspection InfiniteLoopStatement
            for( ;; ) {
                // Stop executing until poster task finish
                synchronized( this ) {
                    // At the cap the dispatcher leaves. BackgroundPostTask restarts it when a slot
                    // frees.
                    if (runningTaskCount >= maxConcurrent) {
                        draining = false;
                        return;
                    }
                }

                PooledPost<T> post;
                synchronized( this ) {
                    post = queue.poll();
                    // no more data, then stop the poster thread
                    if (post == null) {
                        draining = false;
                        return;
                    }
                }

                // Count this post as running
                synchronized( this ) {
                    runningTaskCount++;
                    Log.i(TAG, "### start new post: " + post.payload + "runningTaskCount:" + runningTaskCount);
                }
                // Run the post in its own task
                executor.execute( new BackgroundPostTask( this, post ) );
            }
        } catch( Throwable e ) {
            // Also cleared when run() leaves by an exception, so a later post() or
            // finishing task can start a new dispatcher.
            synchronized( this ) {
                draining = false;
            }
            throw e;
        }
    }

}
