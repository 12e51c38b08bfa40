/*
 * Routes "setting" messages by their "item" field. The constructor registers four item handlers
 * keyed by getKey. handle passes the message's "value" object to the matching handler; otherwise
 * it forwards items subscribed through CastMessageRouter to TVStatusManager.notifySubscribedCmd,
 * and it logs anything else.
 */
package com.lanvenex.cast.transport.message;

import com.lanvenex.cast.base.log.PLog;
import com.lanvenex.cast.transport.CastMessageRouter;
import com.lanvenex.cast.transport.TVStatusManager;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 设置类消息处理
 */
public class SettingMessageHandler implements TvMessageHandler {
    /**
     * Maps each item key to its handler; it is filled once in the constructor and only read after
     * that.
     */
    private HashMap<String, SettingItemHandler> handlers;

    public SettingMessageHandler() {
        handlers = new HashMap<>();
        SettingItemHandler[] settings = new SettingItemHandler[] {
                new JumpHeadSettingHandler(),
                new ResSettingHandler(),
                new ScreenSettingHandler(),
                new PlaybackSpeedSettingHandler()
        };

        for (SettingItemHandler setting : settings) {
            // Keys must be distinct, because a later handler with the same key replaces the
            // earlier one.
            handlers.put(setting.getKey(), setting);
        }
    }

    @Override
    public void handle(JSONObject jsonObject) {
        String item = jsonObject.optString("item");
        SettingItemHandler handler = handlers.get(item);
        if (handler != null) {
            // The item handler receives only the nested value object, which optJSONObject returns
            // as null when it is absent or not an object.
            handler.handle(jsonObject.optJSONObject("value"));
        } else if (CastMessageRouter.getInstance().isSubscribed(item)) {
            TVStatusManager.getInstance().notifySubscribedCmd(item, jsonObject.optJSONObject("value"));
        } else {
            PLog.error("TvMessageSetting", "can't find this item handle");
        }
    }

    @Override
    public String getType() {
        return "setting";
    }
}
