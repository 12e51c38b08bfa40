/*
 * Routes commands from the Hippy JS layer to the connected cast device. The JS API methods each
 * receive a JSONObject. sendPhoneMsg looks the command name up in a table of action handlers built
 * once in the constructor, and if none matches it forwards the raw command when the JS side has
 * subscribed to it. startCast, stopCast and uploadLog build transmission messages themselves and
 * hand them to CastDeviceManager.sendMessage2. The handler map and the subscribed-command set are
 * shared state of the single instance; the set is guarded by its own monitor.
 */
package com.lanvenex.cast.transport;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.lanvenex.cast.base.jsapi.annotation.JsApiMethod;
import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.framework.core.account.login.AccountInfo;
import com.lanvenex.cast.framework.core.accountmanager.AccountManager;
import com.lanvenex.cast.framework.core.guid.GuidManager;
import com.lanvenex.cast.transport.action.ActionHandler;
import com.lanvenex.cast.transport.action.CurDefAction;
import com.lanvenex.cast.transport.action.CurPosAction;
import com.lanvenex.cast.transport.action.CurResolutionAction;
import com.lanvenex.cast.transport.action.DisconnectNetworkAction;
import com.lanvenex.cast.transport.action.ExitPlayAction;
import com.lanvenex.cast.transport.action.JumpHeadAction;
import com.lanvenex.cast.transport.action.KeyCmdAction;
import com.lanvenex.cast.transport.action.PlayRewindAction;
import com.lanvenex.cast.transport.action.PlaySeekAction;
import com.lanvenex.cast.transport.action.PlaybackSpeedAction;
import com.lanvenex.cast.transport.action.PlayStatusAction;
import com.lanvenex.cast.transport.action.ScaleAction;
import com.lanvenex.cast.transport.action.ScreenAction;
import com.lanvenex.cast.transport.action.VolumeAction;
import com.lanvenex.cast.transport.model.ActionMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayControlMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.CastPlayMessage;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionUserInfo;
import com.lanvenex.remotedevicehelp.sdk.model.CastMessage.ProjectionVideoInfo;
import com.lanvenex.transmissionsdk.api.model.TmMessage;
import com.lanvenex.transmissionsdk.api.model.TmMessageHead;
import com.tencent.mtt.hippy.common.HippyMap;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 消息处理类
 * 其它页面希望接收到对应的消息，要注册到此处来，入参：{@link com.lanvenex.cast.transport.action.ActionHandler}
 */
public class CastMessageRouter {
    /**
     * Keyed by each handler's getName() and filled only in the constructor, so lookups in
     * sendPhoneMsg always see the same fixed table.
     */
    private ConcurrentHashMap<String, ActionHandler> handlers = new ConcurrentHashMap<>();
    /**
     * Command names the JS side asked to receive; every read and write synchronizes on this set
     * because HashSet is not thread-safe.
     */
    private final Set<String> subscribedCmds = new HashSet<>();
    /**
     * Passed to every handler on execute, so handlers send through CastDeviceManager without
     * referring to it directly.
     */
    private DeviceMessageSender messageSender = null;

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed router
     * to other threads.
     */
    private static volatile CastMessageRouter instance;

    /**
     * The unlocked null check skips locking once the router exists; the second check inside the
     * lock stops two threads that both saw null from building two routers.
     */
    public static CastMessageRouter getInstance() {
        if (instance == null) {
            synchronized (CastMessageRouter.class) {
                if (instance == null) {
                    instance = new CastMessageRouter();
                }
            }
        }
        return instance;
    }

    /**
     * If two handlers returned the same name, the one later in the array would replace the earlier
     * one in the map.
     */
    private CastMessageRouter() {
        messageSender = new DeviceMessageSender();
        ActionHandler[] actions = new ActionHandler[]{
                new CurDefAction(),
                new ExitPlayAction(),
                new JumpHeadAction(),
                new PlayStatusAction(),
                new ScreenAction(),
                new CurPosAction(),
                new PlaySeekAction(),
                new PlayRewindAction(),
                new VolumeAction(),
                new CurResolutionAction(),
                new ScaleAction(),

                new DisconnectNetworkAction(),

                new KeyCmdAction(),
                new PlaybackSpeedAction(),
        };
        for (ActionHandler action : actions) {
            handlers.put(action.getName(), action);
        }
    }

    /**
     * A null or empty ticket gives a fresh empty ProjectionUserInfo; otherwise the ticket is
     * parsed as JSON into that class, and openPlay replaces a null result with an empty object.
     */
    private ProjectionUserInfo buildUserInfo(String accountRaw) {
        ProjectionUserInfo userInfo = new ProjectionUserInfo();
        if (!TextUtils.isEmpty(accountRaw)) {
            Gson gson = new Gson();
            userInfo = gson.fromJson(accountRaw, ProjectionUserInfo.class);
        }
        return userInfo;
    }

    /**
     * Flow: no "action" logs and returns without writing dataToHippy; a registered handler runs
     * with the nested "params" object; an unknown but subscribed name is wrapped in ActionMessage
     * and sent raw; anything else is only logged. Example: {"action":"X","params":{...}} with no
     * handler named X but X subscribed is forwarded as an ActionMessage.
     */
    @JsApiMethod(receiveFunction = "sendPhoneMsg", receiveModule = "RemoteControl")
    public void sendPhoneMsg(JSONObject params, HippyMap dataToHippy) {
        PLog.info("RemoteControl", "sendPhoneMsg:" + params.toString());
        // optString yields an empty string, not null, when the key is missing, so the isEmpty
        // check covers both absent and blank names.
        String action = params.optString("action");
        if (TextUtils.isEmpty(action)) {
            PLog.error("RemoteControl", "sendPhoneMsg,can't find action");
            return;
        }

        // optJSONObject returns null when "params" is absent or not an object, so handlers and
        // ActionMessage can receive null.
        JSONObject paramsJson = params.optJSONObject("params");
        ActionHandler actionHandler = handlers.get(action);
        if (actionHandler != null) {
            actionHandler.execute(paramsJson, messageSender);
        } else {
            //如果底座订阅了此命令，则发送给底座处理
            if (isSubscribed(action)) {
                ActionMessage message = new ActionMessage(action, paramsJson);
                messageSender.send(message);
            } else {
                PLog.error("RemoteControl", "sendPhoneMsg,can't find iAction");
            }
        }
    }

    /**
     * 起播，会带一些信息
     */
    @JsApiMethod(receiveFunction = "startCast", receiveModule = "RemoteControl")
    public void startCast(JSONObject params, HippyMap dataToHippy) {
        // The whole params object is deserialized as ProjectionVideoInfo, and dataToHippy reports
        // the outcome: code 0 when the device send succeeds, 1 when it fails, 3 on the
        // empty-params path.
        PLog.info("RemoteControl", "startCast:" + params.toString());
        String videoString = params.toString();
        if (TextUtils.isEmpty(videoString)) {
            PLog.error("RemoteControl", "startCast error,can't find video info string");
            dataToHippy.pushInt("code", 3);
            dataToHippy.pushString("msg", "params wrong");
            return;
        }

        Gson gson = new Gson();
        // Gson fills only fields matching ProjectionVideoInfo; other keys in params are ignored.
        ProjectionVideoInfo videoInfo = gson.fromJson(videoString, ProjectionVideoInfo.class);
        if (openPlay(videoInfo)) {
            dataToHippy.pushInt("code", 0);
            dataToHippy.pushString("msg", "success");
        } else {
            dataToHippy.pushInt("code", 1);
            dataToHippy.pushString("msg", "can't connect device");
        }
    }

    /**
     * 停止投屏
     */
    @JsApiMethod(receiveFunction = "stopCast", receiveModule = "RemoteControl")
    public void stopCast(JSONObject params, HippyMap dataToHippy) {
        // Sends a "stop" control message carrying an empty video info; dataToHippy is left
        // unfilled and the send result is not reported back.
        PLog.info("RemoteControl", "=== stopCast ===");
        CastPlayControlMessage controlMessage = new CastPlayControlMessage();
        controlMessage.state = "stop";
        controlMessage.videoInfo = new ProjectionVideoInfo();
        CastDeviceManager.getInstance().sendMessage2(controlMessage);
    }

    /**
     * 订阅事件
     */
    @JsApiMethod(receiveFunction = "subscribeCmd", receiveModule = "RemoteControl")
    public void subscribeCmd(JSONObject params, HippyMap dataToHippy) {
        // A missing or empty "cmd" is ignored. Subscribing the same name twice has no extra effect
        // because it is a set, so one unsubscribe removes it.
        String cmd = params.optString("cmd");
        PLog.info("RemoteControl", "subscribeCmd：" + cmd);
        if (!TextUtils.isEmpty(cmd)) {
            synchronized (subscribedCmds) {
                subscribedCmds.add(cmd);
            }
        }
    }

    /**
     * 解除订阅事件
     */
    @JsApiMethod(receiveFunction = "unsubscribeCmd", receiveModule = "RemoteControl")
    public void unsubscribeCmd(JSONObject params, HippyMap dataToHippy) {
        // Removing a name that was never subscribed is a no-op.
        String cmd = params.optString("cmd");
        PLog.info("RemoteControl", "unsubscribeCmd：" + cmd);
        if (!TextUtils.isEmpty(cmd)) {
            synchronized (subscribedCmds) {
                subscribedCmds.remove(cmd);
            }
        }
    }

    /**
     * Asks the device to upload its logs, tagging the request with this phone's guid. It then
     * returns the extra field of the device state as read immediately after the send call returns.
     */
    public String uploadLog() {
        String phGuid = GuidManager.getInstance().getGuid();
        //上传日志
        TmMessage tmMessage = new TmMessage();
        // Fills the head already attached to the new message rather than creating one.
        TmMessageHead head = tmMessage.head;
        head.from = "cast";
        head.cmd = "log_upload";
        tmMessage.put("phone_guid", phGuid);
        CastDeviceManager.getInstance().sendMessage2(tmMessage);
        return CastDeviceManager.getInstance().getDeviceState().extra;
    }

    /**
     * User info comes from the session ticket only when an account exists and is not expired;
     * otherwise a blank ProjectionUserInfo is used. ph_guid is always set. Returns sendMessage2's
     * result, which startCast maps to code 0 or 1.
     */
    private boolean openPlay(ProjectionVideoInfo videoInfo) {
        CastPlayMessage castPlayMessage = new CastPlayMessage();
        castPlayMessage.videoInfo = videoInfo;

        AccountInfo accountInfo = AccountManager.getInstance().getAccount();
        if (accountInfo != null) {
            if (!accountInfo.isExpiredStatus()) {
                String accountRaw = accountInfo.getSessionTicket();
                // Logs only whether the ticket is present, never its content.
                PLog.info("RemoteControl", "openPlay,accountRaw:" + (TextUtils.isEmpty(accountRaw) ? "empty" : "<hidden>"));
                castPlayMessage.userInfo = buildUserInfo(accountRaw);
            } else {
                PLog.error("RemoteControl", "openPlay,AccountInfo can't use,isExpired ");
            }
        }
        // Covers no account, an expired account and a null parse result, so the ph_guid assignment
        // below never dereferences null.
        if (castPlayMessage.userInfo == null) {
            castPlayMessage.userInfo = new ProjectionUserInfo();
        }
        castPlayMessage.userInfo.ph_guid = GuidManager.getInstance().getGuid();
        PLog.error("RemoteControl", "openPlay:" + castPlayMessage.toString());
        return (CastDeviceManager.getInstance().sendMessage2(castPlayMessage));
    }

    /**
     * sendPhoneMsg uses this to decide forwarding; the match is exact and case-sensitive.
     */
    public boolean isSubscribed(String cmd) {
        synchronized (subscribedCmds) {
            return subscribedCmds.contains(cmd);
        }
    }

    /**
     * Hands handler messages to CastDeviceManager.sendMessage2 and returns its success flag.
     */
    private static class DeviceMessageSender implements com.lanvenex.cast.transport.action.MessageSender {
        @Override
        public boolean send(TmMessage tmMessage) {
            return CastDeviceManager.getInstance().sendMessage2(tmMessage);
        }
    }
}
