package com.tencent.connect.auth;

import android.os.Bundle;

/**
 * Stand-in for the QQ Connect SDK's web auth agent, not the real library. a() builds the
 * parameters of a web authorization request from the token; subclasses may add to them.
 */
public class AuthAgent {
    private final QQToken token;

    public AuthAgent(QQToken token) {
        this.token = token;
    }

    protected Bundle a() {
        Bundle bundle = new Bundle();
        bundle.putString("client_id", token.getAppId());
        bundle.putString("response_type", "token");
        if (token.getOpenId() != null) {
            bundle.putString("openid", token.getOpenId());
        }
        return bundle;
    }

    /**
     * The request the agent would send for the given scope.
     */
    public Bundle buildRequest(String scope) {
        Bundle bundle = a();
        if (bundle != null) {
            bundle.putString("scope", scope);
        }
        return bundle;
    }
}
