/*
 * Stores exception reports in a per-process SQLite table so they can be sent later, and merges
 * repeats with the same md5 into one row's times counter. getInstance creates one helper and runs
 * initDatabase, which probes a write, resets the file if the probe fails, removes rows from other
 * SDK versions and trims the table once it holds over 5000 rows. saveException,
 * getOneStoredException and markSendFailed share sendingIds, the row ids handed out for sending.
 * Those rows are skipped when merging and when fetching until markSendFailed releases them.
 * cachedCount tracks the row count in memory and is adjusted by each insert and delete rather than
 * queried again.
 */
package com.tencent.odk.exception;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteFullException;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.utils.CommonUtils;
import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.device.DeviceInfo2;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;

public class ExceptionDbHelper extends SQLiteOpenHelper {

  /**
   * Volatile so the double-checked locking in getInstance sees a fully initialised helper.
   */
  private static volatile ExceptionDbHelper instance = null;
  /**
   * Set once in getInstance; resetDatabase needs it to delete the file.
   */
  private static String dbName;
  /**
   * 数据库准备就绪
   */
  private volatile Boolean dbReady = false;
  /**
   * Assigned by checkDbStatus; every query and write goes through this handle.
   */
  private SQLiteDatabase database;
  /**
   * Starts at the real count from countExceptions; compared against 5000 to decide when to trim.
   */
  private AtomicLong cachedCount = new AtomicLong(0);

  private ExceptionDbHelper(Context context, String name) {
    super(context, name, null, 1);
  }

  /**
   * Holds boxed Long ids from cursor.getLong, so contains and remove with a long argument match
   * through autoboxing.
   */
  private Set sendingIds = new HashSet(100);

  /**
   * Only the first call's context sets the database name; later calls return the existing helper
   * whatever context they pass.
   */
  public static ExceptionDbHelper getInstance(Context context) {

    if (instance == null) {
      synchronized (ExceptionDbHelper.class) {
        if (instance == null) {
          dbName = buildDbName(context);
          ExceptionDbHelper helper = new ExceptionDbHelper(context, buildDbName(context));
          helper.initDatabase(context);
          // Published only after initDatabase finishes, so a thread that reads a non-null instance
          // gets a probed, ready helper.
          instance = helper;
        }
      }
    }
    return instance;
  }

  /**
   * With test true, this only checks that the database opens; with false, it also inserts and
   * deletes a probe row inside a transaction that is committed only if both steps succeed.
   */
  private boolean checkDbStatus(boolean test) {
    try {
      database = getWritableDatabase();
    } catch (Throwable ex) {
      OdkLog.errorWithThrowable("checkDbStatus", ex);
      return false;
    }
    if (test) {
      return true;
    }
    boolean dbOk = false;
    try {
      ContentValues testValue = new ContentValues();
      testValue.put("content", "test");
      testValue.put("md5", "test");
      testValue.put("last_occur_time", System.currentTimeMillis());
      testValue.put("times", 1);
      testValue.put("sdk_version", "5.1.9.020");
      testValue.put("status", 2);

      database.beginTransaction();
      long insertId = database.insertOrThrow("exception", null, testValue);
      int deleteCount = database.delete("exception", "md5 = ?", new String[] {"test"});
      database.setTransactionSuccessful();
      // insertOrThrow throws instead of returning -1, so this mostly checks that the delete
      // removed the probe row.
      if (insertId > 0 && deleteCount > 0) {
        dbOk = true;
        OdkLog.info("db check ok");
      }
    } catch (SQLiteFullException e) {
      // A full disk still counts as usable, because resetting the file would not free space and
      // would lose stored rows.
      dbOk = true;
      OdkLog.warn("db is full");
    } catch (Throwable ex) {
      OdkLog.errorWithThrowable("checkDbStatus", ex);
    } finally {
      try {
        // Runs even when an earlier step threw, which rolls back an uncommitted probe; its own
        // failure is only logged.
        database.endTransaction();
      } catch (Exception ex) {
        OdkLog.warnWithThrowable("checkDbStatus endTransaction", ex);
      }
    }

    return dbOk;
  }

  /**
   * When the probe write fails, the file is deleted and reopened once; if that fails too, dbReady
   * stays false and save, delete and fetch all return early.
   */
  private void initDatabase(Context context) {

    if (!checkDbStatus(false)) {
      resetDatabase(context);
      // The retry after a reset checks only that the database opens, not that a write succeeds.
      if (!checkDbStatus(true)) {
        return;
      }
    }

    if (database == null) {
      return;
    }
    dbReady = true;
    // Runs before countExceptions, which then replaces cachedCount with the true count of the rows
    // that remain.
    deleteOtherSdkExceptions("5.1.9.020");
    countExceptions();
    if (cachedCount.get() > 5000L) {
      trimOldExceptions();
    }
  }

  private static String buildDbName(Context context) {
    String processName = DeviceInfo2.queryProcessName(context);
    // For a process named "app:push" the name is "odk_app:push_exception.db", so each process
    // keeps its own file.
    String sb = "odk" + '_' + processName + '_' + "exception" + '.' + "db";
    return sb;
  }

  private void resetDatabase(Context context) {
    if ((database != null) && database.isOpen()) {
      database.close();
      database = null;
    }
    // Closes first so the open handle does not keep the deleted file; the next checkDbStatus opens
    // a fresh database.
    context.deleteDatabase(dbName);
  }

  /**
   * Relies on hasSameExceptionLocally having loaded the id and times; a row with times 3 becomes 4
   * and its last_occur_time is set to now.
   */
  private void updateRecord(ExceptionRecord record) {
    ContentValues values = new ContentValues();
    values.put("times", record.getTimes() + 1);
    values.put("last_occur_time", System.currentTimeMillis());

    int num = database.update("exception", values, "_id=" + record.getId(), null);

    OdkLog.debug("update exception sending where _id = " + record.getId() + " md5 : " + record.getMd5() + " times "
        + values.getAsInteger("times") + " " + (num == 0 ? " failed " : " successful"));
  }

  /**
   * 判断本地是否已经有这个异常
   *
   * @param record 异常
   * @return true 已经有这个异常false no this exception
   */
  private boolean hasSameExceptionLocally(ExceptionRecord record) {

    Cursor cursor = null;

    try {
      cursor =
          database.query("exception", new String[] {"_id",
              "times"}, "md5=? ", new String[] {record.getMd5()}, null, null, null);

      if (CommonUtils.moveToFirstIfPresent(cursor)) {
        do {
          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          // Rows being sent are not merged into, so if every match is in flight the caller inserts
          // a new row instead.
          if (!sendingIds.contains(id)) {
            record.setId(id);
            record.setTimes(cursor.getInt(cursor.getColumnIndex("times")));
            return true;
          }
        } while (cursor.moveToNext());
      }
      return false;
    } catch (Throwable ex) {
      OdkLog.errorWithThrowable("localHasThisException", ex);
    } finally {
      CommonUtils.closeCursor(cursor);
    }
    return false;
  }

  private ContentValues toContentValues(ExceptionRecord record) {
    ContentValues values = new ContentValues();
    values.put("content", record.getContent());
    values.put("md5", record.getMd5());
    values.put("last_occur_time", record.getLastOccurTime());
    values.put("times", record.getTimes());
    // Every row is stamped with the current SDK version, which lets initDatabase delete rows
    // written by other versions.
    values.put("sdk_version", "5.1.9.020");
    values.put("status", 2);
    return values;

  }

  protected long countExceptions() {

    long count = DatabaseUtils.queryNumEntries(database, "exception");
    cachedCount.set(count);
    OdkLog.debug("there has " + count + " exception");
    return count;
  }

  protected void saveException(ExceptionRecord record) {
    if (!dbReady) {
      return;
    }
    // A match only bumps times and the time on the existing row, so the record's own content and
    // time are not stored.
    if (hasSameExceptionLocally(record)) {
      updateRecord(record);
      return;
    }

    ContentValues values = toContentValues(record);
    long id = database.insert("exception", null, values);

    // insert returns -1 on failure, and the count changes only when a row was really added.
    if (id != -1) {

      cachedCount.getAndIncrement();
      OdkLog.debug("save exception " + record + " successful");
    } else {
      OdkLog.debug("save exception " + record + " failed");
    }

    if (cachedCount.get() > 5000L) {
      trimOldExceptions();
    }
  }

  /**
   * 删除别的版本的异常
   */
  protected void deleteOtherSdkExceptions(String sdkVersion) {
    int deletedRows = database.delete("exception", "sdk_version !=? ", new String[] {sdkVersion});
    cachedCount.getAndAdd(-deletedRows);
    OdkLog.debug("delete last sdk exception " + deletedRows);
  }

  /**
   * The subquery takes the last_occur_time of the 501st-oldest row (offset 500, one row), and
   * every row at or before that time is deleted. With 5001 rows at distinct times, 501 go and 4500
   * stay; ties remove more. With 500 rows or fewer the subquery yields NULL and nothing is
   * deleted.
   */
  public void trimOldExceptions() {
    String sql = "last_occur_time <= (select last_occur_time from exception order by last_occur_time asc limit 500 , 1)";

    int deletedRows = database.delete("exception", sql, null);
    OdkLog.debug("delete too old exception " + deletedRows);
    cachedCount.getAndAdd(-deletedRows);
  }

  public void deleteException(ExceptionRecord record) {
    if (!dbReady) {
      return;
    }

    long id = record.getId();

    // The id comes from getOneStoredException, so it names the exact row that was sent.
    int deleteRows = database.delete("exception", "_id=" + id, null);
    cachedCount.getAndAdd(-deleteRows);
    OdkLog.debug("delete exception " + record.getId() + (deleteRows == 0 ? " failed" : " successful"));

  }

  public ExceptionRecord getOneStoredException() {
    if (!dbReady) {
      return null;
    }

    // With k ids in flight, the query reads the first 2k rows. For example, 3 in flight gives a
    // limit of 6, which leaves room for unclaimed rows even if all 3 in-flight rows are among
    // them.
    String limitSize = "1";

    if (sendingIds.size() != 0) {
      limitSize = String.valueOf(sendingIds.size() * 2);
    }

    Cursor cursor = null;
    try {
      cursor = database.query("exception", null, null, null, null, null, null, limitSize);

      if (CommonUtils.moveToFirstIfPresent(cursor)) {

        do {
          long id = cursor.getLong(cursor.getColumnIndex("_id"));
          // Returns the first row not already handed out, or null when every fetched row is in
          // flight, the database is not ready or the query fails.
          if (!sendingIds.contains(id)) {

            ExceptionRecord record = new ExceptionRecord();
            record.setId(id);
            record.setContent(cursor.getString(cursor.getColumnIndex("content")));
            record.setLastOccurTime(cursor.getLong(cursor.getColumnIndex("last_occur_time")));

            String md5Str = cursor.getString(cursor.getColumnIndex("md5"));
            record.setMd5(md5Str);
            int count = cursor.getInt(cursor.getColumnIndex("times"));
            record.setTimes(count);
            // Claimed before returning, so the next call skips this row until markSendFailed
            // releases it.
            sendingIds.add(id);
            OdkLog.debug("get one exception id :" + id + " md5: " + md5Str);
            return record;
          }

        } while (cursor.moveToNext());
      }

      return null;
    } catch (Throwable e) {
      OdkLog.errorWithThrowable("getOneStoredException", e);
    } finally {
      CommonUtils.closeCursor(cursor);
    }

    return null;
  }

  public void markSendFailed(ExceptionRecord record) {
    long id = record.getId();
    OdkLog.debug("exception id :" + record.getId() + " send failed ");
    // Releasing the id lets this row be fetched again or take merged repeats; the row itself stays
    // in the table.
    sendingIds.remove(id);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    String sql =
        "create table if not exists " + "exception"
            + "("
            + "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL"
            + ", "
            + "content"
            + " TEXT,"
            + "md5"
            + " TEXT, "
            + "last_occur_time"
            + " LONG, "
            + "occur_times"
            + " INTEGER, "
            + "sdk_version"
            + " TEXT, "
            + "status"
            + " INTEGER, "
            + "times"
            + " INTEGER)";

    db.execSQL(sql);

    db.execSQL("DROP INDEX IF EXISTS md5_idx");

    // This index on last_occur_time serves the ordered subquery in trimOldExceptions.
    db.execSQL("CREATE INDEX if not exists occur_time_idx" + " ON " + "exception" + "("
        + "last_occur_time" + ")");

  }

  @Override
  public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    // Any downgrade drops every stored exception and rebuilds the schema from scratch.
    db.execSQL("DROP TABLE IF EXISTS exception");
    db.execSQL("DROP INDEX IF EXISTS occur_time_idx");
    db.execSQL("DROP INDEX IF EXISTS md5_idx");
    onCreate(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
  }

}
