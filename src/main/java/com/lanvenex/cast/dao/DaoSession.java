package com.lanvenex.cast.dao;

import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.Map;

import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Session holding the DAO for VideoInfo.
*/
public class DaoSession extends org.greenrobot.greendao.c_2 {

    private final VideoInfoDao videoInfoDao;

    private final org.greenrobot.greendao.c.a_2 videoInfoDaoConfig;

    public DaoSession(org.greenrobot.greendao.b.a_2 db, IdentityScopeType type, Map<Class<? extends org.greenrobot.greendao.a_2<?, ?>>, org.greenrobot.greendao.c.a_2> quDaoConfigMap) {
        super(db);

        // The config is cloned so that setting the identity scope here leaves the master's shared
        // config unchanged for other sessions.
        videoInfoDaoConfig = quDaoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.a(type);

        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);

        // Registers the DAO so generic session calls on VideoInfo entities reach it.
        a(VideoInfo.class, videoInfoDao);
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

}
