/*
 * One type and value pair; Device holds a list of these.
 */
package com.lanvenex.projection.wan.websocket.entity;

public class Tag {
    public String type;
    public String value;
}
