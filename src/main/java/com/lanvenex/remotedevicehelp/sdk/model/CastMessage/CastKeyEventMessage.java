/*
 * Key event message; the -1 field initializer runs before the constructor body, so the passed key
 * always replaces it.
 */
package com.lanvenex.remotedevicehelp.sdk.model.CastMessage;

// key事件：
// cmd：key_cmd
public class CastKeyEventMessage extends CastBaseMessage{

    public CastKeyEventMessage(int key) {
        super();
        head.cmd = "key_cmd";
        this.key = key;
    }

    public int key = -1;
}
