package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;

import org.json.JSONObject;

/**
 * Stand-in for the QQ Connect SDK entry point, not the real library. No QQ app is installed, so a
 * login reports an error to its listener, unless a test has set a {@link LoginAnswer}: then the
 * answer plays the user's authorization and is delivered to onComplete. The web auth agent sits in
 * the private field "a" of the private field "a", where an app may replace it; its request
 * parameters are what the answer receives.
 */
public class Tencent {

    /**
     * Test hook: answers a login instead of a QQ app. Return null to decline (reported as cancel).
     */
    public interface LoginAnswer {
        JSONObject answer(Bundle authRequest);
    }

    private static volatile LoginAnswer loginAnswer;

    private static final class Agents {
        private AuthAgent a;

        private Agents(QQToken token) {
            a = new AuthAgent(token);
        }
    }

    private final Agents a;
    private final QQToken token;

    private Tencent(String appId) {
        token = new QQToken(appId);
        a = new Agents(token);
    }

    public static void setLoginAnswer(LoginAnswer answer) {
        loginAnswer = answer;
    }

    public static Tencent createInstance(String appId, Context context) {
        // Each call builds a new instance and ignores the context, unlike the QQ Connect SDK,
        // which keeps one instance and returns it again for the same appId.
        return new Tencent(appId);
    }

    public QQToken getQQToken() {
        return token;
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    /**
     * Returns 0 when the request was handled (the listener has its result), -1 without a listener.
     */
    public int login(Activity activity, String scope, IUiListener listener) {
        if (listener == null) {
            return -1;
        }
        LoginAnswer answer = loginAnswer;
        if (answer == null) {
            // Without an answer, the stub reports an error at once, unlike the QQ Connect SDK,
            // which falls back to a web login when QQ is not installed.
            listener.onError(new UiError(-1, "QQ is not installed", "no QQ app on this device"));
            return 0;
        }
        JSONObject result = answer.answer(a.a.buildRequest(scope));
        if (result == null) {
            listener.onCancel();
        } else {
            listener.onComplete(result);
        }
        return 0;
    }

    /**
     * The stand-in starts no activity, so no activity result is its own: returns false.
     */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void logout(Context context) {
        token.setOpenId(null);
        token.setAccessToken(null, "0");
    }
}
