/*
 * Keeps video history records in a local greenDAO table through a VideoInfoDao that the
 * constructor takes from the shared DatabaseManager session. Writes use insert-or-replace, so a
 * record whose key already exists overwrites the stored row. List writes and deletes run in one
 * transaction. The add and delete methods ignore null and empty input. Lookups by cover id or vid
 * load the row keyed by that string's hashCode.
 */
package com.lanvenex.cast.business.record.db;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.dao.DatabaseManager;
import com.lanvenex.cast.dao.VideoInfoDao;

import java.util.ArrayList;
import java.util.List;

public class HistoryDbManager implements RecordStore {
    private VideoInfoDao videoInfoDao;

    public HistoryDbManager() {
        videoInfoDao = DatabaseManager.getInstance().getDaoSession().getVideoInfoDao();
    }

    @Override
    public void addRecord(VideoInfo record) {
        if (record == null) {
            return;
        }
        PLog.info("HistoryDbManager", "addRecord: " + record);
        videoInfoDao.insertOrReplace(record);
    }

    @Override
    public void addRecords(List<VideoInfo> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        videoInfoDao.insertOrReplaceInTx(records);
    }

    @Override
    public void deleteRecord(VideoInfo record) {
        if (record == null) {
            return;
        }
        videoInfoDao.delete(record);
    }

    @Override
    public void deleteRecords(List<VideoInfo> records) {
        if (records == null || records.isEmpty()) {
            return;
        }
        videoInfoDao.deleteInTx(records);
    }

    @Override
    public synchronized void clearRecords(boolean isOnlyCover) {
        // Reads the whole table first. With isOnlyCover true, only rows with a non-empty
        // c_cover_id are deleted and vid-only rows stay. The synchronized modifier only orders
        // this method against itself, since no other method here is synchronized.
        List<VideoInfo> records = getRecords();
        List<VideoInfo> tempRecords = new ArrayList<>();
        if (isOnlyCover) {
            if (records != null) {
                for (VideoInfo info : records) {
                    if (!TextUtils.isEmpty(info.c_cover_id)) {
                        tempRecords.add(info);
                    }
                }
            }
            records = tempRecords;
        }
        videoInfoDao.deleteInTx(records);
    }

    @Override
    public List<VideoInfo> getRecords() {
        PLog.info("HistoryDbManager", "getRecord: ");
        // loadAll runs twice: this list is only logged and a fresh load is returned.
        List<VideoInfo> records = videoInfoDao.loadAll();
        for (VideoInfo record : records) {
            PLog.info("HistoryDbManager", "getRecord: " + record);
        }
        return videoInfoDao.loadAll();
    }

    @Override
    public VideoInfo getRecordByKey(String cid, String vid) {
        // The key is the cid hashCode widened to long, so a negative hash gives a negative key.
        // The vid is used only when cid is null or empty, and a null vid then throws
        // NullPointerException.
        long key;
        if (!TextUtils.isEmpty(cid)) {
            key = cid.hashCode();
        } else {
            key = vid.hashCode();
        }
        return videoInfoDao.load(key);
    }
}
