/*
 * Inserts one exception row whose columns saveException already filled and encoded. It counts the
 * row in storedCount only when SQLiteDatabase.insert returns a row id rather than -1. The row gets
 * no idIndexMap entry and is not counted as sending.
 */
package com.tencent.odk.event.storage;

import android.content.ContentValues;

import com.tencent.odk.client.utils.OdkLog;

/**
 * Inserts one prepared exception row.
 */
class InsertCrashTask extends StoreJob {

	final SqliteEventStore dao;
	final ContentValues cv;
	final String content;

	InsertCrashTask(SqliteEventStore dao, String desc, ContentValues cv, String content) {
		super(dao, desc);
		this.dao = dao;
		this.cv = cv;
		this.content = content;

	}

	@Override
	public void execute() {
		if (dao.db.insert("events", null, cv) != -1) {
			dao.storedCount.getAndIncrement();
			OdkLog.debug("insert crash :" + content + "  sussccessful");
		}
	}
}
