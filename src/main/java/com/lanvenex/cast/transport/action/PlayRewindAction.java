/*
 * Reuses CurPosAction's position check and message, sending it with the head command
 * "play_rewind".
 */
package com.lanvenex.cast.transport.action;

public class PlayRewindAction extends CurPosAction {
    @Override
    public String getName() {
        return "play_rewind";
    }

    @Override
    protected String getCommand() {
        return "play_rewind";
    }
}
