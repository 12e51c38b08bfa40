package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the maker's account server, not the real one. It serves the login report
 * (auth.streamhost.example /i-tvbin/login/loginreport), the token refresh on the video domain
 * (api.cast.example /i-tvbin/login/authrefresh) and the repeal of a pending account cancellation
 * (api.mediahub.example .../account/repeal_cancel). It keeps its accounts, one per login type and
 * openid, issues its own access token and session key to each login and checks them on refresh;
 * they expire after {@link #TOKEN_LIFETIME_MS} of its clock. QQ and WeChat credentials are taken as
 * the sign-in stand-ins hand them over: it cannot ask those services, but it refuses empty ones and
 * a WeChat code used twice.
 */
public final class LoginServer {

    public static final long TOKEN_LIFETIME_MS = 2 * 60 * 60 * 1000L;

    /** One account as the server holds it. */
    public static final class Account {
        public final String loginType;
        public final String openid;
        public final String vuserid;
        public volatile String accessToken;
        public volatile String vusession;
        volatile long issuedAt;
        public volatile boolean cancelPending;

        Account(String loginType, String openid, String vuserid) {
            this.loginType = loginType;
            this.openid = openid;
            this.vuserid = vuserid;
        }
    }

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final List<String> usedWxCodes = new CopyOnWriteArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private volatile long clockOffset;
    private long nextVuserid = 300000001L;

    public final StubHttp reportHost = StubHttp.host("auth.streamhost.example");
    public final StubHttp refreshHost = StubHttp.host("api.cast.example");
    public final StubHttp cancelHost = StubHttp.host("api.mediahub.example");

    public LoginServer() {
        reportHost.route("/i-tvbin/login/loginreport", json(this::loginReport));
        refreshHost.route("/i-tvbin/login/authrefresh", json(this::refresh));
        cancelHost.route("/i-tvbin/tv/common-cgi/account/repeal_cancel", json(this::repealCancel));
    }

    interface Answer {
        JSONObject answer(StubHttp.Exchange ex) throws JSONException;
    }

    /** A route answering with the JSON the given method builds. */
    static StubHttp.Handler json(Answer answer) {
        return ex -> {
            try {
                ex.reply(200, answer.answer(ex).toString());
            } catch (JSONException e) {
                throw new IOException(e);
            }
        };
    }

    /** The account of this login type ("qq", "wx") and openid, or null. */
    public Account account(String loginType, String openid) {
        return accounts.get(loginType + ":" + openid);
    }

    /** The user asked for the account to be deleted (on the maker's site): logins now answer 1120. */
    public void requestCancellation(String loginType, String openid) {
        account(loginType, openid).cancelPending = true;
    }

    /** Moves the server's clock on, so that the tokens it issued may expire. */
    public void advanceClock(long millis) {
        clockOffset += millis;
    }

    /** The nickname the server gives an account, e.g. "user 300000001 (qq)". */
    public static String nick(Account account) {
        return "user " + account.vuserid + " (" + account.loginType + ")";
    }

    private long now() {
        return System.currentTimeMillis() + clockOffset;
    }

    private JSONObject loginReport(StubHttp.Exchange ex) throws JSONException {
        String type = ex.params.getOrDefault("tv_login", "");
        String openid;
        if ("qq".equals(type)) {
            openid = ex.params.getOrDefault("openid", "");
            if (openid.isEmpty() || ex.params.getOrDefault("access_token", "").isEmpty()
                    || ex.params.getOrDefault("appid", "").isEmpty()) {
                return result(-2, "qq openid, token and appid required");
            }
        } else if ("wx".equals(type)) {
            String code = ex.params.getOrDefault("code", "");
            if (code.isEmpty() || usedWxCodes.contains(code)) {
                return result(-3, "wx code missing or already used");
            }
            usedWxCodes.add(code);
            openid = "wx_" + code;
        } else {
            return result(-1, "unknown login type");
        }
        Account account;
        synchronized (this) {
            account = accounts.computeIfAbsent(type + ":" + openid,
                    key -> new Account(type, openid, String.valueOf(nextVuserid++)));
        }
        if (account.cancelPending) {
            JSONObject body = result(1120, "account cancellation pending");
            body.put("token", new JSONObject().put("vuserid", Long.parseLong(account.vuserid)));
            return body;
        }
        issueTokens(account);
        JSONObject data = new JSONObject()
                .put("access_token", account.accessToken)
                .put("appid", ex.params.getOrDefault("appid", ""))
                .put("openid", openid)
                .put("oauth_consumer_key", ex.params.getOrDefault("appid", ""))
                .put("kt_login", type)
                .put("main_login", type)
                .put("kt_userid", account.vuserid)
                .put("kt_nick_name", nick(account))
                .put("nick", nick(account))
                .put("face", "")
                .put("vuserid", account.vuserid)
                .put("vusession", account.vusession)
                .put("vip_infos", new JSONArray());
        return result(0, "ok").put("data", data);
    }

    /** The app sends its account string as the cookie: the session must be the one last issued. */
    private JSONObject refresh(StubHttp.Exchange ex) throws JSONException {
        Map<String, String> cookie = new ConcurrentHashMap<>();
        String header = ex.header("cookie");
        for (String pair : header == null ? new String[0] : header.split(";")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                cookie.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
            }
        }
        Account account = account(cookie.getOrDefault("kt_login", ""), cookie.getOrDefault("openid", ""));
        if (account == null || !account.vuserid.equals(cookie.get("vuserid"))
                || account.vusession == null || !account.vusession.equals(cookie.get("vusession"))
                || account.accessToken == null || !account.accessToken.equals(cookie.get("access_token"))) {
            return result(-21, "invalid session").put("data", new JSONObject());
        }
        if (account.cancelPending) {
            return result(-1, "account cancellation pending").put("data", new JSONObject());
        }
        if (now() - account.issuedAt > TOKEN_LIFETIME_MS) {
            return result(-23, "login expired").put("data", new JSONObject());
        }
        issueTokens(account);
        return result(0, "ok").put("data", new JSONObject()
                .put("access_token", account.accessToken)
                .put("vuserid", account.vuserid)
                .put("vusession", account.vusession));
    }

    private JSONObject repealCancel(StubHttp.Exchange ex) throws JSONException {
        String vuid = ex.params.getOrDefault("vuid", "");
        for (Account account : accounts.values()) {
            if (account.vuserid.equals(vuid) && account.cancelPending) {
                account.cancelPending = false;
                return new JSONObject().put("ret", 0).put("msg", "ok");
            }
        }
        return new JSONObject().put("ret", -1).put("msg", "no pending cancellation for " + vuid);
    }

    private void issueTokens(Account account) {
        account.accessToken = token();
        account.vusession = token();
        account.issuedAt = now();
    }

    private String token() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** The client reads "ret" for 1120 and "code" for success, so both carry the answer. */
    private static JSONObject result(int ret, String msg) throws JSONException {
        return new JSONObject().put("result", new JSONObject().put("ret", ret).put("code", ret).put("msg", msg));
    }
}
