package com.lanvenex.cast.transport.action;

import org.json.JSONObject;

/**
 * One named remote-control action that turns JSON parameters into a message for the TV.
 */
public interface ActionHandler {
    /**
     * Get the action name.
     * @return the action name
     */
    String getName();

    /**
     * Runs the action.
     *
     * @param params the json data
     * @param messageSender TMMessage Sender
     */
    void execute(JSONObject params, MessageSender messageSender);
}
