/*
 * Forwards a zoom request as an ActionMessage of type "zoom", copying the "action" param into its
 * data under the same key. An absent param becomes an empty string.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.transport.model.ActionMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class ScaleAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        String value = params.optString("action");
        {
            JSONObject data = new JSONObject();
            try {
                data.put("action", value);
                ActionMessage message = new ActionMessage("zoom", data);
                sender.send(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return "scale";
    }
}
