package com.lanvenex.cast.framework.core.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
 */
public class AccountDatabase extends AbstractDaoMaster {

    public AccountDatabase(SQLiteDatabase db) {
        this(new StandardDatabase(db));
    }

    public AccountDatabase(Database db) {
        // Schema version 1 must equal the version passed in SchemaOpenHelper, or the upgrade path
        // runs.
        super(db, 1);
        registerDaoClass(AccountInfoDao.class);
    }

    public AccountDaoSession newSession() {
        // Session identity scope: within one session, repeated loads of the same row return one
        // cached object.
        return new AccountDaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public AccountDaoSession newSession(IdentityScopeType type) {
        return new AccountDaoSession(db, type, daoConfigMap);
    }

    /**
     * Calls {@link AccountInfoDao#createTable(Database, boolean)}
     */
    public static void createAllTables(Database db, boolean ifNotExists) {
        AccountInfoDao.createTable(db, ifNotExists);
    }

    /**
     * Calls {@link AccountInfoDao#dropTable(Database, boolean)}
     */
    public static void dropAllTables(Database db, boolean ifExists) {
        AccountInfoDao.dropTable(db, ifExists);
    }

    /**
     * Helper class to create a DAO database. Will use simple upgrades as it will delete all existing tables and then recreates them.
     */
    public static class DropOnUpgradeHelper extends SchemaOpenHelper {

        public DropOnUpgradeHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Drops, then recreates. Every row is lost, not migrated.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * A {@link DatabaseOpenHelper} that takes care of calling {@link AccountDatabase#createAllTables(Database, boolean)} in {@link DatabaseOpenHelper#onCreate(Database)}.
     */
    public static abstract class SchemaOpenHelper extends DatabaseOpenHelper {

        public SchemaOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // The version number here decides when onUpgrade is called for existing databases.
            super(context, name, factory, 1);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version 1");
            // Passes false because onCreate runs only on a new database, where no table exists
            // yet.
            AccountDatabase.createAllTables(db, false);
        }
    }
}
