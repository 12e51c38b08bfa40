/*
 * Declares how the record module obtains its store, its cloud history API and its cache, and
 * leaves the concrete types to implementations.
 */
package com.lanvenex.cast.business.record.factory;

import com.lanvenex.cast.business.record.cache.RecordCache;
import com.lanvenex.cast.business.record.db.RecordStore;
import com.lanvenex.cast.business.record.history.HistoryCloudApi;

public interface RecordFactory {
    RecordStore createRecordStore();

    HistoryCloudApi createRecordHelper();

    RecordCache createRecordCache();
}
