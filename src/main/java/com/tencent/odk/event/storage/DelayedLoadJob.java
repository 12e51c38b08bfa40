/*
 * Prepares the SQLite event store and restores its counters from disk. execute is reached through
 * StoreJob.run, so it only starts while store5.enabled is already true. Every failure path below
 * sets enabled to false, which makes each later StoreJob on the same store return at once. On
 * success it loads the stored event count and reports it to StatEngine. For a database that passed
 * its first check, it then calls clearOverData and recoverAllSendingEvents, and it sets up the
 * io_stat table when event reporting is on.
 */
package com.tencent.odk.event.storage;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.tencent.odk.client.utils.OdkLog;
import com.tencent.odk.event.dispatch.StatEngine;
import com.tencent.odk.exception.ExceptionReportManager;

import java.io.File;

/**
 * Initialize store , schedule resend
 */
class DelayedLoadJob extends StoreJob {
    final SqliteEventStore store5;

    public DelayedLoadJob(SqliteEventStore store) {
        super(store, "DelayedLoadJob");
        this.store5 = store;
    }

    /**
     * Returns true when the free bytes on the data partition are below 32768. For example,
     * 4096-byte blocks with 7 available give 28672, so it returns true. SDK 18 and later use the
     * long getters, and older releases use the int ones.
     */
    @SuppressLint("NewApi")
    private boolean isDiskSpaceLow() {
        File root = Environment.getDataDirectory();
        StatFs s = new StatFs(root.getPath());
        long size = 0;
        long avail = 0;
        if (android.os.Build.VERSION.SDK_INT >= 18) {
            size = s.getBlockSizeLong();
            avail = s.getAvailableBlocksLong();
        } else {
            size = s.getBlockSize();
            avail = s.getAvailableBlocks();
        }
        if (size * avail < 32768) {
            return true;
        }
        return false;
    }

    @Override
    public void execute() {
        this.store5.init(store5.appContext);
        // The space check runs only below SDK 21. A low partition reports code 1002, disables the
        // store and skips every database check below.
        if (android.os.Build.VERSION.SDK_INT < 21) {
            if (isDiskSpaceLow()) {
                ExceptionReportManager.getInstance(store5.appContext).reportException(null, 1002, "there is no space in data partition, this will lost all local cache! ");
                this.store5.enabled = false;
                return;
            }
        }
        boolean dbCleared = false;
        // A failed first check gets one rebuild: delete the file, init again, then check with
        // true. A second failure deletes the file again, reports 1002 and disables the store. A
        // pass marks the database as rebuilt.
        if (!this.store5.checkDbStatus(false)) {
            this.store5.deleteDatabase(this.store5.appContext);
            this.store5.init(store5.appContext);
            if (!this.store5.checkDbStatus(true)) {
                this.store5.deleteDatabase(this.store5.appContext);
                ExceptionReportManager.getInstance(store5.appContext).reportException(null, 1002, "sqlite db can not use , this will lost all local cache! ");
                this.store5.enabled = false;
                return;
            } else {
                dbCleared = true;
            }
        }

        // Even after passing the checks, a null db disables the store with code 1001 instead of
        // leaving it enabled.
        if (this.store5.db == null) {
            OdkLog.error("sqlitedao init mdatabase is null");
            ExceptionReportManager.getInstance(store5.appContext).reportException(null, 1001, "sqlite dao init database is null");
            this.store5.enabled = false;
            return;
        }
        this.store5.enabled = true;

        long N = 0l;
        // After a rebuild the count stays 0 without a query.
        if (!dbCleared) { // 数据库是有效的才需要初始化这几个变量
            N = this.store5.countDbEvents();
        }
        OdkLog.info("init local store has " + N + " records, dbRebuild : " + dbCleared);
        // storedCount seeds the value that EventBatchSendJob compares against sendingCount.
        this.store5.storedCount.set(N);

        // 发送缓存消息
        StatEngine.getInstance(null).reportEventCount(N);
        if (!dbCleared) {
            this.store5.clearOverData();
            //若本地缓存有数据的话先将上次发送中的发送中设置为未发送
            this.store5.recoverAllSendingEvents();
        }

        //清理和初始化ioStat
        if (StatEngine.getInstance(store5.appContext).isEventReportEnabled()) {
            this.store5.initIoStatTable();
        }
    }
}
