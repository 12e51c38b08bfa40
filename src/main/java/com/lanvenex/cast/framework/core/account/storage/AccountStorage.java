/*
 * Keeps the current account in memory and mirrors it to a database table through AccountInfoDao.
 * init must run first: it obtains the DAO and loads the first stored row, and if loading throws it
 * empties the table. Before init, or if the DAO is null, saveAccount and clearAccount change only
 * the in-memory copy.
 */
package com.lanvenex.cast.framework.core.account.storage;

import android.content.Context;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.dao.AccountInfoDao;
import com.lanvenex.cast.framework.core.dao.DaoManager;

import java.util.List;

public class AccountStorage {
    private AccountInfo account;
    private AccountInfoDao accountDao;

    public void init(Context context) {
        this.accountDao = DaoManager.getInstance(context).getDaoSession().getAccountInfoDao();
        if (this.accountDao != null) {
            try {
                List<AccountInfo> accountList = this.accountDao.loadAll();
                // An empty or null result leaves the account null, and getAccount returns that
                // null to callers.
                if (accountList == null || accountList.size() <= 0) {
                    PLog.error("AccountStorage", "no account saved in storage!");
                    this.account = null;
                } else {
                    this.account = accountList.get(0);
                }
            } catch (Exception e) {
                PLog.error("AccountStorage", "init account storage failed:" + e);
                // The table is wiped rather than read again, so a row that failed to load is gone
                // on the next start as well.
                clearAccount();
            }
        }
    }

    public AccountInfo getAccount() {
        return this.account;
    }

    public void clearAccount() {
        PLog.info("AccountStorage", "deleteAccount");
        this.account = null;
        AccountInfoDao accountInfoDao = this.accountDao;
        if (accountInfoDao != null) {
            accountInfoDao.deleteAll();
        }
    }

    public void saveAccount(AccountInfo account) {
        PLog.info("AccountStorage", "saveAccount" + account);
        this.account = account;
        AccountInfoDao accountInfoDao = this.accountDao;
        if (accountInfoDao != null) {
            // The table has no key, so the old row goes first and row 0 stays the current account.
            accountInfoDao.deleteAll();
            accountInfoDao.insertOrReplace(account);
        }
    }
}
