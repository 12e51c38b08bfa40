package com.lanvenex.cast.framework.hippy;

import com.tencent.mtt.hippy.adapter.sharedpreferences.HippySharedPreferencesAdapter;

import java.util.List;

/**
 * App storage that also serves the engine as its storage and shared preferences adapter.
 */
public interface HippyStorage extends com.tencent.mtt.hippy.adapter.storage.HippyStorageAdapter,
        HippySharedPreferencesAdapter {

    <K, V> void saveList(K key, List<V> value);

    /**
     * The stored list, or an empty one when nothing is stored.
     */
    <K, V> List<V> loadList(K key, Class<V> itemClass);
}
