/*
 * Lazily opens the "app-db" database once per process and keeps a single DaoSession that callers
 * share through getInstance().getDaoSession().
 */
package com.lanvenex.cast.dao;

import android.database.sqlite.SQLiteDatabase;

import com.lanvenex.cast.base.utils.AppContext;

/**
 * 数据存储管理
 */

public class DatabaseManager {

    // greenDAO
    private SQLiteDatabase database;
    private DaoMaster daoMaster;
    private DaoSession daoSession;

    private static volatile DatabaseManager instance = null;

    private DatabaseManager() {
        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(
                    AppContext.getContext(), "app-db", null);

        // Opening here creates the file, or runs onCreate or onUpgrade as needed, so the table
        // exists before the master and session are built.
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();
    }

    public static DatabaseManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check, under the lock,
        // stops two racing threads from both constructing one.
        if (instance == null) {
            synchronized (DatabaseManager.class) {
                if (instance == null) {
                    instance = new DatabaseManager();
                }
            }
        }

        return instance;
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }
}
