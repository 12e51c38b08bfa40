/*
 * Play-control action that sends the "stop" state through PlayControlAction's shared execute.
 */
package com.lanvenex.cast.transport.action;

public class ExitPlayAction extends PlayControlAction {

    @Override
    public String getName() {
        return "exit_play";
    }

    @Override
    protected String getState() {
        return "stop";
    }
}
