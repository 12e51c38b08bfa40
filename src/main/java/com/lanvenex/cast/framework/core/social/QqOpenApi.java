/*
 * Holds the single app-wide handle to the QQ (Tencent) login SDK together with its numeric app id.
 * init creates the Tencent instance once from the application context. When QQ is not installed,
 * it uses reflection to swap the SDK's internal auth agent for WebAuthAgent. That agent adds an
 * "sdkv" entry to the bundle returned by a().
 */
package com.lanvenex.cast.framework.core.social;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.login.handler.QqLoginHandler;
import com.tencent.connect.auth.AuthAgent;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.Tencent;

import java.lang.reflect.Field;

public class QqOpenApi {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile QqOpenApi instance;

    private Tencent tencent;
    private long appId;

    private QqOpenApi() {
    }

    public static QqOpenApi getInstance() {
        if (instance == null) {
            synchronized (QqOpenApi.class) {
                if (instance == null) {
                    instance = new QqOpenApi();
                }
            }
        }
        return instance;
    }

    public long getAppId() {
        return appId;
    }

    public Tencent getTencent() {
        return tencent;
    }

    /**
     * A null context throws, while an empty appId only logs and returns, leaving tencent null and
     * appId 0. The Tencent instance is created before the id is parsed, so a non-numeric id still
     * creates it and leaves appId at its earlier value.
     */
    public void init(Context context, String appId) {
        PLog.debug("QQOpenApi", "init qq open api with appid:" + appId);
        if (context == null) {
            throw new IllegalArgumentException("context can not be empty!");
        }
        if (TextUtils.isEmpty(appId)) {
            PLog.error("QQOpenApi", "appid is empty, can not initialize qq login sdk");
            return;
        }

        if (tencent == null) {
            tencent = Tencent.createInstance(appId, context.getApplicationContext());
        }

        // This runs on every init call, even when tencent already existed.
        fixWebAuth(context, tencent);

        try {
            this.appId = Long.valueOf(appId);
        } catch (Exception e) {
            PLog.error("QQOpenApi", "invalid appid:" + appId);
        }
    }


    /**
     * Skipped when QQ is installed or the SDK instance is missing. Any reflection failure is
     * logged, and the SDK keeps its own agent.
     */
    private void fixWebAuth(Context context, Tencent tencent) {
        if (QqLoginHandler.isQqInstalled(context)) {
            // 已安装QQ时无需修复
            return;
        }
        if (tencent == null) {
            return;
        }

        try {
            // 通过反射替换为自定义的AuthAgent
            Field fAuthAgent = tencent.getClass().getDeclaredField("a");
            fAuthAgent.setAccessible(true);
            Object authAgent = fAuthAgent.get(tencent);

            Field fWebAuth = authAgent.getClass().getDeclaredField("a");
            fWebAuth.setAccessible(true);
            fWebAuth.set(authAgent, new WebAuthAgent(tencent.getQQToken()));
        } catch (Exception e) {
            PLog.error("QQOpenApi", "failed to fix web auth:" + e);
        }
    }

    private static class WebAuthAgent extends AuthAgent {

        private WebAuthAgent(QQToken qqToken) {
            super(qqToken);
        }

        @Override
        protected Bundle a() {
            Bundle bundle = super.a();
            if (bundle != null) {
                bundle.putString("sdkv", "1.4.0");
            }
            return bundle;
        }
    }
}
