/*
 * Serializable sender of a message, identified only by its Device.
 */
package com.lanvenex.projection.wan.websocket.entity;

import java.io.Serializable;

public class Source implements Serializable {

    public Device device;

}
