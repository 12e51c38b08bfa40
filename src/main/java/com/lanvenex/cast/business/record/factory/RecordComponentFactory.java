/*
 * Supplies the default record components: HistoryDbManager as the store, HistoryCloudManager as
 * the cloud history API and MemoryRecordCache as the cache. Each call builds a new instance and
 * nothing is kept here, so callers that need one shared object must hold it themselves.
 */
package com.lanvenex.cast.business.record.factory;

import com.lanvenex.cast.business.record.cache.MemoryRecordCache;
import com.lanvenex.cast.business.record.cache.RecordCache;
import com.lanvenex.cast.business.record.db.HistoryDbManager;
import com.lanvenex.cast.business.record.db.RecordStore;
import com.lanvenex.cast.business.record.history.HistoryCloudApi;
import com.lanvenex.cast.business.record.history.HistoryCloudManager;

public final class RecordComponentFactory implements RecordFactory {

    @Override
    public RecordStore createRecordStore() {
        return new HistoryDbManager();
    }

    @Override
    public HistoryCloudApi createRecordHelper() {
        return new HistoryCloudManager();
    }

    @Override
    public RecordCache createRecordCache() {
        return new MemoryRecordCache();
    }
}
