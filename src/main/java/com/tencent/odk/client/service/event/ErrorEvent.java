/*
 * Turns one reported error into an event of type 3. BaseEvent calls getEventType and fillJson, and
 * fillJson writes the kind and the message, plus the trace and thread name when they are present.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.client.utils.CommonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An error: "ea" its kind, "em" the message, "er" the stack trace, "tn" the thread it happened on.
 */
public class ErrorEvent extends BaseEvent {
    private static final int MAX_TRACE_LENGTH = 10000;

    private final ErrorType type;
    private final String message;
    private final Throwable throwable;
    private final Thread thread;

    public ErrorEvent(Context context, ErrorType type, String message, Throwable throwable, Thread thread) {
        super(context);
        this.type = type;
        this.message = message;
        this.throwable = throwable;
        this.thread = thread;
    }

    @Override
    int getEventType() {
        return 3;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        // The kind is sent as its ordinal, so reordering the constants of ErrorType changes the
        // numbers the server receives.
        json.put("ea", type.ordinal());
        json.put("em", message == null ? "" : message);
        if (throwable != null) {
            // The trace text is kept within MAX_TRACE_LENGTH. With no throwable the er key is left
            // out rather than sent empty.
            json.put("er", CommonUtils.getTruncatedStackTrace(throwable, MAX_TRACE_LENGTH));
        }
        if (thread != null) {
            json.put("tn", thread.getName());
        }
    }
}
