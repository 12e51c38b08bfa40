/*
 * Builds the per-session VideoInfoDao from the master's shared config map. The config is cloned
 * before its identity scope is set, so sessions with different scope types do not share cached
 * entities. registerDao lets the base session's generic insert, load and delete calls route
 * VideoInfo objects to this DAO.
 */
package com.lanvenex.cast.dao;

import com.lanvenex.cast.business.record.model.VideoInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * Session holding the DAO for VideoInfo.
*/
public class DaoSession extends AbstractDaoSession {

    private final VideoInfoDao videoInfoDao;

    private final DaoConfig videoInfoDaoConfig;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig> quDaoConfigMap) {
        super(db);

        videoInfoDaoConfig = quDaoConfigMap.get(VideoInfoDao.class).clone();
        videoInfoDaoConfig.initIdentityScope(type);

        videoInfoDao = new VideoInfoDao(videoInfoDaoConfig, this);

        registerDao(VideoInfo.class, videoInfoDao);
    }

    public VideoInfoDao getVideoInfoDao() {
        return videoInfoDao;
    }

}
