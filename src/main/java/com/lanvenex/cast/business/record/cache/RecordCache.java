/*
 * Contract for storing VideoInfo history items by cover id or vid. The keepVid flag of clear
 * decides whether vid-keyed items are kept.
 */
package com.lanvenex.cast.business.record.cache;

import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.List;

public interface RecordCache {

    void put(VideoInfo video);

    void putAll(List<VideoInfo> videos);

    void remove(VideoInfo video);

    void removeAll(List<VideoInfo> videos);

    void clear(boolean keepVid);

    List<VideoInfo> getAll();

    VideoInfo getByCoverId(String coverId);

    VideoInfo getVideo(String coverId, String vid);
}
