/*
 * Connect request: a cast message that only sets its head command and adds no body fields.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

// 连接：
// cmd: cast_connect
public class CastConnectMessage extends CastBaseMessage {

    public CastConnectMessage() {
        super();
        head.cmd = "cast_connect";
    }
}
