/*
 * Holds the single app-wide WeChat SDK API object and its app id, and fans out WeChat requests and
 * responses to listeners. Listeners are grouped by the SDK's integer event type. dispatchReq and
 * dispatchResp copy the matching list under its lock, then call every copied listener outside the
 * lock. The result reports whether any listener consumed the event. init must run before getApi or
 * getAppId return anything but null.
 */
package com.lanvenex.cast.framework.core.social;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.lanvenex.cast.base.log.PLog;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

public class WxOpenApi {

    private static volatile WxOpenApi instance;
    private IWXAPI api;
    private String appId;


    /**
     * Maps a BaseReq or BaseResp type to its listeners in registration order; each map is also the
     * lock guarding its own lists.
     */
    private final SparseArray<List<WxEventListener>> reqListeners = new SparseArray<>();
    private final SparseArray<List<WxEventListener>> respListeners = new SparseArray<>();

    public interface WxEventListener {

        /**
         * 微信请求的回调
         * @return true 表示该事件被消费
         */
        boolean onReq(BaseReq baseReq);

        /**
         * 微信操作的回调
         */
        boolean onResp(BaseResp baseResp);
    }


    private WxOpenApi() {
    }

    public static WxOpenApi getInstance() {
        if (instance == null) {
            synchronized (WxOpenApi.class) {
                if (instance == null) {
                    instance = new WxOpenApi();
                }
            }
        }
        return instance;
    }

    /**
     * Once an api exists, later calls return at once, even with a null context or a different
     * appId. A failed registerApp is only logged and the api is kept, so no later init retries
     * registration.
     */
    public void init(Context context, String appId) {
        PLog.debug("WxOpenApi", "init wx open api with appid:" + appId);
        if (this.api != null) {
            return;
        }

        if (context == null) {
            throw new IllegalArgumentException("context can not be empty!");
        }

        if (TextUtils.isEmpty(appId)) {
            PLog.error("WxOpenApi", "appid is empty, can not initialize wx login sdk");
            return;
        }
        this.appId = appId;

        api = WXAPIFactory.createWXAPI(context, appId);

        //将应用的appId注册到微信
        boolean isApiReady = api.registerApp(appId);
        if (!isApiReady) {
            PLog.warn("WxOpenApi", "register to wechat failed");
        }
    }

    public IWXAPI getApi() {
        return api;
    }

    /**
     * Calling listeners on a copy lets them add listeners without changing the list being
     * iterated. Each listener runs even after one has consumed the event; for example, listeners
     * returning false, true, false are all called and the result is true. A type with no listeners
     * returns false.
     */
    public boolean dispatchReq(BaseReq req) {
        List<WxEventListener> listeners = null;
        synchronized (reqListeners) {
            List<WxEventListener> tmp = reqListeners.get(req.getType());
            if (tmp != null) {
                listeners = new ArrayList<>(tmp.size());
                listeners.addAll(tmp);
            }
        }

        boolean isConsumed = false;
        if (listeners != null) {
            for (WxEventListener listener : listeners) {
                boolean r = listener.onReq(req);
                if (r) {
                    isConsumed = true;
                }
            }
        }
        return isConsumed;
    }

    /**
     * Same copy-then-call flow as dispatchReq, keyed by the response type and reading
     * respListeners.
     */
    public boolean dispatchResp(BaseResp resp) {
        List<WxEventListener> listeners = null;
        synchronized (respListeners) {
            List<WxEventListener> tmp = respListeners.get(resp.getType());
            if (tmp != null) {
                listeners = new ArrayList<>(tmp.size());
                listeners.addAll(tmp);
            }
        }

        boolean isConsumed = false;
        if (listeners != null) {
            for (WxEventListener listener : listeners) {
                boolean r = listener.onResp(resp);
                if (r) {
                    isConsumed = true;
                }
            }
        }
        return isConsumed;
    }

    /**
     * Null listeners are ignored. Nothing prevents duplicates, so a listener added twice for one
     * type is called twice per response.
     */
    public void addRespListener(int respType, WxEventListener listener) {
        if (listener == null) {
            return;
        }

        synchronized (respListeners) {
            List<WxEventListener> listeners = respListeners.get(respType);
            if (listeners == null) {
                listeners = new ArrayList<>();
                respListeners.put(respType, listeners);
            }
            listeners.add(listener);
        }
    }

    public String getAppId() {
        return appId;
    }
}
