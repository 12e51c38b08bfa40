package com.lanvenex.cast.poster;

import android.util.Log;

/**
 * Runs one post of a BackgroundPoster on its executor.
 */
class BackgroundPostTask implements Runnable
{

    final BackgroundPoster poster;
    final PooledPost item;

    BackgroundPostTask( BackgroundPoster queue, PooledPost i )
    {
        poster = queue;
        item = i;
    }

    @Override
    public void run()
    {
        try {
            // Deliver the payload on the executor thread
            poster.accept( item.payload );
        } finally {
            // Recycle this task object and make it reusable.
            PooledPost.recycle( item );
            // Locking the poster keeps the count and the draining flag consistent with post() and
            // run().
            synchronized( poster ) {
                // Decrease this count
                poster.runningTaskCount--;
                // A slot has just freed. If the dispatcher quit at the cap while posts still wait, it
                // is started again.
                if (poster.draining == false && !poster.queue.isEmpty()) {
                    Log.i(BackgroundPoster.TAG, "### re-active BackgroundPoster");
                    poster.draining = true;
                    // We have queued data, re-start the poster thread
                    poster.executor.execute( poster );
                }
                Log.i(BackgroundPoster.TAG, "### post: " + this + " end, runningTaskCount:" + poster.runningTaskCount);
            }
        }
    }
}
