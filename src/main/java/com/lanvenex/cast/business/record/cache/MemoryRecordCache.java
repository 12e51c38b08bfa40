/*
 * Keeps VideoInfo items in memory, keyed by cover id when one is set and otherwise by vid. Both
 * maps are static, so every instance reads and writes the same data. remove and getVideo choose
 * the key the same way put does, so an item is looked up where it was stored.
 */
package com.lanvenex.cast.business.record.cache;

import android.text.TextUtils;

import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MemoryRecordCache implements RecordCache {
    private static final Map<String, VideoInfo> coverCache = new HashMap<>();
    private static final Map<String, VideoInfo> vidCache = new HashMap<>();

    @Override
    public synchronized void put(VideoInfo video) {
        if (video == null) {
            return;
        }
        // An item with both ids goes only into coverCache, and one with neither id is dropped. A
        // repeated key replaces the earlier item.
        if (!TextUtils.isEmpty(video.c_cover_id)) {
            coverCache.put(video.c_cover_id, video);
        } else if (!TextUtils.isEmpty(video.v_vid)) {
            vidCache.put(video.v_vid, video);
        }
    }

    @Override
    public synchronized void putAll(List<VideoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (VideoInfo item : list) {
            put(item);
        }
    }

    @Override
    public synchronized void remove(VideoInfo video) {
        if (video == null) {
            return;
        }
        if (!TextUtils.isEmpty(video.c_cover_id)) {
            coverCache.remove(video.c_cover_id);
        } else if (!TextUtils.isEmpty(video.v_vid)) {
            vidCache.remove(video.v_vid);
        }
    }

    @Override
    public synchronized void removeAll(List<VideoInfo> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (VideoInfo item : list) {
            remove(item);
        }
    }

    @Override
    public synchronized void clear(boolean keepVid) {
        coverCache.clear();
        // With keepVid true, only cover-keyed items are removed and vid-keyed items stay.
        if (!keepVid) {
            vidCache.clear();
        }
    }

    @Override
    public synchronized List<VideoInfo> getAll() {
        // Returns a new list with cover-keyed items first, then vid-keyed ones, each group in
        // HashMap order.
        List<VideoInfo> list = new ArrayList<>();
        list.addAll(coverCache.values());
        list.addAll(vidCache.values());
        return list;
    }

    @Override
    public synchronized VideoInfo getByCoverId(String coverId) {
        // The empty vid means only coverCache is searched, so an empty coverId yields null.
        return getVideo(coverId, "");
    }

    @Override
    public VideoInfo getVideo(String coverId, String vid) {
        if (!TextUtils.isEmpty(coverId)) {
            return coverCache.get(coverId);
        } else if (!TextUtils.isEmpty(vid)) {
            return vidCache.get(vid);
        } else {
            return null;
        }
    }
}
