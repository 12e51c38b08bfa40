/*
 * Reports a session change as an event of type 2. The session id is passed in separately, and
 * every other field comes from the SessionRecord.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.session.SessionRecord;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A session start, resume or pause, with the session's counters (seconds) and times (ms).
 */
public class SessionEvent extends BaseEvent {
    private final long sessionId;
    private final SessionRecord session;

    public SessionEvent(Context context, long sessionId, SessionRecord session) {
        super(context);
        this.sessionId = sessionId;
        this.session = session;
    }

    @Override
    int getEventType() {
        return 2;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        // The getters run here, at serialization, so changes made to the record after the event is
        // built still show up in its JSON.
        json.put("si", sessionId);
        json.put("su", session.getUniqueId());
        json.put("sst", session.getState());
        json.put("sty", session.getType());
        json.put("sin", session.getInterval());
        json.put("sdu", session.getDuration());
        json.put("ssl", session.getSinceLast());
        json.put("sel", session.getElapsed());
        json.put("sct", session.getCreateTime());
        json.put("sut", session.getUpdateTime());
    }
}
