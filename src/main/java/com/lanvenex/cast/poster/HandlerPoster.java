/*
 * Delivers queued payloads on a given Looper's thread by calling accept, taking them in the order
 * set by the supplied comparator. post adds a pooled wrapper to the priority queue and sends a
 * message only when none is outstanding. handleMessage drains the queue until it is empty or the
 * time slice is used up, then sends itself another message so other work on the looper can run.
 * The scheduled flag is shared under this object's lock and records whether a drain message is
 * pending.
 */
package com.lanvenex.cast.poster;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;

import java.util.Comparator;
import java.util.PriorityQueue;

/**
 * post payload to a handler's thread to unblock the current thread. This poster will invoke payload subscriber method in a handler's looper thread, like UI thread.
 *
 */
public abstract class HandlerPoster<T> extends Handler implements PostConsumer<T>
{
    private final PriorityQueue<PooledPost<T>> queue;
    private final int timeSliceMillis;
    /**
     * True while a drain message is queued or being handled, so concurrent post calls send at most
     * one message.
     */
    private boolean scheduled;

    public HandlerPoster( Looper looper, int timeSliceMillis, Comparator<PooledPost<T>> postComparator )
    {
        super( looper );
        this.timeSliceMillis = timeSliceMillis;
        queue = new PriorityQueue<>( 10, postComparator );
    }

    public void post( T payload )
    {
        PooledPost<T> post = PooledPost.obtain( payload );
        synchronized( this ) {
            queue.offer( post );
            if (!scheduled) {
                scheduled = true;
                // sendMessage returns false when the message cannot be queued, for example when
                // the looper is quitting; post then throws.
                if (!sendMessage( obtainMessage() )) {
                    throw new IllegalStateException( "Could not send handler message" );
                }
            }
        }
    }

    @Override
    public void handleMessage( Message msg )
    {
        // Stays scheduled only when another message was sent for the rest of the queue
        boolean rescheduled = false;
        try {
            long started = SystemClock.uptimeMillis();
            for( ; ; ) {
                PooledPost<T> post;
                synchronized( this ) {
                    post = queue.poll();
                    if (post == null) {
                        scheduled = false;
                        return;
                    }
                }
                Log.i("HandlerPoster", "### start new post: " + post.payload);
                accept( post.payload );
                PooledPost.recycle( post );

                long timeInMethod = SystemClock.uptimeMillis() - started;
                // The check runs after each payload, so a slice can overrun by one delivery; with
                // a 10 ms slice and three 4 ms payloads, the third ends at 12 ms and triggers a
                // new message.
                if (timeInMethod >= timeSliceMillis) {
                    Log.i("HandlerPoster", "time slice exausts");
                    if (!sendMessage( obtainMessage() )) {
                        throw new IllegalStateException( "Could not send handler message" );
                    }
                    rescheduled = true;
                    return;
                }
            }
        } finally {
            synchronized( this ) {
                // scheduled stays true only when another message was sent; an empty queue, or an
                // exception thrown from accept, leaves it false.
                scheduled = rescheduled;
            }
        }
    }
}
