/*
 * Login type and id, both starting as empty strings until a request builder fills them.
 */
package com.lanvenex.projection.wan.websocket.entity;

public class UserInfo {

    /**
     * 用户校验类型，如: qq、wx、ph
     */
    public String type;

    /**
     * 用户id
     */
    public String id;

    public UserInfo(){
        type = "";
        id = "";
    }
}
