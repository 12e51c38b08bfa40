package com.lanvenex.cast.business.record.db;

import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.List;

/**
 * Storage contract for the local video record list.
 */
public interface RecordStore {
    // 添加单个视频记录
    void addRecord(VideoInfo record);

    // 添加视频记录
    void addRecords(List<VideoInfo> records);

    // 删除单个视频记录
    void deleteRecord(VideoInfo record);

    // 删除视频记录
    void deleteRecords(List<VideoInfo> records);

    // 清除记录，isOnlyCover 为 true 时只清除有 cover id 的记录
    void clearRecords(boolean isOnlyCover);

    // 获取所有的记录
    List<VideoInfo> getRecords();

    // 通过cover id 或者 vid获取记录
    VideoInfo getRecordByKey(String cid, String vid);
}
