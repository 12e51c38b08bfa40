/*
 * Drives login through the WeChat SDK. doLogin sends an auth request, and the answer arrives later
 * as onResp through the WxOpenApi event listener, not as an activity result. A non-empty auth code
 * is exchanged through LoginServer.loginWx, with this handler as the result callback. An empty
 * code fails the login with 1003 for error codes -4 and -2, and with 1004 otherwise.
 */
package com.lanvenex.cast.framework.core.login.handler;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.account.login.LoginServer;
import com.lanvenex.cast.framework.core.social.WxOpenApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class WxLoginHandler extends AbstractLoginHandler implements WxOpenApi.WxEventListener {
    private LoginServer loginManager;

    public WxLoginHandler(LoginServer loginManager) {
        this.loginManager = loginManager;
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected void doLogin(Activity activity, ActivityResultRegistrar resultRegistrar) {
        PLog.info("WxLoginHandler", "start auth wx...");
        IWXAPI api = WxOpenApi.getInstance().getApi();
        // With no SDK instance this branch only logs; startLogin's isAvailable check stops that
        // case before doLogin is called.
        if (api == null) {
            PLog.error("WxLoginHandler", "can not login, wechat sdk is not initialized");
        } else if (!isWxInstalled(activity)) {
            // Uses 1002, a different code from the 1001 given when the SDK is unavailable.
            failLogin(1002);
        } else {
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo,snsapi_friend,snsapi_timeline";
            req.state = "none";
            req.openId = WxOpenApi.getInstance().getAppId();
            api.sendReq(req);
        }
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected boolean isAvailable() {
        return WxOpenApi.getInstance().getApi() != null;
    }

    @Override // com.lanvenex.cast.framework.core.social.WxOpenApi.WxEventListener
    public boolean onReq(BaseReq req) {
        return false;
    }

    @Override // com.lanvenex.cast.framework.core.social.WxOpenApi.WxEventListener
    public boolean onResp(BaseResp resp) {
        PLog.info("WxLoginHandler", "onResp type=" + resp.getType());
        String code = ((SendAuth.Resp) resp).code;
        if (!TextUtils.isEmpty(code)) {
            PLog.debug("WxLoginHandler", "wxlogin with code");
            this.loginManager.loginWx(code, this);
        } else {
            PLog.error("WxLoginHandler", "wx auth failed, errCode:" + resp.errCode + "errStr:" + resp.errStr);
            // Example: errCode -2 with no code gives failLogin(1003), while any other errCode,
            // such as -1, gives 1004.
            if (resp.errCode == -4 || resp.errCode == -2) {
                failLogin(1003);
            } else {
                failLogin(1004);
            }
        }
        // Returns true for every response, whether it succeeded or failed.
        return true;
    }

    @Override // com.lanvenex.cast.framework.core.login.handler.AbstractLoginHandler
    protected void doCancel() {
        LoginServer loginServer = this.loginManager;
        if (loginServer != null) {
            loginServer.cancelLogin(this);
            return;
        }
        PLog.error("WxLoginHandler", "cancelLoginImpl error...");
    }

    /**
     * Reports false, rather than throwing, when the SDK is not set up.
     */
    protected boolean isWxInstalled(Context context) {
        IWXAPI api = WxOpenApi.getInstance().getApi();
        if (api != null) {
            return api.isWXAppInstalled();
        }
        return false;
    }

    /**
     * Does nothing; unlike the QQ handler, it clears no SDK session.
     */
    public void logout(Activity activity) {
    }
}
