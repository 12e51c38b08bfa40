/*
 * Builds an outgoing TmMessage whose head marks it as coming from "cast" with cmd "setting",
 * carrying the setting item name and its parameter object.
 */
package com.lanvenex.cast.transport.model;

import com.lanvenex.transmissionsdk.api.model.TmMessage;

import org.json.JSONObject;

public class ActionMessage extends TmMessage {

    public ActionMessage(String item, JSONObject params) {
        super();
        head.from = "cast";
        head.cmd = "setting";

        put("item", item);
        put("params", params);
    }
}
