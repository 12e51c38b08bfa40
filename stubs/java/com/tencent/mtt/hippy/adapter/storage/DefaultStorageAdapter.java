package com.tencent.mtt.hippy.adapter.storage;

import android.content.Context;

/**
 * Stand-in for Hippy's default storage adapter, not the real library.
 */
public class DefaultStorageAdapter implements HippyStorageAdapter {
    protected final Context context;

    /**
     * Keeps only the context and stores nothing, unlike Hippy's SQLite-backed adapter.
     */
    public DefaultStorageAdapter(Context context) {
        this.context = context;
    }
}
