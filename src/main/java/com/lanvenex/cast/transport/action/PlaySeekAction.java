/*
 * Reuses CurPosAction's position check and message, sending it with the head command "play_seek".
 */
package com.lanvenex.cast.transport.action;

public class PlaySeekAction extends CurPosAction {
    @Override
    public String getName() {
        return "play_seek";
    }

    @Override
    protected String getCommand() {
        return "play_seek";
    }
}
