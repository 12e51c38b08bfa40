/*
 * Sorts a list of VideoInfo history items into groups: items with a cover id, items viewed from
 * the today time on, items from the six days before it, and older items. The base filter copies
 * each item that accept approves into a new list. Three subclasses replace filter with their own
 * loop that compares viewTime against RecordCommonUtils.getTodayTime(). Every filter returns null
 * for a null list and never changes its input.
 */
package com.lanvenex.cast.business.record;

import android.text.TextUtils;

import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.record.utils.RecordCommonUtils;

import java.util.ArrayList;
import java.util.List;

public abstract class RecordFilter {

    /**
     * These are shared instances; the subclasses keep no state, so one instance of each serves all
     * callers.
     */
    static final RecordFilter filter = new CoverIdFilter();
    static final RecordFilter filter2 = new FutureFilter();
    static final RecordFilter weekFilter = new WeekFilter();
    static final RecordFilter expiredFilter = new ExpiredFilter();

    /**
     * The base filter calls this once per element, so elements must be non-null when a subclass
     * reads their fields.
     */
    protected abstract boolean accept(VideoInfo videoInfo);

    public List<VideoInfo> filter(List<VideoInfo> list) {
        if (list == null) {
            return null;
        }
        List<VideoInfo> result = new ArrayList<>();
        for (VideoInfo item : list) {
            if (accept(item)) {
                result.add(item);
            }
        }
        return result;
    }

    static class CoverIdFilter extends RecordFilter {
        @Override
        protected boolean accept(VideoInfo videoInfo) {
            return !TextUtils.isEmpty(videoInfo.c_cover_id);
        }
    }

    static class FutureFilter extends RecordFilter {
        @Override
        protected boolean accept(VideoInfo videoInfo) {
            return false;
        }

        @Override
        public List<VideoInfo> filter(List<VideoInfo> input) {
            if (input == null) {
                return null;
            }
            int todayTime = RecordCommonUtils.getTodayTime();
            List<VideoInfo> result = new ArrayList<>();

            // The scan stops at the first item older than todayTime, so the input must be ordered
            // by viewTime from newest to oldest; every item after that one is dropped unchecked.
            for (VideoInfo videoInfo : input) {
                if (videoInfo.viewTime < todayTime) {
                    break;
                }
                result.add(videoInfo);
            }
            return result;
        }
    }

    static class WeekFilter extends RecordFilter {
        @Override
        protected boolean accept(VideoInfo videoInfo) {
            return false;
        }

        @Override
        public List<VideoInfo> filter(List<VideoInfo> input) {
            if (input == null) {
                return null;
            }
            int todayTime = RecordCommonUtils.getTodayTime();
            // 518400 seconds are six days
            int weekTime = todayTime - 518400;
            List<VideoInfo> result = new ArrayList<>();

            // Keeps items with weekTime <= viewTime < todayTime. With todayTime 1000000, weekTime
            // is 481600: an item at 1000050 is skipped, one at 500000 is kept, and one at 400000
            // ends the loop, which relies on newest-first order.
            for (VideoInfo videoInfo : input) {
                if (videoInfo.viewTime < weekTime) {
                    break;
                }
                if (videoInfo.viewTime < todayTime) {
                    result.add(videoInfo);
                }
            }
            return result;
        }
    }

    static class ExpiredFilter extends RecordFilter {

        @Override
        protected boolean accept(VideoInfo videoInfo) {
            return false;
        }

        @Override
        public List<VideoInfo> filter(List<VideoInfo> input) {
            if (input == null) {
                return null;
            }
            // 518400 seconds are six days
            int expiredTime = RecordCommonUtils.getTodayTime() - 518400;
            List<VideoInfo> result = new ArrayList<>();

            // There is no break here, so order does not matter: every item whose viewTime is
            // before expiredTime is kept, wherever it sits.
            for (VideoInfo videoInfo : input) {
                if (videoInfo.viewTime < expiredTime) {
                    result.add(videoInfo);
                }
            }
            return result;
        }
    }
}
