/*
 * Holds the single account state of the process and runs login, logout, expiry and periodic token
 * refresh around it. The AccountInfo held by AccountStorage is the source of truth. saveAccount
 * (given a non-null account), markLoginExpired and logout each rebuild the authInfo string, notify
 * registered AccountListener objects and broadcast ACCOUNT_UPDATE_ACTION, so that other processes
 * reload storage. The QQ and WX logins run through their login handlers, and the results come back
 * through LoginListenerWrapper. Refreshes are posted on a main-looper Handler, and their results
 * arrive through LoginRefreshCallback.
 */
package com.lanvenex.cast.framework.core.accountmanager;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.utils.AppContext;
import com.lanvenex.cast.base.utils.PackageUtils;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.account.login.LoginServer;
import com.lanvenex.cast.framework.core.account.login.LoginType;
import com.lanvenex.cast.framework.core.account.storage.AccountStorage;
import com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler;
import com.lanvenex.cast.framework.core.login.handler.ActivityResultRegistrar;
import com.lanvenex.cast.framework.core.login.handler.QqLoginHandler;
import com.lanvenex.cast.framework.core.login.handler.WxLoginHandler;
import com.lanvenex.cast.framework.core.social.WxOpenApi;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

public class AccountManager {

    static final String TAG = "AccountManager";
    /**
     * Action broadcast after each account change; AccountUpdateReceiver in non-main processes
     * reacts to it by reloading storage.
     */
    private static final String ACCOUNT_UPDATE_ACTION = "com.tencent.account.multiprocess";
    /**
     * Permission a sender must hold for the receiver registered in registerAccountReceiver to get
     * the broadcast.
     */
    private static final String PERMISSION_MULTI_PROCESS_COMMUNITATION = "com.lanvenex.cast.permission.MULTI_PROCESS_COMMUNITATION";
    /**
     * Return codes that checkLoginExpired treats as a lost login; any other code leaves the
     * account untouched.
     */
    private static final int[] expiredCodes = {-19, -21, -22, -23, -24, -71, -73, 1002, 100013, 100014, 100015};
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a partly built
     * instance to another thread.
     */
    private static volatile AccountManager instance;
    /**
     * Bound to the main looper, so periodic refreshes, retries and the refresh calls they make all
     * run on the main thread.
     */
    Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One reusable runnable, so that removeCallbacks in startAuthRefresh and stopAuthRefresh can
     * find and cancel the pending periodic run.
     */
    Runnable authRefreshRunnable = new AuthRefreshRunnable(this);
    /**
     * Starts as AuthConfig.DEFAULT and is replaced only by a non-null config passed to
     * initWithConfig.
     */
    AuthConfig config;
    private AccountStorage accountStorage;
    /**
     * Cached result of buildAccountString, rebuilt by updateAuthInfo; it describes a blank
     * AccountInfo whenever there is no unexpired account.
     */
    private String authInfo;
    /**
     * Set by LoginRefreshCallback.onCancel when it opens the cancel page, so the page opens only
     * once; logout resets it.
     */
    boolean cancelActivityShown;
    /**
     * Must be switched on through setLoginPageEnabled before onCancel may open the cancel page.
     */
    boolean loginPageEnabled = false;
    /**
     * Copy-on-write set: adding the same listener twice keeps one entry, and the notify loops can
     * iterate while another thread adds a listener.
     */
    private Set<AccountListener> listeners = new CopyOnWriteArraySet<>();
    private QqLoginHandler qqLoginHandler;
    private WxLoginHandler wxLoginHandler;
    /**
     * Handler of the last login started; cancelLogin uses it, or picks one from the stored login
     * type if none has been started.
     */
    private AbstractLoginHandler currentLoginHandler;
    private LoginServer loginManager;
    /**
     * Retries made since the last periodic tick; AuthRefreshRunnable resets it to zero and
     * retryRefresh increments it.
     */
    int refreshRetryCount;
    /**
     * True while a refresh request is in flight, so refreshAuthToken does not start a second one.
     */
    boolean refreshing;
    private LoginServer.LoginListener refreshCallback = new LoginRefreshCallback(this);

    private AccountManager() {
        refreshRetryCount = 0;
        refreshing = false;
        cancelActivityShown = false;
        accountStorage = new AccountStorage();
        loginManager = new LoginServer();
        qqLoginHandler = new QqLoginHandler(loginManager);
        wxLoginHandler = new WxLoginHandler(loginManager);
        config = AuthConfig.DEFAULT;
        authInfo = "";
    }

    /**
     * Double-checked locking: the outer check avoids taking the lock once the instance exists, and
     * the inner check stops two threads that both saw null from creating two managers.
     */
    public static AccountManager getInstance() {
        if (instance == null) {
            synchronized (AccountManager.class) {
                if (instance == null) {
                    instance = new AccountManager();
                }
            }
        }
        return instance;
    }

    public AccountInfo getAccount() {
        return accountStorage.getAccount();
    }

    /**
     * Like the other account getters here, this returns an empty string when no account is stored
     * or the stored account is marked expired.
     */
    public String getAppId() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getAppid();
        }
        return "";
    }

    public AuthConfig getConfig() {
        return config;
    }

    public String getUserId() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getKtUserid();
        }
        return "";
    }

    public String getAuthInfo() {
        return authInfo;
    }

    /**
     * Unlike getAuthInfo, this formats the stored account even when it is expired; with no account
     * it formats a blank AccountInfo.
     */
    public String getAccountInfoString() {
        AccountInfo info = accountStorage.getAccount();
        if (info == null) {
            info = new AccountInfo();
        }
        return buildAccountString(info);
    }

    /**
     * Treats an expired account like no account, then pushes the new string to listeners even if
     * it did not change.
     */
    private void updateAuthInfo() {
        AccountInfo info = accountStorage.getAccount();
        if (info == null || info.isExpiredStatus()) {
            info = new AccountInfo();
        }
        authInfo = buildAccountString(info);
        notifyAuthInfoChanged();
    }

    public String getUin() {
        AccountInfo info = accountStorage.getAccount();
        if (info != null && !info.isExpiredStatus()) {
            return info.getHeadPicUrl();
        } else {
            return "";
        }
    }

    public String getMainLogin() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getMainLogin();
        }
        return "";
    }

    public String getOpenId() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getOpenid();
        }
        return "";
    }

    public String getLoginType() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getKtLogin();
        }
        return "";
    }

    public String getVuSession() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getVusession();
        }
        return "";
    }

    public String getVuserId() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getVuserid();
        }
        return "";
    }

    /**
     * Also true for an expired account; isFullyLoggedIn adds the expiry check.
     */
    public boolean isLoggedIn() {
        AccountInfo account = accountStorage.getAccount();
        return account != null;
    }

    public boolean isFullyLoggedIn() {
        AccountInfo account = accountStorage.getAccount();
        return account != null && !account.isExpiredStatus();
    }

    /**
     * The expired flag is saved only on the first call. Later calls still rebuild the auth string,
     * stop the refresh, notify listeners and broadcast. The auth string is rebuilt before
     * listeners are told, so getAuthInfo already returns the blank-account string inside
     * onLoginExpired.
     */
    public void markLoginExpired() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            account.setExpired(true);
            accountStorage.saveAccount(account);
        }
        updateAuthInfo();
        stopAuthRefresh();
        notifyLoginExpired();
        sendAccountBroadcast();
    }

    /**
     * Storage is initialised first, because updateAuthInfo reads the account from it.
     */
    public void init(Context context) {
        PLog.info(TAG, "init storage");
        accountStorage.init(context);
        updateAuthInfo();
        registerAccountReceiver(context);
    }

    /**
     * A null config keeps the current one; the WX handler is registered for responses with type 1
     * whichever way the config goes.
     */
    public void initWithConfig(Context context, AuthConfig config) {
        if (config != null) {
            this.config = config;
        }
        WxOpenApi.getInstance().addRespListener(1, wxLoginHandler);
    }

    public void addAccountListener(AccountListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Unlike loginWx, this rejects a null host. The QQ flow also gets the registrar, through which
     * the handler can receive activity results.
     */
    public void loginQq(Activity host, String from, LoginListener delegate, ActivityResultRegistrar activityResultRegistrar) {
        PLog.info(TAG, "login qq from:" + from);
        if (host == null) {
            throw new IllegalArgumentException("host can not be empty");
        }
        currentLoginHandler = qqLoginHandler;
        currentLoginHandler.startLogin(host, wrapListener(delegate), activityResultRegistrar);
    }

    public void loginWx(Activity host, String from, LoginListener delegate) {
        PLog.info(TAG, "login wx from:" + from);
        currentLoginHandler = wxLoginHandler;
        currentLoginHandler.startLogin(host, wrapListener(delegate), null);
    }

    public String getAccessToken() {
        AccountInfo account = accountStorage.getAccount();
        if (account != null && !account.isExpiredStatus()) {
            return account.getAccessToken();
        }
        return "";
    }

    /**
     * The provider-specific logout is chosen from the stored login type, and other types skip it.
     * The local state is then cleared in the same order whatever the type. cancelActivityShown is
     * reset so that the cancel page can appear again after the next login.
     */
    public void logout(Activity host, String from, LoginListener delegate) {
        PLog.info(TAG, "logout from:" + from);
        AccountInfo account = accountStorage.getAccount();
        String loginType = account != null ? account.getKtLogin() : "";
        if (LoginType.QQ.getName().equals(loginType)) {
            qqLoginHandler.logout(host);
        } else if (LoginType.WX.getName().equals(loginType)) {
            wxLoginHandler.logout(host);
        }
        cancelActivityShown = false;
        stopAuthRefresh();
        accountStorage.clearAccount();
        updateAuthInfo();
        notifyLogout();
        sendAccountBroadcast();
        if (delegate != null) {
            delegate.onLogout();
        }
    }

    /**
     * Falls back to the stored login type only when no login has been started through this
     * manager; if neither applies, nothing happens and the delegate is not called.
     */
    public void cancelLogin(LoginListener delegate) {
        PLog.info(TAG, "cancelLogin");
        if (currentLoginHandler == null) {
            if (LoginType.QQ.getName().equals(getLoginType())) {
                currentLoginHandler = qqLoginHandler;
            } else if (LoginType.WX.getName().equals(getLoginType())) {
                currentLoginHandler = wxLoginHandler;
            }
        }
        if (currentLoginHandler != null) {
            currentLoginHandler.cancelLogin(wrapListener(delegate));
        }
    }

    /**
     * Entry point for LoginListenerWrapper; it saves with vuserRefreshed set to false, which marks
     * a fresh login rather than a refresh.
     */
    void saveAccountToManager(AccountInfo info) {
        AccountManager.getInstance().saveAccountQuietly(info);
    }

    /**
     * Each call makes a new wrapper, so the delegate hears of a success only after the account has
     * been saved.
     */
    private LoginListener wrapListener(LoginListener delegate) {
        return new LoginListenerWrapper(this, delegate);
    }

    private void saveAccountQuietly(AccountInfo info) {
        saveAccount(info, false);
    }

    /**
     * LoginRefreshCallback calls this with vuserRefreshed set to true, and a fresh login arrives
     * through saveAccountQuietly with false. A null account is only logged, and no state or
     * listener changes.
     */
    void saveAccount(AccountInfo info, boolean vuserRefreshed) {
        if (info == null) {
            PLog.error(TAG, "do not try to save an empty account");
            return;
        }
        accountStorage.saveAccount(info);
        updateAuthInfo();
        notifyAccountUpdated(vuserRefreshed);
        sendAccountBroadcast();
        // For an unexpired QQ or WX account, the periodic refresh restarts a full interval from
        // now, which drops any tick that was pending.
        if (isThirdPartyLoginActive()) {
            PLog.info(TAG, "saveAccount");
            startAuthRefresh(config.getRefreshInterval());
        }
    }

    private void stopAuthRefresh() {
        PLog.info(TAG, "stopTimingAuthRefresh");
        if (handler != null) {
            handler.removeCallbacks(authRefreshRunnable);
        }
    }

    /**
     * Returns true only when an immediate refresh was scheduled. For example, ret 1002 on a WX
     * account posts a refresh with delay 0 and returns true. The same code on another login type
     * marks the login expired and returns false. A code not in the list, an empty store or an
     * already expired account returns false with no change.
     */
    public boolean checkLoginExpired(int ret) {
        PLog.info(TAG, "checkLoginExpired");
        AccountInfo info = accountStorage.getAccount();
        if (info != null && info.isExpiredStatus()) {
            return false;
        }
        boolean isExpiredCode = false;
        for (int errorCode : expiredCodes) {
            if (errorCode == ret) {
                isExpiredCode = true;
                break;
            }
        }
        PLog.info(TAG, "checkLoginExpired isExpiredCode:" + isExpiredCode);
        if (isExpiredCode && info != null) {
            if (LoginType.QQ.getName().equals(info.getKtLogin()) || LoginType.WX.getName().equals(info.getKtLogin())) {
                startAuthRefresh(0);
                return true;
            } else {
                markLoginExpired();
            }
        }
        return false;
    }

    /**
     * The counter is read before it is incremented. With maxRetryCount 5, the calls that see 0 to
     * 4 each post a retry after retryDelay, and the sixth call sees 5 and stops. The retry runs
     * refreshAuthToken directly, so it does not reschedule the periodic tick.
     */
    final void retryRefresh() {
        if (refreshRetryCount++ >= config.getMaxRetryCount()) {
            PLog.info(TAG, "refresh retry count:" + refreshRetryCount + " over the limit");
            return;
        }
        handler.postDelayed(this::refreshAuthToken, config.getRetryDelay());
    }

    void onLoginErrorCode(int errorCode) {
    }

    /**
     * Removing first keeps at most one periodic run queued, so repeated calls move it rather than
     * stacking it.
     */
    private void startAuthRefresh(long delay) {
        PLog.info(TAG, "startAuthRefresh");
        handler.removeCallbacks(authRefreshRunnable);
        handler.postDelayed(authRefreshRunnable, delay);
    }

    /**
     * Builds semicolon-separated key=value pairs from the account fields. Both kt_userid and uin
     * take the value of getKtUserid.
     */
    private String buildAccountString(AccountInfo account) {
        final StringBuilder builder = new StringBuilder();
        builder.append("appid=").append(account.getAppid())
                .append(";oauth_consumer_key=").append(account.getOauthConsumerKey())
                .append(";openid=").append(account.getOpenid())
                .append(";access_token=").append(account.getAccessToken())
                .append(";main_login=").append(account.getMainLogin())
                .append(";vuserid=").append(account.getVuserid())
                .append(";vusession=").append(account.getVusession())
                .append(";kt_login=").append(account.getKtLogin())  // 登录类型：QQ登录/微信登录
                .append(";kt_userid=").append(account.getKtUserid())  // 用户帐号
                .append(";uin=").append(account.getKtUserid())
                .append(";kt_license_account=").append(account.getKtLicenseAccount());
        // Only the nickname is URL-encoded, so its characters cannot break the key=value format.
        // UTF-8 is a charset the Java platform must support, so the catch branch is not expected
        // to run.
        try {
            builder.append(";kt_nick_name=").append(URLEncoder.encode(account.getKtNickname(),"UTF-8"));  // 昵称
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        builder.append(";kt_login_support=qq,wx")  // 终端支持的登录方式 qq/wx
                .append(";kt_boss_channel=snm");
        return builder.toString();
    }

    /**
     * Goes out through the application context, so it can be sent from code that holds no Context
     * of its own.
     */
    private void sendAccountBroadcast() {
        Intent intent = new Intent(ACCOUNT_UPDATE_ACTION);
        AppContext.getContext().sendBroadcast(intent);
    }

    /**
     * The refreshing flag lets only one request run at a time. LoginRefreshCallback clears it when
     * the refresh succeeds, fails, times out or starts.
     */
    final void refreshAuthToken() {
        AccountInfo account = accountStorage.getAccount();
        if (refreshing || account == null) {
            PLog.info(TAG, "is refreshing or account info is empty");
            return;
        }
        refreshing = true;
        loginManager.refreshLogin(account, refreshCallback);
    }

    /**
     * Controls whether a refresh cancel may open the login page from
     * LoginRefreshCallback.onCancel.
     */
    public void setLoginPageEnabled(boolean pageEnabled) {
        loginPageEnabled = pageEnabled;
    }

    /**
     * Uses isThirdPartyLogin, so this also runs an immediate refresh for an expired QQ or WX
     * account.
     */
    public void refreshThirdPartyAuth() {
        if (isThirdPartyLogin()) {
            startAuthRefresh(0);
        }
    }

    private boolean isThirdPartyLogin() {
        AccountInfo info = accountStorage.getAccount();
        return info != null && (LoginType.QQ.getName().equals(info.getKtLogin())
                || LoginType.WX.getName().equals(info.getKtLogin()));
    }

    /**
     * Stricter than isThirdPartyLogin: the account must also be unexpired, which is the condition
     * for saveAccount to restart the periodic refresh.
     */
    private boolean isThirdPartyLoginActive() {
        AccountInfo accountInfo = accountStorage.getAccount();
        return accountInfo != null && !accountInfo.isExpiredStatus()
                && (LoginType.QQ.getName().equals(accountInfo.getKtLogin())
                || LoginType.WX.getName().equals(accountInfo.getKtLogin()));
    }

    private void notifyLoginExpired() {
        for (AccountListener listener : listeners) {
            listener.onLoginExpired();
        }
    }

    private void notifyLogout() {
        for (AccountListener listener : listeners) {
            listener.onLogout();
        }
    }

    private void notifyAuthInfoChanged() {
        for (AccountListener listener : listeners) {
            listener.onAuthInfoChanged(authInfo);
        }
    }

    private void notifyAccountUpdated(boolean vuserRefreshed) {
        for (AccountListener listener : listeners) {
            listener.onAccountUpdated(vuserRefreshed);
        }
    }

    final void notifyAccountRefreshed() {
        for (AccountListener listener : listeners) {
            listener.onAccountRefreshed();
        }
    }

    /**
     * A null context skips registration. Registration happens in init, and the receiver stays
     * registered for the life of the process.
     */
    private void registerAccountReceiver(Context context) {
        if (context != null) {
            AccountUpdateReceiver accountUpdateReceiver = new AccountUpdateReceiver();
            IntentFilter accountUpdateFilter = new IntentFilter(ACCOUNT_UPDATE_ACTION);
            context.registerReceiver(accountUpdateReceiver, accountUpdateFilter,
                    PERMISSION_MULTI_PROCESS_COMMUNITATION, null);
        }
    }

    /**
     * Reloads storage and rebuilds the auth string when another process reports an account change.
     */
    private class AccountUpdateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            PLog.debug(TAG, "AccountUpdateReceiver onReceive: " + action);
            if (ACCOUNT_UPDATE_ACTION.equals(action)) {
                // The main process ignores the broadcast and only logs; every other process
                // reinitialises storage before rebuilding authInfo.
                if (!PackageUtils.isMainProcess(context)) {
                    PLog.info(TAG, "update account info for non-main process");
                    accountStorage.init(context);
                    updateAuthInfo();
                } else {
                    PLog.warn(TAG, "only refresh to non-main process");
                }
            } else {
                PLog.error(TAG, "onReceive unknown action:" + action);
            }
        }
    }
}
