/*
 * Drives login through the Tencent SDK. doLogin registers this handler for activity results and
 * starts the SDK login with itself as the UI listener. onActivityResult hands each result back to
 * the SDK, which then answers through onComplete, onError or onCancel. On success the openid and
 * token from the SDK's JSON go to LoginServer.loginQq, and the server's reply arrives in the
 * inherited ResultCallback methods. A user cancel fails the login with 1003, and every other SDK
 * failure path fails it with 1004.
 */
package com.lanvenex.cast.framework.core.login.handler;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.account.login.LoginServer;
import com.lanvenex.cast.framework.core.social.QqOpenApi;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class QqLoginHandler extends AbstractLoginHandler implements IUiListener, ActivityResultObserver {
    private LoginServer loginManager;

    public QqLoginHandler(LoginServer loginManager) {
        this.loginManager = loginManager;
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected void doLogin(Activity activity, ActivityResultRegistrar resultRegistrar) {
        PLog.info("QQLoginHandler", "start auth qq...");
        Tencent api = QqOpenApi.getInstance().getTencent();
        if (api != null) {
            // The SDK reports its outcome only after onActivityResult feeds the data back to it,
            // so the observer must be registered before the login screen opens.
            resultRegistrar.registerObserver(this);
            api.login(activity, "all", this);
            return;
        }
        PLog.error("QQLoginHandler", "session not valid");
        failLogin(1004);
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected boolean isAvailable() {
        return QqOpenApi.getInstance().getTencent() != null;
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.ActivityResultObserver
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Tencent.onActivityResultData(requestCode, resultCode, data, this);
    }

    @Override // com.tencent.tauth.IUiListener
    public void onCancel() {
        PLog.info("QQLoginHandler", "login cancelled");
        failLogin(1003);
    }

    @Override // com.tencent.tauth.IUiListener
    public void onComplete(Object o) {
        PLog.info("QQLoginHandler", "auth success");
        if (o instanceof JSONObject) {
            JSONObject json = (JSONObject) o;
            // A non-zero ret, an empty openid or token, or a parse error all fall through to the
            // single failLogin(1004) at the end; only the success branch returns early.
            try {
                int ret = json.getInt("ret");
                if (ret != 0) {
                    PLog.error("QQLoginHandler", "auth success but ret err:" + ret);
                } else {
                    String openId = json.getString("openid");
                    String token = json.getString("access_token");
                    // A missing expires_in key throws JSONException here, which fails the login
                    // even if openid and token were read.
                    String expires = json.getString("expires_in");
                    if (!TextUtils.isEmpty(openId) && !TextUtils.isEmpty(token)) {
                        // The server login starts before the SDK session is updated. Its result
                        // comes back later through onResponse, onError or onErrorCode.
                        this.loginManager.loginQq(openId, token, this);
                        Tencent api = QqOpenApi.getInstance().getTencent();
                        if (api != null) {
                            api.setOpenId(openId);
                            api.setAccessToken(token, expires);
                            return;
                        }
                        return;
                    }
                    PLog.error("QQLoginHandler", "auth success but openid or accesstoken is empty");
                }
            } catch (JSONException e) {
                PLog.error("QQLoginHandler", "auth success but parse result failed" + e);
            }
        } else {
            PLog.error("QQLoginHandler", "auth success but result is not valid");
        }
        failLogin(1004);
    }

    @Override // com.tencent.tauth.IUiListener
    public void onError(UiError uiError) {
        if (uiError != null) {
            PLog.error("QQLoginHandler", "login error, code=" + uiError.errorCode + ", msg=" + uiError.errorMessage + ", detail=" + uiError.errorDetail);
        }
        failLogin(1004);
    }

    /**
     * Only logged; the pending login stays open.
     */
    @Override // com.tencent.tauth.IUiListener
    public void onWarning(int i) {
        PLog.warn("QQLoginHandler", "login warning, i=" + i);
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected void doCancel() {
        LoginServer loginServer = this.loginManager;
        if (loginServer != null) {
            // Passes this handler as the CancelCallback, so onCancelSuccess or onCancelFailed
            // settles the pending listener.
            loginServer.cancelLogin(this);
            return;
        }
        PLog.error("QQLoginHandler", "cancelLoginImpl error...");
    }

    /**
     * Scans every installed package for either of two package names. It returns true on the first
     * match and false after a full pass or on an empty list.
     */
    public static boolean isQqInstalled(Context context) {
        PackageManager pManager = context.getPackageManager();
        List<PackageInfo> paklist = pManager.getInstalledPackages(0);
        for (int i = 0; i < paklist.size(); i++) {
            PackageInfo pak = paklist.get(i);
            String appPkg = pak.packageName;
            if ("com.tencent.mobileqq".equals(appPkg) || "com.tencent.tim".equals(appPkg)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears only the SDK session; the pending listener and any stored account are not touched.
     */
    public void logout(Activity activity) {
        Tencent tencent = QqOpenApi.getInstance().getTencent();
        if (tencent != null) {
            tencent.logout(activity);
        }
    }
}
