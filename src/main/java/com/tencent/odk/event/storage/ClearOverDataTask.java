package com.tencent.odk.event.storage;

/**
 * Runs the overflow cleanup of the event store.
 */
class ClearOverDataTask extends StoreJob {
	final SqliteEventStore dao;

	ClearOverDataTask(SqliteEventStore dao, String desc) {
		super(dao, desc);
		this.dao = dao;
	}

	@Override
	public void execute() {
		dao.clearOverData();
	}
}
