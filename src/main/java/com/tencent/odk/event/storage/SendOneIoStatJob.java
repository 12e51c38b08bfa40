/*
 * Takes the io_stat row with the lowest event_id, deletes it, and posts its content to
 * StatConfig.getBossReportUrl() when event reporting is enabled. store4.ioStatCount, raised by
 * InsertIoStatJob, gates the query and is lowered for each row taken. Replies go to
 * store4.callback.
 */
package com.tencent.odk.event.storage;

import android.database.Cursor;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.HttpSender;
import com.tencent.odk.event.dispatch.StatEngine;

class SendOneIoStatJob extends StoreJob {
    final SqliteEventStore store4;

    SendOneIoStatJob(SqliteEventStore store, String name) {
        super(store, name);
        this.store4 = store;
    }

    @Override
    public void execute() {
        // A zero in-memory count skips the database read entirely.
        if (store4.ioStatCount == 0) {
            return;
        }
        Cursor cursor = null;
        try {
            //获取一个IoStat并删除该记录
            cursor = store4.db.query(
                    "io_stat",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "event_id",
                    "1");

            if (CommonUtils.moveToFirstIfPresent(cursor)) {
                int eventId = cursor.getInt(cursor
                        .getColumnIndex("event_id"));
                // The row is deleted before the upload. It is gone even if the send fails or
                // reporting is disabled, and the count drops to match.
                store4.db.delete("io_stat", "event_id"
                        + " = " + eventId, null);

                String content = cursor.getString(cursor
                        .getColumnIndex("content"));
                store4.ioStatCount--;
                //若不允许端上上报则不发送请求
                if (StatEngine.getInstance(null).isEventReportEnabled()) {
                    HttpSender.sendPostWithCallback(StatConfig.getBossReportUrl(),
                            content.getBytes(),
                            store4.callback);
                }
            }
        } finally {
            // The cursor is closed in finally, on every way out of the method.
            CommonUtils.closeCursor(cursor);
        }
    }
}
