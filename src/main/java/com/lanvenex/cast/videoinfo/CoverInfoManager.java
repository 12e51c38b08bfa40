/*
 * Fetches cover metadata for a list of items in pages of at most 30 ids and reports each page to a
 * CoverInfoCallback. loadCoverInfoList builds a CoverInfoRequest for the first 30 ids and hands
 * the rest to a CoverInfoRequestListener. On success or failure, that listener calls
 * loadCoverInfoList again with the remainder, so pages are fetched one after another rather than
 * in parallel. loadCoverInfo sends one id, asks for one extra field and never pages. The
 * isFinalPage flag is true only when no ids remain after the page just answered.
 */
package com.lanvenex.cast.videoinfo;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkRequest;
import com.lanvenex.cast.base.network.ResponseCallback;
import com.lanvenex.cast.base.utils.CollectionUtils;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.video.model.VideoInfo2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//请求多个cid的cover_info的请求流程类
public class CoverInfoManager {

    /**
     * Called once per page. The list may be null when the last page failed, and isFinalPage marks
     * the call after which no more will follow.
     */
    public interface CoverInfoCallback {
        void onCoverInfosLoaded(List<VideoInfo2> list, boolean isFinalPage);
    }

    /**
     * 加载cid 对应的cover信息 (cid可以多个)
     *
     * @param cidList
     * @param callback
     */
    public void loadCoverInfoList(List<VideoInfo> cidList, CoverInfoCallback callback) {
        // A null or empty list sends nothing and never calls the callback.
        if (cidList != null && cidList.size() > 0) {
            ArrayList<String> cidTemp = new ArrayList<>();
            // Only the first 30 entries go into this request, so 75 items give pages of 30, 30 and
            // 15. Each entry's c_cover_id is added as it is, without a null or empty check.
            for (int i = 0; i < cidList.size() && i < 30; i++) {
                cidTemp.add(cidList.get(i).c_cover_id);
            }

            // These names go into the field_list parameter. Unlike loadCoverInfo, this path does
            // not ask for new_pic_vt.
            ArrayList<String> fileds = new ArrayList<>();
            fileds.add("episode_updated");
            fileds.add("second_title");
            fileds.add("new_pic_hz");
            fileds.add("publish_date");
            NetworkRequest<ArrayList<VideoInfo2>> request = new CoverInfoRequest(cidTemp, fileds);

            List<VideoInfo> nextPage = null;
            // subList is a view of cidList, and the listener constructor copies it into its own
            // ArrayList before the request runs.
            if (cidList.size() > 30) {
                nextPage = cidList.subList(30, cidList.size());
            }

            //  传入ResponseCallback<ArrayList<VideoInfo2>>
            request.enqueue(new CoverInfoRequestListener(callback, nextPage));
        }
    }

    /**
     * 加载单个cid 对应的cover信息
     *
     * @param cid
     * @param callback
     */
    public void loadCoverInfo(String cid, CoverInfoCallback callback) {
        // A null or empty id sends nothing, and the callback is never invoked.
        if (!TextUtils.isEmpty(cid)) {
            ArrayList<String> fields = new ArrayList<>();
            fields.add("episode_updated");
            fields.add("second_title");
            fields.add("new_pic_vt");
            fields.add("new_pic_hz");
            fields.add("publish_date");

            NetworkRequest<ArrayList<VideoInfo2>> request =
                    new CoverInfoRequest(Collections.singletonList(cid), fields);
            //  传入ResponseCallback<ArrayList<VideoInfo2>>
            CoverInfoRequestListener requestListener = new CoverInfoRequestListener(callback, null);
            request.enqueue(requestListener);
        }
    }

    /**
     * Holds the ids still to fetch after the current page. It is null when none remain, which is
     * what makes a page final.
     */
    private class CoverInfoRequestListener implements ResponseCallback<ArrayList<VideoInfo2>> {
        private CoverInfoCallback callback;
        private ArrayList<VideoInfo> mRemainingCidList;

        private CoverInfoRequestListener(CoverInfoCallback callback, List<VideoInfo> remainingCidList) {
            this.callback = callback;
            // A null or empty remainder leaves mRemainingCidList null, which
            // CollectionUtils.isEmpty reads as the last page.
            if (!CollectionUtils.isEmpty(remainingCidList)) {
                this.mRemainingCidList = new ArrayList<>(remainingCidList);
            }
        }

        @Override
        public void onResponse(ArrayList<VideoInfo2> videoInfo2List) {
            PLog.info("CoverInfoManager", "CoverInfoRequestListener onSuccess.");
            // Reports this page before starting the next one, so pages reach the callback in
            // request order. The list is passed on exactly as received.
            if (callback != null) {
                callback.onCoverInfosLoaded(videoInfo2List, CollectionUtils.isEmpty(mRemainingCidList));
            }

            if (!CollectionUtils.isEmpty(mRemainingCidList)) {
                PLog.info("CoverInfoManager", "CoverInfoRequestListener, get next page.");
                loadCoverInfoList(mRemainingCidList, callback);
            }
        }

        @Override
        public void onError(Throwable error) {
            PLog.info("CoverInfoManager", "CoverInfoRequestListener,onFailure: " + error);
            // A failed page is not reported while more ids remain; the next page is requested
            // instead. Only a failure on the last page produces a callback, with a null list and
            // isFinalPage true.
            if (!CollectionUtils.isEmpty(mRemainingCidList)) {
                PLog.info("CoverInfoManager", "CoverInfoRequestListener,get next page.");
                loadCoverInfoList(mRemainingCidList, callback);
            } else if (callback != null) {
                callback.onCoverInfosLoaded(null, true);
            }
        }

    }
}
