/*
 * Process-wide lazy holder of one writable database named core-db and one AccountDaoSession over
 * it, both created on the first getInstance call.
 */
package com.lanvenex.cast.framework.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

public class DaoManager {
    private AccountDatabase daoMaster;

    private AccountDaoSession daoSession;
    private SQLiteDatabase database;

    /**
     * volatile lets the double-checked lock in getInstance publish the fully built instance to
     * other threads.
     */
    private static volatile DaoManager instance = null;

    private DaoManager(Context context) {
        AccountDatabase.SchemaOpenHelper helper = new AccountDatabase.DropOnUpgradeHelper(context, "core-db", null);

        database = helper.getWritableDatabase();
        daoMaster = new AccountDatabase(database);
        daoSession = daoMaster.newSession();
    }

    /**
     * Only the first caller's context is used; context arguments on later calls are ignored.
     */
    public static DaoManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DaoManager.class) {
                if (instance == null) {
                    instance = new DaoManager(context);
                }
            }
        }
        return instance;
    }

    public AccountDaoSession getDaoSession() {
        return daoSession;
    }
}
