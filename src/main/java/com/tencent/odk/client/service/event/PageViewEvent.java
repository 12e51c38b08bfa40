/*
 * Carries one page view as an event of type 1. The page's name, referrer, activity and index are
 * copied from the PageRecord when fillJson runs.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.session.PageRecord;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * A page shown: "pi" its name, "rf" the page before it, "an" the activity it was shown in, "pn"
 * its number in the session, "du" seconds shown, "kv" the caller's properties.
 */
public class PageViewEvent extends BaseEvent {
    private final PageRecord page;
    private final long durationSeconds;
    private final Map properties;

    public PageViewEvent(Context context, PageRecord page, long durationSeconds, Map properties) {
        super(context);
        this.page = page;
        this.durationSeconds = durationSeconds;
        this.properties = properties;
    }

    @Override
    int getEventType() {
        return 1;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        json.put("pi", page.getPageName());
        json.put("rf", page.getReferrerName());
        json.put("an", page.getActivityName());
        json.put("pn", page.getIndex());
        // Stored as given, so the caller must supply seconds, not milliseconds.
        json.put("du", durationSeconds);
        // Without properties the kv key is left out rather than sent empty. toJsonObject comes
        // from BaseEvent.
        if (properties != null) {
            json.put("kv", toJsonObject(properties));
        }
    }
}
