/*
 * Turns each playback position message from TVStatusManager into a VideoInfo record and hands it
 * to HistoryManager.putRecord, and raises HistoryUpdateEvent when the player reports stop. Times
 * arrive in milliseconds and are stored in seconds. A position within the last five seconds counts
 * as finished, and a counter shared across messages flags about every sixty-first record for
 * immediate upload.
 */
package com.lanvenex.cast.business.record;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.transport.TVStatusManager;
import com.lanvenex.cast.transport.listener.TransportListener;
import com.lanvenex.cast.transport.model.PlayerStatus;
import com.lanvenex.cast.transport.model.VideoInfo2;
import com.tencent.mtt.hippy.common.HippyMap;

class PlaybackRecordListener implements TransportListener {
    private static final long PLAY_TAIL_AS_END = 5 * 1000;

    /**
     * Grows by 5 per message and resets once past 300, so messages 61, 122 and so on carry operate
     * 1. It is shared across videos and not reset when the video changes.
     */
    private int syncCounter = 0;

    private boolean hasVideoId(VideoInfo2 info) {
        if (info == null) return false;
        return !TextUtils.isEmpty(info.cid) || !TextUtils.isEmpty(info.vid);
    }

    private VideoInfo toVideoInfo(VideoInfo2 video) {
        VideoInfo info = new VideoInfo(video.cid, video.vid);
        info.c_title = video.cidTitle;
        info.v_title = video.vidTitle;
        // Example: a maxPos of 125400 ms gives v_tl "125".
        info.v_tl = video.maxPos / 1000L + ""; // 单位是ms
        // Seconds since the epoch, cast to int.
        info.viewTime = (int) (System.currentTimeMillis() / 1000L);

        // Clamped so that negative start or end times are stored as 0.
        info.head_time = Math.max(video.startTime / 1000, 0);
        info.tail_time = Math.max(video.endTime / 1000, 0);
        return info;
    }

    public void register() {
        TVStatusManager.getInstance().addListener(this);
    }

    /**
     * 更新播放状态
     */
    @Override
    public void onMessage(VideoInfo2 video) {
        PLog.info("HistoryUpdater", "onPosSync, vid:" + video.vid + ", pos:" + video.curPos);
        if (!hasVideoId(video)) return;
        VideoInfo videoInfo = toVideoInfo(video);

        // 如果尾部时长内,都算作播放完成
        if (video.maxPos - video.curPos < PLAY_TAIL_AS_END) {
            // Example: maxPos 600000 and curPos 596000 differ by 4000 ms, under 5000, giving "-2";
            // curPos 500000 would store "500".
            videoInfo.v_time = "-2";
        } else {
            videoInfo.v_time = video.curPos / 1000L + "";
        }

        // 每次累加5，超过300时立即上传一次
        syncCounter += 5;
        // operate 为1代表立即上传
        if (syncCounter > 300) {
            syncCounter = 0;
            videoInfo.operate = 1;
        } else {
            videoInfo.operate = 0;
        }
        HistoryManager.getInstance().putRecord(videoInfo);

    }

    @Override
    public void onNotify(PlayerStatus status) {
        if ("stop".equalsIgnoreCase(status.status)) {
            new HistoryUpdateEvent().sendEvent(new HippyMap());
        }
    }
}
