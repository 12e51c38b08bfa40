/*
 * Serializable target of a message: a user and a Device.
 */
package com.lanvenex.projection.wan.websocket.entity;

import java.io.Serializable;

public class Dest implements Serializable {
    public UserInfo user;
    public Device device;
}
