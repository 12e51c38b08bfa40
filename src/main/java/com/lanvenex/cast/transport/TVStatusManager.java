/*
 * Caches the TV's last reported state in one TVStatus and mirrors changes to the Hippy page. Each
 * setter changes one field under the lock and then sends the whole status as a ReceiveTvMsgEvent;
 * updatePlayState does so only when its play-state rule allows and also tells registered
 * TransportListeners. The page can pull the cache through getTVStatus, sendSyncMessage asks the
 * recorded device for a full sync, and reset clears the playing flag after a disconnect.
 */
package com.lanvenex.cast.transport;

import android.text.TextUtils;

import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import androidx.annotation.Keep;
import com.lanvenex.cast.framework.hippy.lifecycle.NativeEventBase;
import com.lanvenex.cast.transport.listener.TransportListener;
import com.lanvenex.cast.transport.model.PlaybackSpeedSetting;
import com.lanvenex.cast.transport.model.PlayerStatus;
import com.lanvenex.cast.transport.model.ResolutionSetting;
import com.lanvenex.cast.transport.model.TVStatus;
import com.lanvenex.cast.transport.model.VolumeInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.tencent.mtt.hippy.common.HippyMap;
import com.tencent.mtt.hippy.common.MetaData;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * TV状态缓存类
 */
public class TVStatusManager {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile TVStatusManager instance = null;
    private final Object lock = new Object();

    public static TVStatusManager getInstance() {
        if (null == instance) {
            synchronized (TVStatusManager.class) {
                if (null == instance) {
                    instance = new TVStatusManager();
                }
            }
        }
        return instance;
    }

    private TVStatusManager() {
        // reset checks playerStatus for null because it is only assigned by updatePlayState.
        tvStatus = new TVStatus();
        deviceManager = CastDeviceManager.getInstance();
    }


    /**
     * The status map is built and sent under the lock, so the page gets a consistent snapshot; a
     * new event object is made per call.
     */
    private void notifyHippyTvStatus() {
        ReceiveTvMsgEvent evtTvStatus = new ReceiveTvMsgEvent();
        synchronized (lock) {
            HippyMap bean = tvStatus.toHippyMap();
            evtTvStatus.sendEvent(bean);
            PLog.info(LOG_TAG, "notifyHippy tvStatus end:" + bean.toString());
        }
    }

    private static final String LOG_TAG = "TVStatusManager";

    /**
     * Listeners get the whole bean through updatePlayState, then its video info here.
     */
    public void dispatchTvStatus(PlayerStatus bean) {
        updatePlayState(bean);
        // onMessage reaches every listener even when updatePlayState chose not to notify.
        for (TransportListener listener : listeners.values()) {
            listener.onMessage(bean.videoInfo);
        }
    }

    /**
     * Called by CastDeviceManager on disconnect; only isPlay is cleared, and the rest of the
     * cached status, status text included, is kept and pushed to the page.
     */
    public void reset() {
        PLog.info(LOG_TAG, "reset");
        synchronized (lock) {
            if (null != tvStatus.playerStatus) {
                tvStatus.playerStatus.isPlay = 0;
            }
        }

        notifyHippyTvStatus();
    }

    @JsApiMethod(receiveModule = "RemoteControl", receiveFunction = "getTVStatus")
    public void getTVStatus(JSONObject params, HippyMap result) {
        PLog.info(LOG_TAG, "getTVStatus start");
        synchronized (lock) {
            HippyMap bean = tvStatus.toHippyMap();
            result.from(bean);
        }
        PLog.info(LOG_TAG, "getTVStatus metaData:" + result.toString());
    }

    /**
     * onDeviceConnected calls this right after a connect; the result of sendMessage2 is ignored,
     * so with no recorded device the only effect is its toast.
     */
    public void sendSyncMessage() {
        TmMessage message = new TmMessage();
        message.head.from = "cast";
        message.head.cmd = "sync";
        message.put("item", "all");

        CastDeviceManager.getInstance().sendMessage2(message);
    }

    /**
     * The map serves as a set with each listener as its own key, so adding one object twice keeps
     * one entry; a null listener throws NullPointerException from ConcurrentHashMap.
     */
    public void addListener(TransportListener listener) {
        listeners.put(listener, listener);
    }

    private static final String[] activeStates = {"play", "pause", "ad_play"};

    /**
     * Example: status play with isPlay 1 notifies; a status outside activeStates with isPlay 1 is
     * stored but not sent; stop, error, idle or exit force isPlay to 0 and so always notify, as
     * does any status with isPlay 0.
     */
    public void updatePlayState(PlayerStatus bean) {
        boolean isNofify;
        synchronized (lock) {
            // The bean is stored by reference, so the isPlay reset below also changes the caller's
            // object.
            tvStatus.playerStatus = bean;

            if (TextUtils.equals(tvStatus.playerStatus.status, "stop")
                    || TextUtils.equals(tvStatus.playerStatus.status, "error")
                    || TextUtils.equals(tvStatus.playerStatus.status, "idle")
                    || TextUtils.equals(tvStatus.playerStatus.status, "exit")) {
                tvStatus.playerStatus.isPlay = 0;
            }

            isNofify = false;
            if (tvStatus.playerStatus.isPlay == 1) {
                for (String state : activeStates) {
                    if (TextUtils.equals(state, tvStatus.playerStatus.status)) {
                        isNofify = true;
                    }
                }
            } else {
                isNofify = true;
            }
        }
        if (isNofify) {
            notifyHippyTvStatus();
            for (TransportListener listener : listeners.values()) {
                listener.onNotify(bean);
            }
        }
    }

    /**
     * Each setter below replaces one part of the cached status and then pushes the whole status,
     * not just the changed part, to the page.
     */
    public void setMediaInfo(ResolutionSetting setting) {
        synchronized (lock) {
            tvStatus.setting.resolution = setting;
        }
        notifyHippyTvStatus();
    }

    public void setSessionId(String sessionId) {
        synchronized (lock) {
            tvStatus.playSetting.screen = sessionId;
        }
        notifyHippyTvStatus();
    }

    public void setSessionState(int sessionState) {
        synchronized (lock) {
            tvStatus.playSetting.jumpHead = sessionState;
        }
        notifyHippyTvStatus();
    }

    public void setConnectionInfo(PlaybackSpeedSetting setting) {
        synchronized (lock) {
            tvStatus.playSetting.playbackSpeed = setting;
        }
        notifyHippyTvStatus();
    }

    public void setPlayerInfo(VolumeInfo volume) {
        synchronized (lock) {
            tvStatus.volume = volume;
        }
        notifyHippyTvStatus();
    }

    /**
     * Sends only the command and its params wrapped in a SubscribedBean, not the cached status,
     * and reads no shared state, so no lock is taken.
     */
    public void notifySubscribedCmd(String cmd, JSONObject params) {
        NativeEventBase evtTvStatus = new ReceiveTvMsgEvent();
        SubscribedBean subscribedBean = new SubscribedBean(cmd, params);
        evtTvStatus.sendEvent(subscribedBean);
        PLog.info(LOG_TAG, "notifySubscribedCmd tvStatus end:" + subscribedBean.toString());
    }

    @Keep
    private static class SubscribedBean implements MetaData {

        JSONObject mSubscribedBeanObject;

        SubscribedBean(String cmd, JSONObject params) {
            mSubscribedBeanObject = new JSONObject();
            try {
                mSubscribedBeanObject.put("cmd", cmd);
                mSubscribedBeanObject.put("params", params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        @Override
        public String toJson() {
            return mSubscribedBeanObject.toString();
        }
    }

    private TVStatus tvStatus;
    private CastDeviceManager deviceManager;
    private ConcurrentHashMap<TransportListener, TransportListener> listeners = new ConcurrentHashMap<TransportListener, TransportListener>();
}
