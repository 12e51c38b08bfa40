/*
 * Inserts one IO statistics string into io_stat and counts it in store3.ioStatCount, which
 * SendOneIoStatJob reads and decrements.
 */
package com.tencent.odk.event.storage;

import android.content.ContentValues;

/**
 * 存储IO统计量信息
 */
class InsertIoStatJob extends StoreJob {
    final SqliteEventStore store3;
    final String content;

    InsertIoStatJob(SqliteEventStore store, String name, String c) {
        super(store, name);
        this.store3 = store;
        this.content = c;

    }

    @Override
    public void execute() {
        ContentValues ioStatData = new ContentValues();
        ioStatData.put("content", content);

        long rowId = store3.db.insert("io_stat", null, ioStatData);

        // insert returns -1 on failure, so only stored rows are counted. Once the count goes past
        // 100, clearIoStatOverflow runs.
        if (rowId != -1){
            store3.ioStatCount++;
            if(store3.ioStatCount> 100){
                store3.clearIoStatOverflow();
            }
        }
    }
}
