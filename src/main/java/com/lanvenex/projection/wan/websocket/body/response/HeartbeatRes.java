/*
 * Reply body for a heartbeat, holding only type and category.
 */
package com.lanvenex.projection.wan.websocket.body.response;

public class HeartbeatRes {

    public String type;
    public String category;

}
