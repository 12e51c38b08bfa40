/*
 * Outcome inside TvComRes: a numeric code and a message.
 */
package com.lanvenex.projection.wan.websocket.entity;

public class Result {

    public int code;

    public String msg;

}
