/*
 * Event of type 1001 that adds the QQ number from CommonParams to the common fields.
 */
package com.tencent.odk.client.service.event;

import android.content.Context;

import com.tencent.odk.device.CommonParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extra user info: "qq" the QQ number set through CommonParams.setQQNumber.
 */
public class AdditionEvent extends BaseEvent {

    public AdditionEvent(Context context) {
        super(context);
    }

    @Override
    int getEventType() {
        // Sent as "et", separating this kind from custom (1000) and monitor (1002) events.
        return 1001;
    }

    @Override
    void fillJson(JSONObject json) throws JSONException {
        // With org.json, putting a null value removes the key, so no "qq" is sent when none is
        // set.
        json.put("qq", CommonParams.getQQNumber());
    }
}
