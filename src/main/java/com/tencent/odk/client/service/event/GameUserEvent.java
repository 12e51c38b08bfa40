/*
 * Wraps a game user as an event of type 1003 whose only field is the account.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.StatGameUser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A game user: "acc" the account.
 */
public class GameUserEvent extends BaseEvent {
    private final StatGameUser user;

    public GameUserEvent(Context context, StatGameUser user) {
        super(context);
        this.user = user;
    }

    @Override
    int getEventType() {
        return 1003;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        // The user must not be null. A null user fails when the event is serialized, not when it
        // is built.
        json.put("acc", user.getAccount());
    }
}
