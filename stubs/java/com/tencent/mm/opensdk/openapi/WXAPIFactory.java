package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

/**
 * Stand-in for the WeChat OpenSDK's factory, not the real library. No WeChat app is installed:
 * isWXAppInstalled is false and sendReq sends nothing, unless a test has set an {@link AuthAnswer}.
 * Then the answer plays the WeChat app: its response is delivered the way the app delivers one, by
 * starting the calling app's ".wxapi.WXEntryActivity" with the response in the intent, and
 * handleIntent reads it back and hands it to the handler.
 */
public final class WXAPIFactory {

    /**
     * Test hook: answers an auth request instead of the WeChat app.
     */
    public interface AuthAnswer {
        SendAuth.Resp answer(SendAuth.Req req);
    }

    private static final String EXTRA_TYPE = "stub_wx_resp_type";
    private static final String EXTRA_ERR_CODE = "stub_wx_err_code";
    private static final String EXTRA_ERR_STR = "stub_wx_err_str";
    private static final String EXTRA_CODE = "stub_wx_code";
    private static final String EXTRA_STATE = "stub_wx_state";

    private static volatile AuthAnswer authAnswer;

    private WXAPIFactory() {
    }

    public static void setAuthAnswer(AuthAnswer answer) {
        authAnswer = answer;
    }

    /**
     * There is no overload taking a checkSignature flag, which the OpenSDK's factory also offers.
     */
    public static IWXAPI createWXAPI(Context context, String appId) {
        return new Api(context.getApplicationContext() != null ? context.getApplicationContext() : context, appId);
    }

    private static final class Api implements IWXAPI {
        private final Context context;
        private String appId;

        private Api(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return appId != null && !appId.isEmpty();
        }

        @Override
        public boolean isWXAppInstalled() {
            return authAnswer != null;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // The request's checkArgs is never called, so an auth request with an empty scope is
            // answered too; the OpenSDK refuses such a request and returns false.
            AuthAnswer answer = authAnswer;
            if (answer == null || !(req instanceof SendAuth.Req)) {
                return false;
            }
            SendAuth.Resp resp = answer.answer((SendAuth.Req) req);
            if (resp == null) {
                return false;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra(EXTRA_TYPE, resp.getType());
            intent.putExtra(EXTRA_ERR_CODE, resp.errCode);
            intent.putExtra(EXTRA_ERR_STR, resp.errStr);
            intent.putExtra(EXTRA_CODE, resp.code);
            intent.putExtra(EXTRA_STATE, resp.state);
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            // Only auth responses made by sendReq are read and onReq is never called, while the
            // OpenSDK also hands requests from WeChat to onReq.
            if (intent == null || handler == null || intent.getIntExtra(EXTRA_TYPE, 0) != SendAuth.TYPE) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, 0);
            resp.errStr = intent.getStringExtra(EXTRA_ERR_STR);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
