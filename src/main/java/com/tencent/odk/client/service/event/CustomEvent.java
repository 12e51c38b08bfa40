/*
 * Event of type 1000 for app-named events, holding an id, optional arguments, optional properties
 * and an optional duration. buildKey gives a text key from id, arguments and properties. fillJson
 * writes those values, adding "du" only once setDuration has set a value of zero or more.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Arrays;
import java.util.Properties;
import java.util.TreeMap;

/**
 * An event the app names: "ei" its id, "ar" its arguments, "kv" its properties, "du" its
 * duration when it has one.
 */
public class CustomEvent extends BaseEvent {
    private final String eventId;
    private final String[] args;
    private final Properties properties;
    /**
     * -1 means no duration; fillJson then leaves "du" out.
     */
    private int duration = -1;

    public CustomEvent(Context context, String eventId, String[] args, Properties properties) {
        super(context);
        this.eventId = eventId;
        this.args = args;
        this.properties = properties;
    }

    /**
     * Identifies one timed event by id, arguments and properties, so its begin and end match.
     */
    public static String buildKey(String eventId, String[] args, Properties properties) {
        // For id "play", args ["a","b"] and properties {y=2, x=1}, the key is "play,[a, b],{x=1,
        // y=2}".
        StringBuilder sb = new StringBuilder(eventId);
        if (args != null) {
            sb.append(',').append(Arrays.toString(args));
        }
        if (properties != null) {
            // Copied into a TreeMap so keys come out sorted, and the same properties give the same
            // key whatever their insertion order.
            sb.append(',').append(new TreeMap<>(properties));
        }
        return sb.toString();
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    @Override
    int getEventType() {
        return 1000;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        json.put("ei", eventId);
        if (args != null) {
            // Omitted entirely when args is null, not sent as an empty array.
            json.put("ar", new JSONArray(Arrays.asList(args)));
        }
        // Always present; null properties give an empty object.
        json.put("kv", toJsonObject(properties));
        // A duration of 0 is still sent; only negative values are left out.
        if (duration >= 0) {
            json.put("du", duration);
        }
    }
}
