/*
 * Initializes the shared GlobalManager on first use with the session's context, then hands out its
 * request engine, request queue or image loader. Each getter runs the same isInitialized check, so
 * any of the three can be the first call.
 */
package com.lanvenex.projection.wan.https;

import app.dns.GlobalManager;
import app.request.AppEngine;

import com.lanvenex.projection.b.session.SessionManager;
import com.lanvenex.tencent.volley.RequestQueue;
import com.lanvenex.tencent.volley.toolbox.ImageLoader;

/**
 * 首次使用时初始化GlobalManager，并返回其网络组件
 */
public class GlobalManagerProxy {
    /**
     * 网络请求引擎
     */
    public static AppEngine getAppEngine() {
        if( !GlobalManager.isInitialized()) {
            // SessionManager must already hold a context by this point; the other arguments are
            // the same in all three getters.
            GlobalManager.initialize(SessionManager.getInstance().getContext(),
                    4, true, null);
        }
        return GlobalManager.getInstance().getAppEngine();
    }

    /**
     * 请求队列
     */
    public static RequestQueue getRequestQueue() {
        if( !GlobalManager.isInitialized()) {
            GlobalManager.initialize(SessionManager.getInstance().getContext(),
                                     4, true, null);
        }
        return GlobalManager.getInstance().getRequestQueue();
    }

    /**
     * 图片加载器
     */
    public static ImageLoader getImageLoader() {
        if( !GlobalManager.isInitialized()) {
            GlobalManager.initialize(SessionManager.getInstance().getContext(),
                                     4, true, null);
        }
        return GlobalManager.getInstance().getImageLoader();
    }
}
