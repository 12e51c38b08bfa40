/*
 * Contract for a top-level TV message handler: getType names the message type, and handle receives
 * its JSON payload.
 */
package com.lanvenex.cast.transport.message;

import org.json.JSONObject;

public interface TvMessageHandler {
    void handle(JSONObject jsonObject);
    String getType();
}
