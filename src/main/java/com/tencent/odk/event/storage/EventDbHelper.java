/*
 * Defines the SQLite schema at version 1: an events table indexed on status, plus config, user and
 * io_stat tables. SQLiteOpenHelper calls onCreate for a new file, onDowngrade when the file
 * carries a higher version, and onUpgrade for a lower one. A downgrade drops and recreates every
 * table inside one transaction and then reports code 7001. An upgrade only logs and leaves the
 * schema as it is.
 */
package com.tencent.odk.event.storage;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.exception.ExceptionReportManager;

public class EventDbHelper extends SQLiteOpenHelper {
    private String dbName = "";
    private Context appContext = null;

    /**
     * The version is fixed at 1 and the default cursor factory is used; only the application
     * context is kept.
     */
    public EventDbHelper(Context context, String name) {
        super(context, name, null, 1);
        dbName = name;
        appContext = context.getApplicationContext();
    }


    /**
     * Drops every table and the status index that onCreate builds, so the next onCreate starts
     * from empty tables.
     */
    private void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS events ");
        db.execSQL("DROP TABLE IF EXISTS config ");
        db.execSQL("DROP TABLE IF EXISTS user ");
        db.execSQL("DROP INDEX IF EXISTS status_idx ");
        db.execSQL("DROP TABLE IF EXISTS io_stat ");
    }

    @Override
    public synchronized void close() {
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // 事件存储表，每条记录包含一个事件
        db.execSQL("create table if not exists events(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT, status INTEGER, send_count INTEGER, timestamp LONG)");
        db.execSQL("CREATE INDEX if not exists status_idx ON events(status)");

        //创建配置存储表
        db.execSQL("create table if not exists config(type INTEGER PRIMARY KEY NOT NULL, content TEXT, md5sum TEXT, version INTEGER)");

        //创建用户表。
        db.execSQL("create table if not exists user(uid TEXT PRIMARY KEY, user_type INTEGER, app_ver TEXT, ts LONG)");

        //创建IO统计量存储表
        db.execSQL("create table if not exists io_stat(event_id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, content TEXT)");


    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // If any statement throws, the transaction is never marked successful, so endTransaction
        // rolls it back and the old tables stay; the error is only logged.
        try {
            db.beginTransaction();
            dropAllTables(db);
            onCreate(db);
            db.setTransactionSuccessful();
        } catch (Throwable t) {
            OdkLog.errorWithThrowable("onDowngrade",t);
        } finally {
            db.endTransaction();
        }

        // The 7001 report is sent whether or not the rebuild succeeded.
        ExceptionReportManager.getInstance(appContext).reportExceptionWithTime(null, 7001, "current version is " + oldVersion + " down to version :" + newVersion, 0L);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        OdkLog.info("upgrade DB from oldVersion " + oldVersion
                + " to newVersion " + newVersion);
    }


}
