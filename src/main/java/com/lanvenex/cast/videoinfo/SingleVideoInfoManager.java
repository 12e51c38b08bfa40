/*
 * Fetches single-episode video info for a list of video ids in pages of
 * SUB_VIDEO_REQUEST_ITEM_MAX_NUM (32) and reports each page to a SingleVideoCallback.
 * loadSubVideoList drops empty ids from the first page, joins the rest into one vids parameter and
 * sends a SubVideoRequest. After the response or error, SubVideoRequestListener calls
 * loadSubVideoList again with the unsent remainder, so pages are fetched one at a time. The
 * reqFrom tag is passed unchanged to every page.
 */
package com.lanvenex.cast.videoinfo;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkRequest;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.utils.CollectionUtils;
import com.lanvenex.cast.business.video.model.VideoSection;
import com.lanvenex.cast.business.video.model.VideoSectionList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//请求多个vid单集接口的流程类
public class SingleVideoInfoManager {
    /**
     * Both methods carry isFinalPage, which is true only for the page after which no further
     * request is made.
     */
    public interface SingleVideoCallback {
        void onVideosLoaded(List<VideoSection> list, boolean isFinalPage);

        void onError(String error, boolean isFinalPage);
    }

    /**
     * 加载单个vid的回调流程
     *
     * @param vid
     * @param callback
     */
    public void loadSubVideos(String vid, SingleVideoCallback callback, String reqFrom) {
        // A null or empty vid sends nothing and never calls the callback.
        if (!TextUtils.isEmpty(vid)) {
            loadSubVideoList(Collections.singletonList(vid), callback, reqFrom);
        }
    }

    /**
     * 加载多个vid的回调流程
     * @param vidList
     * @param callback
     */
    public void loadSubVideoList(List<String> vidList, SingleVideoCallback callback, String reqFrom) {
        if (!CollectionUtils.isEmpty(vidList)) {
            ArrayList<String> filterVidList = new ArrayList<>();
            // Empty ids are dropped but still use up slots in the 32-entry page, so a page may
            // carry fewer than 32 ids.
            for (int i = 0; i < vidList.size() && i < SubVideoRequest.SUB_VIDEO_REQUEST_ITEM_MAX_NUM; i++) {
                if (!TextUtils.isEmpty(vidList.get(i))) {
                    filterVidList.add(vidList.get(i));
                }
            }

            // Each id is followed by "%2B", and the three trailing characters are cut when the
            // request is built. For example, a and b give "a%2Bb%2B", which becomes "a%2Bb".
            StringBuffer vids = new StringBuffer();
            for (String vid : filterVidList) {
                vids.append(vid).append("%2B");
            }

            // If every id in the page was empty, nothing is sent, and the later pages are not
            // requested either.
            if (!TextUtils.isEmpty(vids)) {
                //  传入ResponseCallback<VideoSectionList>
                NetworkRequest<VideoSectionList> request = new SubVideoRequest("",
                        vids.substring(0, vids.length() - 3), 0, "", "", reqFrom);

                // The remainder starts at index 32 of the original list, however many ids were
                // filtered out of this page.
                if (vidList.size() > SubVideoRequest.SUB_VIDEO_REQUEST_ITEM_MAX_NUM) {
                    List<String> remainingVidList = vidList.subList(SubVideoRequest.SUB_VIDEO_REQUEST_ITEM_MAX_NUM,
                            vidList.size());
                    request.enqueue(new SubVideoRequestListener(callback, remainingVidList, reqFrom));
                } else {
                    request.enqueue(new SubVideoRequestListener(callback, null, reqFrom));
                }
            }
        }
    }

    private class SubVideoRequestListener implements ResponseCallback<VideoSectionList> {
        private boolean mIsFinalPage;
        private ArrayList<String> mRemainingVidList = null;
        private SingleVideoCallback callback;
        private String reqFrom;

        private SubVideoRequestListener(SingleVideoCallback callback, List<String> remainingVidList, String reqFrom) {
            this.callback = callback;
            this.reqFrom = reqFrom;
            if (!CollectionUtils.isEmpty(remainingVidList)) {
                mRemainingVidList = new ArrayList<>(remainingVidList);
            }
            // Fixed at construction: a page is final exactly when nothing is left to request after
            // it.
            mIsFinalPage = (mRemainingVidList == null || mRemainingVidList.isEmpty());
        }

        @Override
        public void onResponse(VideoSectionList videoSectionList) {
            PLog.info("SingleVideoInfoManager", "SubVideoRequest " +
                    "onResponse mIsFinalPage:" + mIsFinalPage + " mStrReqFrom:" + reqFrom);
            // A non-final page with no sections is not reported. The final page is always
            // reported, with an empty list in place of missing sections, so the caller still gets
            // the completion signal.
            if ((!CollectionUtils.isEmpty(videoSectionList.sections) || mIsFinalPage)
                    && callback != null) {
                callback.onVideosLoaded(CollectionUtils.isEmpty(videoSectionList.sections)
                        ? new ArrayList<VideoSection>() : videoSectionList.sections, mIsFinalPage);
            }

            if (!CollectionUtils.isEmpty(mRemainingVidList)) {
                PLog.info("SingleVideoInfoManager", "get next page.");
                loadSubVideoList(mRemainingVidList, callback, this.reqFrom);
            }
        }

        @Override
        public void onError(Throwable error) {
            PLog.info("SingleVideoInfoManager", "SubVideoRequest " +
                    "onFailure: " + error + " mIsFinalPage:" + mIsFinalPage);
            // Every failure is reported, unlike empty successes, and the next page is still
            // requested. A caller may therefore receive onError for a middle page followed by
            // later pages.
            if (callback != null) {
                callback.onError(error.getMessage(), mIsFinalPage);
            }
            if (!CollectionUtils.isEmpty(mRemainingVidList)) {
                PLog.info("SingleVideoInfoManager", "get next page.");
                loadSubVideoList(mRemainingVidList, callback, this.reqFrom);
            }
        }
    }
}
