/*
 * Forwards a resolution choice as an ActionMessage of type "res", whose data holds the
 * "resolution" param under the key "res". A missing param is sent as an empty string.
 */
package com.lanvenex.cast.transport.action;

import com.lanvenex.cast.transport.model.ActionMessage;

import org.json.JSONException;
import org.json.JSONObject;

public class CurResolutionAction implements ActionHandler {
    @Override
    public void execute(JSONObject params, MessageSender sender) {
        String value = params.optString("resolution");
        {
            JSONObject data = new JSONObject();
            try {
                data.put("res", value);
                ActionMessage message = new ActionMessage("res", data);
                sender.send(message);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getName() {
        return "cur_resolution";
    }
}
