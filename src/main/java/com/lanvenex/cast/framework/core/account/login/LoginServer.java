/*
 * Builds and sends the account login, login-cancel and login-refresh HTTP requests, and turns
 * their JSON replies into plain result objects. Each public method creates a fresh private request
 * object, fills its fields, and enqueues it with a callback object that also receives this
 * LoginServer. Each request reads its URL or endpoint from AccountManager's config when it runs.
 * The login reply parser accepts plain JSON or a JSONP wrapper. It yields a LoginResponse only for
 * the two reply shapes it recognises and null for anything else.
 */
package com.lanvenex.cast.framework.core.account.login;

import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.base.network.ApiRequest;
import com.lanvenex.cast.base.network.NetworkRequest;
import com.lanvenex.cast.base.network.UrlParamsRequest;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.framework.core.social.QqOpenApi;
import com.lanvenex.cast.framework.core.social.WxOpenApi;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginServer {
    /**
     * Static, so every LoginServer instance shares one value; getVuid returns it and cancelLogin
     * sends it as the "vuid" parameter.
     */
    static String vuid;

    /**
     * One instance serves one login attempt: loginWx or loginQq sets these fields before enqueue,
     * and any field they leave alone is sent as its empty-string default.
     */
    private static class LoginRequest extends UrlParamsRequest<LoginResponse> {
        private String authCode = "";
        private String accessToken = "";
        private String openId = "";
        private LoginType loginType = LoginType.NONE;

        /**
         * The request URL is whatever the AccountManager config's getClientId() returns at the
         * moment the request is built.
         */
        @Override
        protected String getBaseUrl() {
            return AccountManager.getInstance().getConfig().getClientId();
        }

        /**
         * Parameters common to every login type are added first; the type-specific ones follow and
         * depend on loginType.
         */
        @Override
        protected void addParams(Map<String, Object> param) {
            /*公共 query string参数*/
            param.put("is_skip_push", 1);
            // The version value comes from the login type itself, so WX and QQ logins can send
            // different versions.
            param.put("version", loginType.getLoginVersion());

            /*登录类型参数*/
            param.put("tv_login", loginType.getName());

            /*登录appid*/
            param.put("appid", appIdFor(loginType));

            /*登录code*/
            if (loginType == LoginType.WX) {
                // WX sends only the authorization code. The access_token below is still added, but
                // stays empty because loginWx never sets it.
                param.put("code", authCode);
            }
            /*qq登录参数*/
            else if (loginType == LoginType.QQ) {
                /*openid*/
                param.put("openid", openId);
            }

            /*登录accessToken*/
            param.put("access_token", accessToken);
            // The device GUID goes with every login so the server can tie the account to this
            // device.
            param.put("tvid", GuidManager.getInstance().getGuid());
        }

        /**
         * The QQ app id is held as a long and turned into text here, so an uninitialised QqOpenApi
         * yields "0". The WX id is returned as stored, and NONE yields an empty string.
         */
        private String appIdFor(LoginType loginType) {
            if (loginType == LoginType.QQ) {
                return "" + QqOpenApi.getInstance().getAppId();
            }
            else if(loginType == LoginType.WX) {
                return WxOpenApi.getInstance().getAppId();
            }
            else {
                return "";
            }
        }


        /**
         * Null or empty bodies, unparsable JSON and unrecognised shapes all return null. A
         * non-null result has code 1120 or code 0.
         */
        @Override
        protected LoginResponse parseBody(String json) {
            PLog.info("LoginServer", "LoginRequest onResponse");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                String jsonString;
                // A body is treated as JSONP only if it has "(" followed later by ")" and no "{"
                // before the "(". For example, cb({"a":1}) is unwrapped to {"a":1}, while
                // {"x":"(y)"} is parsed as it stands because its brace comes first.
                int jsonStart = json.indexOf("(");
                int jsonEnd = json.lastIndexOf(")");
                int braceStart = json.indexOf("{");
                if (jsonStart < 0 || jsonEnd < jsonStart
                        || (braceStart >= 0 && braceStart < jsonStart)) {
                    //不是jsonp格式
                    jsonString = json;
                } else {
                    //获取jsonp里的json数据内容
                    jsonString = json.substring(jsonStart + 1, jsonEnd);
                }
                // A JSONException from here down is caught at the end and the method returns null.
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONObject result = jsonObject.optJSONObject("result");
                JSONObject tokenObject = jsonObject.optJSONObject("token");
                if (result != null) {
                    int code = result.optInt("ret");
                    // The ret 1120 check runs before the code check, so a reply matching both
                    // returns this reduced response.
                    if (code == 1120) {
                        LoginResponse response = new LoginResponse();
                        response.code = 1120;
                        AccountInfo accountInfo = new AccountInfo();
                        if (tokenObject != null) {
                            // optLong gives 0 when the token has no vuserid, so the id becomes the
                            // string "0" rather than empty. With no token object at all, vuserid
                            // keeps its default.
                            accountInfo.vuserid = String.valueOf(tokenObject.optLong("vuserid"));
                        }
                        response.account = accountInfo;
                        return response;
                    }
                }
                // The full account is built only when result.code is 0 and a "data" object is
                // present.
                if (result != null
                        && result.optInt("code") == 0) {
                    JSONObject data = jsonObject.optJSONObject("data");
                    if (data != null) {
                        LoginResponse response = new LoginResponse();
                        response.code = 0;
                        AccountInfo accountInfo = new AccountInfo();
                        // optString on an object field returns its JSON text, so sessionTicket
                        // holds the whole serialized data object.
                        accountInfo.sessionTicket = jsonObject.optString("data");
                        accountInfo.accessToken = data.optString("access_token", "");
                        // A successful reply without an access_token counts as a failed login and
                        // returns null.
                        if (TextUtils.isEmpty(accountInfo.accessToken)) {
                            PLog.error("LoginServer", "parseResponse, no accessToken");
                            return null;
                        }
                        accountInfo.appid = data.optString("appid", "");
                        accountInfo.headPicUrl = data.optString("face", "");
                        accountInfo.ktLicenseAccount = data.optString("kt_license_account", "");
                        accountInfo.ktLogin = data.optString("kt_login", "");
                        accountInfo.ktNickname = data.optString("kt_nick_name", "");
                        accountInfo.ktUserid = data.optString("kt_userid", "");
                        accountInfo.licenseAccount = data.optString("license_account", "");
                        accountInfo.licenseOwner = data.optString("license_owner", "");
                        accountInfo.mainLogin = data.optString("main_login", "");
                        accountInfo.nick = data.optString("nick", "");
                        accountInfo.oauthConsumerKey = data.optString("oauth_consumer_key", "");
                        accountInfo.openid = data.optString("openid", "");
                        accountInfo.phone = data.optString("phone", "");
                        accountInfo.vuserid = data.optString("vuserid", "");
                        accountInfo.vusession = data.optString("vusession", "");
                        // Entries of vip_infos that are not JSON objects are skipped, so vipList
                        // can be shorter than the array.
                        JSONArray vipArray = data.optJSONArray("vip_infos");
                        if (vipArray != null) {
                            for (int i = 0; i < vipArray.length(); i++) {
                                JSONObject obj = vipArray.optJSONObject(i);
                                if (obj != null) {
                                    VipInfo vipItem = new VipInfo();
                                    vipItem.bidtype = obj.optInt("bidtype", 0);
                                    vipItem.end = obj.optInt("end", 0);
                                    vipItem.end_s = obj.optString("end_s", "");
                                    // Every boolean flag defaults to true when absent, while the
                                    // numeric fields default to 0.
                                    vipItem.highlight = obj.optBoolean("highlight", true);
                                    vipItem.isBasic = obj.optBoolean("isBasic", true);
                                    vipItem.isOpended = obj.optBoolean("isOpended", true);
                                    vipItem.isRenewal = obj.optBoolean("isRenewal", true);
                                    vipItem.isVip = obj.optBoolean("isVip", true);
                                    vipItem.show_end_s = obj.optString("show_end_s", "");
                                    vipItem.start = obj.optInt("start", 0);
                                    vipItem.start_s = obj.optString("start_s", "");
                                    vipItem.update_month = obj.optInt("update_month", 0);
                                    vipItem.vip_bid = obj.optInt("vip_bid", 0);
                                    accountInfo.vipList.add(vipItem);
                                }
                            }
                        }
                        response.account = accountInfo;
                        return response;
                    }
                }
            } catch (JSONException e) {
                PLog.error("LoginServer", "parse login response failed:" + e);
            }
            // Reached after a caught JSONException or when neither recognised shape matched.
            return null;
        }
    }

    /**
     * Sends the shared vuid so the server can end that login session.
     */
    private static class LoginCancelRequest extends UrlParamsRequest<CancelResult> {

        private String vuid = "";

        /**
         * The cancel URL is taken from the config's getAccessToken() value.
         */
        @Override
        protected String getBaseUrl() {
            return AccountManager.getInstance().getConfig().getAccessToken();
        }

        @Override
        protected void addParams(Map<String, Object> param) {
            param.put("vuid", vuid);
        }

        /**
         * Empty bodies return null. If the body is not JSON or lacks an integer "ret", the
         * exception is printed and a CancelResult with ret 0 is still returned.
         */
        @Override
        protected CancelResult parseBody(String json) {
            PLog.info("LoginServer", "LoginCancelRequest onResponse:" + json);
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            CancelResult cancelResult = new CancelResult();
            try {
                JSONObject jsonObject = new JSONObject(json);
                cancelResult.ret = jsonObject.getInt("ret");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return cancelResult;
        }
    }

    /**
     * Unlike the other two requests, this one is an ApiRequest addressed by endpoint. It
     * identifies the account through the cookie that refreshLogin sets, not through parameters.
     */
    private static class LoginRefreshRequest extends ApiRequest<RefreshResult> {

        @Override
        protected void addParams(Map<String, Object> param) {
            //license
            param.put("licence", AccountManager.getInstance().getConfig().getAppId());
            param.put("hv", 1);
        }

        @Override
        protected String getEndpoint() {
            return AccountManager.getInstance().getConfig().getClientSecret();
        }

        /**
         * getJSONObject throws when "result" or "data" is missing. The catch then returns the
         * partly filled RefreshResult: ret stays 0 when result is absent, and the token fields
         * stay null when data is absent.
         */
        @Override
        protected RefreshResult parseBody(String json) {
            PLog.info("LoginServer", "LoginRefreshRequest onResponse");
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            RefreshResult refreshInfo = new RefreshResult();
            try {
                JSONObject jsonObject = new JSONObject(json);
                JSONObject result = jsonObject.getJSONObject("result");
                if (result != null) {
                    refreshInfo.ret = result.getInt("ret");
                    JSONObject dataResult = jsonObject.getJSONObject("data");
                    if (dataResult != null) {
                        refreshInfo.accessToken = dataResult.optString("access_token");
                        refreshInfo.vuserid = dataResult.optString("vuserid");
                        refreshInfo.vusession = dataResult.optString("vusession");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return refreshInfo;
        }
    }

    /**
     * The private constructor still lets LoginServer's own members create instances, but nothing
     * outside the class can.
     */
    static class RefreshResult {
        String accessToken;
        String vuserid;
        String vusession;
        int ret;

        private RefreshResult() {}
    }


    public String getVuid() {
        return vuid;
    }

    /**
     * The WX code alone authenticates this request. Its reply goes to a LoginAuthCallback, unlike
     * the QQ path.
     */
    public void loginWx(String code, ResultCallback<LoginResponse> callback) {
        PLog.warn("LoginServer", "login wx with code:" + code);
        LoginRequest request = new LoginRequest();
        request.authCode = code;
        request.loginType = LoginType.WX;
        request.enqueue(new LoginAuthCallback(this, callback));
    }

    /**
     * QQ passes openId and accessToken from its SDK login, and the reply goes to a LoginCallback.
     */
    public void loginQq(String openId, String accessToken, ResultCallback<LoginResponse> callback) {
        PLog.warn("LoginServer", "login qq with openId:" + openId);
        LoginRequest request = new LoginRequest();
        request.openId = openId;
        request.accessToken = accessToken;
        request.loginType = LoginType.QQ;
        request.enqueue(new LoginCallback(this, callback));
    }

    /**
     * The current account string is sent as the request cookie. The given AccountInfo goes to the
     * callback together with the listener, to be used when the reply arrives.
     */
    public void refreshLogin(AccountInfo info, LoginListener listener) {
        NetworkRequest<RefreshResult> request = new LoginRefreshRequest();

        PLog.info("LoginServer", "refreshLogin with account cookie");
        request.setCookie(AccountManager.getInstance().getAccountInfoString());
        request.enqueue(new LoginRefreshCallback(this, listener, info));
    }

    /**
     * The vuid is read when this method is called, so later changes to the shared field do not
     * affect a request already queued.
     */
    public void cancelLogin(CancelCallback<CancelResult> callback) {
        PLog.warn("LoginServer", "cancelLogin vuid:" + getVuid());
        LoginCancelRequest request = new LoginCancelRequest();
        request.vuid = getVuid();

        request.enqueue(new LoginCancelCallback(this, callback));
    }

    /**
     * code is 0 for a full login or 1120 for the reduced reply. In the reduced reply, account
     * carries only vuserid.
     */
    public static class LoginResponse {
        public AccountInfo account;
        public int code;
    }

    public static class CancelResult {
        int ret;
    }


    /**
     * Lifecycle events of a login attempt, from onStart to one of its outcome methods.
     */
    public interface LoginListener {
        void onFailure();

        void onSuccess(AccountInfo info);

        void onCancel();

        void onTimeout();

        void onStart();
    }


    public interface CancelCallback<T> {

        void onCancelSuccess();
        void onCancelFailed(int ret);
    }

    /**
     * onResponse carries a parsed body, onErrorCode an HTTP status, and onError a thrown failure.
     */
    public interface ResultCallback<T> {

        void onResponse(T response);

        void onErrorCode(int statusCode);

        void onError(Throwable throwable);
    }
}
