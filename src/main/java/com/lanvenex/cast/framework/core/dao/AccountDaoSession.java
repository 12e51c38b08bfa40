/*
 * greenDAO session holding the single AccountInfoDao, built from the master's per-DAO
 * configuration map. The DAO is registered under AccountInfo so the session's generic entity
 * operations route to it.
 */
package com.lanvenex.cast.framework.core.dao;

import com.lanvenex.cast.framework.core.account.login.AccountInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class AccountDaoSession extends AbstractDaoSession {

    private final DaoConfig config;

    private final AccountInfoDao accountInfoDao;

    public AccountDaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // The config is cloned so that setting an identity scope here leaves the master's shared
        // copy untouched; a map without an AccountInfoDao entry throws NullPointerException.
        config = daoConfigMap.get(AccountInfoDao.class).clone();
        config.initIdentityScope(type);
        accountInfoDao = new AccountInfoDao(config, this);

        registerDao(AccountInfo.class, accountInfoDao);
    }

    public AccountInfoDao getAccountInfoDao() {
        return accountInfoDao;
    }

}
