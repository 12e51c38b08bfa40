/*
 * Stateless helpers for syncing video history. mergeRecords and getNewRecords index one list by
 * cover id, falling back to vid, and probe that index with each record of the other list. A record
 * with a non-empty cover id is matched only by cover id, never by vid. Other helpers order records
 * by view time, compute a rounded local-midnight timestamp, convert typed lists to and from
 * RecordBundle lists, and format scores. mergeRecords changes fields on the records it touches.
 */
package com.lanvenex.cast.business.record.utils;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.model.BxbkInfo;
import com.lanvenex.cast.business.record.model.PgcInfo;
import com.lanvenex.cast.business.record.model.RecordBundle;
import com.lanvenex.cast.business.record.model.StarInfo;
import com.lanvenex.cast.business.record.model.TeamInfo;
import com.lanvenex.cast.business.record.model.TopicInfo;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.video.model.OttTagImage;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordCommonUtils {
    private static final String TAG = "RecordCommonUtils";
    /**
     * 按 cover id 或 vid 匹配两份记录，返回有变化、需要更新的记录
     * */
    public static List<VideoInfo> mergeRecords(List<VideoInfo> dst, List<VideoInfo> src) {
        List<VideoInfo> filterRecords = new ArrayList<>();
        // Returns an empty list, never null, when either side is null or empty.
        if (dst == null || dst.isEmpty() || src == null || src.isEmpty()) {
            return filterRecords;
        }
        // Records with neither a cover id nor a vid are left out of both maps. A later duplicate
        // key replaces the earlier entry.
        Map<String, VideoInfo> videoAlbumMap = new HashMap<>(src.size());
        Map<String, VideoInfo> videoItemMap = new HashMap<>(src.size());
        for (VideoInfo localRecord : src) {
            if (!TextUtils.isEmpty(localRecord.c_cover_id)) {
                videoAlbumMap.put(localRecord.c_cover_id, localRecord);
            } else if (!TextUtils.isEmpty(localRecord.v_vid)) {
                videoItemMap.put(localRecord.v_vid, localRecord);
            }
        }
        // A dst record without a src partner is skipped.
        for (VideoInfo skipRecord : dst) {
            VideoInfo defaultObj = null;
            if (!TextUtils.isEmpty(skipRecord.c_cover_id)) {
                defaultObj = videoAlbumMap.get(skipRecord.c_cover_id);
            } else if (!TextUtils.isEmpty(skipRecord.v_vid)) {
                defaultObj = videoItemMap.get(skipRecord.v_vid);
            }
            if (defaultObj == null) {
                continue;
            }
            // The matched src record always takes dst's view_vid_long, even when nothing else
            // changes and it is not returned.
            defaultObj.view_vid_long = skipRecord.view_vid_long;
            // When dst was viewed later, dst is returned after taking display fields from src;
            // otherwise src is returned after taking fields from dst. For example, src viewTime
            // 100 and dst viewTime 200 return dst, but only if needsUpdate finds a differing
            // display field.
            if (defaultObj.viewTime < skipRecord.viewTime) {
                if (needsUpdate(defaultObj, skipRecord, false)) {
                    skipRecord.ottTags = defaultObj.ottTags;
                    skipRecord.score = defaultObj.score;
                    skipRecord.episode_updated = defaultObj.episode_updated;
                    // Here the title comes from src only when dst has no pid. The other branch
                    // uses the opposite test and copies the title from dst when src has a pid.
                    if (TextUtils.isEmpty(skipRecord.pid)) {
                        skipRecord.c_title = defaultObj.c_title;
                    }
                    skipRecord.c_second_title = defaultObj.c_second_title;
                    skipRecord.c_publish_date = defaultObj.c_publish_date;
                    // Sets bit 0x20 on every returned record and keeps the other operate bits.
                    skipRecord.operate = skipRecord.operate | 0x20;
                    filterRecords.add(skipRecord);
                }
            } else if (needsUpdate(defaultObj, skipRecord, true)) {
                // v_title is copied only when both records point at the same vid.
                if (TextUtils.equals(defaultObj.v_vid, skipRecord.v_vid)) {
                    defaultObj.v_title = skipRecord.v_title;
                }
                if (!TextUtils.isEmpty(defaultObj.pid)) {
                    defaultObj.c_title = skipRecord.c_title;
                }
                // operate is first replaced by dst's value and then gets bit 0x20 set.
                defaultObj.operate = skipRecord.operate;
                defaultObj.iSubType = skipRecord.iSubType;
                defaultObj.operate = defaultObj.operate | 0x20;
                defaultObj.c_pic_url = skipRecord.c_pic_url;
                defaultObj.c_pic3_url = skipRecord.c_pic3_url;
                filterRecords.add(defaultObj);
            }
        }
        return filterRecords;
    }

    /**
     * 按照view_time降序
     */
    public static void sortByViewTime(List<VideoInfo> oldVideoInfoList) {
        //对历史记录按时间降序
        Collections.sort(oldVideoInfoList,
                (o1, o2) -> Integer.compare(o2.viewTime, o1.viewTime));
    }

    /**
     * 获取当天零点的时间（秒），按100秒四舍五入取整
     */
    public static int getTodayTime() {
        // Formatting today as a date and parsing it back drops the time of day. This gives local
        // midnight in milliseconds in the default time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        long longTs = 0L;
        try {
            Date date = sdf.parse(sdf.format(new Date()));
            longTs = date.getTime();
        } catch (ParseException e) {
            // On a parse failure longTs stays 0, so the method returns 0.
            PLog.error(TAG, "getTodayTime ParseException:" + e.getMessage());
        }
        // Converts to seconds, then rounds to the nearest multiple of 100 with halves going up.
        // For example 1049 becomes 1000 and 1050 becomes 1100.
        longTs /= 1000;
        long remainder = longTs % 100;
        if (remainder >= 50) {
            return (int)(longTs + (100 - remainder));
        } else {
            return (int)(longTs - remainder);
        }
    }

    /**
     * 比较VideoInfo有没有变化，需要更新UI的字段比较
     * 比较字段列表：
     * 1、推荐标签
     * 2、评分
     * 3、剧集更新状态文本
     * 4、第二标题
     * 5、发布信息文本
     * 6、vid和视频时长（仅 highViewTime 为 true 时）
     *
     * @param highViewTime 为 true 时还比较 vid 和 v_time
     * */
    private static boolean needsUpdate(VideoInfo origin, VideoInfo info, boolean highViewTime) {
        if (origin == null || info == null) {
            return false;
        }
        // Tag changes count only when origin has tags. If origin's tag list is null or empty, a
        // change in info's tags is ignored.
        boolean needsUpdate = origin.ottTags != null && !origin.ottTags.isEmpty()
                && isOttTagsDifferent(origin.ottTags, info.ottTags);
        // TextUtils.equals treats two nulls as equal. The else branch resets the flag, so when
        // highViewTime is false only these five checks decide the result.
        if (needsUpdate // OttTags changed
                || !TextUtils.equals(origin.episode_updated, info.episode_updated)
                || !TextUtils.equals(origin.score, info.score)
                || !TextUtils.equals(origin.c_second_title, info.c_second_title)
                || !TextUtils.equals(origin.c_publish_date, info.c_publish_date)) {
            needsUpdate = true;
        } else {
            needsUpdate = false;
        }
        // This step can only turn the result to true, never back to false.
        if (highViewTime) {
            if (needsUpdate || !TextUtils.equals(origin.v_vid, info.v_vid)
                    || !TextUtils.equals(origin.v_time, info.v_time)) {
                needsUpdate = true;
            }
        }
        return needsUpdate;
    }

    /**
     * The lists count as the same only when both are non-null, have the same size and match at
     * every position on picture URL, height, width and tag type, so order matters. Two empty lists
     * are the same; a null list or a size mismatch is always different.
     */
    public static boolean isOttTagsDifferent(ArrayList<OttTagImage> ottTags1, ArrayList<OttTagImage> ottTags2) {
        boolean isSame = false;
        if (ottTags1 != null && ottTags2 != null && ottTags1.size() == ottTags2.size()) {
            for (int i = 0; i < ottTags1.size(); i++) {
                if (!TextUtils.equals(ottTags1.get(i).strPicUrl, ottTags2.get(i).strPicUrl)
                        || ottTags1.get(i).height != ottTags2.get(i).height
                        || ottTags1.get(i).width != ottTags2.get(i).width
                        || ottTags1.get(i).tagImageTyp != ottTags2.get(i).tagImageTyp) {
                    // Returns true at the first position that does not match.
                    return !isSame;
                }
            }
            isSame = true;
        }
        return !isSame;
    }

    /**
     * 比较内存和远端，获取远端有而内存中没有的记录
     * */
    public static List<VideoInfo> getNewRecords(List<VideoInfo> memory, List<VideoInfo> remote) {
        List<VideoInfo> filterRecords = new ArrayList<>();
        // An empty remote gives an empty list. An empty or null memory gives a new list holding
        // every remote record.
        if (remote == null || remote.isEmpty()) {
            return filterRecords;
        }
        if (memory == null || memory.isEmpty()) {
            filterRecords.addAll(remote);
            return filterRecords;
        }
        // The memory index uses the same cover-id-then-vid keys as mergeRecords.
        Map<String, VideoInfo> videoAlbumMap = new HashMap<>(memory.size());
        Map<String, VideoInfo> videoItemMap = new HashMap<>(memory.size());
        for (VideoInfo localRecord : memory) {
            if (!TextUtils.isEmpty(localRecord.c_cover_id)) {
                videoAlbumMap.put(localRecord.c_cover_id, localRecord);
            } else if (!TextUtils.isEmpty(localRecord.v_vid)) {
                videoItemMap.put(localRecord.v_vid, localRecord);
            }
        }
        // A remote record is new when its key is missing from memory, and remote records with
        // neither a cover id nor a vid are never returned. For example, a remote record with cover
        // id X is new even if memory holds an entry with the same vid but no cover id.
        for (VideoInfo skipRecord : remote) {
            VideoInfo defaultObj = null;
            if (!TextUtils.isEmpty(skipRecord.c_cover_id)) {
                defaultObj = videoAlbumMap.get(skipRecord.c_cover_id);
                if (defaultObj == null) { // 无此记录
                    filterRecords.add(skipRecord);
                }
                continue;
            } else if (!TextUtils.isEmpty(skipRecord.v_vid)) {
                defaultObj = videoItemMap.get(skipRecord.v_vid);
                if (defaultObj == null) { // 无此记录
                    filterRecords.add(skipRecord);
                }
                continue;
            }
        }
        return filterRecords;
    }
    /**
     * Fills the one bundle field that matches each record's exact runtime class, so a subclass
     * matches nothing. Null entries are skipped, but a record of a class not listed still adds an
     * empty bundle. A null input returns null.
     */
    public static <T> ArrayList<RecordBundle> wrapRecords(ArrayList<T> records) {
        if (records == null) {
            return null;
        }
        ArrayList<RecordBundle> list = new ArrayList<>();
        for (T record : records) {
            if (record == null || record.getClass() == null) {
                continue;
            }
            RecordBundle recordBundle = new RecordBundle();
            if (record.getClass().equals(VideoInfo.class)) {
                recordBundle.videoInfo = (VideoInfo) record;
            } else if (record.getClass().equals(TopicInfo.class)) {
                recordBundle.topicInfo = (TopicInfo) record;
            } else if (record.getClass().equals(StarInfo.class)) {
                recordBundle.starInfo = (StarInfo) record;
            } else if (record.getClass().equals(BxbkInfo.class)) {
                recordBundle.bxbkInfo = (BxbkInfo) record;
            } else if (record.getClass().equals(TeamInfo.class)) {
                recordBundle.teamInfo = (TeamInfo) record;
            } else if (record.getClass().equals(PgcInfo.class)) {
                recordBundle.pgcInfo = (PgcInfo) record;
            }
            list.add(recordBundle);
        }
        return list;
    }

    /**
     * Takes the field matching clazz from each bundle, so a bundle of another kind adds a null
     * entry and the output keeps the input length. A clazz that is not listed gives an empty list,
     * and a null input returns null.
     */
    public static <T> ArrayList<T> unwrapRecords(ArrayList<RecordBundle> bundleList, Class<T> clazz) {
        if (bundleList == null) {
            return null;
        }
        ArrayList<T> list = new ArrayList<>();
        for (RecordBundle bundle : bundleList) {
            if(clazz.equals(VideoInfo.class)) {
                list.add((T) bundle.videoInfo);
            } else if (clazz.equals(TopicInfo.class)) {
                list.add((T) bundle.topicInfo);
            } else if (clazz.equals(StarInfo.class)) {
                list.add((T) bundle.starInfo);
            } else if (clazz.equals(BxbkInfo.class)) {
                list.add((T) bundle.bxbkInfo);
            } else if (clazz.equals(TeamInfo.class)) {
                list.add((T) bundle.teamInfo);
            } else if (clazz.equals(PgcInfo.class)) {
                list.add((T) bundle.pgcInfo);
            }
        }
        return list;
    }

    /**
     * 评分转换成保留一位小数的形式，整数补".0"
     */
    public static String formatScore(String score) {
        // Null or empty scores are returned unchanged.
        if (!TextUtils.isEmpty(score)) {
            int index = score.indexOf(".");
            // For example "8" becomes "8.0" and "8.56" is cut to "8.5" without rounding, while
            // "8.5" and "8." stay as they are.
            if (index < 0) {
                score += ".0";
            } else if (index < score.length() - 2) {//超过1位小数的，只保留1位，不四舍五入
                score = score.substring(0, index + 2);
            }
        }
        return score;
    }
}
