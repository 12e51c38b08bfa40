/*
 * Reuses wrapper objects that carry payloads through the posters. obtain takes the most recently
 * recycled wrapper, or allocates one if the pool is empty. recycle clears the payload and keeps at
 * most 1000 wrappers. The static pool is guarded by its own lock.
 */
package com.lanvenex.cast.poster;

import java.util.ArrayList;
import java.util.List;

public final class PooledPost<T>
{
    private static final List<PooledPost> pool = new ArrayList<>();

    T payload;

    private PooledPost( T payload )
    {
        this.payload = payload;
    }

    public T getPayload() {
        return payload;
    }

    static <T> PooledPost<T> obtain( T payload )
    {
        synchronized( pool ) {
            int pendingPostCount = pool.size();
            if (pendingPostCount > 0) {
                PooledPost<T> pendingPost = pool.remove( pendingPostCount - 1 );
                pendingPost.payload = payload;
                return pendingPost;
            }
        }
        return new PooledPost<>( payload );
    }

    static void recycle( PooledPost post )
    {
        post.payload = null;
        synchronized( pool ) {
            // When 1000 wrappers are already pooled, extra ones are simply dropped.
            if (pool.size() < 1000) {
                pool.add( post );
            }
        }
    }
}
