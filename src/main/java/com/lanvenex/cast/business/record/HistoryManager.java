/*
 * Keeps the play history as an in-memory cache backed by a persistent store, fills it from
 * playback events, adds cover and episode details, and syncs it with the cloud. start() loads
 * stored records into the cache, registers the playback listener, requests cover and episode
 * lookups whose callbacks write results back, and posts syncTask, which pulls the cloud list every
 * fifteen minutes on the main handler. Pulled lists are folded in by diffRecords and mergeRecords.
 * Single records upload as they are saved, and the whole list uploads as a batch on account
 * events. Changes are announced through notifyHistoryUpdate.
 */
package com.lanvenex.cast.business.record;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.NetworkEngine;
import com.lanvenex.cast.base.utils.CollectionUtils;
import com.lanvenex.cast.base.utils.thread.pool.ThreadUtils;
import com.lanvenex.cast.business.record.cache.RecordCache;
import com.lanvenex.cast.business.record.history.HistoryCloudApi;
import com.lanvenex.cast.business.record.db.RecordStore;
import com.lanvenex.cast.business.record.factory.RecordComponentFactory;
import com.lanvenex.cast.business.record.factory.RecordFactory;
import com.lanvenex.cast.business.record.utils.RecordCommonUtils;
import com.lanvenex.cast.business.record.model.VideoInfo;
import com.lanvenex.cast.business.video.model.VideoInfo2;
import com.lanvenex.cast.business.video.model.VideoSection;
import com.lanvenex.cast.framework.core.accountmanager.AccountListenerAdapter;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.videoinfo.CoverInfoManager;
import com.lanvenex.cast.videoinfo.SingleVideoInfoManager;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements the account, cover-info and single-video callbacks itself, so every asynchronous
 * result comes back into this singleton.
 */
public final class HistoryManager extends AccountListenerAdapter implements CoverInfoManager.CoverInfoCallback,
        SingleVideoInfoManager.SingleVideoCallback {
    /**
     * Also used as the log tag by SyncRecordToLocalCallback.
     */
    static final String TAG = "HistoryManager";

    /**
     * Reads go to the cache first and fall back to localStore. Each change in this class is
     * applied to both, so they stay in step.
     */
    private final RecordCache localCache;
    private final HistoryCloudApi cloudRecord;
    private final RecordStore localStore;

    /**
     * 存储播放历史 列表变化监听器
     */
    private final List<HistoryListener> listeners;

    /**
     * Cover and episode lookups report back through onCoverInfosLoaded, onVideosLoaded and onError
     * on this instance.
     */
    private final CoverInfoManager coverUpdater;

    private final SingleVideoInfoManager vidUpdater;

    /**
     * Only starts feeding putRecord once start() registers it, after the cache is filled.
     */
    private final PlaybackRecordListener playbackListener;
    /**
     * Main-looper handler that runs and reposts syncTask; PeriodicSyncTask reads this field
     * directly.
     */
    final Handler mainHandler;

    private HistoryManager(RecordFactory factory) {
        localCache = factory.createRecordCache();
        cloudRecord = factory.createRecordHelper();
        localStore = factory.createRecordStore();
        coverUpdater = new CoverInfoManager();
        vidUpdater = new SingleVideoInfoManager();
        playbackListener = new PlaybackRecordListener();
        mainHandler = new Handler(Looper.getMainLooper());
        // A copy-on-write list lets notifyHistoryUpdate iterate a snapshot while listeners are
        // added. Notifications come from start()'s background task as well as from other callers.
        listeners = new CopyOnWriteArrayList<>();
    }

    /**
     * Static bridge that lets PeriodicSyncTask reach the private pull method; requestScheduleSync
     * does the same for the upload callbacks.
     */
    static void requestSyncRecordToLocalTime(HistoryManager manager, SyncCallback callback) {
        manager.syncRecordToLocalTime(callback);
    }

    /**
     * 获取播放历史管理器
     */
    public static HistoryManager getInstance() {
        // Double-checked locking on the class, relying on the volatile instance field declared
        // below, so only one manager is built.
        if (instance == null) {
            synchronized (HistoryManager.class) {
                if (instance == null) {
                    instance = new HistoryManager(new RecordComponentFactory());
                }
            }
        }
        return instance;
    }

    private static volatile HistoryManager instance = null;

    /**
     * Returns the cache's list when it holds entries. Otherwise it reads the store and primes the
     * cache with the result, so an empty history goes back to the store on every call.
     */
    final List<VideoInfo> loadLocalRecords() {
        List<VideoInfo> videoList = localCache.getAll();
        if (videoList == null || videoList.isEmpty()) {
            videoList = localStore.getRecords();
            localCache.putAll(videoList);
        }
        return videoList;
    }

    /**
     * Listeners run synchronously on the caller's thread, which may be the background start task
     * or whichever thread delivers a callback.
     */
    private void notifyHistoryUpdate() {
        for (HistoryListener item : listeners) {
            item.onHistoryUpdate();
        }
    }

    private void refreshVideoInfos() {
        PLog.info(TAG, "refreshVideoInfo.");
        List<VideoInfo> localList = loadLocalRecords();
        // 处理本地列表视频信息
        List<VideoInfo> partVideoList = new ArrayList<>();
        List<String> partVidList = new ArrayList<>();
        // A cover id takes precedence over a vid. Records with neither are skipped and get no
        // lookup.
        for (VideoInfo item : localList) {
            if (!TextUtils.isEmpty(item.c_cover_id)) {
                partVideoList.add(item);
            } else if (!TextUtils.isEmpty(item.v_vid)) {
                partVidList.add(item.v_vid);
            }
        }

        if (!partVideoList.isEmpty()) { // 从接口获取封面信息
            coverUpdater.loadCoverInfoList(partVideoList, this);
        }

        if (!partVidList.isEmpty()) { // 从接口获取剧集列表, 根据vid找到相应的视频
            vidUpdater.loadSubVideoList(partVidList, this, "history");
        }

    }

    /**
     * 上传 列表 记录到云端
     */
    private void syncRecordToCloud() {
        PLog.info(TAG, "syncRecordToCloud");
        // Without a full login, nothing is uploaded and no pull is scheduled from here.
        if (!AccountManager.getInstance().isFullyLoggedIn()) {
            return;
        }

        // When records exist, the batch upload's callback schedules the pull afterwards, so local
        // data is uploaded before the cloud list is merged back.
        List<VideoInfo> localVideoList = loadLocalRecords();
        if (CollectionUtils.isEmpty(localVideoList)) {
            PLog.info(TAG, "syncRecordToCloud localVideoList empty");
            // An empty local list skips the upload and pulls at once instead.
            scheduleSync(false);
        } else {
            //一次性传输
            cloudRecord.putRecordBatch(localVideoList, new PutRecordBatchCallback(this));
        }
    }

    /**
     * 获取播放历史列表
     *
     * @return 播放历史列表
     */
    public List<VideoInfo> getHistoryList() {
        // Same as queryHistory with the shared RecordFilter.filter instance.
        return queryHistory(RecordFilter.filter);
    }

    /**
     * 获取 本地最新的 视频信息
     *
     * @return 视频信息
     */
    public VideoInfo getLatestVideoInfo() {
        List<VideoInfo> localVideoList = getLocalVideoList();
        if (!CollectionUtils.isEmpty(localVideoList)) {
            // Returns the first entry in sortByViewTime's order, or null when there are no
            // records.
            return localVideoList.get(0);
        }
        return null;
    }

    /**
     * 获取本地视频播放记录列表
     *
     * @return 本地视频播放记录列表
     */
    public List<VideoInfo> getLocalVideoList() {
        List<VideoInfo> localList = loadLocalRecords();
        if (localList != null) {
            // Ordering is applied on every call, so getLatestVideoInfo and queryHistory both see
            // sortByViewTime's order.
            RecordCommonUtils.sortByViewTime(localList);
        }
        return localList;
    }

    /**
     * 注册账号监听，并在后台加载本地播放历史
     */
    public void start() {
        // The account listener is added right away, while loading the records runs on a pool
        // thread.
        AccountManager.getInstance().addAccountListener(this);
        ThreadUtils.execute(() -> {
            List<VideoInfo> records = localStore.getRecords();
            // 本地所有播放历史数据提前放到内存里
            localCache.putAll(records);
            // 监听播放事件
            playbackListener.register();
            // Runs after the cache fill and listener registration, so the cover and episode
            // lookups cover every stored record.
            refreshVideoInfos();
            notifyHistoryUpdate();
            // Posts syncTask immediately, which pulls cloud history and starts the fifteen-minute
            // cycle.
            scheduleSync(false);
        });
    }

    /**
     * 上传记录
     *
     * @param videoInfo 记录
     */
    private void uploadRecord(VideoInfo videoInfo) {
        // The result goes to PutRecordCallback, which checks the return code but does not retry.
        cloudRecord.putRecord(videoInfo, new PutRecordCallback(this));
    }

    /**
     * @param videoInfo 视频信息
     */
    public void saveRecord(VideoInfo videoInfo) {
        // Despite its name, this removes the record from cache and store, and deletes it in the
        // cloud when logged in.
        localCache.remove(videoInfo);
        localStore.deleteRecord(videoInfo);
        // 判断是否登陆
        if (AccountManager.getInstance().isFullyLoggedIn()) {
            // The cloud delete is given no callback, so its outcome is not observed here.
            cloudRecord.deleteRecord(videoInfo, null);
        }
        notifyHistoryUpdate();
    }

    static void requestScheduleSync(HistoryManager manager, boolean interval) {
        manager.scheduleSync(interval);
    }

    /**
     * 账号退出登陆回调
     */
    @Override
    public void onLogout() {
        // Logout clears only local records and keeps cloud history, then tells Hippy through
        // HistoryUpdateEvent.
        boolean isNeedCleanToCloud = false;
        cleanRecord(isNeedCleanToCloud);
        new HistoryUpdateEvent().sendEvent(new HippyMap());
    }

    private void scheduleSync(boolean interval) {
        // Removing first means repeated calls leave a single pending syncTask.
        mainHandler.removeCallbacks(syncTask);
        if (interval) {
            // With interval true, the pull starts now and sends HistoryUpdateEvent when it
            // finishes; the next syncTask run is delayed by 15 × 60 × 1000 = 900000 ms.
            syncRecordToLocalTime(
                    () -> new HistoryUpdateEvent().sendEvent(new HippyMap()));
            // 十五分钟一次的定时拉取云端数据
            mainHandler.postDelayed(syncTask, 15 * 60 * 1000);
        } else {
            // With interval false, syncTask runs on the next main-loop turn; it pulls without an
            // event and schedules its own next run.
            mainHandler.post(syncTask);
        }
    }

    /**
     * One shared Runnable, so removeCallbacks in scheduleSync can cancel it. The initializer runs
     * before the constructor body, but PeriodicSyncTask reads mainHandler only when it runs.
     */
    final Runnable syncTask = new PeriodicSyncTask(this);

    /**
     * 添加 播放历史 列表更新 监听器
     *
     * @param listener 监听器
     */
    public void addListener(HistoryListener listener) {
        listeners.add(listener);
    }

    /**
     * 存储观看进度
     *
     * @param video 视频信息
     */
    public void putRecord(VideoInfo video) {
        if (video == null) {
            return;
        }
        // Sets bit 0b1000_0000 on every record passing through here and keeps the other bits.
        video.operate |= 0b1000_0000;

        PLog.info(TAG, "putRecord :" + video + ", oprete=" + video.operate);
        if (((video.operate & 0b0000_0001) > 0)) { // bit 0 represents immediate upload
            // Example: operate 1 becomes 0b1000_0001, so the record uploads when logged in;
            // operate 0 becomes 0b1000_0000 and stays local. Force update is never requested from
            // here.
            putRecordInternal(video, true, false);
        } else {
            putRecordInternal(video, false, false);
        }
    }

    /**
     * 清空本地播放历史，如果传参true， 那么云端也会清空
     *
     * @param needCloudClean 是否需要清空云端
     */
    public void cleanRecord(boolean needCloudClean) {
        PLog.info(TAG, "cleanRecord isNeedCleanToCloud=" + needCloudClean);
        // 本地播放历史 必须清空
        localCache.clear(false);
        localStore.clearRecords(false);
        // 云端历史 再看需求
        if (needCloudClean && AccountManager.getInstance().isFullyLoggedIn()) {
            // The cloud clear takes no callback, and listeners are notified right after without
            // waiting for it.
            cloudRecord.clearRecords();
        }
        notifyHistoryUpdate();
    }

    /**
     * 合并所有播放记录到本地
     */
    final void mergeRecordToLocal(List<VideoInfo> videoList, List<VideoInfo> localVideoList) {
        // 首先根据本地列表 和 从网络获取的列表 对比，如有不同，则进行相应处理
        boolean[] diffRet = diffRecords(videoList, localVideoList);
        // diffRecords writes new and merged records before mergeRecords removes any, and both work
        // on the same input lists.
        boolean isHistoryDataChangedByDiff = diffRet[0];
        boolean isNeedFetchCoverByDiff = diffRet[1];

        // Returns true when mergeRecords removed records from the cache and store.
        boolean isDelete = mergeRecords(videoList, localVideoList);

        // 如果因新增记录 或 因删除记录导致本地数目改变，均需要刷新页面
        if (isDelete || isHistoryDataChangedByDiff || isNeedFetchCoverByDiff) {
            PLog.info(TAG, "mergeRecordToLocal EVENT_WATCH_HISTORY_UPDATE");
            notifyHistoryUpdate();
        }

        // Only new cloud records trigger a refresh, so those records get their cover and episode
        // details looked up.
        if (isNeedFetchCoverByDiff) {
            refreshVideoInfos();
        }
    }

    /**
     * 存储播放记录的内部方法
     *
     * @param video            视频播放记录
     * @param isNeedSyncServer 是否需要同步到服务器
     * @param isForceUpdate    是否强制更新本地记录
     */
    private void putRecordInternal(VideoInfo video, boolean isNeedSyncServer, boolean isForceUpdate) {
        if (video == null) return;

        // A lookup is requested only when the cache lacks the record, and the result arrives later
        // through the callbacks. The cover id takes precedence over the vid.
        if (!TextUtils.isEmpty(video.c_cover_id)) {
            VideoInfo localVideo = localCache.getByCoverId(video.c_cover_id);
            // 本地不存在时需要从接口 获取最新数据
            if (localVideo == null) {
                // 获取信息大字段信息
                coverUpdater.loadCoverInfo(video.c_cover_id, this);
            }
        } else if (!TextUtils.isEmpty(video.v_vid)) {
            // This branch handles records with a vid but no cover id.
            VideoInfo localVideo = localCache.getVideo("", video.v_vid);
            // 本地不存在时需要从接口 获取最新数据
            if (null == localVideo) {
                // 获取信息大字段信息
                vidUpdater.loadSubVideos(video.v_vid, this, "history");
            }
        }

        // getRecord falls back to the store, so a record that is not cached still supplies the
        // missing fields below.
        VideoInfo localVideoInfo = getRecord(video.c_cover_id, video.v_vid);
        // 如果本地存在该视频并且结束位置为0，直接将本地记录的结束位置给该记录。
        if (localVideoInfo != null && TextUtils.equals(video.v_tl, "0")) {
            // Example: an incoming v_tl of "0" with a stored "1380" is saved as "1380".
            video.v_tl = localVideoInfo.v_tl;
        }

        // 判断本地是否缺少大字段信息，如果缺少，将本地对于字段补齐
        if (localVideoInfo != null) {
            // Only blank fields are filled, so non-empty incoming values always win over stored
            // ones.
            if (TextUtils.isEmpty(video.score)) {
                video.score = localVideoInfo.score;
            }
            if (TextUtils.isEmpty(video.c_pic_url)) {
                video.c_pic_url = localVideoInfo.c_pic_url;
            }
            if (TextUtils.isEmpty(video.episode_updated)) {
                video.episode_updated = localVideoInfo.episode_updated;
            }
            if (TextUtils.isEmpty(video.c_publish_date)) {
                video.c_publish_date = localVideoInfo.c_publish_date;
            }
            if (TextUtils.isEmpty(video.c_second_title)) {
                video.c_second_title = localVideoInfo.c_second_title;
            }
            // Tags are copied only when the incoming record has none and the stored one has some;
            // a null list is created first.
            if (CollectionUtils.isEmpty(video.ottTags) && !CollectionUtils.isEmpty(localVideoInfo.ottTags)) {
                if (video.ottTags == null) {
                    video.ottTags = new ArrayList<>();
                }
                video.ottTags.addAll(localVideoInfo.ottTags);
            }
            if (CollectionUtils.isEmpty(video.squareTags) && !CollectionUtils.isEmpty(localVideoInfo.squareTags)) {
                if (video.squareTags == null) {
                    video.squareTags = new ArrayList<>();
                }
                video.squareTags.addAll(localVideoInfo.squareTags);
            }
        }

        // 将此次播放数据 更新到本地 缓存里
        localCache.put(video);
        // 持久化此次的数据
        localStore.addRecord(video);

        // 根据 参数 以及 本地登陆状态 判断此次播放是否需要上传至云端
        boolean needSyncToCloud = isNeedSyncServer && AccountManager.getInstance().isFullyLoggedIn();

        // Force update uploads regardless of login; otherwise an upload needs both the sync flag
        // and a full login.
        if (isForceUpdate || needSyncToCloud) {
            uploadRecord(video);
        }

        notifyHistoryUpdate();
    }

    /**
     * 账号登陆过期回调
     */
    @Override
    public void onLoginExpired() {
        // An expired login clears local history only, like logout but without the Hippy event.
        cleanRecord(false);
    }

    /**
     * 合并本地历史播放记录
     */
    private boolean mergeRecords(List<VideoInfo> mobileList, List<VideoInfo> localList) {
        // The arguments are in the opposite order from diffRecords' getNewRecords call, and
        // whatever this returns is deleted from both cache and store.
        List<VideoInfo> toDeleteList = RecordCommonUtils.getNewRecords(mobileList, localList);
        if (!toDeleteList.isEmpty()) {
            // 本地缓存和本地存储里都要把多余数据删除
            localCache.removeAll(toDeleteList);
            localStore.deleteRecords(toDeleteList);
            return true;
        }
        return false;
    }

    /**
     * 剧集列表回调，更新本地记录的图片和标题
     *
     * @param dataList    剧集列表
     * @param isFinalPage 是否是最后一页
     */
    @Override
    public void onVideosLoaded(List<VideoSection> dataList, boolean isFinalPage) {
        if (null != dataList) {
            PLog.info(TAG, "onSubVideoInfoUpdate data size:" + dataList.size() + ", isFinalPage:" + isFinalPage);
        }
        // Null and empty lists both take the error branch below.
        if (dataList != null && !dataList.isEmpty()) {
            List<VideoInfo> updateList = new ArrayList<>();
            List<VideoInfo> localList = loadLocalRecords();
            if (localList != null) {
                for (VideoSection data : dataList) {
                    for (int j = 0; j < localList.size(); j++) {
                        VideoInfo localInfo = localList.get(j);

                        // Only records without a cover id are matched by vid; records with a cover
                        // id are updated by onCoverInfosLoaded instead.
                        if (TextUtils.isEmpty(localInfo.c_cover_id) && TextUtils.equals(localInfo.v_vid, data.vid)) {
                            boolean needUpdate = false;

                            // A field is overwritten only by a non-empty value that differs, so an
                            // empty section value never clears local data.
                            if (!TextUtils.isEmpty(data.picUrl) && !TextUtils.equals(data.picUrl, localInfo.c_pic_url)) {
                                localInfo.c_pic_url = data.picUrl;
                                needUpdate = true;
                            }

                            if (!TextUtils.isEmpty(data.title) && !TextUtils.equals(data.title, localInfo.v_title)) {
                                localInfo.v_title = data.title;
                                needUpdate = true;
                            }

                            if (needUpdate) {
                                updateList.add(localInfo);
                            }

                        }

                    }
                }
            }

            // Changed records from the whole page are written in one batch to cache and store.
            if (updateList.size() > 0) {
                localCache.putAll(updateList);
                localStore.addRecords(updateList);
            }

            // Notifying only on the final page gives a multi-page load one notification.
            if (isFinalPage) {
                notifyHistoryUpdate();
            }
        } else {
            PLog.error(TAG, "SingleVideoInfoListener onSuccess but data is empty");
            // Earlier pages may have updated records, so the final page still notifies.
            if (isFinalPage) {
                notifyHistoryUpdate();
            }
        }
    }

    /**
     * 获取经过过滤的本地播放历史列表
     *
     * @param filter 过滤器
     * @return 播放历史列表
     */
    public List<VideoInfo> queryHistory(RecordFilter filter) {
        // Filters the view-time-sorted local list, so results keep that order unless the filter
        // changes it.
        return filter.filter(getLocalVideoList());
    }

    /**
     * 根据封面id或者分集查询视频
     *
     * @param cid  封面id
     * @param vid  分集查询视频
     * @return 视频信息
     */
    public VideoInfo getRecord(String cid, String vid) {
        // Cache first, then the store.
        VideoInfo videoInfo = localCache.getVideo(cid, vid);
        if (videoInfo == null) {
            videoInfo = localStore.getRecordByKey(cid, vid);
            // A store hit is cached, so the next lookup for the same keys skips the store.
            localCache.put(videoInfo);
        }
        return videoInfo;
    }

    /**
     * 账户更新时 刷新播放记录列表
     */
    @Override
    public void onAccountUpdated(boolean isManual) {
        PLog.info(TAG, "onAccountLogin");
        // Pulls cloud history now with a Hippy event and restarts the fifteen-minute cycle, then
        // uploads local records; the upload callback schedules one more pull.
        scheduleSync(true);
        syncRecordToCloud();
    }

    @Override
    public void onAccountRefreshed() {
        // A refresh only uploads, and the batch callback then schedules the pull.
        syncRecordToCloud();
    }

    interface SyncCallback {
        void onFinished();
    }

    private void syncRecordToLocalTime(SyncCallback callback) {
        PLog.info(TAG, "syncRecordToLocalTime");
        // Both early returns skip the callback, so the HistoryUpdateEvent requested by
        // scheduleSync(true) is not sent when the proxy check or the login check fails.
        if (!NetworkEngine.getInstance().isProxyEnabled()) {
            return;
        }
        if (!AccountManager.getInstance().isFullyLoggedIn()) {
            PLog.info(TAG, "syncRecordToLocalTime AccountProxy.isLoginNotExpired() false");
            return;
        }

        // SyncRecordToLocalCallback merges the response through mergeRecordToLocal and then
        // finishes the callback.
        cloudRecord.getAllRecords(new SyncRecordToLocalCallback(this, callback), 0);
    }

    /**
     * 对比本地记录 和 拉取的新纪录的数据
     * 如果有新的历史数据，则需要异步刷新本地 保存的 视频信息
     *
     * @param cloudList 从网络拉取的 播放记录
     * @param localList 本地缓存的 播放记录
     * @return 如下数据： <br/>
     * retList[0] 本地缓存的数据是否发生改变变化 <br/>
     * retList[1] 是否需要异步刷新  缓存的视频信息
     */
    private boolean[] diffRecords(List<VideoInfo> cloudList, List<VideoInfo> localList) {
        //数组0: 本地是否有变化
        //数组1: 是否有新增
        boolean[] retList = new boolean[2];

        // Holds the records to write locally. Its emptiness is read into retList[0] before new
        // cloud records are appended below, so that flag reflects this merge alone.
        List<VideoInfo> retList1 = RecordCommonUtils.mergeRecords(localList, cloudList);
        //newList: 云返回的列表里有， 本地没有的
        List<VideoInfo> newList = RecordCommonUtils.getNewRecords(localList, cloudList);

        //数组0: 本地是否有变化
        //如果需要写入本地信息的 list 不为空，才认为本地数据发生了变化
        retList[0] = !CollectionUtils.isEmpty(retList1);

        //数组1: 是否有新增
        //如果拉取的最新数据 不是空， 代表 本地纪录需要刷新 视频信息
        retList[1] = !CollectionUtils.isEmpty(newList);

        // 处理new list 中的内容
        for (VideoInfo item : newList) {
            // A new record qualifies if it has a cover id that differs from its vid, or only a
            // vid. Other new records are not written but still count toward retList[1].
            if ((!TextUtils.isEmpty(item.c_cover_id) && !TextUtils.equals(item.c_cover_id, item.v_vid)) ||
                    (TextUtils.isEmpty(item.c_cover_id) && !TextUtils.isEmpty(item.v_vid))) {
                // Marks the record with bit 0b0010_0000 and keeps its other bits.
                item.operate |= 0b0010_0000;

                // Both picture fields are rebuilt by cutting a URL at its last slash and appending
                // a size segment. A missing URL, or one whose only slash is at index 0, leaves an
                // empty string, which then overwrites the field.
                String c_pic_url = "";
                String c_pic3_url = "";
                if (!TextUtils.isEmpty(item.c_pic3_url)) {
                    int lastIndex = item.c_pic3_url.lastIndexOf("/");
                    if (lastIndex > 0) {
                        c_pic_url = item.c_pic3_url.substring(0, lastIndex) + "/408";
                    }
                }
                if (!TextUtils.isEmpty(item.c_pic_url)) {
                    int lastIndex = item.c_pic_url.lastIndexOf("/");
                    if (lastIndex > 0) {
                        c_pic3_url = item.c_pic_url.substring(0, lastIndex) + "/260";
                    }
                }
                // 需要拉取的数据 用信息 图片的 url覆盖
                item.c_pic_url = c_pic_url;
                item.c_pic3_url = c_pic3_url;
                PLog.info(TAG, "add new record to local: " + item);
                retList1.add(item);
            }
        }

        // 有需要写入的记录时，更新本地缓存和本地存储
        if (!retList1.isEmpty()) {
            // Merged and new records reach the cache and the store together.
            localCache.putAll(retList1);
            localStore.addRecords(retList1);
        }
        return retList;
    }

    @Override
    public void onError(String reason, boolean isFinalPage) {
        // Episode-lookup failures are only logged; a failed final page here sends no notification.
        PLog.error(TAG, "SingleVideoInfoListener onFailure:" + reason + " isFinalPage:" + isFinalPage);
    }

    /**
     * 封面信息回调，用云端的封面数据更新本地记录
     */
    @Override
    public void onCoverInfosLoaded(List<VideoInfo2> data, boolean isFinalPage) {
        PLog.info(TAG, "updateCoverInfo. isFinalPage:" + isFinalPage);
        if (data != null && !data.isEmpty()) {
            List<VideoInfo> localList = loadLocalRecords();
            List<VideoInfo> videoListToRefresh = new ArrayList<>();
            if (localList != null && localList.size() > 0) {
                for (int i = 0; i < data.size(); i++) {
                    VideoInfo2 coverInfo = data.get(i);
                    // Cover infos without a coverId are skipped, and each one updates every local
                    // record sharing its cover id.
                    if (!TextUtils.isEmpty(coverInfo.coverId)) {
                        // 从云端的到的 封面信息中 遍历出 封面id
                        for (int j = 0; j < localList.size(); j++) {
                            // 比较当前 封面id 是否 与本地列表的 封面id 一致
                            VideoInfo video = localList.get(j);
                            if (video != null && TextUtils.equals(video.c_cover_id, coverInfo.coverId)) {
                                applyCoverInfo(coverInfo, video, videoListToRefresh);
                            }
                        }
                    }
                }
            }
            // Changed records from this page are written in one batch to cache and store.
            if (!CollectionUtils.isEmpty(videoListToRefresh)) {
                PLog.info(TAG, "updateCoverInfo videoListToRefresh.size=" + videoListToRefresh.size());
                localCache.putAll(videoListToRefresh);
                localStore.addRecords(videoListToRefresh);
            }
            // One notification per load, sent on its final page.
            if (isFinalPage) {
                notifyHistoryUpdate();
            }
        } else if (isFinalPage) {
            // Earlier pages may have updated records, so an empty or failed final page still
            // notifies.
            notifyHistoryUpdate();
        }
    }

    private void applyCoverInfo(VideoInfo2 coverInfo, VideoInfo video, List<VideoInfo> videoListToRefresh) {
        boolean changed = false;
        //评分
        String score = "";
        // Example: a score of 87 becomes 87 / 10.0, the string "8.7", which is then passed to
        // formatScore. A score of 0 or 100 and above leaves score empty, so the stored value is
        // kept.
        if (coverInfo.score > 0 && coverInfo.score < 100) {
            score = RecordCommonUtils.formatScore(coverInfo.score / 10.0 + "");
        }
        // Tags are replaced wholesale when they differ; null cloud tags leave an empty list.
        if (RecordCommonUtils.isOttTagsDifferent(coverInfo.ottTags, video.ottTags)) {
            if (video.ottTags == null) {
                video.ottTags = new ArrayList<>();
            } else {
                video.ottTags.clear();
            }
            if (coverInfo.ottTags != null) {
                video.ottTags.addAll(coverInfo.ottTags);
            }
            changed = true;
        }

        if (!TextUtils.isEmpty(score) && !TextUtils.equals(score, video.score)) {
            video.score = score;
            changed = true;
        }
        // Empty cloud values never clear stored ones; only non-empty, different values overwrite.
        if (!TextUtils.isEmpty(coverInfo.episodeUpdated)) {
            if (!TextUtils.equals(coverInfo.episodeUpdated, video.episode_updated)) {
                video.episode_updated = coverInfo.episodeUpdated;
                changed = true;
            }
        }
        if (!TextUtils.isEmpty(coverInfo.publishDate)) {
            if (!TextUtils.equals(coverInfo.publishDate, video.c_publish_date)) {
                video.c_publish_date = coverInfo.publishDate;
                changed = true;
            }
        }
        if (!TextUtils.isEmpty(coverInfo.secondTitle)) {
            if (!TextUtils.equals(coverInfo.secondTitle, video.c_second_title)) {
                video.c_second_title = coverInfo.secondTitle;
                changed = true;
            }
        }

        // Example: "a/b/c" becomes "a/b/408". A slash only at index 0, or no slash, leaves the
        // field unchanged.
        if (!TextUtils.isEmpty(coverInfo.newPicHz)) {
            int lastIndex = coverInfo.newPicHz.lastIndexOf("/");
            String c_pic = "";
            if (lastIndex > 0) {
                c_pic = coverInfo.newPicHz.substring(0, lastIndex) + "/408";
                if (!TextUtils.equals(c_pic, video.c_pic_url)) {
                    video.c_pic_url = c_pic;
                    changed = true;
                }
            }
        }

        if (!TextUtils.isEmpty(coverInfo.newPicVt)) {
            int lastIndex = coverInfo.newPicVt.lastIndexOf("/");
            String c_pic3 = "";
            if (lastIndex > 0) {
                c_pic3 = coverInfo.newPicVt.substring(0, lastIndex) + "/260";
                if (!TextUtils.equals(c_pic3, video.c_pic3_url)) {
                    video.c_pic3_url = c_pic3;
                    changed = true;
                }
            }
        }

        // Only changed records are collected, so a page with no differences writes nothing.
        if (changed) {
            PLog.info(TAG, "updateCoverInfo.otttag change.cid=" + video.c_cover_id + ",score=" + score
                    + ",ep=" + video.episode_updated + ",sectitle=" + video.c_second_title
                    + ",pic=" + video.c_pic_url + ",publish_date=" + video.c_publish_date);
            videoListToRefresh.add(video);
        }
    }
}
