/*
 * Keeps statistic and exception events in a local SQLite table named events, plus an io_stat
 * table, with one database file per process. The public methods check their input and hand the
 * database work to job objects queued on taskQueue; those jobs reach back into the package-private
 * fields db, storedCount, sendingCount, idIndexMap and statusValues. A row has status 1 while
 * waiting and 2 while being sent. storeEvents inserts rows, markEventsSending sets them to 2,
 * DeleteSentEventsTask removes them after sending, and RecoverSendingEventsTask returns them to 1.
 * The queueing methods return at once when enabled is false.
 */
package com.tencent.odk.event.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.os.Build;
import android.text.TextUtils;
import android.util.Base64;
import android.util.SparseArray;

import com.tencent.odk.StatConfig;
import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.Md5Utils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.client.utils.ResultCallback;
import com.tencent.odk.client.utils.Rc4Codec;
import com.tencent.odk.client.utils.TaskQueue;
import com.tencent.odk.client.utils.ThreadPools;
import com.tencent.odk.device.DeviceInfo2;
import com.tencent.odk.device.ReportLimits;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stores statistic events in a local SQLite database.
 */
public class SqliteEventStore{
    /** db instance */
    SQLiteDatabase db;
    /**  application context */
    Context appContext;
    /**  db name */
    private String dbName;
    /**  db manage helper */
    private EventDbHelper dbHelper;
    /**  thread-pool to queue storage jobs */
    private TaskQueue taskQueue = new TaskQueue(ThreadPools.dbPool);
    /**  Update status contentValues */
    ContentValues statusValues = new ContentValues(1);
    /***  total stored event count in db */
    AtomicLong storedCount = new AtomicLong(-1);
    /** source of the temporary index given to new events */
    private AtomicInteger sequence = new AtomicInteger(0);
    /** <index,_id> event temp id */
    SparseArray idIndexMap = new SparseArray(1000);
    /**  sending event count in db */
    AtomicInteger sendingCount = new AtomicInteger(0);
    /**  only one instance,volatile prevents instruction reorder*/
    private static volatile SqliteEventStore instance = null;
    /** Max count to delete a time */
    private int maxClearCount;
    /**
     * Read by the queueing methods without locking; volatile makes a change made on one thread
     * visible to callers on other threads.
     */
    volatile boolean enabled = true;

    /**
     * Double-checked locking: the unlocked check spares later calls the lock, and the second check
     * inside the lock stops two threads that both saw null from building two stores. Only the
     * context of the first successful call is used; contexts passed later are ignored.
     */
    public static SqliteEventStore getInstance(Context ctx) {

        if (instance == null) {

            synchronized (SqliteEventStore.class) {// add lock

                if (instance == null) {

                    instance = new SqliteEventStore(ctx);
                }
            }
        }
        return instance;
    }

    private SqliteEventStore(Context ctx) {
        if (ctx == null) {
            throw new IllegalArgumentException("sqlite init context can not be null");
        }
        try {
            // The application context lives as long as the process, so keeping it avoids holding a
            // shorter-lived context. The given context is kept only when it has no application
            // context.
            Context inCtx = ctx.getApplicationContext();
            if (inCtx == null) {
                inCtx = ctx;
            }
            appContext = inCtx;

            //Delete threshold 5% of total count
            maxClearCount = StatConfig.getMaxStoreEventCount() / 20;

            // The rest of the setup is handed to DelayedLoadJob through taskQueue, the same queue
            // that every storage job here uses.
            taskQueue.execute(new DelayedLoadJob(this));

        } catch (Throwable t) {
            OdkLog.errorWithThrowable("sqlitedao init", t);
            ExceptionReportManager.getInstance(ctx).reportException(t, 1001, "sqlite dao init exception: " + t.toString());
         }
    }

    /**
     * Reads up to limit events that are waiting to be sent.
     */
    List queryEvents(int limit) {
        Cursor c = null;
        List eventList = new ArrayList();
        try {
            long qs = System.nanoTime();
            // Only status 1 rows are read, so events already marked sending are not picked up
            // twice. limit becomes the SQL LIMIT string, and with no ORDER BY the rows come in
            // whatever order SQLite returns them.
            c = db.query("events", null, "status=1", null, null, null, null, Integer.toString(limit));
            long cs = CommonUtils.bytesToMegabytes(System.nanoTime() - qs);
            if (cs > ReportLimits.getSlowThresholdMs()) {
                ExceptionReportManager.getInstance( StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "queryEvent excute too long  " + cs + " ms", storedCount.get());
            }

            // Columns are looked up by name for each row, and each content value is decoded back
            // from its stored form before it goes into the EventRecord.
            if (CommonUtils.moveToFirstIfPresent(c)) {
                do {
                    long id = c.getLong(c.getColumnIndex("event_id"));
                    String content = decodeContent(c.getString(c.getColumnIndex("content")));
                    int status = c.getInt(c.getColumnIndex("status"));
                    int sendCount = c.getInt(c.getColumnIndex("send_count"));
                    long timestamp = c.getLong(c.getColumnIndex("timestamp"));
                    eventList.add(new EventRecord(id, content, status, sendCount, timestamp));
                } while (c.moveToNext());
            }

            // The cursor is still open here, so getCount is read before the finally block closes
            // it.
            IoStatCollector.onQuery(appContext, (c == null ? 0 : c.getCount()), cs == 0 ? 1 : cs, storedCount.get());
        } catch (Throwable t) {
            OdkLog.errorWithThrowable("queryEvent", t);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportException(t, 7003, "queryEvent " + t.toString());
        } finally {
            CommonUtils.closeCursor(c);
        }
        return eventList;
    }

    /**
     * Opens the database and, unless create is set, checks that a row can be written and deleted.
     * @param create only open the database
     * @return boolean true: db full or ok, false: others 
     */
    boolean checkDbStatus(boolean create) {
        try {
            // db is assigned only here, so checkDbStatus must run before any method that uses db,
            // and init must already have created dbHelper.
            db = dbHelper.getWritableDatabase();
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("checkDbStatus", e);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(e, 7003, "checkDbStatus  " + e.toString(), storedCount.get());
            return false;
        }

        if (create) {
            return true;
        }
        boolean flag = false;
        try {
            ContentValues cv = new ContentValues();
            cv.put("content", "test");
            cv.put("send_count", 0);
            cv.put("status", 1);
            cv.put("timestamp", System.currentTimeMillis());

            // The insert and delete of the test row share one transaction, and the check passes
            // only when both report a row.
            db.beginTransaction();
            long id = db.insertOrThrow("events", null, cv);
            int row = db.delete("events", "content = ?", new String[] { "test" });
            db.setTransactionSuccessful();
            if ((id <= 0) || (row <= 0)) {

            } else {
                flag = true;
                OdkLog.info("db check ok");
            }
        } catch (SQLiteFullException full) {
            OdkLog.warn("db is full");
            flag = true;
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("checkDbStatus", e);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(e, 7003, "checkDbStatus  " + e.toString(), storedCount.get());
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                OdkLog.errorWithThrowable("checkDbStatus endTransaction ", t);
                ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(t, 7003, "checkDbStatus  endTransaction " + t.toString(), storedCount.get());
            }
        }
        return flag;
    }

    /**
     * Decodes content read from the database; returns the input unchanged on failure.
     * @param encoded
     * @return
     */
    public static String decodeContent(String encoded) {
        if (encoded == null) {
            return null;
        }

        // android.util.Base64 exists only from API level 8, so older systems store and read
        // content as plain text. encodeContent makes the same test, so both directions stay in
        // step.
        if(Build.VERSION.SDK_INT<8)
        {
        	return encoded;
        }

        // Reverses encodeContent: Base64 decoding first, then Rc4Codec.rc4DecryptPrimary, then
        // UTF-8 text. If any step throws, the error is reported and the string is returned as it
        // was read.
        try {
            byte[] src = encoded.getBytes("UTF-8");
            byte[] decodedSrc = Base64.decode(src, Base64.DEFAULT);
            byte[] encodeKey1 = Rc4Codec.rc4DecryptPrimary(decodedSrc);
            encoded = new String(encodeKey1, "UTF-8");
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("decode error", e);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportException(e, 1004, "sqlite decode error " + e.toString());
        }
        return encoded;
    }

    /**
     * Marks the given events as sending and increases their send count.
     * @param events
     */
    int markEventsSending(List events) {
        int sum = 0;
        long ms = System.nanoTime();
        try {
            ContentValues cv = new ContentValues(1);
            db.beginTransaction();
            // Each event is updated by its own event id, so a record must carry a real id, as
            // those built by queryEvents do; an id matching no row gives 0 and is reported.
            // send_count becomes the record's count plus one, so 2 becomes 3.
            for (EventRecord m : (List<EventRecord>) events) {
                cv.clear();
                cv.put("status", 2);
                cv.put("send_count", m.getSendCount() + 1);
                String where = "event_id = " + m.getEventId();
                int row = db.update("events", cv, where, null);
                sum += row;
                if (row == 0) {
                    String msg = "sendingEvent failed , selection : " + where + " send times = " + (m.getSendCount() + 1);
                    OdkLog.error(msg);
                    ExceptionReportManager.getInstance( StatEngine.getAppContext()).reportExceptionWithTime(null,
                        7006, msg, storedCount.get());
                } else {
                    sendingCount.getAndAdd(row);
                    OdkLog.debug( "sendingEvent event " + where + " send times = " + (m.getSendCount() + 1) + " successful ");
                }
            }
            // All updates are committed together only when the loop ends without an exception;
            // otherwise endTransaction rolls them back.
            db.setTransactionSuccessful();
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("sendingEvent", e);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(e, 7003, "sendingEvent " + e.toString(), storedCount.get());
        } finally {
            try {
                db.endTransaction();
            } catch (Throwable t) {
                OdkLog.errorWithThrowable("sendingEvent endTransaction", t);
                ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(t, 7003, "sendingEvent endTransaction " + t.toString(), storedCount.get());
            }

        }

        long cs = CommonUtils.bytesToMegabytes(System.nanoTime() - ms);
        if (cs > ReportLimits.getSlowThresholdMs()) {
            ExceptionReportManager.getInstance( StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "sendingEvent excute too long  " + cs + " ms", storedCount.get());
        }

        // events.size() is the expected count and sum is the actual one, the same pair that the
        // delete, insert and recover tasks report.
        IoStatCollector.onUpdate(appContext, events.size(), sum, cs);

        return sum;
    }

    /**
     * Encodes content before it is stored; returns the input unchanged on failure.
     * 
     * @param origin 
     * @return
     */
    public static String encodeContent(String origin) {

        if (origin == null) {
            return null;
        }

        if (Build.VERSION.SDK_INT < 8) {
            return origin;
        }

        // The UTF-8 bytes go through Rc4Codec.rc4EncryptPrimary and then Base64, so the binary
        // result fits a TEXT value. If any step throws, the plain text is returned and stored
        // instead.
        try {
            byte[] src = origin.getBytes("UTF-8");
            byte[] twiceIntSrc = Rc4Codec.rc4EncryptPrimary(src);
            byte[] base64EncryptSrc = Base64.encode(twiceIntSrc, Base64.DEFAULT);
            origin = new String(base64EncryptSrc, "UTF-8");
        } catch (Throwable e) {
            OdkLog.errorWithThrowable("encode error", e);
            ExceptionReportManager.getInstance( StatEngine.getAppContext()).reportException(e, 1003, "sqlite encode error " + e.toString());
        }
        return origin;
    }

    /**
     * Closes the open database and deletes its file.
     */
    void deleteDatabase(Context ctx) {
        // The database is closed before its file is removed, and db is set to null so the closed
        // handle is not used again.
        if (db != null && db.isOpen()) {
            db.close();
            db = null;
        }
        ctx.deleteDatabase(dbName);
    }

    /**
     * Sets every sending event back to waiting.
     */
    final void recoverAllSendingEvents() {
        statusValues.put("status", 1);

        long s = System.nanoTime();
        // Every row with status 2 returns to 1 in one update. sendingCount is not changed here,
        // and the updated count is passed to IoStatCollector as both the expected and the actual
        // count.
        int deleteCount = db.update("events", statusValues, "status=2", null);
        long now = System.nanoTime();
        OdkLog.debug("recoveryAllSendingEvent " + deleteCount);
        long cs = CommonUtils.bytesToMegabytes(now - s);
        IoStatCollector.onUpdate(appContext, deleteCount, deleteCount, cs);
        if (cs > ReportLimits.getSlowThresholdMs())
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "recoveryAllSendingEvent excute too long  " + cs + " ms", storedCount.get());

    }

    /**
     * Counts the rows of the events table.
     */
    final long countDbEvents() {
        // Counts the table rows directly instead of reading storedCount.
        return DatabaseUtils.queryNumEntries(db, "events");
    }

    /**
     * Deletes the oldest events once the store has reached its maximum size.
     */
    final int clearOverData() {
        if (storedCount.get() < StatConfig.getMaxStoreEventCount()) {
            return 0;
        }
        OdkLog.debug("Too many events stored in db " + storedCount.get());
        int deleteCount = 0;

        // The subquery picks the (maxClearCount + 1)-th smallest event_id, and every row below it
        // is deleted, which is maxClearCount rows when ids are unique. Example: a maximum of 10000
        // gives maxClearCount 500 (10000 / 20), so 500 rows go. With no more rows than
        // maxClearCount the subquery yields NULL and nothing is deleted; a maximum below 20 makes
        // maxClearCount 0.
        String where = "event_id< (select event_id from events order by event_id asc limit " + maxClearCount + " , 1)";
        long s = System.nanoTime();
        deleteCount = db.delete("events", where, null);
        long now = System.nanoTime();
        // storedCount falls by what was actually deleted, not by maxClearCount, so a short delete
        // is not over-counted.
        storedCount.getAndAdd(-deleteCount);
        if (deleteCount != maxClearCount) {
            String msg = "clearOverDataSync failed , need delete count is " + maxClearCount + " , real delete count is " + deleteCount;
            OdkLog.error(msg);
            ExceptionReportManager.getInstance( StatEngine.getAppContext()).reportExceptionWithTime(null,
                7006, msg, storedCount.get());
        } else {
            OdkLog.info("clearOverData Delete " + deleteCount + " events in db.");
        }
        long cs = CommonUtils.bytesToMegabytes(now - s);
        if (cs > ReportLimits.getSlowThresholdMs()) {
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(null, 7004, "clearOverData excute too long " + cs + " ms", storedCount.get());
        }

        IoStatCollector.onDelete(appContext, maxClearCount, deleteCount, cs);
        return deleteCount;
    }

    /**
     * async clear overflow data
     */
    final void clearOverDataAsync() {
        // The cleanup runs as a ClearOverDataTask on taskQueue, and clearOverData checks the limit
        // again when it runs.
        taskQueue.execute(new ClearOverDataTask(this, "clearOverDataAsync"));
    }

    ResultCallback callback = new IoStatSendCallback(this);
    /**
     * Creates the io_stat table and trims it when it holds more than 100 rows.
     */
    final void initIoStatTable() {
        try {
            db.execSQL("create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)");
            // This count is what clearIoStatAsync tests before it queues a SendOneIoStatJob.
            ioStatCount = (int) DatabaseUtils.queryNumEntries(db, "io_stat");
            OdkLog.debug("there has " + ioStatCount + " in io_stat table");
            // Example: 130 stored rows exceed 100, so clearIoStatOverflow removes the 20 rows with
            // the smallest ids, leaving 110.
            if (ioStatCount > 100) {
                clearIoStatOverflow();
            }
        } catch (Exception e) {
            OdkLog.errorWithThrowable("initIoStatTable operator", e);
            ExceptionReportManager.getInstance(StatEngine.getAppContext()).reportExceptionWithTime(e, 7003, "initIoStatTable operator " + e.toString(), storedCount.get());
        }
    }

    /**
     * clear overflow data
     */
    final void clearIoStatOverflow() {
        // As in clearOverData, the subquery finds the 21st smallest event_id and every row below
        // it is deleted, which is 20 rows when the table holds more than 20. Here event_id is the
        // AUTOINCREMENT key created in initIoStatTable.
        int deleted = db.delete("io_stat", "event_id< (select event_id from io_stat order by event_id asc limit 20 , 1)", null);
        OdkLog.debug("delete " + deleted + " record from io_stat table");
    }

    /*-----------------------------------------------------------------------------------------------------------*/

    /**
     * @return number of events stored in the database
     */
    public long getStoredEventCount() {
        // storedCount starts at -1, and the code here changes it only by adding or subtracting.
        return storedCount.get();
    }

    /**
     * Builds the database name for this process and package and creates the helper.
     */
    public void init(Context context) {
        // The name is built once and kept, but the helper is created anew on every call, and
        // checkDbStatus opens whichever helper is current.
        if (TextUtils.isEmpty(dbName)) {
            String packageName = context.getPackageName();
            // The process name and an MD5 of the package name go into the file name, so each
            // process of the app writes its own database file.
            dbName = "tencent_odk_" + DeviceInfo2.getProcessName(context) + "_" + Md5Utils.md5String(packageName) + ".db";
        }
        dbHelper = new EventDbHelper(context, dbName);
    }



    
    /**
     * Stores exception content asynchronously.
     * 
     * @param content
     *            content to store
     */
    public void saveException(String content) {

	if(!enabled)
	{
	    return;
	}

	// The content is encoded and the row built here, so the timestamp is the time saveException
	// was called; only the insert is left to InsertCrashTask.
	ContentValues cv = new ContentValues();
	cv.put("content", encodeContent(content));
	cv.put("send_count", 0);
	cv.put("status", 1);

	cv.put("timestamp", System.currentTimeMillis());
	InsertCrashTask insertCrashTask = new InsertCrashTask(this, "insertExceptionAsync", cv, content);
	taskQueue.execute(insertCrashTask);
    }

    /**
     * Deletes events that were sent.
     * @param events
     *            will be delete.
     */
    public void deleteSentEvents(List events) {

	if(!enabled) {
	    return;
	}

	// An empty list returns early, which also keeps DeleteSentEventsTask from building an id list
	// with no entries.
	if (events == null || events.size() == 0) {
	    return;
	}

	DeleteSentEventsTask deleteSentEventTask = new DeleteSentEventsTask(this, "deleteSentEvent", events);
	taskQueue.execute(deleteSentEventTask);
    }

    /**
     * Stores events asynchronously; when sending is set they are stored as sending.
     * 
     * @param es
     *            will be store.
     */
    public void storeEvents(List es, boolean sending) {

	if(es == null || es.size() == 0) {
	    return;
	}

	if(!enabled) {
	    return;
	}

	// Indexes come from one shared counter and start at 1, since the first call turns sequence 0
	// into index 1, so the events given to this store get distinct indexes. InsertEventsTask maps
	// each index to its row id in idIndexMap.
	for(EventRecord e : (List<EventRecord>) es) {
	    e.setIndex(sequence.getAndIncrement() + 1);
	    // Events already being sent are stored with status 2 and one send counted, and the sending
	    // flag makes InsertEventsTask raise sendingCount for them.
	    if(sending) {
		e.setStatus(2);
		e.setSendCount(1);
	    }
	}


	InsertEventsTask insertEventsTask = new InsertEventsTask(this, "storeEvents failed", es, sending);
	taskQueue.execute(insertEventsTask);
    }

    /**
     * Queues sending of stored events that are not being sent yet.
     */
    public void sendStoredEvents() {

	if(!enabled) {
	    return;
	}

	// Nothing is queued when the store is empty, when every stored event is already sending, or
	// when sendingCount has reached ReportLimits.getMaxSendCount(). Example: 50 stored and 50
	// sending returns here; 50 stored and 30 sending goes on if 30 is below the limit.
	if (storedCount.get() == 0L || storedCount.get() == sendingCount.get() || sendingCount.get() >= ReportLimits.getMaxSendCount()) {
	    return;
	}

	// Pending io stat rows are queued ahead of the event batch job.
	clearIoStatAsync();
	EventBatchSendJob queryEventsJob = new EventBatchSendJob(this, "sendStoredEvent");
	taskQueue.execute(queryEventsJob);
    }

    /**
     * Sets the given sending events back to waiting.
     * 
     * @param events
     *            will be recover.
     */
    public void recoverSendingEvents(List events) {

	if(!enabled) {
	    return;
	}

	if (events == null || events.size() == 0) {
	    return;
	}

	// The list size becomes the expected update count that RecoverSendingEventsTask compares its
	// result with.
	int size = events.size();
	RecoverSendingEventsTask recoverSendingEventTask = new RecoverSendingEventsTask(this, "recoverySendingEvent", events, size);
	taskQueue.execute(recoverSendingEventTask);
    }

    /** buffer io stat count */
    volatile int ioStatCount = 0;
    /**
     * Queues a job for the stored io stat rows when there are any.
     */
    protected void clearIoStatAsync() {
	if(!enabled) {
	    return;
	}

	// ioStatCount stays 0, its starting value, until initIoStatTable counts the table, and while
	// it is 0 no SendOneIoStatJob is queued.
	if (ioStatCount == 0) {
	    return;
	}

	SendOneIoStatJob sendOneIoStatJob = new SendOneIoStatJob(this, "");

	taskQueue.execute(sendOneIoStatJob);
    }

    /**
     * Stores io stat content asynchronously.
     * 
     * @param ioStat
     */
    protected void saveIoStatContent(String ioStat) {
	if(!enabled) {
	    return;
	}

	// Unlike event content, the io stat string is not encoded here; it goes to InsertIoStatJob as
	// given.
	InsertIoStatJob insertIoStatJob = new InsertIoStatJob(this, "saveIoStatContent", ioStat);
	taskQueue.execute(insertIoStatJob);
    }

}
